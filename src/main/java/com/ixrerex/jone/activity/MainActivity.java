/*
 * Hosts four tab fragments switched by a RadioGroup. Each fragment is created the first time its
 * tab is chosen, then hidden or shown afterwards so it is not rebuilt. When the user is logged in,
 * the results of the add-baby and edit-baby screens send the baby to the server. If the baby tab
 * exists, BabyFragment does this. Otherwise AddBabyRunnable does, and its callback stores the
 * server id and, through the handler, starts the face upload. Pressing back twice within two
 * seconds opens the home screen.
 */
package com.ixrerex.jone.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixrerex.jone.R;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.fragment.BabyFragment;
import com.ixrerex.jone.fragment.MainFragment;
import com.ixrerex.jone.fragment.SettingFragment;
import com.ixrerex.jone.fragment.WarningFragment;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.runnable.AddBabyRunnable;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.io.File;
import java.net.ConnectException;

import org.json.JSONObject;
import org.sample.widget.util.FileUtil;

/** 
 * 主界面 
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private FragmentManager mFragmentMan;
	/**
	 * curFragment is the one on screen. The others stay null until their tab is first chosen.
	 */
	private Fragment curFragment, babyFragment, warningFragment, settingFragment, mainFragment;
	private RadioGroup radioGroup;
	private RadioButton mainRadioButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.activity_main);
		
		findView();
		init();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CodeUtil.EDIT_BABY && resultCode == RESULT_OK && myAppCache.isLogin()) {
			String babyId = data.getStringExtra("c_babyid");
			BabyInfo babyInfo = myDatabaseCache.queryBabyInfoForBabyId(babyId);
			// An edited baby is sent only if it was never synced.
			if (babyInfo.getSynCloud() == CodeUtil.NOT_SYN) {
				addBabyInfo(babyInfo);
			}

		} else if (requestCode == CodeUtil.ADD_BABY && resultCode == RESULT_OK && myAppCache.isLogin()) {
			//添加宝贝
			String babyId = data.getStringExtra("c_babyid");
			BabyInfo babyInfo = myDatabaseCache.queryBabyInfoForBabyId(babyId);
			addBabyInfo(babyInfo);
		}
	}

	/**
	 * 
	 * addBabyInfo:添加宝贝，如果宝贝界面已创建，就交给宝贝界面添加，否则单独添加
	 * @param babyInfo 
	 */
	private void addBabyInfo(BabyInfo babyInfo) {
		// babyFragment is only ever assigned a BabyFragment, so this branch runs while the baby
		// tab has not been opened.
		if (babyFragment == null || !(babyFragment instanceof BabyFragment)) {
			ExecutorServiceUtil.submit(new AddBabyRunnable(babyInfo, myAppCache.getAccount(), myAppCache.getToken(), new AddBabyRequestCallback(babyInfo)));
		} else {
			//宝贝界面已创建，由它负责添加
			((BabyFragment)babyFragment).addBabyInfo(babyInfo);
		}
	}

	private void findView() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mainRadioButton = (RadioButton) radioGroup.findViewById(R.id.tab_main);
	}
	
	private void init() {
		
		radioGroup.setOnCheckedChangeListener(this);
		mFragmentMan = getFragmentManager();
		// Checking the main tab calls onCheckedChanged, which adds MainFragment. The listener and
		// fragment manager must therefore be set first.
		mainRadioButton.setChecked(true);
		
	}

	@Override
	public void onClick(View v) {
		
		// No ids are handled, so every click reaches the default case.
		switch (v.getId()) {
		default:
			break;
		}
		
	}
	
	/**
	 * 
	 * myOnClick:xml文件中配置的单击事件
	 * @param v 
	 */
	public void myOnClick(View v) {
		onClick(v);
		
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case CodeUtil.NOTIFY_ADD_BABY_SUCCESS:
			{
				// Sent by AddBabyRequestCallback with the baby now carrying its server id. The
				// upload starts only when a face name is set.
				BabyInfo babyInfo = (BabyInfo) msg.obj;
				if (!TextUtils.isEmpty(babyInfo.getFace())) {
					//如果有头像，那就上传
					ExecutorServiceUtil.submit(new UploadRunnable(babyInfo));
				}
				break;
			}
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
				break;
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
				break;
			default:
				break;
			}
			
		};
	};
	
	/**
	 * Uploads the image named after the face value plus ".jpg" from the download directory. On
	 * "OK" it renames the file to the name the server returned, stores that name as the face and
	 * marks the row IS_SYN_LOGO. Other codes change nothing.
	 */
	class UploadRunnable implements Runnable {
		BabyInfo babyInfo;
		
		
		public UploadRunnable(BabyInfo babyInfo) {
			super();
			this.babyInfo = babyInfo;
		}


		@Override
		public void run() {
			try {
				JSONObject result = MyHttp.getInstance().uploadFile("baby", babyInfo.getBabyId(), babyInfo.getFace(), myAppCache.getUserid(), new File(FileUtil.GetDownloadPath2SD(), babyInfo.getFace() + ".jpg"));
				String code = result.getString("code");
				if (code.equalsIgnoreCase("OK")) {
					String strResult = result.getString("result");
					File file = new File(FileUtil.GetDownloadPath2SD(), babyInfo.getFace() + ".jpg");
					file.renameTo(new File(FileUtil.GetDownloadPath2SD(), strResult + ".jpg"));
					babyInfo.setFace(strResult);
					babyInfo.setSynCloud(CodeUtil.IS_SYN_LOGO);
					myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
				}
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}	
			
		};
	}
	
	class AddBabyRequestCallback implements RequestCallback {
		BabyInfo babyInfo;
		
		public AddBabyRequestCallback(BabyInfo babyInfo) {
			super();
			this.babyInfo = babyInfo;
		}

		@Override
		public void onSuccess(JSONObject result) {
			try {
				// The server id replaces babyId before saving, so the later upload is keyed by the
				// server id.
				babyInfo.setSynCloud(CodeUtil.IS_SYN);
				babyInfo.setBabyId(result.getString("result"));
				myDatabaseCache.createOrUpdateBabyInfo(babyInfo);
				
				Message message = myHandler.obtainMessage(CodeUtil.NOTIFY_ADD_BABY_SUCCESS);
				message.obj = babyInfo;
				myHandler.sendMessage(message);
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
			}
			
		}

		/**
		 * A failure is not reported, and the baby row keeps its earlier sync state.
		 */
		@Override
		public void onFail(int errorCode) {
			
		}
		
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.tab_main:
			if (mainFragment == null) {
				mainFragment = new MainFragment();
			}
			switchContent(curFragment, mainFragment);
			break;
		case R.id.tab_baby:
			if (babyFragment == null) {
				babyFragment = new BabyFragment();
			}
			switchContent(curFragment, babyFragment);
			break;
		case R.id.tab_warning:
			if (warningFragment == null) {
				warningFragment = new WarningFragment();
			}
			switchContent(curFragment, warningFragment);
			break;
		case R.id.tab_setting:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			switchContent(curFragment, settingFragment);
			break;
		}
	}
	
	/**
	 * 
	 * switchContent:切换fragment
	 * @param from
	 * @param to 
	 */
	public void switchContent(Fragment from, Fragment to) {
		// Reselecting the current fragment does nothing. An added target is shown; a new one is
		// added to fl_content. For example, main to baby the first time hides main and adds baby;
		// baby back to main hides baby and shows main.
		if (curFragment == null || curFragment != to) {
			curFragment = to;
			FragmentTransaction transaction = mFragmentMan.beginTransaction();
			if (to == null || to.isAdded()) {
				if (from != null) {
					transaction.hide(from);
				}
				transaction.show(to).commit();
			} else {
				if (from != null) {
					transaction.hide(from);
				}
				transaction.add(R.id.fl_content, to).commit();
			}
		}
	}
	
	/**
	 * Time of the last back press that showed the toast, in milliseconds.
	 */
	private long exitTime = 0;
	public void onBackPressed() {
		// A second press within 2000 ms opens the home screen. Presses at 10,000 and 11,500 ms go
		// home; at 10,000 and 12,500 ms the toast shows again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.press_again_to_return_to_the_interface_of_mobile_home, Toast.LENGTH_SHORT);
			exitTime = System.currentTimeMillis();
		} else {
			Intent homeIntent = new Intent();
			homeIntent.setAction(Intent.ACTION_MAIN);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			startActivity(homeIntent);
		} 
			
	};
	
}
