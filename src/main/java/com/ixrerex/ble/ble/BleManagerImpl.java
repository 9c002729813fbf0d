/*
 * Keeps one GATT connection to a device and reports its life to a BleListener. A connect call
 * closes any previous connection and opens a new one with the shared mGattCallback. When the link
 * comes up, service discovery caches four characteristics and rejects the device if any is
 * missing. Otherwise it enables notifications on the TX characteristic and, 500 ms later,
 * indications on the temperature measurement characteristic. Notifications and successful reads go
 * to InterceptorManager, while connection, bonding and error events go to the listener, so it
 * should be set before connecting. Scanning wraps the caller's callback so only named devices,
 * filtered by a resource list, reach it.
 */
package com.ixrerex.ble.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.ixrerex.ble.ble.listener.BleListener;
import com.ixrerex.ble.ble.listener.InterceptorManager;
import com.ixrerex.ble.log.LogUtil;
import com.belbedor.ifo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙连接管理器
 *
 */
public class BleManagerImpl implements BleManager<BleListener> {

    private final String TAG = "BleManagerImpl";
    public final static String ACTION_DATA_AVAILABLE = "com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.nordicsemi.nrfUART.EXTRA_DATA";

    /**
     * **********************************************************串口协议****************************
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The single instance, created on the first call of getBleManagerImpl.
     */
    private static BleManagerImpl managerInstance = null;

    public final static UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    public final static UUID BATTERY_LEVEL_CHARACTERISTIC = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

    public final static UUID BLE_UUID_DEVICE_INFORMATION_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID BLE_UUID_MODEL_NUMBER_STRING_CHAR = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public final static UUID HT_SERVICE_UUID = UUID.fromString("00001809-0000-1000-8000-00805f9b34fb");
    public final static UUID HT_MEASUREMENT_CHARACTERISTIC_UUID = UUID.fromString("00002A1C-0000-1000-8000-00805f9b34fb");
    /**
     * Same UUID value as CCCD; both constants are used to find the configuration descriptor.
     */
    public final static UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The RX service holds both characteristics below: writes go to RX_CHAR_UUID, while the
     * TX_CHAR_UUID characteristic is cached as mRXCharacteristic for notifications.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("00000001-0000-1000-8000-00805f9b34fb");
    public final static UUID RX_CHAR_UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    public final static UUID TX_CHAR_UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");


    /**
     * **********************************************************串口协议****************************
     */

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by each connect call; initialize and the disconnect broadcast both read it.
     */
    private Context mContext;
    private BleListener bleListener;
    private BluetoothGattCharacteristic mBatteryCharacteristic;
    private BluetoothGattCharacteristic mHTCharacteristic;
    private BluetoothGattCharacteristic mVersionCharacteristic;
    /**
     * Holds the TX_CHAR_UUID characteristic of the RX service, found during discovery.
     */
    private BluetoothGattCharacteristic mRXCharacteristic;

