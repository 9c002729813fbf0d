/*
 * Runs as a foreground service that shows the BLE connection state in its notification, stores
 * temperature readings as per-hour rows and raises alarms when a reading leaves the configured
 * range. onCreate registers the service with InterceptorManager and TemperatureInterceptorManager,
 * and onDestroy removes it from both and releases the player. Each temperature callback first
 * records the reading and then compares it with the cached Setting. A reading out of range starts
 * the popup, looping sound, vibration and an optional SMS, throttled by the bell interval. A
 * reading in range stops them. lastWarningTime, warning, mediaPlayer and vibrator carry the alarm
 * state between these calls.
 */
package com.ixrerex.jone;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;

import com.ixrerex.ifosdk.listener.TemperatureChangedListener;
import com.ixrerex.ifosdk.listener.TemperatureInterceptorManager;
import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.Interceptor.MyBleListener;
import com.ixrerex.jone.activity.WelcomeActivity;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.runnable.UploadDataToCloudRunnable;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.SPUtils;
import com.ixrerex.jone.util.Utils;
import com.ixrerex.jone.util.VibratorUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.sample.widget.util.WindowUtils;

public class MyService extends Service implements TemperatureChangedListener,MyBleListener{

    interface OnTemperatureChangedListener{
        void onTemperatureChanged();
    }

    /**
     * Assigned in onCreate. The temperature and BLE callbacks use it and assume onCreate has
     * already run.
     */
    private DatabaseCache myDatabaseCache = null;
    private static MyService instance;

