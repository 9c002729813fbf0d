/*
 * Shows the installed app version and, when a device is connected, the firmware version read from
 * it. It compares both against the latest versions that a background runnable fetches from the
 * server. Results reach the UI thread through myHandler or runOnUiThread, where checkAppVersion
 * and checkFirmwareVersion toggle the new-version icons, and a row only opens its confirm dialog
 * while its icon is visible. Confirming an app update downloads the APK, reports progress as
 * messages to myHandler and then opens the system installer. Confirming a firmware update hands
 * the URL to IFoBiz, whose callback drives the same progressBuilder and progressDialog pair and
 * reports completion or failure.
 */
package com.ixrerex.jone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ifosdk.biz.IFoBiz;
import com.ixrerex.ifosdk.biz.IFoBizImpl;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.R;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.util.AppUtil;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.io.File;
import java.net.ConnectException;

import no.nordicsemi.android.nrftoolbox.dfu.ProgressListener;

import org.json.JSONObject;
import org.sample.widget.dialog.ProgressDialog;
import org.sample.widget.util.FileUtil;
import org.sample.widget.view.NavigationBar;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {

    private TextView textViewFirmwareUpdate;
    private TextView textViewAppUpdate;

    private String curAppVersionName = "";
    /**
     * checkAppVersion treats zero as an unknown version code.
     */
    private int curAppVersionCode;
    private String curFirmwareVersion;
    private String lastAppVersionName = null;
    /**
     * Stays 0 until the server reply is parsed, which keeps the new-app icon hidden until then.
     */
    private int lastAppVersionCode;
    /**
     * Null until the server reply is parsed. checkFirmwareVersion treats null on either side as no
     * update.
     */
    private String lastFirmwareVersion = null;
    private String hardwareUrl;
    private String appUrl;
    private MyApplication myApplication;
    private NavigationBar navigationBar;
    private View newAppIcon;
    private View newFirmwareIcon;
    private IFoBiz ifoBiz = IFoBizImpl.getInstance();
    /**
     * Shared by the APK download and the firmware update, and each confirm replaces both with a
     * new dialog. The progress handlers null-check the builder because it is unset before the
     * first confirm.
     */
    private ProgressDialog.Builder progressBuilder;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        findView();
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 查找View
     */
    private void findView() {
        navigationBar = (NavigationBar) findViewById(R.id.title_bar);
        textViewFirmwareUpdate = (TextView) findViewById(R.id.textview_firmware_version);
        textViewAppUpdate = (TextView) findViewById(R.id.textview_app_version);
        newAppIcon = findViewById(R.id.imageview_new_app_version_icon);
        newFirmwareIcon = findViewById(R.id.imageview_new_firmware_version_icon);
    }

    /**
     * 初始化
     */
    private void init() {
        myApplication = (MyApplication) getApplication();
        navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

            @Override
            public void onNavLeftBnClicked() {
                finish();
            }

            @Override
            public void onNavRightBnClicked() {

            }
        });
        navigationBar.setTitle(R.string.update);
        navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));

        curAppVersionName = AppUtil.getVersionName(getApplicationContext());
        curAppVersionCode = AppUtil.getVersionCode(getApplicationContext());
        textViewAppUpdate.setText(curAppVersionName);

        // The firmware version can only be read from a connected device. Otherwise
        // curFirmwareVersion stays null and the firmware icon stays hidden.
        if (myApplication.deviceIsConnect()) {
            ifoBiz.getDeviceVersion(new RequestCallback() {

                @Override
                public void progressChange(int read, int count, int type) {

                }

                @Override
                public void onSuccess(Object obj) {
                    if (obj instanceof JSONObject) {
                        try {
                            curFirmwareVersion = ((JSONObject) obj).getString("version");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    textViewFirmwareUpdate.setText(curFirmwareVersion);
                                    // This is also called after the server reply, so whichever of
                                    // the two results arrives second sees both versions and
                                    // decides the icon.
                                    checkFirmwareVersion();
                                }
                            });
                        } catch (Exception e) {

                        }
                    }
                }

                @Override
                public void onFail(int responseCode) {

                }
            });
        }
        // Runs alongside the device query above, and the two may finish in either order.
        ExecutorServiceUtil.submit(getLastVersionRunnable);
    }


    /**
     * 查询版本的线程
     */
    Runnable getLastVersionRunnable = new Runnable() {

        // Reads every field from the "result" object of the server reply. getString and getInt
        // throw when a key is missing, which lands in the generic catch and shows the
        // system-exception toast. appUrl uses optString instead, so a missing key leaves it blank
        // rather than failing the whole reply.
        public void run() {
            try {
                JSONObject resultJson = MyHttp.getInstance().getVersion();
                lastAppVersionName = resultJson.getJSONObject("result").getString("remark");
                lastAppVersionCode = resultJson.getJSONObject("result").getInt("version");
                lastFirmwareVersion = resultJson.getJSONObject("result").getString("hardwareVersion");
                hardwareUrl = resultJson.getJSONObject("result").getString("hardwareUrl");
                appUrl = resultJson.getJSONObject("result").optString("appUrl");
                // The UI thread is told to compare versions only after all fields are assigned.
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_LAST_VERSION_SUCCESS);
            } catch (ConnectException e) {
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_CONNECT_EXCEPTION);
                e.printStackTrace();
            } catch (Exception e) {
                myHandler.sendEmptyMessage(CodeUtil.NOTIFY_EXCEPTION);
                e.printStackTrace();
            }
        }
    };

    private void checkAppVersion(){
        // Compares integer version codes and ignores them when either is zero. Current 5 against
        // latest 6 shows the icon, 6 against 6 hides it, and 5 with the latest still 0 hides it.
        if (curAppVersionCode != 0 && lastAppVersionCode != 0 &&
                curAppVersionCode < lastAppVersionCode) {
            newAppIcon.setVisibility(View.VISIBLE);
        } else {
            newAppIcon.setVisibility(View.GONE);
        }
    }

    private void checkFirmwareVersion(){
        // Any case-insensitive difference counts as an update, not only a higher version, so
        // current "1.2" against latest "1.1" also shows the icon.
        if (lastFirmwareVersion != null && curFirmwareVersion != null &&
                !curFirmwareVersion.equalsIgnoreCase(lastFirmwareVersion)) {
            newFirmwareIcon.setVisibility(View.VISIBLE);
        } else {
            newFirmwareIcon.setVisibility(View.GONE);
        }
    }

    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CodeUtil.NOTIFY_EXCEPTION:
                    ToastUtil.makeTextShow(getApplicationContext(), R.string.system_exception);
                    dismissOneStyleLoading();
                    break;
                case CodeUtil.NOTIFY_CONNECT_EXCEPTION:
                    ToastUtil.makeTextShow(getApplicationContext(), R.string.network_connect_exception);
                    dismissOneStyleLoading();
                    break;
                case CodeUtil.EVENT_DOWN_FILE_SUCCESS:
                    // arg1 carries the total and arg2 the amount received, as in
                    // EVENT_DOWN_FILE_ING, so equality marks a complete download. Only then is the
                    // dialog closed and the installer started.
                    if (msg.arg1 == msg.arg2) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // This file name must match the one passed to downFile in
                        // updataAppDialogClickListener.
                        update(new StringBuilder(getString(R.string.app_name)).append(".apk").toString());
                    }
                    break;
                case CodeUtil.EVENT_DOWN_FILE_ING: // 下载中...
                    if (progressBuilder != null) {
                        progressBuilder.getProgressBar().setMax(msg.arg1);
                        progressBuilder.getProgressBar().setProgress(msg.arg2);
                    }
                    break;
                case CodeUtil.NOTIFY_GET_LAST_VERSION_SUCCESS:
                    checkAppVersion();
                    checkFirmwareVersion();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_firmware_update:
                // The icon's visibility doubles as the update-available flag, so taps on a row are
                // ignored until a different version has been found.
                if (newFirmwareIcon.getVisibility() == View.VISIBLE) {
                    showDoubleBtnDialog(R.string.firmware_update,
                            getString(R.string.update_prompt, getString(R.string.firmware), curFirmwareVersion, lastFirmwareVersion),
                            R.string.cancel, R.string.update, R.color.white, R.color.text_color_green, updataFirmwareDialogClickListener);
                }
                break;
            case R.id.layout_app_update:
                if (newAppIcon.getVisibility() == View.VISIBLE) {
                    showDoubleBtnDialog(R.string.software_update,
                            getString(R.string.update_prompt, getString(R.string.software), curAppVersionName, lastAppVersionName),
                            R.string.cancel, R.string.update, R.color.white, R.color.text_color_green, updataAppDialogClickListener);
                }
                break;
            default:
                break;
        }
    }

    public void myOnClick(View view) {
        onClick(view);
    }

    /**
     * 更新应用程序
     *
     * @param fileName 要安装的文件名
     */
    private void update(String fileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Looks for the APK under FileUtil.GetPath("file") and opens the system installer on it
        // with the package-archive MIME type.
        File file = new File(FileUtil.GetPath("file"), fileName);

        intent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    DialogInterface.OnClickListener updataAppDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // A blank appUrl makes the positive button do nothing, and every other button
                    // is ignored.
                    if (!TextUtils.isEmpty(appUrl)) {
                        // myHandler belongs to the main thread and handles messages only after
                        // this listener returns, so the dialog built below exists before any
                        // progress message is processed.
                        MyHttp.getInstance().downFile(new StringBuilder(getString(R.string.app_name)).append(".apk").toString(),
                                appUrl, myHandler, getApplicationContext());
                        progressBuilder = new ProgressDialog.Builder(UpdateActivity.this, getString(R.string.downloading), R.style.CustomDialog);
                        progressDialog = progressBuilder.create();
                        progressDialog.setOnTouchCancel(false);
                        progressDialog.show();
                    }
                    break;
            }
        }
    };

    DialogInterface.OnClickListener updataFirmwareDialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    if (!TextUtils.isEmpty(hardwareUrl)) {
                        // Hiding the icon first makes onClick ignore further taps on the firmware
                        // row, so a second update cannot be started from it.
                        newFirmwareIcon.setVisibility(View.GONE);
                        ifoBiz.firmwareUpdate(UpdateActivity.this, hardwareUrl, firmwareUpdateRequestCallback);
                        progressBuilder = new ProgressDialog.Builder(UpdateActivity.this, getString(R.string.downloading), R.style.CustomDialog);
                        progressDialog = progressBuilder.create();
                        progressDialog.setOnTouchCancel(false);
                        progressDialog.show();
                    }
                    break;
            }
        }
    };

    private RequestCallback firmwareUpdateRequestCallback = new RequestCallback() {

        @Override
        public void progressChange(int read, int count, int type) {
            // May be called off the UI thread, so bar and title changes are posted with
            // runOnUiThread. Before any confirm the builder is null and progress is dropped.
            if (progressBuilder != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // For PROGRESS_TYPE_DOWN_FILE, read and count go straight onto the bar.
                        // For PROGRESS_TYPE_FIRMWARE_UPDATE, read is a status or a percentage: -1
                        // sets the connecting title, -2 and -6 are ignored, and 0 to 100 shows
                        // progress against count (read 40 with count 100 fills 40%). Any other
                        // value dismisses the dialog with a failure toast.
                        if (type == ProgressListener.PROGRESS_TYPE_DOWN_FILE) {
                            progressBuilder.getProgressBar().setMax(count);
                            progressBuilder.getProgressBar().setProgress(read);
                        } else if (type == ProgressListener.PROGRESS_TYPE_FIRMWARE_UPDATE) {
                            if (read == -1) { // 开始更新
                                progressBuilder.getTitleTextView().setText(R.string.connecting);
                            } else if (read == -1) { // 下载
                                progressBuilder.getTitleTextView().setText(R.string.firmware_update);
                            } else if (read == -2 || read == -6) {
                            } else if (read >= 0 && read <= 100) {
                                progressBuilder.getTitleTextView().setText(R.string.firmware_update);
                                progressBuilder.getProgressBar().setMax(count);
                                progressBuilder.getProgressBar().setProgress(read);
                            } else {
                                myHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        ToastUtil.makeTextShow(UpdateActivity.this, R.string.update_fail);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onSuccess(Object obj) {
            // Posted through myHandler so the dialog is dismissed and the toast shown on the UI
            // thread.
            myHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.makeTextShow(UpdateActivity.this, R.string.update_complete);
                }
            });
        }

        @Override
        public void onFail(int responseCode) {
            // A Handler on the main looper, like myHandler, so the failure is reported on the UI
            // thread. responseCode is not shown to the user.
            new Handler(getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.makeTextShow(UpdateActivity.this, R.string.update_fail);
                }
            });
        }
    };
}
