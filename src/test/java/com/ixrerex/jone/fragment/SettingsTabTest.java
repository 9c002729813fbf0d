/*
 * Tests the settings tab of the main screen against a simulated thermometer. The tab shows the
 * account, the device and its battery level, saves the unit and mobile-data switches, opens help
 * and disclaimer, and offers change-user and exit through a popup. The second test covers a
 * battery reply that arrives after the tab's fragment is gone. Tests rely on AppTest's helpers
 * (register, login, click, next), and every test ends by disconnecting the device so the next one
 * starts without a connection.
 */
package com.ixrerex.jone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.MyService;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.HelpActivity;
import com.ixrerex.jone.activity.LegalActivity;
import com.ixrerex.jone.activity.LoginActivity;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.Setting;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import thermometer.Thermometer;

/** The settings tab, beside ScreensTest's change of password: unit, mobile data, device, help, disclaimer, sign out. */
public class SettingsTabTest extends AppTest {

    /**
     * Cast once and shared by both tests, which drive the Bluetooth connection through it.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Advances the paused main looper's clock by one second, so posted work and delays under a
     * second run before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Only works while the settings tab is shown. It takes the latest popup the application
     * opened, clicks the option with the given id inside it, and expects the popup to close.
     */
    private static void signOut(MainActivity main, int choice) {
        click(main, R.id.textview_sign_out);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(choice).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Runs even after a failed test. Without the disconnect and idle, a connection left open would
     * leak into the next test.
     */
    @After
    public void disconnect() {
        app.disconnectDevice();
        idle();
    }

    @Test
    public void settingsReachTheThermometerAndSignOutChangesUserOrExits() throws Exception {
        // The account returned by register is both the login name and the key later used to read
        // the saved settings.
        String account = register("secret1");
        MainActivity main = login(account, "secret1");
        // The 64 becomes the battery level that the tab reads back below.
        Thermometer thermometer = new Thermometer(app, 64, "J1-1.2");
        // Idling lets the connection finish before the tab opens, so the tab finds a connected
        // device.
        app.connectDevice(Thermometer.ADDRESS);
        idle();
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        idle();
        assertEquals(account, ((TextView) main.findViewById(R.id.textview_account)).getText().toString());
        assertEquals(Thermometer.ADDRESS, ((TextView) main.findViewById(R.id.textview_device)).getText().toString());
        // The same level appears twice: as text with a percent sign and as the progress bar's
        // value.
        assertEquals("64%", ((TextView) main.findViewById(R.id.textview_battery_level)).getText().toString());
        assertEquals(64, ((ProgressBar) main.findViewById(R.id.progressbar_battery_level)).getProgress());

        // Fahrenheit: saved, and the thermometer measures in it; back on the main tab 38.0 °C shows as 100.4
        main.findViewById(R.id.switch_button_temperature_unit).performClick();
        // The mobile-data switch is flipped in the same pass, and both changes are checked
        // together after the round trip through the main tab.
        main.findViewById(R.id.switch_button_allow_mobile_data_upload).performClick();
        idle();
        ((RadioButton) main.findViewById(R.id.tab_main)).setChecked(true);
        idle();
        // The reading is sent in the new unit, and the main tab must show it unconverted.
        thermometer.measure(100.4f);
        idle();
        assertEquals("100.4", ((TextView) main.findViewById(R.id.textview_temperature)).getText().toString());
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        idle();
        // The setting row is keyed by the account string used as user id.
        Setting saved = DatabaseCache.getInstance(main).querySettingForUserId(account);
        assertFalse(saved.isTemperatureUnit());
        assertFalse(saved.isCellularData());

        // Each link must start its own screen, and next checks the activity that was started.
        click(main, R.id.textview_help_and_feedback);
        next(main, HelpActivity.class);
        click(main, R.id.textview_disclaimer_of_liability);
        next(main, LegalActivity.class);

        // change user: disconnected, signed out, login opens with the account but logs in no more by itself
        signOut(main, R.id.textview_app_change_user);
        idle();
        assertFalse(app.deviceIsConnect());
        assertFalse(AppCache.getInstance().isLogin());
        assertTrue(main.isFinishing());
        assertFalse(DatabaseCache.getInstance(main).queryLoginInfoForFieldValuesAndFirst(
                Collections.singletonMap("c_account", account)).isAutoLogin());
        // next returns the login screen, so its account field can be checked to be prefilled.
        LoginActivity login = next(main, LoginActivity.class);
        assertEquals(account, ((TextView) login.findViewById(R.id.edittext_account)).getText().toString());
        assertFalse(login.isFinishing());

        // exit: every screen closes and the service stops
        signOut(main, R.id.textview_app_exit);
        assertTrue(login.isFinishing());
        // The shadow application records stopped services, and the first one recorded must be
        // MyService.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MyService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void batteryAnsweredAfterTheTabLeftItsScreenIsDropped() throws Exception {
        MainActivity main = login(register("secret1"), "secret1");
        new Thermometer(app, 64, "J1-1.2");
        app.connectDevice(Thermometer.ADDRESS);
        idle();
        // the tab asks for the battery, and is gone before the thermometer answers
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        // Running pending transactions makes the SettingFragment present now, before it is looked
        // up in the content frame.
        main.getFragmentManager().executePendingTransactions();
        Fragment tab = main.getFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(tab instanceof SettingFragment);
        // commitNow removes the tab at once, while its battery request is still unanswered.
        main.getFragmentManager().beginTransaction().remove(tab).commitNow();
        // The thermometer's reply is delivered here to a fragment that is no longer added. The
        // test passes only if that delivery throws nothing.
        idle();
        assertFalse(tab.isAdded());
    }
}