    /**
     * The instance is only assigned in onCreate and cleared in onDestroy, so the call that starts the
     * service still returns null; callers must handle null until the service is running.
     */
    public static synchronized MyService getInstance(Context context) {
        if (instance == null) {
            synchronized (MyService.class) {
                if (instance == null) {
                    if (context != null){
                       context.startService(new Intent(context, MyService.class));
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only as a started
        // service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(isConnected()?R.string.connected:R.string.not_connected))
                .setSmallIcon(R.drawable.app_icon).build();
        // A restarted service can receive a null intent, so the intent is changed only when it is
        // present.
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClass(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        notification.flags=Notification.FLAG_ONGOING_EVENT;
        // The notification id matches the one setNotification posts under, so later text updates
        // replace this foreground notification instead of adding a second one.
        startForeground(R.drawable.app_icon, notification);
        return super.onStartCommand(intent, START_NOT_STICKY, startId);
    }
    private void setNotification(String text){
        NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.app_icon).build();
        notificationManager.notify(R.drawable.app_icon, notification);

    }
    private boolean isConnected(){
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is published before registration, so getInstance already returns it by the
        // time callbacks can arrive.
        instance=this;
        InterceptorManager.getInstance().addInterceptor(this);
        TemperatureInterceptorManager.getInstance().addInterceptor(this);
        myDatabaseCache = DatabaseCache.getInstance(getApplicationContext());
        setNotification(getString(isConnected()?R.string.connected:R.string.not_connected));
    }


    @Override
    public void onDestroy() {
        // Unregistering first stops callbacks from reaching a destroyed service. Removing
        // playRunnable cancels any pending timed stop of the alarm.
        InterceptorManager.getInstance().removeInterceptor(this);
        TemperatureInterceptorManager.getInstance().removeInterceptor(this);
        instance = null;
        myHandler.removeCallbacks(playRunnable);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Epoch seconds of the last stored reading. Starting at 0 makes the first reading always
     * eligible.
     */
    private int lastRcordTime = 0;

    /**
     * Reused across readings. Each call overwrites the same three keys before querying.
     */
    Map<String , Object> temperatureRecordProperties = new HashMap<>();
    DecimalFormat temperatureFormat = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
    private MediaPlayer mediaPlayer = null;
    /**
     * Milliseconds of the last alarm start, or of a stop while an alarm was active. warning()
     * measures the bell interval from this value.
     */
    private long lastWarningTime = 0;
    private boolean warning = false;
    private Vibrator vibrator;

    /**
     * Runs bell-time minutes after an alarm starts and ends it, but only if a player exists.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null){
                WindowUtils.hidePopupWindow();
                stopWarning();
            }
        }
    };

    /**
     * Loaded lazily from the database on the first reading and replaced through setSetting.
     */
    private Setting setting;

    @Override
    public void onTemperatureChanged(float temperature) {
        // The reading is stored whether or not alarms are enabled.
        temperatureRecord(temperature);
        // The lookup is repeated only while no setting is cached. If no row exists, every reading
        // queries again and skips the alarm check.
        if (setting == null) {
            setting = myDatabaseCache.querySettingForUserId(AppCache.getInstance().getAccount());
        }
        if (setting != null){
            // The bounds are exclusive. With max 38.0, a reading of 38.0 stops the alarm and 38.1
            // warns.
            if (setting.isAlarm() && (temperature > setting.getMaxTemperature() || temperature < setting.getMinTemperature())){
                warning(temperature);
            }else{
                stopWarning();
            }

        }

    }

    @Override
    public void onDeviceConnected() {
        setNotification(getString(R.string.connected));
    }

    @Override
    public void onDeviceDisconnected() {
        setNotification(getString(R.string.not_connected));
    }

    @Override
    public void onDescriptorWrite(UUID descriptorUuid) {
        // A descriptor write also shows the connected text.
        setNotification(getString(R.string.connected));
    }

    // Stores at most one reading per minute into the 60-slot record of the current hour
    private void temperatureRecord(float temperature){
        int currentTime = (int) (System.currentTimeMillis() / 1000);
        // Example: after storing at 7200, a reading at 7259 is skipped and one at 7260 is stored.
        if (currentTime - lastRcordTime >= 60){
            String userid = AppCache.getInstance().getUserid();

            Map<String,Object> queryMap = new HashMap<>();
            queryMap.put("c_user_id",userid);
            queryMap.put("c_monitor",true);
            BabyInfo myBabyInfo = myDatabaseCache.queryBabyInfoForFieldValuesAndFirst(queryMap);
            // With no baby flagged for monitoring, the reading is dropped and lastRcordTime stays
            // unchanged, so the next reading tries again.
            if (myBabyInfo != null){
                // The number of seconds into the current hour. For
                // currentTime 7265 it is 65, rcordTime is 7200 and the reading goes to slot 65/60
                // = 1.
                int secondOfHour = currentTime%3600;
                int rcordTime = currentTime - secondOfHour;
                temperatureRecordProperties.put("c_babyid", myBabyInfo.getBabyId());
                temperatureRecordProperties.put("c_user_id", userid);
                temperatureRecordProperties.put("c_rcord_time", rcordTime);
                TemperatureData myTemperatureData =  myDatabaseCache.queryTemperatureDataForFieldValuesAndFirst(temperatureRecordProperties);
                try {
                    JSONArray datasJsonArray = null;
                    // For the first reading of a new hour, earlier unsynced rows are uploaded,
                    // then a row is built with 60 zero slots.
                    if (myTemperatureData == null){
                        uploadDataToCloud(rcordTime);
                        myTemperatureData = new TemperatureData();
                        datasJsonArray = new JSONArray();
                        for (int i = 0; i < 60 ; i++) {
                            datasJsonArray.put(i,0);
                        }
                        myTemperatureData.setUserId(userid);
                        myTemperatureData.setBabyId(myBabyInfo.getBabyId());
                        myTemperatureData.setRcordTime(rcordTime);
                    }else{
                        datasJsonArray = new JSONArray(myTemperatureData.getDatas());
                    }
                    // Overwrites this minute's slot. The format keeps one decimal with a point in
                    // any locale, e.g. 36.84 becomes "36.8".
                    datasJsonArray.put(secondOfHour/60,temperatureFormat.format(temperature));
                    // Removing the quotes turns formatted strings such as "36.8" into bare numbers
                    // in the stored text, so it reads like [0,36.8,0,...].
                    myTemperatureData.setDatas(datasJsonArray.toString().replace("\"", ""));

                } catch (JSONException e) {
                    // After a parse failure the row is still saved below, with its datas
                    // unchanged.
                    e.printStackTrace();
                }
                lastRcordTime = currentTime;
                myDatabaseCache.createOrUpdateTemperatureData(myTemperatureData);
            }
        }

    }

    public void uploadDataToCloud(int rcordTime){
        // Nothing is sent unless logged in. The user's unsynced rows returned for this hour start
        // go to UploadDataToCloudRunnable through ExecutorServiceUtil, and only when the list is
        // not empty.
        if (AppCache.getInstance().isLogin()){
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("c_user_id", AppCache.getInstance().getUserid());
            properties.put("c_syn_cloud", CodeUtil.NOT_SYN);
            List<TemperatureData> mTemperatureDatas = myDatabaseCache.lt(properties,"c_rcord_time", rcordTime, "c_rcord_time",false);
            if (mTemperatureDatas.size() > 0){
                ExecutorServiceUtil.submit(new UploadDataToCloudRunnable(mTemperatureDatas, getApplication()));
            }
        }
    }

    private void warning(float temperature){
        long currentTime = System.currentTimeMillis();
        // The bell interval in minutes becomes milliseconds: 5 gives 300000. Because stopWarning
        // also resets lastWarningTime, a stopped alarm cannot restart until a full interval has
        // passed.
        if (currentTime - lastWarningTime > setting.getBellInterval()*60*1000 ) {
            warning = true;
            lastWarningTime = System.currentTimeMillis();
            showDialog();
            play();
            // Any earlier timed stop is cancelled before the new one is scheduled. A bell time of
            // 0 leaves the alarm on until an in-range reading or a tap on the popup stops it.
            myHandler.removeCallbacks(playRunnable);
            if (setting.getBellTime() != 0) {
                myHandler.postDelayed(playRunnable, setting.getBellTime() * 60 * 1000);
            }
            final AppCache myAppCache = AppCache.getInstance();
            // The SMS preference is stored per user id.
            boolean smsAlert = (Boolean) SPUtils.get(this, "smsAlert" + myAppCache.getUserid(), false);
            if (smsAlert) {
                Runnable sendRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> queryMap = new HashMap<>();
                        queryMap.put("c_user_id", AppCache.getInstance().getUserid());
                        queryMap.put("c_monitor", true);
                        BabyInfo babyInfo = myDatabaseCache.queryBabyInfoForFieldValuesAndFirst(queryMap);
                        // The message uses Celsius when isTemperatureUnit() is true and Fahrenheit
                        // otherwise. Any exception, including a missing monitored baby, is caught,
                        // so the alarm itself is unaffected.
                        try {
                            MyHttp.getInstance().sendWarningSms(
                                    myAppCache.getAccount(),
                                    myAppCache.getToken(),
                                    myAppCache.getUserid(),
                                    babyInfo.getNickname(),
                                    setting.isTemperatureUnit() ? getString(R.string.centigrade_text,temperature) : getString(R.string.fahrenheit_text, Utils.centigradeToFahrenheit(temperature)));
                        } catch (Exception e) {
                        }

                    }
                };
                ExecutorServiceUtil.submit(sendRunnable);
            }
        }
    }

    private void showDialog() {
        // The popup is posted to the main looper because window operations belong on the UI
        // thread. Hiding first keeps a single popup on screen.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                WindowUtils.hidePopupWindow();
                WindowUtils.showPopupWindow(getApplicationContext(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WindowUtils.hidePopupWindow();
                        stopWarning();
                    }
                });
            }
        });
    }

    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        // Starts the reused player once the asynchronous prepare in play() completes.
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer.start();
        }
    };



    private void stopWarning(){
        if (mediaPlayer != null)
            mediaPlayer.stop();
        if (vibrator != null)
            vibrator.cancel();
        // lastWarningTime is reset only when an alarm was active, so repeated in-range readings do
        // not keep pushing back the next allowed alarm.
        if (warning)
            lastWarningTime = System.currentTimeMillis();
        warning = false;
    }

    private void play() {
        try {
            // A stopped MediaPlayer must be prepared again before it can start. An existing player
            // is therefore re-prepared asynchronously and started by preparedListener, while the
            // first use creates a player that is already prepared and loops.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.prepareAsync();
            }else {
                mediaPlayer = MediaPlayer.create(this, R.raw.circuit);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
            if (setting.isVibrate()){
                long[] pattern = {1000,1000,1000,1000,1000,1000,1000,1000};
                vibrator = VibratorUtil.Vibrate(getApplicationContext(), pattern, false);
            }



        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that creates the service, and used only to time
     * playRunnable.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public void setSetting(Setting setting) {
        // onTemperatureChanged reloads from the database only while this field is null, so a
        // setting given here replaces the cached one.
        this.setting = setting;
    }
}
