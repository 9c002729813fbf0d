package com.ixrerex.jone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.belbedor.fiiwatch.http.HttpRequest;
import com.ixrerex.ble.ble.BleManagerImpl;
import com.ixrerex.ble.ble.RequestCallback;
import com.ixrerex.ifosdk.biz.IFoBiz;
import com.ixrerex.ifosdk.biz.IFoBizImpl;
import com.ixrerex.ifosdk.listener.TemperatureChangedListener;
import com.ixrerex.ifosdk.listener.TemperatureInterceptorManager;
import com.ixrerex.ifosdk.packages.Protocol;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.Interceptor.MyBleListener;

import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudServer;
import no.nordicsemi.android.nrftoolbox.dfu.ProgressListenerManager;
import thermometer.Thermometer;

/**
 * The thermometer as the screens reach it: MyApplication, the device SDK and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerTest {

    private MyApplication app;
    private Thermometer thermometer;
    /**
     * A singleton, so its state carries over between tests. That is why each test connects and
     * disconnects around it.
     */
    private final IFoBiz ifoBiz = IFoBizImpl.getInstance();
    /**
     * The order matters: the connect test compares the whole list.
     */
    private final List<String> events = new ArrayList<>();
    private final MyBleListener listener = new MyBleListener() {
        public void onDeviceConnected() {
            events.add("connected");
        }

        public void onDeviceDisconnected() {
            events.add("disconnected");
        }

        public void onDescriptorWrite(UUID uuid) {
            events.add("descriptor");
        }
    };

    /**
     * The fields are volatile so the firmware tests' polling loops read fresh values whichever
     * thread sets them. failure stays null until onFail runs, which the timeout test relies on.
     */
    static class Result implements RequestCallback {
        volatile Object response;
        volatile Integer failure;
        final List<String> progress = new ArrayList<>();

        /**
         * Records "type:read/count", for example "1:512/512". These strings are what the firmware
         * test searches for and compares.
         */
        public void progressChange(int read, int count, int type) {
            progress.add(type + ":" + read + "/" + count);
        }

        public void onSuccess(Object response) {
            this.response = response;
        }

        public void onFail(int responseCode) {
            failure = responseCode;
        }
    }

    /**
     * Advances the simulated clock and runs every main-looper task due within it.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Before
    public void connect() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // The battery level 87 and version "J1-1.2" given here are the values the battery and
        // version test expects back.
        thermometer = new Thermometer(app, 87, "J1-1.2");
        InterceptorManager.getInstance().addInterceptor(listener);
        app.connectDevice(Thermometer.ADDRESS);
        idle(1);
    }

    @After
    public void disconnect() {
        InterceptorManager.getInstance().removeInterceptor(listener);
        app.disconnectDevice();
        idle(1);
    }

    @Test
    public void connectDeviceReportsTheConnectionAndBothDescriptorWrites() {
        // A successful connect reports one connection followed by two descriptor writes, in that
        // order.
        assertEquals(Arrays.asList("connected", "descriptor", "descriptor"), events);
        assertTrue(app.deviceIsConnect());
        assertEquals(Thermometer.ADDRESS, AppCache.getInstance().getTempDeviceAddress());
    }

    @Test
    public void measurementsReachTheListenersInCelsius() {
        List<Float> readings = new ArrayList<>();
        TemperatureChangedListener reading = readings::add;
        TemperatureInterceptorManager.getInstance().addInterceptor(reading);
        thermometer.measure(38.2f);
        ifoBiz.setTemperatureType(Protocol.TemperatureType.FAHRENHEIT, new Result());
        idle(1);
        thermometer.measure(100.4f);
        idle(1);
        TemperatureInterceptorManager.getInstance().removeInterceptor(reading);
        assertEquals(2, readings.size());
        assertEquals(38.2f, readings.get(0), 0.001f);
        assertEquals(38.0f, readings.get(1), 0.001f);
    }

    @Test
    public void batteryAndVersionAreReadFromTheDevice() throws Exception {
        Result battery = new Result();
        Result version = new Result();
        ifoBiz.getBattery(battery);
        ifoBiz.getDeviceVersion(version);
        idle(1);
        assertEquals(87, ((JSONObject) battery.response).getInt("battery"));
        assertEquals("J1-1.2", ((JSONObject) version.response).getString("version"));
    }

    @Test
    public void aRequestWithoutAnswerFailsAfterTenSecondsAndTheNextOneGoesOut() throws Exception {
        thermometer.setInRange(false);
        Result battery = new Result();
        Result version = new Result();
        ifoBiz.getBattery(battery);
        ifoBiz.getDeviceVersion(version);
        thermometer.setInRange(true);
        idle(9);
        assertEquals(null, battery.failure);
        idle(1);
        assertEquals(Integer.valueOf(-1002), battery.failure);
        assertEquals("J1-1.2", ((JSONObject) version.response).getString("version"));
    }

    @Test
    public void firmwareUpdateDownloadsTheImageAndSendsItToTheDevice() throws Exception {
        CloudServer server = CloudServer.start(CloudServer.PORT);
        Result all = new Result();
        ProgressListenerManager.getInstance().addInterceptor(all);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Result update = new Result();
            Result missing = new Result();
            String url = "http://api.server.example:" + CloudServer.PORT + "/download/j1.hex";
            ifoBiz.firmwareUpdate(activity, url, update);
            // Caps the wait at 1000 rounds of 10 ms, about ten seconds, and stops as soon as
            // either callback has fired.
            for (int i = 0; i < 1000 && update.response == null && update.failure == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(update.response != null);
            byte[] image = new URL(url).openStream().readAllBytes();
            assertArrayEquals(image, thermometer.installedFirmware());
            List<String> progress = update.progress;
            // The type-1 entry just before the first "2:-1/100" must have read equal to count,
            // both the image length: with a 4096-byte image it is "1:4096/4096". The type-2
            // entries must then end at "2:100/100".
            assertEquals("1:" + image.length + "/" + image.length, progress.get(progress.indexOf("2:-1/100") - 1));
            assertEquals("2:100/100", progress.get(progress.size() - 1));
            // The listener registered with ProgressListenerManager must see exactly the same
            // sequence as the request's own callback.
            assertEquals(progress, all.progress);

            // The loop below only sleeps and never idles the looper, so this failure must arrive
            // without any main-looper task running.
            ifoBiz.firmwareUpdate(activity, url + ".missing", missing);
            for (int i = 0; i < 100 && missing.failure == null; i++)
                Thread.sleep(10);
            assertEquals(HttpRequest.EVENT_DOWN_FILE_ERROR, missing.failure);
        } finally {
            ProgressListenerManager.getInstance().removeInterceptor(all);
            server.stop();
        }
    }

    @Test
    public void aLinkLostJustAfterDiscoveryEndsItsRequestsAndADeviceLackingAServiceIsNotSetUp() {
        // Starts from a fresh link so that the discovery step below can be caught between looper
        // steps.
        app.disconnectDevice();
        idle(1);
        app.connectDevice(Thermometer.ADDRESS);
        shadowOf(Looper.getMainLooper()).idle();
        // services found, HT indication due in 500 ms: the link drops first
        app.disconnectDevice();
        idle(1);
        Result battery = new Result();
        ifoBiz.getBattery(battery);
        // The battery request must fail with the same code as an unanswered one, within ten
        // seconds, after the link dropped mid-setup.
        idle(10);
        assertEquals(Integer.valueOf(-1002), battery.failure);

        // Without this service the connection is still reported, but no descriptor writes follow.
        thermometer.removeService(BleManagerImpl.HT_SERVICE_UUID);
        events.clear();
        app.connectDevice(Thermometer.ADDRESS);
        idle(1);
        assertEquals(Arrays.asList("connected"), events);
    }

    @Test
    public void firmwareServedWithoutALengthIsInstalled() throws Exception {
        // Port 0 lets the system pick a free port. Passing 0 as the length to sendResponseHeaders
        // makes the JDK server send the body chunked, with no Content-Length header.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(":00000001FF\n".getBytes());
            ex.close();
        });
        server.start();
        try {
            Result update = new Result();
            ifoBiz.firmwareUpdate(Robolectric.buildActivity(Activity.class).setup().get(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/j1.hex", update);
            for (int i = 0; i < 1000 && update.response == null && update.failure == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertArrayEquals(":00000001FF\n".getBytes(), thermometer.installedFirmware());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void disconnectDeviceReportsTheDisconnection() {
        app.disconnectDevice();
        idle(1);
        // Only the most recent event is checked, because connect() already added earlier ones.
        assertEquals("disconnected", events.get(events.size() - 1));
        assertFalse(app.deviceIsConnect());
    }
}
