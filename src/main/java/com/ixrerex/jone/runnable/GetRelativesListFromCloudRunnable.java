/*
 * Downloads the user's list of bound relatives from the server on a pool thread and passes the
 * whole reply on when its code is OK. Any other code gives NOTIFY_GET_RELATIVES_LIST_FAIL, and a
 * thrown error gives the connection or general exception code.
 */
package com.ixrerex.jone.runnable;

import android.content.Context;

import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;

import org.json.JSONObject;

/**
 * 获取亲人列表的线程
 *
 */
public class GetRelativesListFromCloudRunnable implements Runnable {

    RequestCallback requestCallback;
    String token;
    String account;
    String userId;

    Context mContext;
    DatabaseCache myDatabaseCache;

    public GetRelativesListFromCloudRunnable(String account, String userId, String token, Context mContext, RequestCallback requestCallback) {
        this.account = account;
        this.userId = userId;
        this.token = token;
        this.mContext = mContext;
        // DatabaseCache.getInstance is called here, on the constructing thread, before the
        // runnable is submitted.
        myDatabaseCache = DatabaseCache.getInstance(mContext);
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // peopleList takes account and token first, then userId last.
            JSONObject resultJson = MyHttp.getInstance().peopleList(account, token, userId);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_GET_RELATIVES_LIST_FAIL);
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
