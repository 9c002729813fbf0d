/*
 * Screen for adding, editing or removing a followed person by nickname and mobile number. When it
 * is started with a "relativesInfo" extra, the fields are filled from it and only the edit and
 * unbind buttons show; without it only the bind button shows. Each action shows a loading
 * indicator and submits a runnable, carrying the account and token from AppCache, to
 * ExecutorServiceUtil. On success it returns RESULT_OK to the caller and finishes; on failure it
 * hides the indicator and shows a toast.
 */
package com.ixrerex.jone.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.BindPeopleRunnable;
import com.ixrerex.jone.runnable.EditPeopleRunnable;
import com.ixrerex.jone.runnable.UnBindPeopleRunnable;
import com.ixrerex.jone.util.ToastUtil;

import org.json.JSONObject;
import org.sample.widget.edittext.ClearEditText;
import org.sample.widget.view.NavigationBar;

/**
 * 绑定关注的用户
 * 
 */
public class BindRelativesActivity extends BaseActivity implements
		View.OnClickListener {
	private org.sample.widget.view.NavigationBar navigationBar;
	private org.sample.widget.edittext.ClearEditText clearEditTextMobile, clearEditTextPeople;
	private View btnBind, btnEdit, btnUnbind;
	String number,nickname;
	/**
	 * Null selects new-binding mode; when set, it supplies the peopleId that edit and unbind send.
	 */
	private RelativesInfo relativesInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_relatives);
		findView();
		Intent intent = getIntent();
		// The extra is read only when present, so without it relativesInfo stays null and the
		// screen opens in bind mode.
		if (intent.getSerializableExtra("relativesInfo")!=null) {
			relativesInfo = (RelativesInfo) intent.getSerializableExtra("relativesInfo");
		}
		// Must run after findView and after relativesInfo is read, because it writes into the
		// views and picks the visible buttons from relativesInfo.
		init();
	}

	private void findView() {
		navigationBar = (org.sample.widget.view.NavigationBar) findViewById(R.id.title_bar);
		clearEditTextMobile = (org.sample.widget.edittext.ClearEditText) findViewById(R.id.edittext_mobile);
		clearEditTextPeople = (org.sample.widget.edittext.ClearEditText) findViewById(R.id.edittext_nickname);
		btnBind = findViewById(R.id.btn_bind);
		btnEdit = findViewById(R.id.btn_confirm_edit);
		btnUnbind = findViewById(R.id.btn_unbind);
	}

	private void init() {
		// These fields are not declared in this class, so they come from BaseActivity; AppCache
		// supplies the account, token and user id for every request below.
		myDatabaseCache = DatabaseCache.getInstance(getApplicationContext());
		myAppCache = AppCache.getInstance();
		bindOnClickListener(btnBind,btnEdit,btnUnbind);
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}

			@Override
			public void onNavRightBnClicked() {
			}
		});
		navigationBar.setTitle(R.string.bind_relatives);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));

		// Exactly one mode's buttons are visible, so unbind and edit can only be clicked when
		// relativesInfo is non-null.
		if (relativesInfo == null) {
			btnBind.setVisibility(View.VISIBLE);
			btnEdit.setVisibility(View.GONE);
			btnUnbind.setVisibility(View.GONE);
		}else{
			clearEditTextMobile.setText(relativesInfo.getMobile());
			clearEditTextPeople.setText(relativesInfo.getNickname());
			btnBind.setVisibility(View.GONE);
			btnEdit.setVisibility(View.VISIBLE);
			btnUnbind.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Registers this activity as the one listener for all three buttons; onClick tells them apart
	 * by view id.
	 */
	private void bindOnClickListener(View ...views){
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			number = clearEditTextMobile.getText().toString();
			nickname = clearEditTextPeople.getText().toString();
			// Nickname is checked before number, so when both are empty only the nickname hint is
			// shown and nothing is sent.
			if(TextUtils.isEmpty(nickname)){
				ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_nickname);
				return;
			}
			if(TextUtils.isEmpty(number)){
				ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_mobile);
				return;
			}
			bindPeople(nickname, number);
			break;

		case R.id.btn_confirm_edit:
			number = clearEditTextMobile.getText().toString();
			nickname = clearEditTextPeople.getText().toString();
			if(TextUtils.isEmpty(nickname)){
				ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_nickname);
				return;
			}
			if(TextUtils.isEmpty(number)){
				ToastUtil.makeTextShow(getApplicationContext(), R.string.hint_mobile);
				return;
			}
			editPeople(nickname, number);
			break;
			
		case R.id.btn_unbind:
			// Unbind takes no input and sends only the existing peopleId.
			loadingOneStyle(false, -1);
			UnBindPeopleRunnable unBindPeopleRunnable = new UnBindPeopleRunnable(
					myAppCache.getAccount(),
					myAppCache.getToken(),
					relativesInfo.getPeopleId(), new RequestCallback() {

						@Override
						public void onSuccess(JSONObject result) {
							dismissOneStyleLoading();
							// The result data is the intent that started this screen, so the
							// caller gets back its own extras.
							Intent data = getIntent();
							setResult(Activity.RESULT_OK, data);
							finish();
						}

						@Override
						public void onFail(int errorCode) {
							dismissOneStyleLoading();
							ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
						}
					});
			ExecutorServiceUtil.submit(unBindPeopleRunnable);

			break;
		}
	}

	private void bindPeople(String nickname, String number) {
		loadingOneStyle(false, -1);
		// A new binding has no peopleId yet, so the request carries the current user's id instead.
		BindPeopleRunnable bindPeopleRunnable = new BindPeopleRunnable(
				nickname,number,
				myAppCache.getAccount(),
				myAppCache.getToken(),myAppCache.getUserid(), new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						dismissOneStyleLoading();
						Intent data = getIntent();
						setResult(Activity.RESULT_OK, data);
						finish();
					}

					@Override
					public void onFail(int errorCode) {
						dismissOneStyleLoading();
						ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
					}
				});
		ExecutorServiceUtil.submit(bindPeopleRunnable);
	}
	
	private void editPeople(String nickname, String number) {
		loadingOneStyle(false, -1);
		// Unlike bind, edit names the existing record by its peopleId.
		EditPeopleRunnable editPeopleRunnable = new EditPeopleRunnable(
				nickname,number,
				myAppCache.getAccount(),
				myAppCache.getToken(),relativesInfo.getPeopleId(), new RequestCallback() {

					@Override
					public void onSuccess(JSONObject result) {
						dismissOneStyleLoading();
						Intent data = getIntent();
						setResult(Activity.RESULT_OK, data);
						finish();
					}

					@Override
					public void onFail(int errorCode) {
						dismissOneStyleLoading();
						ToastUtil.makeTextShow(getApplicationContext(), R.string.operation_fail);
					}
				});
		ExecutorServiceUtil.submit(editPeopleRunnable);
	}
}
