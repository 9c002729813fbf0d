/*
 * Builds a signed payment string in two passes around one server call. First the order text from
 * getOrderInfo, built with URL-encoded name and content, is sent with addAlipayOrderInfo. The
 * server replies with an order code and a signature. The text is then rebuilt from the raw name
 * and content: its placeholder order number is replaced with that code, the "!!" separators become
 * "&", the escaping backslashes are removed, and the encoded signature and sign type are appended.
 * The finished string is handed to the callback together with the raw name, content and price.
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
 * 向阿里平台获取订单信息
 *
 */
public class AddOrderInfoRunnable implements Runnable {

    RequestCallback requestCallback;
    String token;
    String account;
    String userId;

    String name;
    String content;
    String price;

    public AddOrderInfoRunnable(String name, String content, String price, String account, String token, String userId, RequestCallback requestCallback) {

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
            // This first copy, with name and content URL-encoded, is the one the server receives;
            // the payInfo copy built below keeps them raw. For example, a name of "Plan A" is sent
            // as Plan+A but appears as subject="Plan A" in payInfo.
            String orderInfo = getOrderInfo(URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(content, "UTF-8"), price);
            JSONObject resultJson = MyHttp.getInstance().addAlipayOrderInfo(userId, account, URLEncoder.encode(name, "UTF-8"), price, token, orderInfo);
            String state = resultJson.getString("code");
            if (state.equalsIgnoreCase(ResultCode.OK)) {

                // result.remark carries the signature and result.orderCode carries the order
                // number. A reply missing either one throws JSONException and ends in the general
                // catch with NOTIFY_EXCEPTION.
                String sign = URLEncoder.encode(resultJson.getJSONObject("result").getString("remark"), "UTF-8");

                /**
                 * 仅需对sign 做URL编码
                 */
                String payInfo = getOrderInfo(name, content, price)
                        .replace("outTradeNo", resultJson.getJSONObject("result").getString("orderCode"))
                        .replace("!!", "&")
                        .replace("\\", "");

                // The replacements above run before this append, so the sign pair keeps its plain
                // quotes. The result is key="value" pairs joined by "&", ending in sign="<encoded
                // signature>"&sign_type="RSA".
                payInfo += "&sign=\"" + sign + "\"&" + getSignType();

                JSONObject resultPayInfo = new JSONObject();
                resultPayInfo.put("payInfo", payInfo);
                resultPayInfo.put("name", name);
                resultPayInfo.put("content", content);
                resultPayInfo.put("price", price);

                requestCallback.onSuccess(resultPayInfo);
            } else {
                // A non-OK code is reported with the literal number 40018.
                requestCallback.onFail(40018);
            }
        } catch (ConnectException e) {
            requestCallback.onFail(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
            e.printStackTrace();
        } catch (Exception e) {
            requestCallback.onFail(CodeUtil.NOTIFY_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * create the order info.
     */
    private String getOrderInfo(String subject, String body, String price) {

        // Each value is wrapped in backslash-quote pairs, and each pair after the first starts
        // with "!!" instead of "&"; run() strips the backslashes and turns "!!" into "&" only when
        // building payInfo. The out_trade_no value is the placeholder text outTradeNo, which run()
        // swaps for the server's order code.
        String orderInfo = "partner=" + "\\\"" + "YOUR_PARTNER_ID" + "\\\"";
        orderInfo += "!!seller_id=" + "\\\"" + "seller@shop.example" + "\\\"";
        orderInfo += "!!out_trade_no=" + "\\\"" + "outTradeNo" + "\\\"";
        orderInfo += "!!subject=" + "\\\"" + subject + "\\\"";
        orderInfo += "!!body=" + "\\\"" + body + "\\\"";
        orderInfo += "!!total_fee=" + "\\\"" + price + "\\\"";
        orderInfo += "!!notify_url=" + "\\\"" + "http://api.shop.example:8086/pay_receiveNotify.do" + "\\\"";
        orderInfo += "!!service=" + "\\\"" + "mobile.securitypay.pay" + "\\\"";
        orderInfo += "!!payment_type=" + "\\\"" + "1" + "\\\"";
        orderInfo += "!!_input_charset=" + "\\\"" + "utf-8" + "\\\"";
        orderInfo += "!!it_b_pay=" + "\\\"" + "30m" + "\\\"";
        orderInfo += "!!return_url=" + "\\\"" + "m.alipay.com" + "\\\"";
        return orderInfo;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // This pair is appended after the sign pair, once the backslashes have already been
        // stripped, so its quotes are written plain.
        return "sign_type=\"RSA\"";
    }

}
