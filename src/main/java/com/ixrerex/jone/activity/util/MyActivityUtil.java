/*
 * Static helpers that build an explicit Intent for one screen of the app, attach the extras that
 * screen reads, and start it from the given activity. Helpers taking a requestCode use
 * startActivityForResult, so the caller gets the outcome in its onActivityResult under that code;
 * the others use plain startActivity and expect no reply. Extra keys are plain string literals, so
 * the receiving screen must read exactly the same names, e.g. "account", "password" and
 * "autoLogin" for the login screen.
 */
package com.ixrerex.jone.activity.util;

import android.app.Activity;
import android.content.Intent;

import com.ixrerex.jone.activity.AddBabyActivity;
import com.ixrerex.jone.activity.AddRecordActivity;
import com.ixrerex.jone.activity.AppGuideActivity;
import com.ixrerex.jone.activity.BindRelativesActivity;
import com.ixrerex.jone.activity.ConnectActivity;
import com.ixrerex.jone.activity.EditPasswordActivity;
import com.ixrerex.jone.activity.ForgetActivity;
import com.ixrerex.jone.activity.HelpActivity;
import com.ixrerex.jone.activity.HistoryActivity;
import com.ixrerex.jone.activity.InitDataActivity;
import com.ixrerex.jone.activity.LegalActivity;
import com.ixrerex.jone.activity.LoginActivity;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.activity.RechargeRecordActivity;
import com.ixrerex.jone.activity.RegisterAndForgetActivity;
import com.ixrerex.jone.activity.SelectCountryActivity;
import com.ixrerex.jone.activity.SmsAlertActivity;
import com.ixrerex.jone.activity.UpdateActivity;
import com.ixrerex.jone.activity.WelcomeActivity;
import com.ixrerex.jone.db.table.RelativesInfo;

import org.util.selectimage.ImageEditor;
import org.util.selectimage.SelectImageMainActivity;

/**
 * ActivityUtil
 *
 */
public class MyActivityUtil {

    /**
     * 跳到加载界面
     *
     * @param activity
     */
    static public void startWelcomeActivity(Activity activity) {
        // The calling activity is not finished here; it stays on the back stack unless the caller
        // finishes it, as WelcomeActivity does after routing.
        Intent intent = new Intent(activity, WelcomeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳到初始化数据界面
     *
     * @param activity
     */
    static public void startInitDataActivity(Activity activity) {
        // Like the other no-extra helpers, the target screen starts with an empty Intent and must
        // get any data it needs elsewhere.
        Intent intent = new Intent(activity, InitDataActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳到连接界面
     *
     * @param activity
     */
    static public void startConnectActivity(Activity activity) {
        Intent intent = new Intent(activity, ConnectActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳到引导页面
     *
     * @param activity
     */
    static public void startAppGuideActivity(Activity activity) {
        Intent intent = new Intent(activity, AppGuideActivity.class);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
    }

    public static void startHelpActivity(Activity activity) {
        Intent intent = new Intent(activity, HelpActivity.class);
        activity.startActivity(intent);
    }

    public static void startLegalActivity(Activity activity) {
        Intent intent = new Intent(activity, LegalActivity.class);
        activity.startActivity(intent);
    }

    public static void startHistoryActivity(Activity activity) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        activity.startActivity(intent);
    }

    public static void startAddRecordActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, AddRecordActivity.class);
        // The caller must handle requestCode in its own onActivityResult to see what the record
        // screen returns.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startRegisterAndForgetActivity(Activity activity, int action, int requestCode) {
        Intent intent = new Intent(activity, RegisterAndForgetActivity.class);
        // The int is stored under "action" for the receiving screen to read; its values are
        // defined there, not here.
        intent.putExtra("action", action);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForgetActivity(Activity activity) {
        Intent intent = new Intent(activity, ForgetActivity.class);
        activity.startActivity(intent);
    }

    public static void startEditPasswordActivity(Activity activity) {
        Intent intent = new Intent(activity, EditPasswordActivity.class);
        activity.startActivity(intent);
    }

    public static void startBindRelativesActivity(Activity activity, RelativesInfo relativesInfo, int requestCode) {
        Intent intent = new Intent(activity, BindRelativesActivity.class);
        // putExtra accepts this object only because RelativesInfo is Parcelable or Serializable,
        // as the language's overload choice requires.
        intent.putExtra("relativesInfo", relativesInfo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSmsAlertActivity(Activity activity) {
        Intent intent = new Intent(activity, SmsAlertActivity.class);
        activity.startActivity(intent);
    }

    public static void startRechargeRecordActivity(Activity activity) {
        Intent intent = new Intent(activity, RechargeRecordActivity.class);
        activity.startActivity(intent);
    }

    public static void startLoginActivity(Activity activity, String account, String password, boolean autoLogin) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // WelcomeActivity passes empty strings and false here when no login was saved, so the
        // login screen must accept empty values.
        intent.putExtra("account", account);
        intent.putExtra("password", password);
        intent.putExtra("autoLogin", autoLogin);
        activity.startActivity(intent);
    }

    public static void startAddBabyActivity(Activity activity, String babyId, int requestCode) {
        Intent intent = new Intent(activity, AddBabyActivity.class);
        // The id travels under "c_babyid"; a null id is allowed by putExtra and is read back as
        // null.
        intent.putExtra("c_babyid", babyId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSelectCountryActivity(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        // The chosen country comes back to the caller through onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startUpdateActivity(Activity activity) {
        Intent intent = new Intent(activity, UpdateActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 启动选择图片的界面
     *
     * @param activity
     * @param actionCode
     * @param requestCode
     */
    public static void startSelectImageMainActivity(Activity activity, int actionCode, int requestCode) {
        Intent intent = new Intent(activity, SelectImageMainActivity.class);
        // actionCode is forwarded unchanged for the image picker to read.
        intent.putExtra("actionCode", actionCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 图片切割页面
     *
     * @param context
     * @param imagePath   图片路径
     * @param actionCode
     * @param requestCode
     * @param compress
     */
    public static void startImageEditor(Activity context, String imagePath, int actionCode,
                                        int requestCode,
                                        boolean compress) {
        // The parameter is typed Activity despite its name, because startActivityForResult below
        // needs an Activity rather than a plain Context.
        Intent intent = new Intent(context, ImageEditor.class);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("actionCode", actionCode);
        // The boolean travels under "compress" alongside the path and action code.
        intent.putExtra("compress", compress);
        context.startActivityForResult(intent, requestCode);
    }
}