    /**
     * Holds one of the STATE_ constants below; the GATT callback sets it to connected or
     * disconnected, and closeBluetoothGatt sets it back to disconnected.
     */
    private int mConnectionState = STATE_DISCONNECTED;
    /**
     * Names from R.array.device_names, loaded on the first scan result; null until then.
     */
    private List<String> deviceNames;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    /**
     * The one callback object passed to every connectGatt call, so all connections share the
     * handling below and the fields of the outer instance.
     */
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        private static final String ERROR_READ_CHARACTERISTIC = "Error on reading characteristic";
        private static final String ERROR_WRITE_DESCRIPTOR = "Error on writing descriptor";
        private static final String ERROR_AUTH_ERROR_WHILE_BONDED = "Phone has lost bonding information";

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            LogUtil.v(TAG, "status--" + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> services = gatt.getServices();

                // Caches one characteristic per recognised service; other services are ignored.
                // The cache is cleared first, so a service the last device had is not taken as found.
                mHTCharacteristic = mBatteryCharacteristic = mVersionCharacteristic = mRXCharacteristic = null;
                for (BluetoothGattService service : services) {
                    if (service.getUuid().equals(HT_SERVICE_UUID))
                        mHTCharacteristic = service.getCharacteristic(HT_MEASUREMENT_CHARACTERISTIC_UUID);
                    else if (service.getUuid().equals(BATTERY_SERVICE))
                        mBatteryCharacteristic = service.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
                    else if (service.getUuid().equals(BLE_UUID_DEVICE_INFORMATION_SERVICE))
                        mVersionCharacteristic = service.getCharacteristic(BLE_UUID_MODEL_NUMBER_STRING_CHAR);
                    else if (service.getUuid().equals(RX_SERVICE_UUID))
                        mRXCharacteristic = service.getCharacteristic(TX_CHAR_UUID);
                }
                // All four characteristics are required: a device lacking any of them gets
                // onDeviceNotSupported, and no notifications are enabled.
                if (mHTCharacteristic == null || mBatteryCharacteristic == null || mVersionCharacteristic == null || mRXCharacteristic == null) {
                    bleListener.onDeviceNotSupported();
                    return;
                }

                if (mBluetoothGatt != null) {
                    // Notifications on the TX characteristic are enabled at once; the indication
                    // write follows after the delay below.
                    enableRXCharacteristic();

                    // enable the indication 500 ms later so the descriptor writes don't collide,
                    // unless the link has dropped meanwhile
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBluetoothGatt != null)
                                enableHTIndication();
                        }
                    }, 500);
                    LogUtil.w(TAG, "mBluetoothGatt = " + mBluetoothGatt.getDevice());

                }
            } else {
                // Discovery failed. With a live GATT, disconnect lets onConnectionStateChange
                // report the drop and close the handle; without one, the listener is told
                // directly.
                mConnectionState = STATE_DISCONNECTED;
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                } else {
                    if (bleListener != null)
                        bleListener.onDeviceDisconnected();
                }
                LogUtil.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every notification or indication, from any characteristic, goes to the interceptor
            // chain rather than to the listener.
            InterceptorManager.getInstance().onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Successful reads, such as battery level and model number, reach the interceptors
                // the same way as notifications.
                InterceptorManager.getInstance().onCharacteristicChanged(gatt, characteristic);
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                // Authentication failures on a read are reported only when the device is bonded;
                // for an unbonded device nothing is reported here, whereas onDescriptorWrite asks
                // for bonding in that case.
                int bond = gatt.getDevice().getBondState();
                if (bond != BluetoothDevice.BOND_NONE) {
                    LogUtil.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
                    if (bleListener != null)
                        bleListener.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                if (bleListener != null)
                    bleListener.onError(ERROR_READ_CHARACTERISTIC, status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            LogUtil.e("onConnectionStateChange(status:" + status + ",newState:" + newState + ")");
            // On connect, the GATT is stored, discovery is started and the listener is told; the
            // discovery result is only logged, and the services arrive later in
            // onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                mConnectionState = STATE_CONNECTED;
                mBluetoothGatt = gatt;
                LogUtil.i(TAG, "Connected to GATT server.");
                if (mBluetoothGatt != null)
                    LogUtil.i(TAG, "Attempting to start service discovery:" + mBluetoothGatt.discoverServices());
                if (bleListener != null)
                    bleListener.onDeviceConnected();
                mBluetoothGatt = gatt;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                // The listener is told before the handle is closed and cleared, so the next
                // connect starts from a fresh GATT; the broadcast uses the context saved by
                // connect.
                mConnectionState = STATE_DISCONNECTED;
                LogUtil.i(TAG, "Disconnected from GATT server.");
                if (bleListener != null) {
                    bleListener.onDeviceDisconnected();
                }
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    mBluetoothGatt = null;
                }
                //send broadcast when disconnect BLE connection
                Intent intent_dis_con = new Intent("dis_connect_succeed");
                mContext.sendBroadcast(intent_dis_con);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Both the TX notification and the temperature indication write a descriptor with the
            // CCCD UUID, so after a full setup the listener sees this UUID once for each write
            // that succeeds.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                bleListener.onDescriptorWrite(descriptor.getUuid());
            } else if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                int bond = gatt.getDevice().getBondState();
                // An unbonded device needs pairing before the descriptor write can succeed, so the
                // listener is asked to bond instead of being given an error.
                if (bond == BluetoothDevice.BOND_NONE) {
                    if (bleListener != null)
                        bleListener.onBondingRequired();

                } else {
                    LogUtil.w(TAG, ERROR_AUTH_ERROR_WHILE_BONDED);
                    if (bleListener != null)
                        bleListener.onError(ERROR_AUTH_ERROR_WHILE_BONDED, status);
                }
            } else {
                LogUtil.e(TAG, ERROR_WRITE_DESCRIPTOR + " (" + status + ")");
                if (bleListener != null)
                    bleListener.onError(ERROR_WRITE_DESCRIPTOR, status);
            }
        }
    };

    /**
     * Posts the delayed indication write; a Handler created without a Looper binds to the looper
     * of the thread that constructs this instance.
     */
    private Handler myHandler = new Handler() {

    };

    /**
     * Private so that getBleManagerImpl is the only way to get an instance.
     */
    private BleManagerImpl() {
    }

    /**
     * Synchronized on the class so two threads calling it at once cannot each create an instance.
     */
    public static synchronized BleManagerImpl getBleManagerImpl() {
        if (managerInstance == null) {
            managerInstance = new BleManagerImpl();
        }
        return managerInstance;
    }

    /**
     * 连接设备
     */
    public void connect(Context context, BluetoothDevice device) {
        // Any existing GATT is disconnected and closed first, so this class holds at most one
        // connection; autoConnect is false, so the stack makes a direct connection attempt.
        mContext = context;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mBluetoothGatt = device.connectGatt(context, false, mGattCallback);
        LogUtil.i(TAG, "BleManager connect");
    }

    public void connect(Context context, String deviceAddress) {
        mContext = context;

        // The adapter is fetched only on the first address-based connect; initialize reads
        // mContext, which is why it is set just above.
        if (mBluetoothAdapter == null) {
            initialize();
        }
        // getRemoteDevice throws IllegalArgumentException if the string is not a valid Bluetooth
        // address.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(deviceAddress);
        this.connect(context, device);
        LogUtil.i(TAG, "BleManager connect");
    }

    /**
     * 断开连接
     */

    public void disconnect() {
        LogUtil.d(TAG, "BleManager disconnect");

        // Only asks the device to disconnect; the handle is closed later, when
        // onConnectionStateChange sees the disconnected state.
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    public void closeBluetoothGatt() {
        // After close() the callback receives no further events, so the field and the state are
        // reset here.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = STATE_DISCONNECTED;
    }

    /**
     * 写特征(发送给服务端)
     */

    public void writeRXCharacteristic(byte[] value) {
        // The service and characteristic are looked up from the live GATT on each call rather than
        // taken from the discovery cache. Example: a device without the RX service reaches
        // onDeviceNotSupported before any byte is sent.
        if (mBluetoothGatt == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (RxService == null) {
            LogUtil.d(TAG, "Rx service not found!");
            bleListener.onDeviceNotSupported();
            return;
        }
        BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
        if (RxChar == null) {
            LogUtil.d(TAG, "Rx charateristic not found!");
            bleListener.onDeviceNotSupported();
            return;
        }
        RxChar.setValue(value);
        // The result only says whether the write was queued by the stack; it is logged and not
        // returned.
        boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
        LogUtil.d("write value - =" + Arrays.toString(value) + "###status=" + status);
    }

    /**
     * The value arrives later in onCharacteristicRead. This needs discovery to have cached the
     * characteristic, and the link to be up still.
     */
    public void readBatteryLevel() {
        if (mBatteryCharacteristic != null && mBluetoothGatt != null)
            mBluetoothGatt.readCharacteristic(mBatteryCharacteristic);
        else
            LogUtil.e(TAG, "Battery Level Characteristic is null");
    }

    /**
     * Like readBatteryLevel, the answer arrives in onCharacteristicRead and goes to
     * InterceptorManager.
     */
    public void readVersion() {

        if (mVersionCharacteristic != null && mBluetoothGatt != null)
            mBluetoothGatt.readCharacteristic(mVersionCharacteristic);
        else
            LogUtil.e(TAG, "Version Level Characteristic is null");
    }

    /**
     * Runs only after discovery found mHTCharacteristic, because onServicesDiscovered returns
     * before scheduling it otherwise. Indications arrive only once they are enabled both locally
     * and in the device's descriptor.
     */
    private void enableHTIndication() {
        mBluetoothGatt.setCharacteristicNotification(mHTCharacteristic, true);

        BluetoothGattDescriptor descriptor = mHTCharacteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Writes ENABLE_NOTIFICATION_VALUE to the configuration descriptor of the TX characteristic.
     */
    private void enableRXCharacteristic() {
        Log.v("tag", "----(mRXCharacteristic != null-------");
        if (mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(mRXCharacteristic, true);

            // Only descriptors whose UUID equals CCCD are written; all others are skipped.
            List<BluetoothGattDescriptor> descriptors = mRXCharacteristic.getDescriptors();
            for (BluetoothGattDescriptor dp : descriptors) {
                if (!CCCD.equals(dp.getUuid()))
                    continue;
                dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                mBluetoothGatt.writeDescriptor(dp);
            }
        }

    }

    /**
     * Needs mContext to be set. The BluetoothManager is fetched once and kept, while the adapter
     * is fetched again on every call; returns false when either is unavailable.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        } else
            return true;
    }

    public void setBleListener(BleListener bleListener) {
        this.bleListener = bleListener;
    }

    /**
     * Returns one of the STATE_ constants.
     */
    public int getmConnectionState() {
        return this.mConnectionState;
    }

    /**
     * The wrapper from the latest startLeScan call, kept so that scan can be stopped.
     */
    private MyLeScanCallback myLeScanCallback;

    @Override
    public void stopLeScan(Context context) {
        if (context != null) {
            // Stops only the scan started by the last startLeScan, because myLeScanCallback is
            // replaced on each start.
            final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
            mBluetoothAdapter.stopLeScan(myLeScanCallback);
        }
    }

    @Override
    public void startLeScan(BluetoothAdapter.LeScanCallback mLeScanCallback, Context context) {
        // Each call wraps the caller's callback in a new filter and starts a scan with it.
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        myLeScanCallback = new MyLeScanCallback(mLeScanCallback, context);
        mBluetoothAdapter.startLeScan(myLeScanCallback);
    }

    /**
     * An inner class so it shares the outer deviceNames list; it filters scan results before
     * passing them on.
     */
    class MyLeScanCallback implements BluetoothAdapter.LeScanCallback {
        Context context;
        BluetoothAdapter.LeScanCallback mLeScanCallback;

        public MyLeScanCallback(BluetoothAdapter.LeScanCallback mLeScanCallback, Context context) {
            this.context = context;
            this.mLeScanCallback = mLeScanCallback;
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            try {
                // Allowed names are loaded once from R.array.device_names and then kept. If the
                // array is null, deviceNames stays null and every named device passes.
                if (deviceNames == null && context != null) {
                    String[] strDeviceNames = context.getResources().getStringArray(R.array.device_names);
                    if (strDeviceNames != null) {
                        deviceNames = new ArrayList<String>();
                        Collections.addAll(deviceNames, strDeviceNames);
                    }
                }
                // Example: with the names {"A", "B"} loaded, a device named "B" is passed on,
                // while a device named "C" and an unnamed device are dropped.
                if (context != null && mLeScanCallback != null && device != null && device.getName() != null && (deviceNames == null || deviceNames.contains(device.getName())))
                    mLeScanCallback.onLeScan(device, rssi, scanRecord);
            } catch (Exception e) {
                LogUtil.d("device.getName():" + device.getName());
                e.printStackTrace();
            }
        }
    }

}
