/*
 * Requests an order from the server through addWeChatOrderInfo on a pool thread, sending the
 * URL-encoded name and content with the raw price. Unlike the other runnables, it does not pass a
 * successful reply on whole: the callback receives only the nested "result" object.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 向微信平台获取订单信息
 *
 */
public class AddWechatOrderInfoRunnable implements Runnable {

    RequestCallback requestCallback;
    String token;
    String account;
    String userId;

    String name;
    String content;
    String price;

    public AddWechatOrderInfoRunnable(String name, String content, String price, String account, String token, String userId, RequestCallback requestCallback) {

        this.name = name;
        this.content = content;
        this.price = price;

        this.account = account;
        this.token = token;
        this.userId = userId;

        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        try {
            // URLEncoder with UTF-8 turns spaces into "+" and non-ASCII characters into %XX bytes,
            // while the price is sent as given. The encoded content goes in the last argument,
            // after the token.
            JSONObject resultJson = MyHttp.getInstance().addWeChatOrderInfo(userId, account, URLEncoder.encode(name, "UTF-8"), price, token, URLEncoder.encode(content, "UTF-8"));
            String state = resultJson.getString("code");

            if (state.equalsIgnoreCase(ResultCode.OK)) {
                // A reply that says OK but has no "result" object throws JSONException inside the
                // try, so the callback gets NOTIFY_EXCEPTION instead of success.
                requestCallback.onSuccess(resultJson.getJSONObject("result"));
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_ADD_ORDER_FAIL);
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
