/*
 * Lists the current user's relatives from the local database, then replaces them with the server's
 * list. A background runnable fetches the list, and its callback stores each returned record,
 * deletes the rows that were there before the sync, and posts to myHandler. myHandler reloads the
 * adapter and the count label and dismisses the loading dialog. notifyDataSetChanged runs the same
 * sync behind a dialog that cannot be cancelled. The bind button and row taps open the bind
 * screen.
 */
package com.ixrerex.jone.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.adapter.RelativesListAdapter;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.GetRelativesListFromCloudRunnable;
import com.ixrerex.jone.util.CodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sample.widget.progressdialog.CustomOneProgressDialog;

public class BindRelativesFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

	private View mBaseView;
	private View btnBind;
	private ListView listviewRelatives;
	private TextView textviewPeopleCount;

	private DatabaseCache myDatabaseCache;
	private AppCache myAppCache;

	private CustomOneProgressDialog loadingOneStyleDialog;
	private RelativesListAdapter relativesListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_bind_relatives, null);

		findView(mBaseView);
		init();
		return mBaseView;
	}

	private void findView(View mBaseView) {
		btnBind = mBaseView.findViewById(R.id.btn_bind);
		listviewRelatives = (ListView) mBaseView
				.findViewById(R.id.listview_relatives);
		textviewPeopleCount = (TextView) mBaseView
				.findViewById(R.id.textview_people_count);
	}

	private void init() {
		myDatabaseCache = DatabaseCache.getInstance(getActivity()
				.getApplicationContext());
		myAppCache = AppCache.getInstance();

		bindOnClickListener(btnBind);
		
		// The adapter starts with the local rows, so the list shows before the cloud reply
		// arrives.
		relativesListAdapter=new RelativesListAdapter(getRelativesList(), getContext());
		listviewRelatives.setAdapter(relativesListAdapter);
		listviewRelatives.setOnItemClickListener(this);
		
		// The first sync runs without a dialog, and the handler's dismiss then does nothing
		// because no dialog is held.
		getRelativesListFromCloud();
	}
	
	/**
	 * Returns every relative row whose c_user_id is the logged-in user id.
	 */
	private List<RelativesInfo> getRelativesList(){
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", myAppCache.getUserid());
		return myDatabaseCache
				.queryRelativesInfoForFieldValues(properties);
	}

	/**
	 * Registers this fragment as the click listener of each view passed in.
	 */
	private void bindOnClickListener(View... views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * NOTIFY_GET_RELATIVES_LIST_SUCCESS reloads the list; an error code posted from onFail only
	 * dismisses the loading dialog.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CodeUtil.NOTIFY_GET_RELATIVES_LIST_SUCCESS:
				dismissOneStyleLoading();
				
				relativesListAdapter.setRelativesList(getRelativesList());
				relativesListAdapter.notifyDataSetChanged();
				
				// The count shown is the number of rows the adapter holds after the reload.
				textviewPeopleCount.setText(relativesListAdapter.getCount()+"");
				break;
			default:
				dismissOneStyleLoading();
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			MyActivityUtil
					.startBindRelativesActivity(getActivity(),null,CodeUtil.BIND_PEOPLE);
			break;
		}
	}
	
	public void getRelativesListFromCloud(){
		ExecutorServiceUtil.submit(new GetRelativesListFromCloudRunnable(
				myAppCache.getAccount(), myAppCache.getUserid(),
				myAppCache.getToken(), getActivity()
						.getApplicationContext(), new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						// the rows stored before the sync are replaced by the cloud list
						List<RelativesInfo> relativesInfoList =getRelativesList();
						try {
							JSONArray relativesInfoJsonArray = result
									.getJSONArray("result");
							for (int i = 0; i < relativesInfoJsonArray.length(); i++) {
								JSONObject relativesInfoJsonObject = relativesInfoJsonArray
										.getJSONObject(i);
								// This is null when any of the four keys is missing or cannot be
								// read as a string.
								RelativesInfo relativesInfo = parseRelativesInfo(relativesInfoJsonObject);
								myDatabaseCache
										.createOrUpdateRelativesInfo(relativesInfo);
							}
							
							// Runs only after every returned record has been written; an exception
							// while parsing skips it.
							for (int i = 0; i < relativesInfoList.size(); i++) {
								RelativesInfo relativesInfo=relativesInfoList.get(i);
								myDatabaseCache.deleteRelativesInfoById(relativesInfo.getId());
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Posted from finally, so the dialog is dismissed and the list
							// reloaded even when parsing throws part way through.
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_RELATIVES_LIST_SUCCESS);
						}
					}

					@Override
					public void onFail(int errorCode) {
						// The error code becomes the message's what and falls into the handler's
						// default branch.
						myHandler.sendEmptyMessage(errorCode);
					}
				}));
	}

	/**
	 * Maps the "number", "nickname", "id" and "userId" keys to mobile, nickname, peopleId and
	 * userId.
	 */
	private RelativesInfo parseRelativesInfo(JSONObject relativesInfoJsonObject) {
		RelativesInfo relativesInfo = null;
		try {
			relativesInfo = new RelativesInfo();
			relativesInfo.setMobile(relativesInfoJsonObject.getString("number"));
			relativesInfo.setNickname(relativesInfoJsonObject
					.getString("nickname"));
			relativesInfo.setPeopleId(relativesInfoJsonObject.getString("id"));
			relativesInfo.setUserId(relativesInfoJsonObject
					.getString("userId"));
		} catch (Exception e) {
			relativesInfo = null;
		}
		return relativesInfo;
	}

	/**
	 * Dismisses any current dialog first, so at most one is held. Exceptions from creating or
	 * showing the dialog are printed and not thrown.
	 */
	public void loadingOneStyle(boolean isEnableCancel, int resContent) {
		try {
			dismissOneStyleLoading();
			loadingOneStyleDialog = new CustomOneProgressDialog(getActivity(),
					isEnableCancel, resContent);
			loadingOneStyleDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissOneStyleLoading() {
		// The field is set to null after dismiss, so calling this again does nothing.
		if (loadingOneStyleDialog != null) {
			loadingOneStyleDialog.dismiss();
			loadingOneStyleDialog = null;
		}
	}

	/**
	 * Shows a dialog that cannot be cancelled while re-syncing; case
	 * NOTIFY_GET_RELATIVES_LIST_SUCCESS dismisses it.
	 */
	public void notifyDataSetChanged() {
		loadingOneStyle(false, -1);
		getRelativesListFromCloud();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the same request code BIND_PEOPLE as the bind button, which passes null instead of
		// an existing relative.
		MyActivityUtil.startBindRelativesActivity(getActivity(), relativesListAdapter.getItem(position), CodeUtil.BIND_PEOPLE);
	}
	
}
