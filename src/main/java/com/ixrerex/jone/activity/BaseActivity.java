package com.ixrerex.jone.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrerex.jone.AppManager;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;

import org.sample.widget.activity.MyBaseActivity;
import org.sample.widget.progressdialog.CustomOneProgressDialog;

/**
 * Base of the app's screens: the login state and the database are ready after super.onCreate,
 * and every open screen is kept in AppManager.
 */
public class BaseActivity extends MyBaseActivity {

	AppCache myAppCache;
	DatabaseCache myDatabaseCache;
	private CustomOneProgressDialog loadingOneStyleDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myAppCache = AppCache.getInstance();
		myDatabaseCache = DatabaseCache.getInstance(getApplicationContext());
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		dismissOneStyleLoading();
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * @param resContent string resource id of the text, -1 for the spinner alone
	 */
	public void loadingOneStyle(boolean onTouchCancel, int resContent) {
		try {
			// Any dialog still showing is dismissed first, so only one is referenced at a time.
			dismissOneStyleLoading();
			loadingOneStyleDialog = new CustomOneProgressDialog(this, onTouchCancel, resContent);
			loadingOneStyleDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissOneStyleLoading() {
		if (loadingOneStyleDialog != null) {
			loadingOneStyleDialog.dismiss();
			loadingOneStyleDialog = null;
		}
	}

	public void hideSoftInput() {
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
