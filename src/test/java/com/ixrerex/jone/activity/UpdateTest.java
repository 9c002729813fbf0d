/*
 * Logs in, connects a simulated Thermometer reporting firmware "J1-1.2", and opens UpdateActivity
 * from the settings tab, where both new-version icons have to appear. update() taps a row and then
 * the positive button of the newest dialog. For the app this ends in an install intent for a file
 * equal to the server's APK. For the firmware it ends in the update_complete toast and the
 * thermometer holding the server's hex file. The @After method disconnects the device and runs a
 * second of main-looper time, so no connection work carries over into the next test.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.R;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import thermometer.Thermometer;

/** The update screen compares the app and the thermometer with the server's versions and updates both. */
public class UpdateTest extends AppTest {

    private static final String SERVER = "http://api.server.example:8086";
    /**
     * The application is cast to MyApplication for connectDevice and disconnectDevice.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row and the update button of the dialog it opens. */
    private static void update(UpdateActivity screen, int row) throws Exception {
        click(screen, row);
        // This is the dialog the row tap just opened. A tap that opens none leaves an older dialog
        // as the latest, which the final check relies on.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
    }

    @After
    public void disconnect() {
        app.disconnectDevice();
        // One second of looper time lets the disconnection finish before the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void newerAppAndFirmwareAreDownloadedTheAppInstalledAndTheFirmwareSentToTheThermometer() throws Exception {
        MainActivity main = login(register("secret1"), "secret1");
        // "J1-1.2" is the firmware version the update screen has to display.
        Thermometer thermometer = new Thermometer(app, 87, "J1-1.2");
        app.connectDevice(Thermometer.ADDRESS);
        // One second of looper time lets the connection complete before the screens read the
        // device.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        idle();
        click(main, R.id.textview_check_new_version);
        UpdateActivity screen = next(main, UpdateActivity.class);
        View newApp = screen.findViewById(R.id.imageview_new_app_version_icon);
        View newFirmware = screen.findViewById(R.id.imageview_new_firmware_version_icon);
        until(() -> newApp.getVisibility() == View.VISIBLE && newFirmware.getVisibility() == View.VISIBLE);
        // "1.0" is the installed app version, shown beside the server's newer one.
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.textview_app_version)).getText().toString());
        assertEquals("J1-1.2", ((TextView) screen.findViewById(R.id.textview_firmware_version)).getText().toString());

        // the app: downloaded with progress, then offered to the installer
        update(screen, R.id.layout_app_update);
        // The install intent is started only after the download finishes, so the test waits for
        // it.
        until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(new URL(SERVER + "/download/jone.apk").openStream().readAllBytes(),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // the firmware: downloaded and sent to the thermometer
        update(screen, R.id.layout_firmware_update);
        until(() -> screen.getString(R.string.update_complete).equals(ShadowToast.getTextOfLatestToast()));
        // The bytes the thermometer received must equal the server's j1.hex.
        assertArrayEquals(new URL(SERVER + "/download/j1.hex").openStream().readAllBytes(), thermometer.installedFirmware());
        // Once installed, the firmware no longer counts as newer, so its icon is hidden.
        assertEquals(View.GONE, newFirmware.getVisibility());
        // no newer firmware left: a tap on its row offers nothing
        Dialog last = ShadowDialog.getLatestDialog();
        // With nothing newer left, the tap opens no dialog and the latest dialog stays the same
        // object.
        click(screen, R.id.layout_firmware_update);
        assertSame(last, ShadowDialog.getLatestDialog());
    }
}
