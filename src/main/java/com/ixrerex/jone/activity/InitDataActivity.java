/*
 * Shows the welcome layout while the local baby list is brought in line with the server, then
 * opens the main screen. For a logged-in user it submits a cloud fetch. On success each baby in
 * the reply is written to the local database, and the user's rows that were marked as synced
 * before the write are then deleted. Failure, and a user who is not logged in, end in the same
 * handler message. The handler starts the main activity and finishes this one. parBaby turns one
 * JSON entry into a BabyInfo and shares monitorBabyId and setMonitor with onSuccess, so that one
 * baby per run is marked as monitored.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.GetBabyListFromCloudRunnable;
import com.ixrerex.jone.util.CodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sample.widget.util.DateUtil;
import org.sample.widget.util.TimeUtil;

/**
 * 
 * ClassName:InitDataActivity
 * Function:欢迎界面，这里做的是初始化数据
 */
public class InitDataActivity extends BaseActivity {

	/**
	 * Compared with each entry's id in parBaby. It starts empty and nothing in this class assigns
	 * it.
	 */
	private String monitorBabyId = "";
	/**
	 * Set once parBaby has chosen a monitored baby, so later entries and the last-entry fallback
	 * in onSuccess cannot pick a second one.
	 */
	private boolean setMonitor = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		
		
		// Logged-in users sync with the cloud first. Others go to the main screen after a short
		// delay.
		if (myAppCache.isLogin()) {
			ExecutorServiceUtil.submit(new GetBabyListFromCloudRunnable(myAppCache.getAccount(), myAppCache.getUserid(), myAppCache.getToken(), getApplicationContext(), new RequestCallback() {

				@Override
				public void onSuccess(JSONObject result) {
					
					// Collects the user's rows marked IS_SYN and then IS_SYN_LOGO, reusing the
					// same map, before any server data is written. These are the rows deleted
					// after the server list is stored.
					Map<String, Object> fieldValues = new HashMap<String, Object>();
					fieldValues.put("c_user_id", myAppCache.getUserid());
					fieldValues.put("c_syn_cloud", CodeUtil.IS_SYN);
					List<BabyInfo> allBabyInfo = new ArrayList<BabyInfo>();
					List<BabyInfo> babylist = myDatabaseCache.queryBabyListForFieldValues(fieldValues);
					if (babylist != null) {
						allBabyInfo.addAll(babylist);
					}
					fieldValues.put("c_syn_cloud", CodeUtil.IS_SYN_LOGO);
					babylist = myDatabaseCache.queryBabyListForFieldValues(fieldValues);
					if (babylist != null) {
						allBabyInfo.addAll(babylist);
					}
					
					try {
						JSONArray array = result.getJSONArray("result");
						// Each entry is parsed and upserted. If no entry earned the monitor flag
						// in parBaby, the last one gets it: three entries with no match mark the
						// third.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							BabyInfo babyInfo = parBaby(object);
							
							if (i == array.length() - 1 && !setMonitor) {
								babyInfo.setMonitor(true);
							}
							
							myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
						}
						
						// Deletes the rows collected before the loop, by their id. An exception in
						// the parse loop jumps past this step.
						for (int i = 0; i < allBabyInfo.size(); i++) {
							myDatabaseCache.deleteBabyById(allBabyInfo.get(i).getId());
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// Sent in finally so that a parse or database error still moves on to the
						// main screen.
						myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS);
					}
				}

				@Override
				public void onFail(int errorCode) {
					// the babies stored on this phone are shown
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS);
				}
				
			}));
		} else {
			// The 300 ms delay keeps the welcome layout on screen briefly before the handler moves
			// on.
			myHandler.sendEmptyMessageDelayed(CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS, 300);
		}
		
	}
	
	/**
	 * Created during field setup, so it posts to the thread that built the activity. Its only case
	 * starts the main activity and closes this one.
	 */
	Handler myHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case CodeUtil.NOTIFY_GET_BABY_LIST_SUCCESS:
				MyActivityUtil.startMainActivity(InitDataActivity.this);
				finish();
				break;
			}
			
		};
	};

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sex is read with optInt. If parsing fails, the other optional fields fall back to defaults:
	 * birth to now, weight 3, height 49. The birthday is converted from milliseconds to seconds,
	 * so 1,500,000,000,000 ms becomes 1,500,000,000. A missing id, userId, nickname or logo makes
	 * getString throw, and that exception reaches the catch in onSuccess.
	 */
	private BabyInfo parBaby(JSONObject object) throws Exception {
		int sex = 1;
		try {
			sex = object.optInt("sex");
		} catch (Exception e) {
		}
		
		int birth = TimeUtil.GetCurrTime();
		try {
			birth = (int) (DateUtil.strToDate(object.getString("birthday")).getTime()/1000);
		} catch (Exception e) {
		}
		
		int weight = 3;
		try {
			weight = object.getInt("weight");
		} catch (Exception e) {
		}
		
		int height = 49;
		try {
			height = object.getInt("height");
		} catch (Exception e) {
		}
		
		String remark = object.optString("remark");
		
		boolean isMonitor = false;
		// An entry qualifies if its id equals monitorBabyId or its remark is "monitor" in any
		// case. Only the first qualifying entry is marked.
		if (monitorBabyId.equals(object.getString("id")) || "monitor".equalsIgnoreCase(remark)) {
			if (!setMonitor) {
				isMonitor = true;
				setMonitor = true;
			}
		}
		
		// The sync state follows the logo: an empty logo gives IS_SYN, any other value gives
		// IS_SYN_LOGO.
		BabyInfo babyInfo = new BabyInfo(object.getString("id"), object.getString("userId"), object.getString("nickname"), object.getString("logo"), birth, weight, height, sex,
				TextUtils.isEmpty(object.optString("logo"))?CodeUtil.IS_SYN:CodeUtil.IS_SYN_LOGO, isMonitor);
		
		babyInfo.setRemark(remark);
		
		return babyInfo;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
