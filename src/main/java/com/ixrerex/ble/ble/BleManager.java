/*
 * Declares the operations of one BLE link, typed by its listener: scanning, connecting by address
 * or by device, writing bytes to the device, disconnecting and closing the GATT handle.
 * BleManagerImpl implements it with BleListener.
 */
package com.ixrerex.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.ixrerex.ble.ble.listener.BleListener;

/**
 * 蓝牙连接管理器
 *
 */
public interface BleManager<E extends BleListener> {
    /**
     * 设置蓝牙连接监听器
     */
    public void setBleListener(E bleListener);

    /**
     * 连接设备
     */
    public void connect(Context context, String macAddress);

    public void connect(Context context, BluetoothDevice bluetoothDevice);

    /**
     * 关闭蓝牙GATT
     */
    public void closeBluetoothGatt();

    /**
     * <p>Title: disconnect</p>
     * <p>Description:断开连接 </p>
     */
    public void disconnect();

    /**
     * <p>Title: writeRXCharacteristic</p>
     * <p>Description: 写数据(发送给服务端)</p>
     */
    public void writeRXCharacteristic(byte[] value);

    /**
     * Stops the scan that startLeScan began; the implementation uses the context to reach the
     * Bluetooth adapter.
     */
    public void stopLeScan(Context context);

    public void startLeScan(BluetoothAdapter.LeScanCallback mLeScanCallback, Context context);
}
