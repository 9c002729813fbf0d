package com.ixrerex.ifosdk.listener;

/**
 * Live reading of the thermometer in degrees Celsius; may arrive off the main thread.
 */
public interface TemperatureChangedListener {

    public void onTemperatureChanged(float temperature);
}
