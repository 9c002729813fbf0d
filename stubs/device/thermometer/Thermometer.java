// Stand-in for the BLE thermometer (test scope): a GATT peripheral on Robolectric's Bluetooth shadows.
package thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrerex.ble.ble.BleManagerImpl;
import com.ixrerex.ifosdk.packages.Protocol;
import com.ixrerex.jone.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Shows up in LE scans under the first name of R.array.device_names, accepts a connection, offers
 * the HT, battery, device information and RX/TX services, answers reads and Protocol commands from
 * its own state, and sends measurements as HT indications. What it sends reaches the app later on
 * the main looper, as a radio would deliver it.
 */
public class Thermometer {

    public static final String ADDRESS = "C0:4D:00:00:00:01";

    private final Handler radio = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private final String name;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final BluetoothGattCharacteristic ht, battery, rx, tx;
    private BluetoothGatt gatt;
    private boolean inRange = true;
    private boolean fahrenheit;
    private int firmwareLength;
    private ByteArrayOutputStream firmware;
    private byte[] installed;

    public Thermometer(Context context, int batteryLevel, String version) {
        name = context.getResources().getStringArray(R.array.device_names)[0];
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        int read = BluetoothGattCharacteristic.PROPERTY_READ;
        ht = characteristic(BleManagerImpl.HT_SERVICE_UUID, BleManagerImpl.HT_MEASUREMENT_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_INDICATE);
        battery = characteristic(BleManagerImpl.BATTERY_SERVICE, BleManagerImpl.BATTERY_LEVEL_CHARACTERISTIC, read);
        BluetoothGattCharacteristic model = characteristic(BleManagerImpl.BLE_UUID_DEVICE_INFORMATION_SERVICE,
                BleManagerImpl.BLE_UUID_MODEL_NUMBER_STRING_CHAR, read);
        rx = characteristic(BleManagerImpl.RX_SERVICE_UUID, BleManagerImpl.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE);
        tx = new BluetoothGattCharacteristic(BleManagerImpl.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(BleManagerImpl.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        rx.getService().addCharacteristic(tx);
        battery.setValue(batteryLevel, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        model.setValue(version);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    private BluetoothGattCharacteristic characteristic(UUID serviceUuid, UUID uuid, int properties) {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BleManagerImpl.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        services.add(service);
        return characteristic;
    }

    /** One advertising packet (flags, complete local name) to every running LE scan. */
    public void advertise(int rssi) {
        byte[] record = new byte[5 + name.length()];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (name.length() + 1);
        record[4] = 0x09;
        System.arraycopy(name.getBytes(), 0, record, 5, name.length());
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, record);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.setGattCallback(new Link(shadow.getGattCallback()));
        radio.post(() -> shadow.notifyConnection(ADDRESS));
    }

    /** Sends a measurement in the unit the app chose, if the app has enabled HT indications. */
    public void measure(float value) {
        if (gatt == null || !shadowOf(gatt).isConnected()
                || !Arrays.equals(ht.getDescriptor(BleManagerImpl.CCCD).getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE))
            return;
        int flags = fahrenheit ? 1 : 0;
        send(() -> {
            ht.setValue(new byte[5]);
            ht.setValue(flags, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            ht.setValue(Math.round(value * 10), -1, BluetoothGattCharacteristic.FORMAT_FLOAT, 1);
            return ht;
        });
    }

    /** From its next connection on, the device offers no service serviceUuid, as a device of another kind. */
    public void removeService(UUID serviceUuid) {
        services.removeIf(service -> service.getUuid().equals(serviceUuid));
    }

    public void setBatteryLevel(int level) {
        battery.setValue(level, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
    }

    /** Out of range, nothing the device sends reaches the app. */
    public void setInRange(boolean inRange) {
        // Out of range, events are only dropped, and no disconnection reaches the app; Android, by
        // contrast, reports a lost BLE link through onConnectionStateChange with
        // STATE_DISCONNECTED once the link times out.
        this.inRange = inRange;
    }

    /** The last firmware image the device installed. */
    public byte[] installedFirmware() {
        return installed;
    }

    private interface Value {
        BluetoothGattCharacteristic set();
    }

    private void send(Value value) {
        if (inRange)
            radio.post(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, value.set()));
    }

    /** The answer to a command written to RX, or null for a command it doesn't know. */
    private byte[] answer(byte[] packet) {
        byte status = Protocol.STATUS_OK;
        switch (packet[0]) {
            case Protocol.CMD_TEMPERATURE_TYPE:
                fahrenheit = packet[1] == Protocol.TemperatureType.FAHRENHEIT.ordinal();
                break;
            case Protocol.CMD_FIRMWARE_START:
                firmwareLength = (packet[1] & 0xff) | (packet[2] & 0xff) << 8 | (packet[3] & 0xff) << 16 | (packet[4] & 0xff) << 24;
                firmware = new ByteArrayOutputStream();
                break;
            case Protocol.CMD_FIRMWARE_DATA:
                if (firmware == null)
                    status = Protocol.STATUS_ERROR;
                else
                    firmware.write(packet, 1, packet.length - 1);
                break;
            case Protocol.CMD_FIRMWARE_END:
                if (firmware == null || firmware.size() != firmwareLength)
                    status = Protocol.STATUS_ERROR;
                else
                    installed = firmware.toByteArray();
                firmware = null;
                break;
            default:
                return null;
        }
        return new byte[]{packet[0], status};
    }

    /** The app's GATT callback as the radio calls it: later, and only while in range. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Link(BluetoothGattCallback app) {
            this.app = app;
        }

        private void deliver(Runnable event) {
            if (inRange)
                radio.post(event);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            deliver(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            deliver(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            deliver(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            deliver(() -> app.onCharacteristicRead(g, characteristic, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!inRange)
                return;
            deliver(() -> app.onCharacteristicWrite(g, characteristic, status));
            byte[] reply = characteristic == rx ? answer(characteristic.getValue().clone()) : null;
            if (reply != null)
                send(() -> {
                    tx.setValue(reply);
                    return tx;
                });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }
    }
}
