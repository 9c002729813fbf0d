/*
 * Sends a new baby's profile to the server on a pool thread and reports the outcome through the
 * callback. The baby's age in whole months is worked out from the birthday just before the
 * request. When the reply's "code" is OK the whole reply is passed on; otherwise one of three
 * CodeUtil failure codes is reported.
 */
package com.ixrerex.jone.runnable;

import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.http.ResultCode;
import com.ixrerex.jone.util.CodeUtil;

import java.net.ConnectException;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 添加婴儿的线程
 *
 */
public class AddBabyRunnable implements Runnable {

    RequestCallback requestCallback;
    String token;
    BabyInfo babyInfo;
    String account;

    public AddBabyRunnable(BabyInfo babyInfo, String account, String token, RequestCallback requestCallback) {
        this.babyInfo = babyInfo;

        this.account = account;
        this.token = token;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        //根据生日年月算出月龄
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        // The birthday is held in seconds, and multiplying by the long literal 1000L gives
        // milliseconds in long arithmetic. The calendar is reused, so the current year and month
        // must be read before this line overwrites its time.
        calendar.setTimeInMillis(babyInfo.getBirthday() * 1000L);
        int birthYear = calendar.get(Calendar.YEAR);
        int birthMonth = calendar.get(Calendar.MONTH);

        try {
            // The age is the year gap times 12 plus the month gap, and the day of the month is
            // ignored. For example, a baby born in month 10 of one year, now in month 2 of the
            // next, gets 12 + 2 - 10 = 4. Calendar.MONTH counts from zero, but that cancels in the
            // difference.
            JSONObject resultJson = MyHttp.getInstance().addBaby(
                    babyInfo.getNickname(),
                    account,
                    (currentYear - birthYear) * 12 + currentMonth - birthMonth,
                    babyInfo.getGender(),
                    babyInfo.getBirthday(),
                    babyInfo.getHeight(),
                    babyInfo.getWeight(),
                    token,
                    babyInfo.getRemark());
            String state = resultJson.getString("code");

            if (state.equalsIgnoreCase(ResultCode.OK)) {
                requestCallback.onSuccess(resultJson);
            } else {
                requestCallback.onFail(CodeUtil.NOTIFY_ADD_BABY_FAIL);
            }
        } catch (ConnectException e) {
            // ConnectException must be caught before the general Exception, which would otherwise
            // absorb it. It maps to its own code so callers can tell a lost connection from other
            // errors, such as a reply with no "code" key.
            requestCallback.onFail(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
            e.printStackTrace();
        } catch (Exception e) {
            requestCallback.onFail(CodeUtil.NOTIFY_EXCEPTION);
            e.printStackTrace();
        }
    }
}
