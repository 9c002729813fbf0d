package com.ixrerex.jone.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment by starting this activity (the name its SDK requires); the answer is
 * handed on to the handler waiting for it, SmsRechargeFragment, and the activity closes.
 */
public class WXPayEntryActivity extends Activity {

	/** Set by SmsRechargeFragment when it is created. */
	public static IWXAPIEventHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (handler != null) {
			WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID").handleIntent(getIntent(), handler);
		}
		finish();
	}
}
