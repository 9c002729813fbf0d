/*
 * Shows the current user's babies from the local database in a swipe list, where each row can be
 * made the monitored baby or deleted, and opens the add or edit screen. Local database writes
 * happen first. Server adds, edits, deletes and photo uploads run through ExecutorServiceUtil and
 * report back as messages to myHandler, which refreshes the list and the monitored-baby label.
 * babyList and checkBabyInfo are re-queried after every change, so list positions always index the
 * latest query result.
 */
package com.ixrerex.jone.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.adapter.BabyListAdapter;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.runnable.AddBabyRunnable;
import com.ixrerex.jone.runnable.EditBabyInfoRunnable;
import com.ixrerex.jone.util.AppUtil;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.sample.widget.util.FileUtil;
import org.sample.widget.view.NavigationBar;

public class BabyFragment extends Fragment implements View.OnClickListener {

	private View mBaseView;
	private NavigationBar navigationBar;
	private SwipeMenuListView listViewBaby;
	private TextView textviewCheckBaby;

	private DatabaseCache myDatabaseCache;
	private AppCache myAppCache;

	/**
	 * Replaced rather than changed in place by loadBabyListData, which hands the same reference to
	 * the adapter, so a position from a list callback matches the row on screen.
	 */
	private List<BabyInfo> babyList = new ArrayList<BabyInfo>();
	/**
	 * The first row with c_monitor true for the current user; it is null when the user has none,
	 * and the monitor action compares taps against it.
	 */
	private BabyInfo checkBabyInfo;
	private BabyListAdapter myBabyListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_baby, null);

		// findView must run first because init and initBabyList use navigationBar and
		// listViewBaby. init must run before initCheckBaby because it sets the two caches.
		findView(mBaseView);
		init();
		initCheckBaby();
		bindingListener();
		return mBaseView;
	}

	private void findView(View mBaseView) {
		navigationBar = (NavigationBar) mBaseView.findViewById(R.id.title_bar);
		listViewBaby = (SwipeMenuListView) mBaseView.findViewById(R.id.listview_baby);
		textviewCheckBaby=(TextView)mBaseView.findViewById(R.id.textview_baby_check);
	}

	private void init() {
		myDatabaseCache = DatabaseCache.getInstance(getActivity()
				.getApplicationContext());
		myAppCache = AppCache.getInstance();

		navigationBar.setTitle(R.string.baby);
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavRightBnClicked() {
				add();
			}

			@Override
			public void onNavLeftBnClicked() {
			}
		});
		navigationBar.setRightBnContent(NavigationBar
				.textBn(getActivity(), R.string.add));

		// Needs myAppCache and myDatabaseCache, which are set above, because it loads rows right
		// away.
		initBabyList();
	}

	/**
	 * Queries every row whose c_user_id is the logged-in user id and pushes the result into the
	 * adapter.
	 */
	private void loadBabyListData() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", myAppCache.getUserid());
		babyList = myDatabaseCache.queryBabyListForFieldValues(properties);

		myBabyListAdapter.setBabyList(babyList);
		myBabyListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Leaves the label unchanged when no monitored row is found, but checkBabyInfo still becomes
	 * null.
	 */
	private void initCheckBaby(){
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", myAppCache.getUserid());
		properties.put("c_monitor", true);
		checkBabyInfo = myDatabaseCache.queryBabyInfoForFieldValuesAndFirst(properties);
		if (checkBabyInfo != null) {
			textviewCheckBaby.setText(checkBabyInfo.getNickname());
		}
	}

	private void initBabyList() {
		myBabyListAdapter = new BabyListAdapter(babyList,getActivity()
				.getApplicationContext());
		listViewBaby.setAdapter(myBabyListAdapter);

		// The adapter must exist before this call, since loadBabyListData updates
		// myBabyListAdapter directly.
		loadBabyListData();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				createMenu(menu);
			}

			private void createMenu(SwipeMenu menu) {
				// create "monitor" item
				SwipeMenuItem attentionItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
				// set item background
				attentionItem.setBackground(new ColorDrawable(Color.rgb(0x30,
						0xB1, 0xF5)));
				// set item width
				attentionItem
						.setWidth(AppUtil.dp2px(getActivity()
								.getApplicationContext(), 90));
				attentionItem.setTitle(R.string.monitor);
				attentionItem.setTitleSize(18);
				attentionItem.setTitleColor(Color.WHITE);
				// Items are indexed in the order they are added: monitor is index 0 and delete is
				// index 1 in onMenuItemClick.
				menu.addMenuItem(attentionItem);

				// Only rows of view type 0 get a delete item, so index 1 can arrive only from
				// those rows.
				if (menu.getViewType() == 0) {
					// create "delete" item
					SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
							.getApplicationContext());
					// set item background
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
							0x3F, 0x25)));
					// set item width
					deleteItem.setWidth(AppUtil.dp2px(getActivity()
							.getApplicationContext(), 90));
					// set a icon
					deleteItem.setIcon(R.drawable.ic_delete);
					// add to menu
					menu.addMenuItem(deleteItem);
				}
			}
		};
		listViewBaby.setMenuCreator(creator);
	}

	private void bindingListener() {
		listViewBaby.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// position indexes babyList, the same list the adapter is showing.
						BabyInfo babyInfo = babyList.get(position);
						switch (index) {
						// Tapping the baby that is already monitored does nothing. Example: A is
						// monitored and the user taps B. A gets monitor false and an empty remark,
						// B gets monitor true and remark "monitor", and each is saved locally and
						// then sent through editBabyInfo.
						case 0:
							if (checkBabyInfo != null) {
								if (!babyInfo.getBabyId().equals(checkBabyInfo.getBabyId())) {
									checkBabyInfo.setMonitor(false);
									checkBabyInfo.setRemark("");
									myDatabaseCache.createOrUpdateBabyInfo(checkBabyInfo);
									editBabyInfo(checkBabyInfo);
									
									babyInfo.setRemark("monitor");
									babyInfo.setMonitor(true);
									myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
									editBabyInfo(babyInfo);
									
									// Re-queried so checkBabyInfo now points at the newly saved
									// row.
									initCheckBaby();
									loadBabyListData();
								}
							} else {
								// With no current monitored baby, only this row is marked, and its
								// remark is left as it was.
								babyInfo.setMonitor(true);
								myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
								editBabyInfo(babyInfo);

								initCheckBaby();
								loadBabyListData();
							}

							break;
						case 1:
							// A synCloud of 0 means the baby has no server record, so it is only
							// removed locally. The NOTIFY_DEL_BABY_SUCCESS message carries the local
							// id.
							if (babyInfo.getSynCloud() == CodeUtil.NOT_SYN) {
								Message msg=myHandler.obtainMessage(CodeUtil.NOTIFY_DEL_BABY_SUCCESS);
								msg.arg1=babyInfo.getId();
								myHandler.sendMessage(msg);
							} else {
								// The loading dialog cannot be cancelled. It is dismissed when the
								// delete result, or an exception code, reaches myHandler.
								ExecutorServiceUtil.submit(new DelBabyRunnable(babyInfo));
								((MainActivity) getActivity()).loadingOneStyle(false,
										-1);
							}

							break;
						}
					}
				});

		listViewBaby
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						// Request code EDIT_BABY opens an existing baby; add() uses ADD_BABY with an
						// empty id.
						MyActivityUtil.startAddBabyActivity(getActivity(),
								babyList.get(position).getBabyId(),CodeUtil.EDIT_BABY);
					}
				});
	}

	/**
	 * Does nothing unless the user is logged in. A record never synced is created on the server
	 * through addBabyInfo. A synced one is edited on the server, saved again on success, and then
	 * NOTIFY_EDIT_BABY_SUCCESS refreshes the screen. A failure code becomes the message's what,
	 * and myHandler maps the codes it knows to toasts.
	 */
	private void editBabyInfo(final BabyInfo babyInfo) {
		if (myAppCache.isLogin()) {
			if (babyInfo.getSynCloud() == CodeUtil.NOT_SYN) {
				addBabyInfo(babyInfo);
			} else {
				ExecutorServiceUtil.submit(new EditBabyInfoRunnable(babyInfo,
						myAppCache.getAccount(), myAppCache.getToken(),
						new RequestCallback() {

							@Override
							public void onSuccess(JSONObject result) {
								myDatabaseCache.createOrUpdateBabyInfo(babyInfo);

								Message msg = myHandler
										.obtainMessage(CodeUtil.NOTIFY_EDIT_BABY_SUCCESS);
								msg.obj = babyInfo;
								myHandler.sendMessage(msg);
							}

							@Override
							public void onFail(int errorCode) {
								myHandler.sendEmptyMessage(errorCode);
							}

						}));
			}
		}
	}

	/**
	 * When the server accepts the record, it is marked IS_SYN and its babyId becomes the server's
	 * "result" string before the local save. NOTIFY_ADD_BABY_SUCCESS then starts a photo upload if
	 * a face is set.
	 */
	public void addBabyInfo(final BabyInfo babyInfo) {
		ExecutorServiceUtil.submit(new AddBabyRunnable(babyInfo, myAppCache
				.getAccount(), myAppCache.getToken(), new RequestCallback() {

			@Override
			public void onSuccess(JSONObject result) {
				try {
					babyInfo.setSynCloud(CodeUtil.IS_SYN);
					babyInfo.setBabyId(result.getString("result"));
					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);

					Message msg = myHandler
							.obtainMessage(CodeUtil.NOTIFY_ADD_BABY_SUCCESS);
					msg.obj = babyInfo;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
				}
			}

			@Override
			public void onFail(int errorCode) {

			}
		}));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume so that changes made in the add or edit screen show when the
		// user returns.
		loadBabyListData();
		initCheckBaby();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void add() {
		// An empty id together with ADD_BABY opens the add screen for a new baby.
		MyActivityUtil.startAddBabyActivity(getActivity(),"",CodeUtil.ADD_BABY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;

		}
	}

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the fragment. Messages posted from the background runnables are handled there.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the fragment has left its activity there is nothing to show or dismiss: a
			// server-confirmed delete still leaves the database, and a new baby's photo is still
			// uploaded.
			if (getActivity() == null && msg.what != CodeUtil.NOTIFY_ADD_BABY_SUCCESS) {
				if (msg.what == CodeUtil.NOTIFY_DEL_BABY_SUCCESS)
					myDatabaseCache.deleteBabyById(msg.arg1);
				return;
			}
			switch (msg.what) {
			case CodeUtil.NOTIFY_ADD_BABY_SUCCESS: {
				BabyInfo babyInfo = (BabyInfo) msg.obj;
				if (!TextUtils.isEmpty(babyInfo.getFace())) {
					ExecutorServiceUtil.submit(new UploadRunnable(babyInfo));
				}
			}
				// falls through to refresh the list
			case CodeUtil.NOTIFY_EDIT_BABY_SUCCESS:
			case CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS:
				loadBabyListData();
				initCheckBaby();
				break;
			// Deletes by the local id carried in arg1. checkBabyInfo is re-queried so that
			// deleting the monitored baby clears it.
			case CodeUtil.NOTIFY_DEL_BABY_SUCCESS:
				myDatabaseCache.deleteBabyById(msg.arg1);
				initCheckBaby();
				loadBabyListData();
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			// A failed server delete shows a toast and closes the loading dialog opened by the
			// delete action.
			case CodeUtil.NOTIFY_DEL_BABY_FAIL:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.operation_fail);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			// The next cases differ only in their toast text. Each one also dismisses the loading
			// dialog.
			case CodeUtil.F0026:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.operation_fail);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			case CodeUtil.F0016:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.token_invalid);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.system_exception);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.network_connect_exception);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			// Shows the string resource last_baby_not_delete.
			case CodeUtil.F0027:
				ToastUtil.makeTextShow(getActivity()
						.getApplicationContext(), R.string.last_baby_not_delete);
				((MainActivity) getActivity()).dismissOneStyleLoading();
				break;
			}
		}
	};

	/**
	 * Deletes the baby on the server by babyId, then posts NOTIFY_DEL_BABY_SUCCESS on "OK",
	 * NOTIFY_DEL_BABY_FAIL on any other code, or NOTIFY_CONNECT_EXCEPTION/NOTIFY_EXCEPTION on
	 * exceptions.
	 */
	class DelBabyRunnable implements Runnable {

		BabyInfo babyInfo;

		public DelBabyRunnable(BabyInfo babyInfo) {
			this.babyInfo = babyInfo;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = MyHttp.getInstance().delBaby(
						myAppCache.getAccount(), myAppCache.getToken(),
						babyInfo.getBabyId());
				if (jsonObject.getString("code").equalsIgnoreCase("OK")) {
					Message msg=myHandler.obtainMessage(CodeUtil.NOTIFY_DEL_BABY_SUCCESS);
					// The local id goes in arg1 because myHandler deletes the row by local id, not
					// by babyId.
					msg.arg1=babyInfo.getId();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_DEL_BABY_FAIL);
				}
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uploads the photo file named face + ".jpg" from the download directory. It needs the babyId
	 * set by addBabyInfo, which is why it is started only from NOTIFY_ADD_BABY_SUCCESS. A reply
	 * code other than "OK" posts no message.
	 */
	class UploadRunnable implements Runnable {

		BabyInfo babyInfo;

		public UploadRunnable(BabyInfo babyInfo) {
			this.babyInfo = babyInfo;
		}

		@Override
		public void run() {
			try {
				JSONObject jsonObject = MyHttp.getInstance().uploadFile(
						"baby", babyInfo.getBabyId(),
						babyInfo.getFace(), myAppCache.getUserid(),
						new File(FileUtil.GetDownloadPath2SD(), babyInfo
								.getFace() + ".jpg"));
				if (jsonObject.getString("code").equalsIgnoreCase("OK")) {
					String strResult = jsonObject.getString("result");
					// Renames the local file to the server's name so it can still be found under
					// the updated face value.
					new File(FileUtil.GetDownloadPath2SD(), babyInfo.getFace()
							+ ".jpg").renameTo(new File(FileUtil
							.GetDownloadPath2SD(), strResult + ".jpg"));
					babyInfo.setFace(strResult);
					// 2 marks the picture as uploaded too. The list is reloaded, so its rows carry
					// the new face.
					babyInfo.setSynCloud(CodeUtil.IS_SYN_LOGO);

					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
					// Reuses the plain refresh path in myHandler to redraw the list.
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS);
				}
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}
		}
	}
}
