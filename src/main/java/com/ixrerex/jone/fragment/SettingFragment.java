/*
 * Shows the settings screen. It loads the logged-in account's stored Setting row into two switches
 * and writes switch changes back to the database. It also shows the connected device's address and
 * battery level. The fragment registers itself with InterceptorManager in init and unregisters in
 * onDestroy, so BLE events refresh the device row while it lives. Battery reads and
 * temperature-unit writes go through the IFoBiz singleton with callbacks. The sign-out row opens a
 * bottom popup whose buttons either dismiss it, log out and reopen the login screen, or log out
 * and exit the app.
 */
package com.ixrerex.jone.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.switchbutton.SwitchButton;
import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ifosdk.biz.IFoBiz;
import com.ixrerex.ifosdk.biz.IFoBizImpl;
import com.ixrerex.ifosdk.packages.Protocol;
import com.ixrerex.jone.AppManager;
import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.Interceptor.MyBleListener;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.sample.widget.activity.MyBaseActivity;
import org.sample.widget.view.NavigationBar;

/**
 * One instance serves as the click, switch and BLE listener, so every event of those three kinds
 * lands in the methods below.
 */
public class SettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MyBleListener {
    private DatabaseCache myDatabaseCache;
    /**
     * Shared SDK entry point for battery reads and temperature-unit writes, taken when the
     * fragment is constructed, before any view exists.
     */
    private IFoBiz ifoBiz = IFoBizImpl.getInstance();
    private View mBaseView, layoutConnectedDevice, textviewEditPassword, textviewHelpAndFeedback,
            textviewContactUs, textviewCheckNewVersion, textviewDisclaimerOfLiability, textviewSignOut;
    private SwitchButton switchButtonTemperature, switchButtonMobileDataUpload;
    private TextView textviewDevice, textviewBatteryLevel, textviewAppChange, textviewAppExit, textviewAppCancle,textviewAccount;
    private NavigationBar navigationBar;
    private AppCache myAppCache;
    private MyApplication myApplication;
    private ProgressBar progressBarBatteryLevel;
    /**
     * The popup and its content view are built once in findView; the cancel, change-user and exit
     * buttons are looked up in mPopView, not in mBaseView.
     */
    private PopupWindow mPopupWindow;
    private View mPopView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findView must run before init, because init reads the fields that findView fills.
        mBaseView = inflater.inflate(R.layout.fragment_setting, null);
        findView(mBaseView);
        init();
        return mBaseView;
    }

    private void findView(View mBaseView) {
        navigationBar = (NavigationBar) mBaseView.findViewById(R.id.title_bar);
        layoutConnectedDevice = mBaseView.findViewById(R.id.layout_connected_device);
        textviewSignOut = mBaseView.findViewById(R.id.textview_sign_out);
        textviewEditPassword = mBaseView.findViewById(R.id.textview_edit_password);
        textviewHelpAndFeedback = mBaseView.findViewById(R.id.textview_help_and_feedback);
        textviewContactUs = mBaseView.findViewById(R.id.textview_contact_us);
        textviewCheckNewVersion = mBaseView.findViewById(R.id.textview_check_new_version);
        textviewAccount = (TextView) mBaseView.findViewById(R.id.textview_account);
        textviewDisclaimerOfLiability = mBaseView.findViewById(R.id.textview_disclaimer_of_liability);
        textviewBatteryLevel = (TextView) mBaseView.findViewById(R.id.textview_battery_level);
        textviewDevice = (TextView) mBaseView.findViewById(R.id.textview_device);

        //实例化popupwindow视图
        mPopView = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.popup_window_app_exit, null);
        textviewAppCancle = (TextView) mPopView.findViewById(R.id.textview_app_cancle);
        textviewAppChange = (TextView) mPopView.findViewById(R.id.textview_app_change_user);
        textviewAppExit = (TextView) mPopView.findViewById(R.id.textview_app_exit);
        //实例化popupwindow
        mPopupWindow = new PopupWindow(mPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        progressBarBatteryLevel = (ProgressBar) mBaseView
                .findViewById(R.id.progressbar_battery_level);
        switchButtonTemperature = (SwitchButton) mBaseView.findViewById(R.id.switch_button_temperature_unit);
        switchButtonMobileDataUpload = (SwitchButton) mBaseView.findViewById(R.id.switch_button_allow_mobile_data_upload);
    }

    private void init() {
        myApplication = (MyApplication) getActivity().getApplication();
        // This registration is undone in onDestroy, so BLE callbacks reach this fragment from view
        // creation until destruction.
        InterceptorManager.getInstance().addInterceptor(this);
        myDatabaseCache = DatabaseCache.getInstance(getActivity().getApplicationContext());
        myAppCache = AppCache.getInstance();
        navigationBar.setTitle(R.string.setting);
        bindOnClickListener(layoutConnectedDevice, textviewSignOut, textviewEditPassword, textviewHelpAndFeedback,
                textviewContactUs, textviewCheckNewVersion, textviewDisclaimerOfLiability,textviewAppCancle,textviewAppChange,textviewAppExit);
        // The row is keyed by the cached account string; with no row the switches keep their
        // layout defaults.
        Setting setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
        if (setting != null) {
            switchButtonTemperature.setChecked(setting.isTemperatureUnit());
            switchButtonMobileDataUpload.setChecked(setting.isCellularData());
        }
        // Listeners are attached only after the stored values are applied, so restoring the
        // switches does not fire onCheckedChanged and write the same values back.
        switchButtonTemperature.setOnCheckedChangeListener(this);
        switchButtonMobileDataUpload.setOnCheckedChangeListener(this);
        // Address and battery are requested only while a device is connected; otherwise the device
        // row shows the not-connected text.
        if (myApplication.deviceIsConnect()) {
            initCurDeviceMac();
            getBattery();
        } else {
            textviewDevice.setText(R.string.not_connected);
        }
        if (myAppCache.isLogin()){
            textviewAccount.setText(myAppCache.getAccount());
        }else{
            textviewAccount.setText(R.string.not_login);
        }
    }

    private void bindOnClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * This fires when a transaction shows or hides the fragment without resuming it, so the
     * refresh here and in onResume covers both ways the screen becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (myApplication.deviceIsConnect()) {
                initCurDeviceMac();
                getBattery();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (myApplication.deviceIsConnect()) {
            initCurDeviceMac();
            getBattery();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InterceptorManager.getInstance().removeInterceptor(this);
    }

    @Override
    public void onClick(View v) {
        // Handles both main-screen rows and the three popup buttons, because bindOnClickListener
        // gave them all this listener.
        switch (v.getId()) {
            case R.id.layout_connected_device:
                if (myApplication.deviceIsConnect()) {
                    MyBaseActivity myBaseActivity = (MyBaseActivity) getActivity();
                    // disconnectDialogListener acts only on BUTTON_POSITIVE; any other button does
                    // nothing further.
                    myBaseActivity.showDoubleBtnDialog(R.string.prompt, getString(R.string.disconnet_device_prompt),
                            R.string.cancel, R.string.disconnet, R.color.white, R.color.holo_red_dark, disconnectDialogListener);
                } else {
                    MyActivityUtil.startConnectActivity(getActivity());
                }
                break;
            case R.id.textview_edit_password:
                // Changing the password needs a login; otherwise a toast asks the user to log in.
                if (myAppCache.isLogin()){
                    MyActivityUtil.startEditPasswordActivity(getActivity());
                }else{
                    ToastUtil.makeTextShow(getActivity(),R.string.please_login);
                }
                break;
            case R.id.textview_help_and_feedback:
                MyActivityUtil.startHelpActivity(getActivity());
                break;
            case R.id.textview_check_new_version:
                MyActivityUtil.startUpdateActivity(getActivity());
                break;
            case R.id.textview_disclaimer_of_liability:
                MyActivityUtil.startLegalActivity(getActivity());
                break;
            case R.id.textview_sign_out:
                // Background, outside-touch and focus are set after showAtLocation, so update() is
                // called last to apply them to the popup already on screen.
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
                mPopupWindow.showAtLocation(textviewSignOut, Gravity.BOTTOM, 0, 0);
                mPopupWindow.setAnimationStyle(R.style.app_pop); // 动画效果
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.setFocusable(true);
                mPopupWindow.update();

                break;
            case R.id.textview_app_change_user:
                appExit(R.id.textview_app_change_user);
                break;
            case R.id.textview_app_exit:
                appExit(R.id.textview_app_exit);
                break;
            case R.id.textview_app_cancle:
                mPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Shared by the change-user and exit buttons; type is the clicked view id and picks the last
     * step. The order is: disconnect the device, dismiss the popup, clear auto-login on the stored
     * LoginInfo, clear the in-memory login, then navigate.
     */
    private void appExit(int type){
        if (myApplication.deviceIsConnect()) {
            myApplication.disconnectDevice();
        }
        mPopupWindow.dismiss();
        //设置自动登录为false
        Map<String, Object> properties = new HashMap<>();
        // The LoginInfo row is found by the account before AppCache's account is cleared below;
        // reversing these steps would look up the cleared account instead.
        properties.put("c_account", myAppCache.getAccount());
        LoginInfo loginInfo = myDatabaseCache.queryLoginInfoForFieldValuesAndFirst(properties);
        // When no row matches, account and password stay as these initial values and are passed on
        // unchanged.
        String account = "";
        String password = "";
        if (loginInfo != null) {
            loginInfo.setAutoLogin(false);
            account = loginInfo.getAccount();
            password = loginInfo.getPassword();
            myDatabaseCache.createOrUpdateLoginInfo(loginInfo);
        }
        AppCache.getInstance().setLogin(false);
        AppCache.getInstance().setAccount("");
        // finishAllActivity runs before startLoginActivity, which still uses getActivity() as its
        // context.
        if (type == R.id.textview_app_change_user){
            AppManager.getAppManager().finishAllActivity();
            MyActivityUtil.startLoginActivity(getActivity(), account, password, false);
        }else {
            AppManager.getAppManager().AppExit(getActivity());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Setting setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
        if (setting == null) {
            setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
        }
        // With no stored row nothing is saved, and the switch change stays on screen only.
        if (setting != null) {
            switch (buttonView.getId()) {
                case R.id.switch_button_temperature_unit:
                    // The unit is saved before it is pushed to the device, because
                    // setTemperatureType reads it back from the database rather than using
                    // isChecked.
                    setting.setTemperatureUnit(isChecked);
                    myDatabaseCache.createOrUpdateSetting(setting);
                    if (myApplication.deviceIsConnect()) {
                        setTemperatureType();
                    }
                    break;
                case R.id.switch_button_allow_mobile_data_upload:
                    setting.setCellularData(isChecked);
                    myDatabaseCache.createOrUpdateSetting(setting);
                    break;
            }
        }
    }

    /**
     * Bound to the thread that constructs the fragment. Only post() is used, for the battery
     * callback, and handleMessage adds no behaviour.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Disconnects the device only when the dialog's positive button is pressed.
     */
    android.content.DialogInterface.OnClickListener disconnectDialogListener = new android.content.DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    myApplication.disconnectDevice();
                    break;
            }
        }
    };

    /**
     * Connection alone does not refresh the screen; the device row is refreshed in
     * onDescriptorWrite once a descriptor write completes.
     */
    @Override
    public void onDeviceConnected() {

    }

    /**
     * Shows the cached temporary device address. The update goes through runOnUiThread because
     * this is also called from BLE callbacks such as onDescriptorWrite.
     */
    private void initCurDeviceMac() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textviewDevice.setText(myAppCache.getTempDeviceAddress());
            }
        });
    }

    @Override
    public void onDeviceDisconnected() {
        // Resets the device row to not connected, with a zero bar and a label formatted with 0, on
        // the UI thread because the event comes from the BLE listener.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                textviewDevice.setText(R.string.not_connected);
                progressBarBatteryLevel.setProgress(0);
                textviewBatteryLevel.setText(getString(R.string.battery_level_text, 0));
            }
        });
    }

    /**
     * This serves as the point where the device is ready: refresh the address, request the battery
     * and send the stored unit. The UUID is not checked, so every descriptor write triggers all
     * three.
     */
    @Override
    public void onDescriptorWrite(UUID uuid) {
        initCurDeviceMac();
        getBattery();
        setTemperatureType();
    }

    /**
     * A checked switch means Celsius and an unchecked one Fahrenheit; for example, a stored true
     * sends TemperatureType.CELSIUS. Nothing is sent when no Setting row exists, and the empty
     * callbacks ignore the outcome.
     */
    private void setTemperatureType() {
        Setting setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
        if (setting == null) {
            return;
        }
        ifoBiz.setTemperatureType(setting.isTemperatureUnit() ? Protocol.TemperatureType.CELSIUS : Protocol.TemperatureType.FAHRENHEIT,
                new RequestCallback() {

                    @Override
                    public void progressChange(int finished, int total, int type) {

                    }

                    @Override
                    public void onSuccess(Object response) {

                    }

                    @Override
                    public void onFail(int responseCode) {

                    }
                });
    }

    /**
     * Asks the device for its level. Only a JSONObject response updates the UI, using its battery
     * key; for a response of {"battery": 73} the bar is set to 73 and battery_level_text is
     * formatted with 73. Failures and non-JSON responses leave the shown value unchanged.
     */
    private void getBattery() {
        ifoBiz.getBattery(new RequestCallback() {

            @Override
            public void progressChange(int finished, int total, int type) {

            }

            @Override
            public void onSuccess(Object response) {
                if (response instanceof JSONObject) {
                    // The callback can arrive off the main thread, and after the fragment has left
                    // its activity, so the views are updated through myHandler while it is added.
                    myHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            try {
                                // getInt throws JSONException when the key is missing or not
                                // numeric; that case is caught, so the bar and label keep their
                                // previous values.
                                int battery = ((JSONObject) response)
                                        .getInt("battery");
                                progressBarBatteryLevel.setProgress(battery);
                                textviewBatteryLevel.setText(getString(
                                        R.string.battery_level_text, battery));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFail(int responseCode) {

            }
        });
    }
}
