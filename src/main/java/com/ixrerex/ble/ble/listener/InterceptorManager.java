/*
 * Dispatches each incoming characteristic value. A Health Thermometer measurement is converted to
 * Celsius and passed on, and any other value is checked against the request at the head of
 * BleWriteCharacteristicManager's queue. A value that answers that request goes to its callback,
 * after which the write manager is told of the success and moves on. A value that matches nothing
 * is dropped, and the request stays waiting.
 */
package com.ixrerex.ble.ble.listener;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ixrerex.ble.ble.BleManagerImpl;
import com.ixrerex.ble.ble.BleWriteCharacteristicManager;
import com.ixrerex.ble.ble.QueuePackage;
import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ifosdk.listener.TemperatureInterceptorManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Routes every notification and successful read of BleManagerImpl: temperatures to
 * TemperatureInterceptorManager, answers to the request at the head of the write queue.
 */
public class InterceptorManager {

    /**
     * Eager singleton, created when the class loads.
     */
    private static InterceptorManager instance = new InterceptorManager();

    private InterceptorManager() {
    }

    public static InterceptorManager getInstance() {
        return instance;
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(BleManagerImpl.HT_MEASUREMENT_CHARACTERISTIC_UUID)) {
            // Health Thermometer measurement: flags (bit 0 = Fahrenheit), then an IEEE-11073 float
            float temperature = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
            // If bit 0 is set, the reading is Fahrenheit; e.g. 98.6 becomes (98.6 - 32) * 5 / 9 =
            // 37.
            if ((characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0) & 1) != 0)
                temperature = (temperature - 32) * 5 / 9;
            TemperatureInterceptorManager.getInstance().onTemperatureChanged(temperature);
            // The device pushes temperatures unrequested, so they never touch the queue.
            return;
        }

        BleWriteCharacteristicManager writeManager = BleWriteCharacteristicManager.getInstance();
        QueuePackage queuePackage = writeManager.getCurQueuePackage();
        // No request is pending, so there is nothing to answer.
        if (queuePackage == null)
            return;
        UUID requestUuid = queuePackage.getCharacteristicUuid();
        Object response;
        try {
            // Each case checks both the arriving UUID and the one the request was queued for, so a
            // value from another characteristic cannot answer it.
            if (uuid.equals(BleManagerImpl.BATTERY_LEVEL_CHARACTERISTIC) && uuid.equals(requestUuid)) {
                response = new JSONObject().put("battery", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
            } else if (uuid.equals(BleManagerImpl.BLE_UUID_MODEL_NUMBER_STRING_CHAR) && uuid.equals(requestUuid)) {
                // Reads the string from byte 0 to the end of the value.
                response = new JSONObject().put("version", characteristic.getStringValue(0));
            } else if (uuid.equals(BleManagerImpl.TX_CHAR_UUID) && BleManagerImpl.RX_CHAR_UUID.equals(requestUuid)
                    && characteristic.getValue()[0] == queuePackage.getPackages().get(0)[0]) {
                // the reply to a command starts with the command byte
                response = characteristic.getValue();
            } else {
                // Not this request's answer, so the request keeps waiting.
                return;
            }
        } catch (JSONException e) {
            // A JSON failure is treated like an unmatched value.
            return;
        }
        // onSuccess may queue the next request: it waits until this one has left the queue
        RequestCallback callback = queuePackage.getMyRequestCallback();
        // A null callback is allowed; the queue still advances.
        if (callback != null)
            callback.onSuccess(response);
        writeManager.sendPackageSuccessCallback();
        writeManager.nextPackage();
    }
}
