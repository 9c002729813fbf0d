/*
 * Asks the server on a pool thread for the user's SMS count and passes the whole reply to the
 * callback when its code is OK. Any other code gives NOTIFY_GET_SMS_COUNT_FAIL, and a thrown error
 * gives the connection or general exception code.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 获取短信条数的线程
 *
 */
public class GetSmsCountRunnable implements Runnable {

    String account;
    String token;
    String userId;

    RequestCallback requestCallback;

    public GetSmsCountRunnable(String account, String token, String userId, RequestCallback requestCallback) {
        this.account = account;
        this.token = token;
        this.userId = userId;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // getSmsCount takes userId first, then account and token, which differs from the
            // constructor's order.
            JSONObject resultJson = MyHttp.getInstance().getSmsCount(userId, account, token);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_GET_SMS_COUNT_FAIL);
            }
        } catch (ConnectException e) {
            requestCallback.onFail(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
            e.printStackTrace();
        } catch (Exception e) {
            requestCallback.onFail(CodeUtil.NOTIFY_EXCEPTION);
            e.printStackTrace();
        }
    }
}
