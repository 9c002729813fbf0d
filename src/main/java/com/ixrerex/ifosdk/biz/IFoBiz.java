package com.ixrerex.ifosdk.biz;

import android.app.Activity;

import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ifosdk.packages.Protocol;

/**
 * Requests to the thermometer.
 */
public interface IFoBiz {

    /**
     * onSuccess gets a JSONObject with "battery" (0-100).
     */
    public void getBattery(RequestCallback callback);

    /**
     * onSuccess gets a JSONObject with "version".
     */
    public void getDeviceVersion(RequestCallback callback);

    public void setTemperatureType(Protocol.TemperatureType type, RequestCallback callback);

    /**
     * Downloads the firmware from url (progress type 1), then sends it to the device
     * (progress type 2, percent), onSuccess when the device has taken it.
     */
    public void firmwareUpdate(Activity activity, String url, RequestCallback callback);
}
