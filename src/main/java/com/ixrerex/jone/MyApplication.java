package com.ixrerex.jone;

import android.app.Application;

import com.ixrerex.ble.ble.BleManagerImpl;
import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.cache.AppCache;

/**
 * The app's Application: named in the manifest. The screens reach the thermometer through it.
 */
public class MyApplication extends Application {

    private BleManagerImpl bleManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // created here, so BleManagerImpl's Handler runs on the main looper
        bleManager = BleManagerImpl.getBleManagerImpl();
        bleManager.setBleListener(InterceptorManager.getInstance());
        MyService.getInstance(this);
    }

    public void connectDevice(String mac) {
        // shown by the settings tab while connected
        AppCache.getInstance().setTempDeviceAddress(mac);
        bleManager.connect(this, mac);
    }

    public boolean deviceIsConnect() {
        return bleManager.getmConnectionState() == BleManagerImpl.STATE_CONNECTED;
    }

    public void disconnectDevice() {
        bleManager.disconnect();
    }
}
