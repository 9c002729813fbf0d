/*
 * Asks the server on a pool thread to remove the binding of the relative named by peopleId. The
 * callback gets the whole reply on an OK code and NOTIFY_UNBIND_RELATIVES_FAIL on any other code.
 * A thrown error is reported as a connection failure or a general exception.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 解除绑定亲人的线程
 *
 */
public class UnBindPeopleRunnable implements Runnable {
    RequestCallback requestCallback;
    String token;
    String account;

    String peopleId;

    public UnBindPeopleRunnable(String account,
                                String token, String peopleId, RequestCallback requestCallback) {
        this.account = account;
        this.token = token;
        this.peopleId = peopleId;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // Only account, token and peopleId are needed; the relative is identified by id alone,
            // without nickname or number.
            JSONObject resultJson = MyHttp.getInstance().unbindPeople(
                    account,
                    token, peopleId);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_UNBIND_RELATIVES_FAIL);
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
