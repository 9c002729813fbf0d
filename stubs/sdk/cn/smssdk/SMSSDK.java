// Stand-in for the SMS verification SDK's cn.smssdk.SMSSDK: issues a code per number, "sends" it to the log, checks what is submitted.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import com.ixrerex.jone.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No SMS gateway can be reached here: the code that would be texted is written to the log (tag
 * SMSSDK). Countries are the entries "name,code,id,mcc..." of R.array.smssdk_country_group.
 */
public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    /** "country phone" -> the code last issued for it */
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();
    private static Context context;

    public static void initSDK(Context context, String appKey, String appSecret) {
        SMSSDK.context = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String country, String phone) {
        if (!isDigits(country) || !isDigits(phone)) {
            answer(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("invalid number +" + country + " " + phone));
            return;
        }
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(country + " " + phone, code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": your verification code is " + code);
        answer(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    /** A right code is used up; a wrong one leaves the issued code valid. */
    public static void submitVerificationCode(String country, String phone, String code) {
        String key = country + " " + phone;
        boolean right;
        synchronized (codes) {
            right = code != null && code.equals(codes.get(key));
            if (right) {
                codes.remove(key);
            }
        }
        if (right) {
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", phone);
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            answer(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR,
                    new IllegalArgumentException("wrong verification code for +" + country + " " + phone));
        }
    }

    /** {name, code} of the entry with the service's country id, or null. */
    public static String[] getCountry(String id) {
        for (String country : countries()) {
            if (country.split(",")[2].trim().equals(id)) {
                return nameAndCode(country);
            }
        }
        return null;
    }

    /** {name, code} of the first entry that lists the mobile country code that mcc (MCC+MNC) starts with, or null. */
    public static String[] getCountryByMCC(String mcc) {
        for (String country : countries()) {
            String[] fields = country.split(",");
            for (int i = 3; i < fields.length; i++) {
                if (fields[i].trim().length() > 0 && mcc.startsWith(fields[i].trim())) {
                    return nameAndCode(country);
                }
            }
        }
        return null;
    }

    private static String[] countries() {
        return context == null ? new String[0] : context.getResources().getStringArray(R.array.smssdk_country_group);
    }

    private static String[] nameAndCode(String country) {
        String[] fields = country.split(",");
        return new String[] { fields[0].trim(), fields[1].trim() };
    }

    private static boolean isDigits(String s) {
        return s != null && s.matches("[0-9]+");
    }

    private static void answer(int event, int result, Object data) {
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }
}
