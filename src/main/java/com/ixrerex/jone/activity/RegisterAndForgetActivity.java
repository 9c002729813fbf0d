/*
 * Runs the screen for both registering an account and resetting a forgotten password, picked by
 * the "action" extra, with an email path and a phone-number path. The email path asks the app
 * server to mail a code, then sends the typed code straight to the register or reset call. The
 * phone path asks SMSSDK to text a code and verify it, and only after SMSSDK reports success does
 * it call the register or reset call. Worker threads never touch views: each result becomes a
 * message code posted to myHandler, which shows toasts, starts resend countdowns, or returns
 * account and password to the caller and finishes.
 */
package com.ixrerex.jone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;
import com.ixrerex.jone.util.Utils;

import java.net.ConnectException;

import org.sample.widget.edittext.ClearEditText;
import org.sample.widget.view.NavigationBar;

public class RegisterAndForgetActivity extends BaseActivity implements View.OnClickListener{
	
	private NavigationBar navigationBar;
	private Button btnMobilePhoneReg, btnEmailReg, btnGetMobilePhoneCode, btnGetEmailCode;
	private View mobilePhoneRegLayout, emailRegLayout;
	/**
	 * Chosen in init from the launching intent and read later to choose register or reset calls
	 * and the email code type.
	 */
	private int action;
	/**
	 * Resend countdowns: the email one locks its button for 120 s and the mobile one for 60 s,
	 * both ticking each second; both are cancelled in onDestroy.
	 */
	private TimeCount getEmailCodeTimeCount;
	private TimeCount getMobileCodeTimeCount;
	private TextView regionContent;
	private ClearEditText edittextEmail, edittextEmailCode, edittextMobilePhone, edittextMobilePhoneCode, edittextPassword, edittextConfirmPassword;
	/**
	 * Request code for the country picker, matched in onActivityResult.
	 */
	private static final int SELECT_COUNTRY_CODE = 80000;
	private static final String DEFAULT_COUNTRY_ID = "42";
	/**
	 * Country name and dialing code shown in the region line; set from the SIM or network lookup
	 * in initSMSSDK or from the picker, and curCountryNum is the prefix handed to SMSSDK.
	 */
	private String curCountry = "", curCountryNum = "";
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every branch below may touch views even when the message came from a worker or an
	 * SDK callback.
	 */
	private Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch(msg.what) {
            case CodeUtil.F0004:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.account_illegal);
            	break;
            case CodeUtil.F0005:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.account_not_exist);
            	break;
            case CodeUtil.F0007:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_email);
            	break;
            case CodeUtil.F0008:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.frequency_limit);
            	break;
            case CodeUtil.F0009:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.get_code_limit);
            	break;
            case CodeUtil.F0010:
            case CodeUtil.F0015:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.send_email_fail);
            	break;
            case CodeUtil.F0003:
            case CodeUtil.F0011:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.account_already_register);
            	break;
            case CodeUtil.F0012:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.send_type_error);
            	break;
            case CodeUtil.F0013:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.code_has_expired);
            	break;
            case CodeUtil.F0006:
            case CodeUtil.F0014:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.code_is_not_valid);
            	break;
            case CodeUtil.NOTIFY_GET_EMAIL_CODE_FAIL:
            // -202 and -302 are the failure codes that afterEvent sends for the get-code and
            // submit-code SMSSDK events; only these SMS paths and the email-code failure dismiss
            // the loading dialog here, since other paths post their own dismissal.
            case -202:
            	dismissOneStyleLoading();
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.get_verification_code_fail);
                break;
            case -302:
            	dismissOneStyleLoading();
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.verification_code_error);
                break;
            case 202:
            	dismissOneStyleLoading();
            	// 202 means SMSSDK sent the text, so the 60 s lock on the phone-code button starts
            	// only after a confirmed send.
            	getMobileCodeTimeCount.start();
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.verification_code_sent_successfully);
                break;
            case 302:
            	// 302 means SMSSDK accepted the phone code, so registration or reset moves on to
            	// the app server.
            	success();
                break;
            case CodeUtil.NOTIFY_GET_EMAIL_CODE_SUCCESS:
            	getEmailCodeTimeCount.start();
            	break;
            case CodeUtil.NOTIFY_REGISTER_SUCCESS://注册成功,登录
            case CodeUtil.NOTIFY_FORGET_PASSWORD_SUCCESS://忘记密码成功,登录
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_success);
            	// Returns the launching intent, now holding the account, password and autoLogin
            	// extras that reg or forgetPassword put in the message, so the caller can log in
            	// with them.
            	Intent data = getIntent();
            	data.putExtras(msg.getData());
            	setResult(Activity.RESULT_OK, data);
            	finish();
            	break;
            case CodeUtil.NOTIFY_REGISTER_FAIL:
            case CodeUtil.NOTIFY_CODE_FAIL:
            case CodeUtil.NOTIFY_FORGET_PASSWORD_FAIL:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
            	break;
            case CodeUtil.NOTIFY_EXCEPTION:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
            	break;
            case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
            	ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
            	break;
            default:
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findView();
		init();
		initSMSSDK();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the country picker's OK result is handled here; a cancelled pick leaves curCountry
		// and curCountryNum unchanged.
		if(requestCode == SELECT_COUNTRY_CODE && resultCode == Activity.RESULT_OK) {
			curCountry = data.getStringExtra("country");
			curCountryNum = data.getStringExtra("countryNum");
			ToastUtil.makeTextShow(getApplicationContext(), curCountry+curCountryNum);
			regionContent.setText(getString(R.string.region_content,curCountry, curCountryNum));
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering drops SMSSDK callbacks that would post into this activity's handler after
		// it is gone, and cancelling stops the timers from rewriting the buttons.
		SMSSDK.unregisterAllEventHandler();
		getEmailCodeTimeCount.cancel();
		getMobileCodeTimeCount.cancel();
		super.onDestroy();
	}

	private void findView(){
		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		this.btnMobilePhoneReg = (Button)findViewById(R.id.btn_mobile_reg);
		this.btnEmailReg = (Button)findViewById(R.id.btn_email_reg);
		this.btnGetMobilePhoneCode = (Button)findViewById(R.id.btn_get_mobile_phone_code);
		this.btnGetEmailCode = (Button)findViewById(R.id.btn_get_email_code);
		this.mobilePhoneRegLayout = findViewById(R.id.mobile_phone_layout);
		this.emailRegLayout = findViewById(R.id.email_layout);
		this.regionContent = (TextView)findViewById(R.id.textview_region);
		this.edittextEmail = (ClearEditText)findViewById(R.id.edittext_email);
		this.edittextEmailCode = (ClearEditText)findViewById(R.id.edittext_email_code);
		this.edittextMobilePhone = (ClearEditText)findViewById(R.id.edittext_mobile_phone);
		this.edittextMobilePhoneCode = (ClearEditText)findViewById(R.id.edittext_mobile_phone_code);
		this.edittextPassword = (ClearEditText)findViewById(R.id.edittext_password);
		this.edittextConfirmPassword = (ClearEditText)findViewById(R.id.edittext_confirm_password);
	}
	
	private void init(){
		// Any caller that omits the extra gets the forgot-password flow, not registration.
		action = getIntent().getIntExtra("action", CodeUtil.ACTION_FORGET);//事件类型参数
		getEmailCodeTimeCount = new TimeCount(btnGetEmailCode, getString(R.string.get_verification_code), 120000, 1000);
		getMobileCodeTimeCount = new TimeCount(btnGetMobilePhoneCode, getString(R.string.get_verification_code), 60000, 1000);
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavRightBnClicked() {}
			@Override
			public void onNavLeftBnClicked() {
				//返回
				finish();
			}
		});
		// The terms section is shown only when registering.
		if(action == CodeUtil.ACTION_REG){
			navigationBar.setTitle(R.string.register);
			findViewById(R.id.layout_service_provision).setVisibility(View.VISIBLE);
		}else{
			navigationBar.setTitle(R.string.forget_password);
			findViewById(R.id.layout_service_provision).setVisibility(View.GONE);
		}
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_get_email_code:
			getEmailCode();
			break;
		case R.id.btn_get_mobile_phone_code:
			getMobileCode();
			break;
		case R.id.btn_mobile_reg:
			// The button for the mode already shown is disabled so it reads as the selected tab;
			// submit later tells the mode apart by which layout is visible.
			btnMobilePhoneReg.setEnabled(false);
			btnEmailReg.setEnabled(true);
			emailRegLayout.setVisibility(View.GONE);
			mobilePhoneRegLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_email_reg:
			btnMobilePhoneReg.setEnabled(true);
			btnEmailReg.setEnabled(false);
			emailRegLayout.setVisibility(View.VISIBLE);
			mobilePhoneRegLayout.setVisibility(View.GONE);
			break;
		case R.id.region_layout:
			MyActivityUtil.startSelectCountryActivity(this, SELECT_COUNTRY_CODE);
			break;
		case R.id.btn_submit:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Public entry that sends any view to the same dispatch as onClick.
	 */
	public void myOnClick(View v)
	{
		onClick(v);
	}
	
	/**
	 * 获取邮箱验证码 该步骤为有邮件通知
	 */
	private void getEmailCode(){
		final String strEmail = edittextEmail.getText().toString().trim();
		// An invalid address gets a toast and no request, so no loading dialog is shown.
		if(Utils.isEmail(strEmail)){//邮箱合法
			ExecutorServiceUtil.submit(new Runnable() {
				@Override
				public void run() {
					try {
						// The server's code type is "register" when registering and "reset"
						// otherwise; every reply code is turned into a handler message, and any
						// code not listed falls through to NOTIFY_GET_EMAIL_CODE_FAIL.
						String resultCode = (MyHttp.getInstance().getEmailCode(strEmail, (action == CodeUtil.ACTION_REG ? "register" : "reset"))).getString("code");
						if(resultCode.equalsIgnoreCase("OK")){//发送邮件成功
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_EMAIL_CODE_SUCCESS);
						}else{
							if(resultCode.equalsIgnoreCase("F0004")){//邮箱非法
								myHandler.sendEmptyMessage(CodeUtil.F0004);
							}else if(resultCode.equalsIgnoreCase("F0007")){//邮箱未注册
								myHandler.sendEmptyMessage(CodeUtil.F0007);
							}else if(resultCode.equalsIgnoreCase("F0008")){//同一天，获取验证码次数过多
								myHandler.sendEmptyMessage(CodeUtil.F0008);
							}else if(resultCode.equalsIgnoreCase("F0009")){//同一小时，获取验证码次数过多
								myHandler.sendEmptyMessage(CodeUtil.F0009);
							}else if(resultCode.equalsIgnoreCase("F0010")){//邮件发送失败
								myHandler.sendEmptyMessage(CodeUtil.F0010);
							}else if(resultCode.equalsIgnoreCase("F0011")){//您的邮箱已经注册过
								myHandler.sendEmptyMessage(CodeUtil.F0011);
							}else if(resultCode.equalsIgnoreCase("F0012")){//验证码类型不合法
								myHandler.sendEmptyMessage(CodeUtil.F0012);
							}else{
								myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_EMAIL_CODE_FAIL);
							}
						}
					} catch(ConnectException e){
						myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
					} catch (Exception e) {
						myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
					}
					// Runs after success, failure and exceptions alike; it posts through myHandler
					// so the dialog is dismissed on the main thread.
					myDismissOneStyleLoading();
				}
			});
			// Shown after the task is queued; the dismissal can't run first because it is posted
			// to the same main thread that is running this method.
			loadingOneStyle(true, -1);
		}else{
			ToastUtil.makeTextShow(getApplicationContext(), R.string.email_illegal);
		}
	}
	
	/**
	 * 获取手机验证码 该步骤由短信验证平台提供
	 */
	private void getMobileCode(){
		String account = edittextMobilePhone.getText().toString().trim();
		// The request goes out with the current curCountryNum as prefix; the outcome arrives later
		// in afterEvent as 202 or -202.
		if(!TextUtils.isEmpty(account)){
			loadingOneStyle(true, -1);
			SMSSDK.getVerificationCode(curCountryNum, account);
		}else{
			ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_mobile_phone);
		}
	}
	
	/**
	 * 注册或找回密码
	 */
	private void submit(){
		boolean isEmailReg = false;
		
		String account = "";
		String code = "";
		// Mode comes from which layout is visible, so the phone path is used only when the phone
		// layout is showing.
		if(mobilePhoneRegLayout.getVisibility() == View.VISIBLE){//手机号注册
			account = edittextMobilePhone.getText().toString().trim();
			code = edittextMobilePhoneCode.getText().toString().trim();
		}else{//邮箱注册
			isEmailReg = true;
			account = edittextEmail.getText().toString().trim();
			code = edittextEmailCode.getText().toString().trim();
		}
		String password = edittextPassword.getText().toString().trim();
		String confirmPassword = edittextConfirmPassword.getText().toString().trim();
		
		// Checks run in order and stop at the first failure, each with its own toast; the email
		// format check applies only to the email path.
		if(TextUtils.isEmpty(account)){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.account_not_empty);
		}else if(TextUtils.isEmpty(code)){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.verification_code_not_empty);
		}else if(isEmailReg && !Utils.isEmail(account)){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.email_illegal);
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.reg_hint_password);
		}else if(password.length() < 6 || password.length() > 16){//输入密码长度有误
			ToastUtil.makeTextShow(getApplicationContext(), R.string.password_length_error);
		}else if(confirmPassword.length() < 6 || confirmPassword.length() > 16){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.reg_hint_confirm_password);
		}else if(!password.equals(confirmPassword)){
			ToastUtil.makeTextShow(getApplicationContext(), R.string.two_passwords_are_not_consistent);
		}else{
			// The email path goes straight to the server with the typed code, while the phone path
			// must first pass SMSSDK verification.
			if(mobilePhoneRegLayout.getVisibility() == View.GONE){//邮箱注册
				if(action == CodeUtil.ACTION_FORGET){//忘记密码
					forgetPassword(account, code, password);
				}else{//邮箱注册
					reg(account, code, password);
				}
			}else{//手机号注册
				submitVerificationCode(account, password, code);
			}
		}
	}
	
	/**
	 * 提交验证码，在客户服务器验证验证码
	 * @param account
	 * @param password
	 * @param code
	 */
	private void submitVerificationCode(String account, String password, String code){
		// Loading stays up until the -302 branch of the handler or the dismissal at the end of reg
		// or forgetPassword.
		loadingOneStyle(true, -1);
		if(mobilePhoneRegLayout.getVisibility() == View.VISIBLE){//手机注册
			// The result comes back through afterEvent as 302, which leads to success(), or -302.
			SMSSDK.submitVerificationCode(curCountryNum, account, code);
		}else{//邮箱注册
			submitVerificationCode(account, code);
		}
	}
	
	private void myDismissOneStyleLoading(){
		// Lets worker threads close the loading dialog on the main thread.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				dismissOneStyleLoading();
			}
		});
	}
	
	/**
	 * 邮箱验证码验证
	 * @param account
	 * @param code
	 */
	private void submitVerificationCode(final String account, final String code){
		ExecutorServiceUtil.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// On "OK", success() runs on this worker thread and queues the register or
					// reset task, which dismisses the dialog itself; each other reply dismisses
					// here and posts its own message code, unknown codes becoming
					// NOTIFY_CODE_FAIL.
					String resultCode = (MyHttp.getInstance().submitVerificationCode(account, code)).getString("code");
					if(resultCode.equalsIgnoreCase("OK")){
						success();
					}else{
						if(resultCode.equalsIgnoreCase("F0005")){//邮箱未注册
							myDismissOneStyleLoading();
							myHandler.sendEmptyMessage(CodeUtil.F0005);
						}else if(resultCode.equalsIgnoreCase("F0011")){//用户邮箱已注册
							myDismissOneStyleLoading();
							myHandler.sendEmptyMessage(CodeUtil.F0011);
						}else if(resultCode.equalsIgnoreCase("F0013")){//验证码已过期
							myDismissOneStyleLoading();
							myHandler.sendEmptyMessage(CodeUtil.F0013);
						}else if(resultCode.equalsIgnoreCase("F0014")){//验证码输入有误
							myDismissOneStyleLoading();
							myHandler.sendEmptyMessage(CodeUtil.F0014);
						}else{
							myDismissOneStyleLoading();
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CODE_FAIL);
						}
					}
				} catch(ConnectException e){
					myDismissOneStyleLoading();
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				}catch (Exception e) {
					myDismissOneStyleLoading();
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				}
			}
		});
	}
	
	/**
	 * Reads account, code and password again from the views instead of taking arguments, so the
	 * fields must still hold what was submitted.
	 */
	private void success(){
		String account = "";
		String code = "";
		if(mobilePhoneRegLayout.getVisibility() == View.VISIBLE){//手机号注册
			account = edittextMobilePhone.getText().toString().trim();
			// For a phone account the server receives the fixed code "000000" instead of the typed
			// one; on this path success() is reached only after SMSSDK has accepted the typed
			// code.
			code = "000000";
		}else{//邮箱注册
			account = edittextEmail.getText().toString().trim();
			code = edittextEmailCode.getText().toString().trim();
		}
		String password = edittextPassword.getText().toString().trim();
		
		if(action == CodeUtil.ACTION_REG){
			reg(account, code, password);
		}else{
			forgetPassword(account, code, password);
		}
	}
	
	/**
	 * On "OK" the account, password and autoLogin=true ride in the message Bundle so the handler
	 * can hand them back through setResult.
	 */
	private void reg(final String account, final String code, final String password){
		ExecutorServiceUtil.submit(new Runnable() {
			@Override
			public void run() {
				try {
					String resultCode = (MyHttp.getInstance().register(account, code, password)).getString("code");
					if(resultCode.equalsIgnoreCase("OK")){//注册成功，自动登录
						Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_REGISTER_SUCCESS);
						Bundle data = new Bundle();
						data.putString("account", account);
						data.putString("password", password);
						data.putBoolean("autoLogin", true);
						msg.setData(data);
						myHandler.sendMessage(msg);
					}else{
						// Both "F0001" and "F0003" end in the same already-registered toast.
						if(resultCode.equalsIgnoreCase("F0001")){//邮箱或手机已经注册过
							myHandler.sendEmptyMessage(CodeUtil.F0003);
						}else if(resultCode.equalsIgnoreCase("F0003")){
							myHandler.sendEmptyMessage(CodeUtil.F0003);//同上
						}else if(resultCode.equalsIgnoreCase("F0004")){//非法的邮箱格式
							myHandler.sendEmptyMessage(CodeUtil.F0004);
						}else if(resultCode.equalsIgnoreCase("F0006")){//邮箱验证码已经用过
							myHandler.sendEmptyMessage(CodeUtil.F0006);
						}else if(resultCode.equalsIgnoreCase("F0011")){//用户邮箱已注册
							myHandler.sendEmptyMessage(CodeUtil.F0011);
						}else if(resultCode.equalsIgnoreCase("F0014")){//验证码输入有误
							myHandler.sendEmptyMessage(CodeUtil.F0014);
						}else if(resultCode.equalsIgnoreCase("F0015")){//发送邮件失败
							myHandler.sendEmptyMessage(CodeUtil.F0015);
						}else{
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_REGISTER_FAIL);
						}
					}
				} catch(ConnectException e){
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
				}
				myDismissOneStyleLoading();
			}
		});
	}
	
	/**
	 * Follows the same pattern as reg, but both exception types are reported as
	 * NOTIFY_FORGET_PASSWORD_FAIL instead of the connect or system error toasts.
	 */
	private void forgetPassword(final String account, final String code, final String password){
		ExecutorServiceUtil.submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Argument order here is account, password, code, unlike register, which takes
					// account, code, password.
					String resultCode = (MyHttp.getInstance().forgetPassword(account, password, code)).getString("code");
					if(resultCode.equalsIgnoreCase("OK")){//忘记密码成功,自动登录
						Message msg = myHandler.obtainMessage(CodeUtil.NOTIFY_FORGET_PASSWORD_SUCCESS);
						Bundle data = new Bundle();
						data.putString("account", account);
						data.putString("password", password);
						data.putBoolean("autoLogin", true);
						msg.setData(data);
						myHandler.sendMessage(msg);
					}else{
						if(resultCode.equalsIgnoreCase("F0003")){//邮箱或手机已经注册过
							myHandler.sendEmptyMessage(CodeUtil.F0003);
						}else if(resultCode.equalsIgnoreCase("F0004")){//非法的邮箱格式
							myHandler.sendEmptyMessage(CodeUtil.F0004);
						}else if(resultCode.equalsIgnoreCase("F0005")){//用户不存在,该邮箱未注册或者手机号未注册
							myHandler.sendEmptyMessage(CodeUtil.F0005);
						}else if(resultCode.equalsIgnoreCase("F0011")){//用户邮箱已注册
							myHandler.sendEmptyMessage(CodeUtil.F0011);
						}else if(resultCode.equalsIgnoreCase("F0014")){//验证码输入有误
							myHandler.sendEmptyMessage(CodeUtil.F0014);
						}else if(resultCode.equalsIgnoreCase("F0015")){//发送邮件失败
							myHandler.sendEmptyMessage(CodeUtil.F0015);
						}else{
							myHandler.sendEmptyMessage(CodeUtil.NOTIFY_FORGET_PASSWORD_FAIL);
						}
					}
				} catch(ConnectException e){
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_FORGET_PASSWORD_FAIL);
				} catch (Exception e) {
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_FORGET_PASSWORD_FAIL);
				}
				myDismissOneStyleLoading();
			}
		});
	}
	
	private void initSMSSDK(){
		// The SDK is initialized before the event handler is registered and before the country
		// lookups below use it.
		SMSSDK.initSDK(this, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
		// Turns SDK events into the handler codes 302, 202, -302 and -202; a successful
		// supported-countries event is only printed, and on failure data is cast to Throwable to
		// print its trace.
		EventHandler eh = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				if (result == SMSSDK.RESULT_COMPLETE) {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码成功
						myHandler.sendEmptyMessage(302);
					} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						myHandler.sendEmptyMessage(202);
					} else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
						// 返回支持的国家信息
						System.err.println(data);
					}
				} else {
					if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 提交验证码阶段的返回
						myHandler.sendEmptyMessage(-302);
					}else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
						myHandler.sendEmptyMessage(-202);
					}
					((Throwable) data).printStackTrace();
				}
			}
		};
		
		SMSSDK.registerEventHandler(eh);
		
		// getCurrentCountry may still return null, so the region line keeps its layout text unless
		// both name and code came back.
		String[] curData = getCurrentCountry();
		if(curData != null && curData.length >= 2){
			curCountry = curData[0];
			curCountryNum = curData[1];
			regionContent.setText(getString(R.string.region_content, curCountry, curCountryNum));
		}
	}
	
	
	/**
	 * Tries the telephony operator code first; if it is empty or SMSSDK finds no match, falls back
	 * to the country with id DEFAULT_COUNTRY_ID.
	 */
	private String[] getCurrentCountry() {
		String mcc = getMCC();
		String[] country = null;
		if (!TextUtils.isEmpty(mcc)) {
			country = SMSSDK.getCountryByMCC(mcc);
		}
		
		if (country == null) {
			Log.w("SMSSDK", "no country found by MCC: "+ mcc);
			country = SMSSDK.getCountry(DEFAULT_COUNTRY_ID);
		}
		return country;
	}
	
	/**
	 * Returns the whole operator string, not only its MCC digits, and that full string is what
	 * getCurrentCountry hands to SMSSDK.getCountryByMCC; it may be empty when there is neither
	 * network nor SIM operator.
	 */
	private String getMCC() {
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// 返回当前手机注册的运营商所在国家的MCC+MNC. 如果没注册返回空
		String networkOperator = tm.getNetworkOperator();
		if (TextUtils.isEmpty(networkOperator)) {
			// 返回SIM卡运营商所在国家的MCC+MNC. 5位或6位. 如果没有SIM卡返回空
			networkOperator = tm.getSimOperator();
		}
		return networkOperator;
	}
	
	/**
	 * A countdown that locks a code button while it runs and shows the seconds left, then restores
	 * its label.
	 */
	class TimeCount extends CountDownTimer {

		private TextView v;
		/**
		 * The label to restore when the countdown ends.
		 */
		private String content;
		
		public TimeCount(TextView v, String content, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.v = v;
			this.content = content;
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发  
            v.setText(content);  
            // Unlocking on finish is the only place the button becomes usable again after a send.
            v.setClickable(true);
            v.setEnabled(true);
		}


		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示  
            v.setClickable(false);
            v.setEnabled(false);
            // Whole seconds, truncated: 59500 ms left shows "59".
            v.setText(millisUntilFinished / 1000 + "");  
		}
       
    }
}
