package com.ixrerex.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cloud.CloudServer;

import com.ixrerex.jone.activity.InitDataActivity;
import com.ixrerex.jone.activity.LoginActivity;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.http.MyHttp;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app as a user meets it: the cloud server stand-in runs, and the host's part (the service the
 * app starts) is done; helpers to follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static CloudServer server;
    protected static int accounts;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(CloudServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected ServiceController<MyService> service;

    /** The host's part: the service LoginActivity asks for is running. */
    @Before
    public void startService() {
        // MediaPlayer decodes nothing under Robolectric: the alarm sound gets a length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        service = Robolectric.buildService(MyService.class).create();
    }

    @After
    public void stopService() {
        service.destroy();
    }

    protected static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Waits for from to start type, then starts it with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a dialog with buttons (a loading dialog may show first) and returns it. */
    protected static Dialog dialog() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive_btn) != null);
        return ShadowDialog.getLatestDialog();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /** Runs call and returns the e-mail code the server printed meanwhile. */
    protected static String code(String email, Action call) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("code for " + Pattern.quote(email) + " .*: (\\d{6})").matcher(printed.toString());
        assertTrue(printed.toString(), m.find());
        return m.group(1);
    }

    protected interface Action {
        void run() throws Exception;
    }

    /** A new account on the server. */
    protected static String register(String password) throws Exception {
        String email = "parent" + (++accounts) + "@example.com";
        String code = code(email, () -> MyHttp.getInstance().getEmailCode(email, "register"));
        assertEquals("OK", MyHttp.getInstance().register(email, code, password).getString("code"));
        return email;
    }

    /** Logs in as WelcomeActivity does with a saved login, and returns the main screen. */
    protected static MainActivity login(String account, String password) throws Exception {
        Intent intent = new Intent().putExtra("account", account).putExtra("password", password)
                .putExtra("autoLogin", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        return next(next(login, InitDataActivity.class), MainActivity.class);
    }

}
