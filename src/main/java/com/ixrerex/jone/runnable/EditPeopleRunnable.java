/*
 * Asks the server on a pool thread to change a bound relative's nickname and number, with the
 * relative picked by peopleId. The callback gets the whole reply on an OK code and
 * NOTIFY_EDIT_RELATIVES_FAIL on any other code. A thrown error is reported as a connection failure
 * or a general exception.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 编辑亲人昵称的线程
 *
 */
public class EditPeopleRunnable implements Runnable {
    RequestCallback requestCallback;
    String token;
    String account;
    String nickname;
    String number;

    String peopleId;

    public EditPeopleRunnable(String nickname, String number, String account,
                              String token, String peopleId, RequestCallback requestCallback) {
        this.nickname = nickname;
        this.number = number;
        this.account = account;
        this.token = token;
        this.peopleId = peopleId;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // peopleId sits in the slot where bindPeople takes userId, so here the third argument
            // names the relative, not the user. The constructor takes nickname and number first,
            // so the two orders differ.
            JSONObject resultJson = MyHttp.getInstance().editPeople(
                    account,
                    token,
                    peopleId, nickname, number);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_EDIT_RELATIVES_FAIL);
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
