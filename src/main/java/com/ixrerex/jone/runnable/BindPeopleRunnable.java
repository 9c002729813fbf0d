/*
 * Asks the server on a pool thread to link a relative, given by nickname and number, to the user.
 * The callback gets the whole reply on an OK code, NOTIFY_BIND_RELATIVES_FAIL on any other code,
 * and a connection or general error code when the call throws.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 绑定亲人的线程
 *
 */
public class BindPeopleRunnable implements Runnable {
    RequestCallback requestCallback;
    String token;
    String account;
    String nickname;
    String number;

    String userId;

    public BindPeopleRunnable(String nickname, String number, String account,
                              String token, String userId, RequestCallback requestCallback) {
        this.nickname = nickname;
        this.number = number;
        this.account = account;
        this.token = token;
        this.userId = userId;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // bindPeople takes account, token and userId first, then nickname and number, which is
            // a different order from the constructor's. Both must be kept in step when either
            // signature changes.
            JSONObject resultJson = MyHttp.getInstance().bindPeople(
                    account,
                    token,
                    userId, nickname, number);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_BIND_RELATIVES_FAIL);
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
