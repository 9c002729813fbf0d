// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask: no payment can be made here, so every order answers unpaid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers in the SDK's result format with status 4000 (payment failed); called off the main
     * thread like the SDK, which blocks while the payment runs.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Log.i("PayTask", "order not paid: " + orderInfo);
        return "resultStatus={4000};memo={payment failed};result={}";
    }
}
