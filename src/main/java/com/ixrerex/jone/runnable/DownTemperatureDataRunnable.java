/*
 * Fetches temperature records for one baby and one date from the server on a pool thread. The
 * callback gets the whole reply when its code is OK, NOTIFY_DOWN_DATA_TO_CLOUD_FAIL for any other
 * code, and a connection or general error code when the call throws.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 用线程的方式 下载数据
 *
 */
public class DownTemperatureDataRunnable implements Runnable {

    RequestCallback requestCallback;
    String account = "";
    String token = "";
    String date = "";
    String babyId = "";

    public DownTemperatureDataRunnable(String date, String babyId, String account, String token, RequestCallback requestCallback) {
        this.date = date;
        this.babyId = babyId;
        this.account = account;
        this.token = token;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // downDataFromCloud takes account, token, babyId and then date, while the constructor
            // takes date and babyId first; mixing the two orders would send the date as the baby
            // id.
            JSONObject resultJson = MyHttp.getInstance().downDataFromCloud(account, token, babyId, date);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_DOWN_DATA_TO_CLOUD_FAIL);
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
