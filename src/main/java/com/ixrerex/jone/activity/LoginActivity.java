/*
 * Login screen. It checks the account and password, runs the login request on a new thread, and
 * routes each result code through a Handler. Errors show a toast there. Success stores the
 * credentials and opens InitDataActivity. autoLogin fills the fields from an Intent and can log in
 * at once; it handles both the launch intent and the results of the register and forgot-password
 * screens. The account and password fields are shared: login() sets them before starting the
 * thread, and the handler reads them on success.
 */
package com.ixrerex.jone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ixrerex.jone.MyService;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.util.AppUtil;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.sample.widget.edittext.ClearEditText;
import org.sample.widget.view.NavigationBar;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ClearEditText edittextPassword, edittextAccount;
	private NavigationBar navigationBar;

	/**
	 * Hold the submitted values that are read by loginRunnable and by the success branch of
	 * myHandler.
	 */
	private String account, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		findView();

		// findView must run before init and autoLogin, because both use the views it looks up.
		init();
		
		//自动登录
		autoLogin(getIntent());
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//注册或找回密码返回
		if ((requestCode == CodeUtil.ACTION_REG || requestCode == CodeUtil.ACTION_FORGET) && resultCode == RESULT_OK) {
			autoLogin(data);
		}
	}

	private void findView() {
		edittextPassword = (ClearEditText) findViewById(R.id.edittext_password);
		edittextAccount = (ClearEditText) findViewById(R.id.edittext_account);
		navigationBar = (NavigationBar) findViewById(R.id.title_bar);

	}

	private void init() {
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavRightBnClicked() {
				register();
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}
		});
		navigationBar.setTitle(R.string.login);
		navigationBar.setRightBnContent(NavigationBar.textBn(getApplicationContext(), R.string.register));

	}

	/**
	 * 
	 * autoLogin:注册成功，直接登录
	 * 
	 * @param data
	 */
	private void autoLogin(Intent data) {
		account = data.getStringExtra("account");
		password = data.getStringExtra("password");
		boolean isAutoLogin = data.getBooleanExtra("autoLogin", false);

		// A missing extra gives null, which TextUtils.isEmpty treats as empty, so that field is
		// left unchanged. Without the autoLogin extra, no request is sent.
		if (!TextUtils.isEmpty(account)) {
			edittextAccount.setText(account);
		}
		if (!TextUtils.isEmpty(password)) {
			edittextPassword.setText(password);
		}
		if (isAutoLogin) {
			login();
		}

	}
	
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.btn_forget_password:
			MyActivityUtil.startRegisterAndForgetActivity(this, CodeUtil.ACTION_FORGET, CodeUtil.ACTION_FORGET);
			break;
		case R.id.btn_skip_login:
			//跳过登录
			AppCache.getInstance().setLogin(false);
			// Skipping login marks the user as logged out and uses the Bluetooth address as both
			// account and user id. InitDataActivity then goes to the main screen without a cloud
			// sync.
			AppCache.getInstance().setAccount(AppUtil.getLocalBluetoothAddress(getApplicationContext()));
			AppCache.getInstance().setUserid(AppCache.getInstance().getAccount());
			myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
			MyActivityUtil.startInitDataActivity(LoginActivity.this);
			finish();
		}

	}

	/**
	 * Public with a View parameter so the layout can name it as a click handler. It forwards to
	 * onClick.
	 */
	public void myOnClick(View view) {
		onClick(view);
	}

	/**
	 * Runs on the thread started by login(). "OK" stores the user id and token; F0004, F0005 and
	 * F0006 each map to their own message. A connection failure and any other exception, including
	 * a missing JSON field, send separate messages.
	 */
	Runnable loginRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				JSONObject result = MyHttp.getInstance().login(account, password);
				String code = result.getString("code");
				// Each matched branch returns, so the generic failure below is sent only for
				// unrecognised codes.
				if (code.equalsIgnoreCase("OK")) {
					String userid = result.getJSONObject("result").getJSONObject("userDetails").getString("userId");
					String token = result.getJSONObject("result").getString("token");
					myAppCache.setUserid(userid);
					myAppCache.setToken(token);
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_LOGIN_SUCCESS);
					return;
				} else if (code.equalsIgnoreCase("F0004")) { // 登陆失败，手机号码不合法
					myHandler.sendEmptyMessage(CodeUtil.F0004);
					return;
				} else if (code.equalsIgnoreCase("F0005")) { // 登陆失败，用户未注册
					myHandler.sendEmptyMessage(CodeUtil.F0005);
					return;
				} else if (code.equalsIgnoreCase("F0006")) { // 登陆失败，密码错误
					myHandler.sendEmptyMessage(CodeUtil.F0006);
					return;
				}
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_LOGIN_FAIL);
			} catch (ConnectException e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				e.printStackTrace();
			} catch (Exception e) {
				myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every failure branch dismisses the loading indicator that login() showed.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			Map<String, Object> fieldValues = null;
			LoginInfo loginInfo = null;
			
			switch (msg.what) {
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
				dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
				dismissOneStyleLoading();
				break;
			case CodeUtil.F0004:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.account_illegal);
				dismissOneStyleLoading();
				break;
			case CodeUtil.F0005:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.account_not_exist);
				dismissOneStyleLoading();
				break;
			case CodeUtil.F0006:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.password_error);
				dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_LOGIN_FAIL:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.login_fail);
				dismissOneStyleLoading();
				break;
			case CodeUtil.NOTIFY_LOGIN_SUCCESS:
				// Reuses the stored row for this account or creates one. It saves the password,
				// the auto-login flag and the last login time in seconds.
				fieldValues = new HashMap<String, Object>();
				fieldValues.put("c_account", account);
				loginInfo = myDatabaseCache.queryLoginInfoForFieldValuesAndFirst(fieldValues);
				if (loginInfo == null) {
					loginInfo = new LoginInfo();
				}
				loginInfo.setAccount(account);
				loginInfo.setPassword(password);
				loginInfo.setAutoLogin(true);
				loginInfo.setLastLogin((int)(System.currentTimeMillis()/1000));
				myDatabaseCache.createOrUpdateLoginInfo(loginInfo);
				
				AppCache.getInstance().setAccount(account);
				AppCache.getInstance().setLogin(true);
				
				// finish() does not end this method, so dismissing the loader and loading settings
				// below still run.
				MyActivityUtil.startInitDataActivity(LoginActivity.this);
				finish();
				
				dismissOneStyleLoading();
				Setting setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
				// Settings reach the service only when its instance exists.
				if (setting != null && MyService.getInstance(getApplicationContext()) != null) {
					MyService.getInstance(getApplicationContext()).setSetting(setting);
				}
				
			}
			
		};
	};

	/**
	 * Input is trimmed and checked in order: empty account, empty password, then length 6 to 16
	 * inclusive. For example, 5 characters are rejected and 16 are accepted.
	 */
	private void login() {
		account = edittextAccount.getText().toString().trim();
		password = edittextPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.account_not_empty);
			return;
		}
		
		if (TextUtils.isEmpty(password)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.login_hint_password);
			return;
		}
		if (password.length() < 6 || password.length() > 16) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.password_length_error);
			return;
		}

		// Results come back only through myHandler, which hides the indicator shown here.
		new Thread(loginRunnable).start();
		loadingOneStyle(true, -1);
	}

	@Override
	public void onBackPressed() {
		Intent homeIntent = new Intent();
		homeIntent.setAction(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		startActivity(homeIntent);

	};

	private void register() {
		MyActivityUtil.startRegisterAndForgetActivity(this, CodeUtil.ACTION_REG, CodeUtil.ACTION_REG);
	}
	
}
