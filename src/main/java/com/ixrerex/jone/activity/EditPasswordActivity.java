/*
 * Validates the three password fields on the submit tap, then runs the change request on a worker
 * thread. The server's code comes back through myHandler, which runs on the main thread, drops the
 * spinner and shows a toast. The new password is kept in a field between the two steps, because
 * the handler needs it to update the saved LoginInfo after success.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.ixrerex.jone.R;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.sample.widget.edittext.ClearEditText;
import org.sample.widget.view.NavigationBar;

/**
 * Change of password: old, new and confirm password, checked as at registration, then sent to the server;
 * on success the saved login gets the new password.
 */
public class EditPasswordActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar navigationBar;
	private ClearEditText edittextOldPassword, edittextNewPassword, edittextConfirmPassword;
	/**
	 * Written just before the request is submitted and read by the handler on success.
	 */
	private String newPassword;

	/**
	 * Created with the activity on the main thread, so its messages are handled there; each
	 * message's what is one of the CodeUtil codes sent from onClick's worker.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome ends the request, so the spinner goes first.
			dismissOneStyleLoading();
			switch (msg.what) {
			case CodeUtil.NOTIFY_EDIT_PASSWORD_SUCCESS:
				Map<String, Object> fieldValues = new HashMap<String, Object>();
				fieldValues.put("c_account", myAppCache.getAccount());
				// Only a login row saved for this account is updated; with none saved, the change
				// still counts as done.
				LoginInfo loginInfo = myDatabaseCache.queryLoginInfoForFieldValuesAndFirst(fieldValues);
				if (loginInfo != null) {
					loginInfo.setPassword(newPassword);
					myDatabaseCache.createOrUpdateLoginInfo(loginInfo);
				}
				ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_success);
				finish();
				break;
			case CodeUtil.F0005:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.account_not_exist);
				break;
			case CodeUtil.F0006:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.password_error);
				break;
			case CodeUtil.F0016:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.token_invalid);
				break;
			case CodeUtil.NOTIFY_EDIT_PASSWORD_FAIL:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
				break;
			case CodeUtil.NOTIFY_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
				break;
			case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
				ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
				break;
			}
			// The base Handler runs after the switch; a code not listed only dismisses the
			// spinner.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_password);

		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		edittextOldPassword = (ClearEditText) findViewById(R.id.edittext_old_password);
		edittextNewPassword = (ClearEditText) findViewById(R.id.edittext_new_password);
		edittextConfirmPassword = (ClearEditText) findViewById(R.id.edittext_confirm_password);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavRightBnClicked() {
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}
		});
		navigationBar.setTitle(R.string.edit_password);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
	}

	@Override
	public void onClick(View v) {
		// Checks run in order and stop at the first failure, each with its own toast.
		final String oldPassword = edittextOldPassword.getText().toString().trim();
		final String password = edittextNewPassword.getText().toString().trim();
		String confirmPassword = edittextConfirmPassword.getText().toString().trim();

		if (TextUtils.isEmpty(oldPassword)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_old_password);
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.reg_hint_password);
		} else if (password.length() < 6 || password.length() > 16) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.password_length_error);
		} else if (confirmPassword.length() < 6 || confirmPassword.length() > 16) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.reg_hint_confirm_password);
		} else if (!password.equals(confirmPassword)) {
			ToastUtil.makeTextShow(getApplicationContext(), R.string.two_passwords_are_not_consistent);
		} else {
			newPassword = password;
			// Spinner alone, cancelable by touch.
			loadingOneStyle(true, -1);
			ExecutorServiceUtil.submit(new Runnable() {
				@Override
				public void run() {
					try {
						String resultCode = MyHttp.getInstance().editPassword(myAppCache.getAccount(), oldPassword,
								password, myAppCache.getToken()).getString("code");
						// Codes are matched case-insensitively; any code not listed becomes
						// NOTIFY_EDIT_PASSWORD_FAIL.
						if (resultCode.equalsIgnoreCase("OK")) {
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_PASSWORD_SUCCESS);
						} else if (resultCode.equalsIgnoreCase("F0005")) {// account not registered
							myHandler.sendEmptyMessage(CodeUtil.F0005);
						} else if (resultCode.equalsIgnoreCase("F0006")) {// wrong old password
							myHandler.sendEmptyMessage(CodeUtil.F0006);
						} else if (resultCode.equalsIgnoreCase("F0016")) {// token not valid
							myHandler.sendEmptyMessage(CodeUtil.F0016);
						} else {
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EDIT_PASSWORD_FAIL);
						}
					} catch (ConnectException e) {
						myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
					}
				}
			});
		}
	}
}
