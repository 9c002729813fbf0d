package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;

import java.time.Duration;

import org.junit.Test;

import thermometer.Thermometer;

/** Connecting the thermometer from the main tab's title bar, and disconnecting it. */
public class ConnectTest extends AppTest {

    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The drawable the main tab's title bar shows for the connection. */
    private static int connectionIcon(MainActivity main) {
        ViewGroup left = (ViewGroup) main.findViewById(R.id.oh_sdk_bn_nav_left);
        // getCreatedFromResId returns the drawable's resource id, so it compares directly with
        // R.drawable constants.
        return shadowOf(((ImageView) left.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    /** A device other than the stand-in advertising under name (nothing answers its connection). */
    private void advertise(String address, String name, int rssi) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Each LE callback registered with the adapter gets the device at once, as if a scan had
        // found it. The scan record is empty.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, rssi, new byte[0]);
        }
    }

    @Test
    public void scanListsTheThermometersBySignalThenConnectsAndDisconnects() throws Exception {
        MainActivity main = login(register("secret1"), "secret1");
        // the host's part: location on; Bluetooth off until the user agrees to turn it on
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(adapter).setEnabled(false);
        Thermometer thermometer = new Thermometer(main, 80, "J1-1.2");
        assertEquals(R.drawable.device_disconnect, connectionIcon(main));

        click(main, R.id.oh_sdk_bn_nav_left);
        ConnectActivity connect = next(main, ConnectActivity.class);
        // ConnectActivity asks for Bluetooth through startActivityForResult. The test enables the
        // adapter before delivering RESULT_OK, as the user's consent would.
        Intent enable = shadowOf(connect).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(connect).receiveResult(enable, Activity.RESULT_OK, null);
        assertEquals(connect.getString(R.string.scan_ing), text(connect, R.id.textview_status));
        // Cancel ends the scan: it doesn't start again on its 5 second tick
        click(connect, R.id.oh_sdk_bn_nav_right);
        // Six seconds carry the clock past the 5-second tick, so a scan that restarted would have
        // registered a callback again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        // Clicking the same button again starts a new scan, which the advertisements below need in
        // order to have callbacks to reach.
        click(connect, R.id.oh_sdk_bn_nav_right);

        thermometer.advertise(-70);
        advertise("C0:4D:00:00:00:02", "J1", -50);
        advertise("C0:4D:00:00:00:03", "Band", -40);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) connect.findViewById(R.id.listview_device);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("C0:4D:00:00:00:02", ((ConnectActivity.MyBluetoothDevice) list.getAdapter().getItem(0)).getAddress());
        assertEquals(Thermometer.ADDRESS, ((ConnectActivity.MyBluetoothDevice) list.getAdapter().getItem(1)).getAddress());

        // a thermometer that doesn't answer: the attempt fails after 30 seconds, and Scan scans again
        list.performItemClick(null, 0, 0);
        assertEquals(connect.getString(R.string.connect_ing), text(connect, R.id.textview_status));
        // Item 0 is the device at -50 that never answers. After exactly 30 seconds its status
        // turns to connect_fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(connect.getString(R.string.connect_fail), text(connect, R.id.textview_status));
        click(connect, R.id.oh_sdk_bn_nav_right);
        // this second scan runs on past its first 5 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(connect.getString(R.string.scan_ing), text(connect, R.id.textview_status));
        thermometer.advertise(-60);
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A successful connection closes ConnectActivity and changes the main screen's icon and
        // unit text.
        assertTrue(connect.isFinishing());
        assertEquals(R.drawable.device_connect, connectionIcon(main));
        assertEquals(main.getString(R.string.degrees_celsius), text(main, R.id.textview_temperature_unit));
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Thermometer.ADDRESS, text(main, R.id.textview_device));
        assertEquals("80", text(main, R.id.textview_battery_level).replaceAll("\\D", ""));

        ((RadioButton) main.findViewById(R.id.tab_main)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // While connected, the same left button opens a confirmation dialog, and its positive
        // button disconnects.
        click(main, R.id.oh_sdk_bn_nav_left);
        dialog().findViewById(R.id.dialog_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.device_disconnect, connectionIcon(main));
        assertEquals(main.getString(R.string.not_connected), text(main, R.id.textview_temperature_unit));
        assertEquals(main.getString(R.string.not_connected), text(main, R.id.textview_device));
    }
}
