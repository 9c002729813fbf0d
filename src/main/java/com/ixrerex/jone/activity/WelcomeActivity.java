/*
 * Startup screen that asks a server for the newest app version, can offer to download and install
 * a newer package, and then sends the user to either the guide screen or the login screen.
 * onCreate reads the installed version from the package manager and submits getLastVersionRunnable
 * to a worker pool. The runnable stores the server's answer in fields and posts a result code to
 * myHandler. The handler was created on the main thread, so it runs there and either shows the
 * update dialog or calls success, which picks the next screen and finishes this activity. Each
 * failure code handled here also ends in success, so an error moves the user on instead of leaving
 * them on this screen.
 */
package com.ixrerex.jone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.SPUtils;

import java.io.File;
import java.net.ConnectException;

import org.json.JSONObject;
import org.sample.widget.util.FileUtil;

/**
 * 加载界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Login details handed to the login screen; they keep these empty and false values when no
     * saved LoginInfo row is found.
     */
    String account = "";
    String password = "";
    boolean autoLogin = false;

    private int curFirmwareVersion;
    private int lastFirmwareVersion;
    private String hardwareUrl;
    /**
     * Installed version, read in onCreate; it stays 0 if the package lookup fails, and the update
     * check then skips the dialog.
     */
    private int curAppVersionCode;
    private String curAppVersionName = "";
    /**
     * Newest version from the server, written on the worker thread before the success message is
     * posted, then read by the handler.
     */
    private int lastAppVersionCode;
    private String lastAppVersionName = null;
    private String appUrl;

    private ProgressBar downAppProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        PackageManager pm = getPackageManager();
        try {
            // Flag 0 asks for no optional package data; only the version code and name are needed.
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            curAppVersionCode = pi.versionCode;
            curAppVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findView();
        // The network request runs off the main thread, and its outcome arrives later as a message
        // to myHandler.
        ExecutorServiceUtil.submit(getLastVersionRunnable);// 获取最新app版本号
        // The loading indicator stays until one of the handler cases dismisses it.
        loadingOneStyle(false, R.string.check_app_version);
    }

    private void findView() {
        downAppProgressBar = (ProgressBar) findViewById(R.id.updateDownloadingNumberProgress);
    }

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case CodeUtil.NOTIFY_EXCEPTION:
                    dismissOneStyleLoading();
                    success();
                    break;
                case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
                    dismissOneStyleLoading();
                    success();
                    break;
                case CodeUtil.EVENT_DOWN_FILE_SUCCESS:// 下载完成后安装
                    // Install only when arg1 equals arg2, which matches the progress case where
                    // arg1 is the bar maximum and arg2 the position; otherwise the message is
                    // ignored.
                    if (msg.arg1 == msg.arg2) {
                        update(getString(R.string.app_name) + ".apk");
                    }
                    break;
                case CodeUtil.EVENT_DOWN_FILE_ERROR:
                    success();
                    break;
                case CodeUtil.EVENT_DOWN_FILE_ING:// 下载进度
                    if (downAppProgressBar != null) {
                        downAppProgressBar.setMax(msg.arg1);
                        downAppProgressBar.setProgress(msg.arg2);
                    }
                    break;
                case CodeUtil.NOTIFY_GET_LAST_VERSION_SUCCESS:
                    dismissOneStyleLoading();
                    // Offer the update only when both codes are known and the server's is higher,
                    // e.g. installed 12 with server 13 shows the dialog, while 13 against 13, or 0
                    // after a failed lookup, goes straight to success.
                    if (curAppVersionCode != 0 && lastAppVersionCode != 0 && curAppVersionCode < lastAppVersionCode) {
                        showDoubleBtnDialog(R.string.software_update,
                                getString(R.string.update_prompt, getString(R.string.software),
                                        curAppVersionName, lastAppVersionName), R.string.cancel,
                                R.string.update, R.color.white, R.color.text_color_green,
                                updataAppDialogClickListener);
                    } else {
                        success();
                    }
                    break;
                case CodeUtil.NOTIFY_GET_LAST_VERSION_FAIL:
                    dismissOneStyleLoading();
                    success();
                    break;
                default:
                    break;
            }
        }
    };

    DialogInterface.OnClickListener updataAppDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Neutral and negative both skip the update and continue startup.
                case DialogInterface.BUTTON_NEUTRAL:
                    success();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    success();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    // appUrl comes from optString, which yields an empty string when the key is
                    // absent, so a missing URL skips the download.
                    if (!TextUtils.isEmpty(appUrl)) {
                        MyHttp.getInstance().downFile(getString(R.string.app_name) + ".apk", appUrl,
                                myHandler, getApplicationContext());
                        // myHandler is passed to the download, and the EVENT_DOWN_FILE cases above
                        // handle its progress, completion and error codes.
                        downAppProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        success();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void success() {
        // The guide flag is keyed by the version name and defaults to true, so each new
        // versionName shows the guide once, e.g. the first run of a new version finds no key,
        // shows the guide and stores false.
        boolean first = (boolean) SPUtils.get(getApplicationContext(), curAppVersionName, true);
        if (first) {// 第一次加载，启动引导页面
            MyActivityUtil.startAppGuideActivity(this);
            SPUtils.put(getApplicationContext(), curAppVersionName, false);
        } else {// 把上次保存的账号密码传给登录界面
            // Otherwise the saved login is forwarded to the login screen.
            LoginInfo loginInfo = myDatabaseCache.queryLoginInfoForFieldValuesAndFirstOrderBy();
            if (loginInfo != null) {
                account = loginInfo.getAccount();
                password = loginInfo.getPassword();
                autoLogin = loginInfo.isAutoLogin();
            }
            MyActivityUtil.startLoginActivity(this, account, password, autoLogin);
        }
        // Finishing removes this screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private void update(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path joins FileUtil.GetPath("file") with the same name given to downFile, so the
        // installer opens the downloaded package.
        intent.setDataAndType(Uri.fromFile(new File(FileUtil.GetPath("file"), fileName)),
                "application/vnd.android.package-archive");
        // NEW_TASK makes the installer start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Startup continues to guide or login right after the installer is launched.
        success();
    }

    /**
     * 去服务器获取最新版本
     */
    Runnable getLastVersionRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                JSONObject resultJson = MyHttp.getInstance().getVersion();
                // getString and getInt throw when a key is missing, which reaches the catch and
                // posts the failure code; only appUrl is optional.
                lastAppVersionName = resultJson.getJSONObject("result").getString("remark");
                lastAppVersionCode = resultJson.getJSONObject("result").getInt("version");
                lastFirmwareVersion = resultJson.getJSONObject("result").getInt("hardwareVersion");
                hardwareUrl = resultJson.getJSONObject("result").getString("hardwareUrl");
                appUrl = resultJson.getJSONObject("result").optString("appUrl");
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_LAST_VERSION_SUCCESS);
            } catch (ConnectException e) {
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_LAST_VERSION_FAIL);
                e.printStackTrace();
            } catch (Exception e) {
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_LAST_VERSION_FAIL);
                e.printStackTrace();
            }
        }
    };
}
