/*
 * Works the alarm tab of MainActivity with a simulated thermometer connected. touch() sends down,
 * move and up events to drive the range bar and the picker wheels; pick() opens a row's popup,
 * turns its wheel and presses a button. The first test changes vibration, temperature range, bell
 * time and interval, checks the Setting stored for the account, then feeds readings to see the
 * alarm appear without vibration. The second destroys the service and checks that changing a
 * choice starts it again. After each test the device is disconnected and any alarm popup hidden.
 */
package com.ixrerex.jone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.MyService;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.Setting;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.sample.widget.util.WindowUtils;

import thermometer.Thermometer;

/** The alarm tab's choices are saved and handed to the running service at once. */
public class AlarmSettingsTest extends AppTest {

    /**
     * The application is cast to MyApplication for connectDevice and disconnectDevice.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static void touch(View view, float x, float y, float dy) {
        // All three events share one timestamp. A dy of 0 makes a tap at (x, y); any other value
        // drags vertically by dy.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Opens the row's picker, turns the wheel by rows (up is positive) and taps the button. */
    private void pick(MainActivity main, int row, int rows, int button) {
        click(main, row);
        idle(Duration.ZERO);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheel = popup.getContentView().findViewById(R.id.pickerview_alarm_time);
        if (rows != 0)
            touch(wheel, 10, wheel.getHeight() / 2f, -rows * wheel.getHeight() / 5f);
        popup.getContentView().findViewById(button).performClick();
        // Confirm and cancel both close the popup.
        assertFalse(popup.isShowing());
    }

    @After
    public void disconnect() {
        app.disconnectDevice();
        idle(Duration.ofSeconds(1));
        // The alarm popup is hidden so that a shown alarm does not carry over into the next test.
        WindowUtils.hidePopupWindow();
    }

    @Test
    public void rangeVibrationBellTimeAndIntervalAreSavedAndHandedToTheService() throws Exception {
        String account = register("secret1");
        MainActivity main = login(account, "secret1");
        ((RadioButton) main.findViewById(R.id.tab_warning)).setChecked(true);
        idle(Duration.ZERO);
        Thermometer thermometer = new Thermometer(app, 87, "J1-1.2");
        app.connectDevice(Thermometer.ADDRESS);
        // One second of looper time lets the connection and the service's first read of the
        // setting happen.
        idle(Duration.ofSeconds(1));
        // the service has read the setting before it changes: up to 38.0 with vibration
        thermometer.measure(37.0f);
        idle(Duration.ofSeconds(1));

        // This click turns vibration off, as the stored setting and the silent vibrator show
        // later.
        main.findViewById(R.id.switch_button_shock).performClick();
        View bar = main.findViewById(R.id.rangebar_alarm_temperature);
        // The bar's pins are inset by 14 dp, converted here to pixels. The usable width is the bar
        // width minus two insets, split into 70 steps.
        float pin = 14 * main.getResources().getDisplayMetrics().density;
        // 35 to 42 in 70 steps: the right pin goes to 37.5, then the left one to 36.0
        touch(bar, pin + (bar.getWidth() - 2 * pin) * 25 / 70f, bar.getHeight() / 2f, 0);
        // Ten of 70 steps above 35.0 is 36.0 for the left pin.
        touch(bar, pin + (bar.getWidth() - 2 * pin) * 10 / 70f, bar.getHeight() / 2f, 0);
        // bell time from 1 to 5 minutes (three entries on); a turned wheel left with cancel changes nothing,
        // not even a confirm that follows
        pick(main, R.id.layout_bell_time, 2, R.id.textview_cancel);
        pick(main, R.id.layout_bell_time, 0, R.id.textview_confirm);
        // After the cancelled turn and an unturned confirm, the bell time still reads 1 minute.
        assertEquals(main.getString(R.string.time_minutes, 1), ((TextView) main.findViewById(R.id.textview_bell_time)).getText());
        // Three rows up moves the bell time from 1 to 5 minutes, as the text check below shows.
        pick(main, R.id.layout_bell_time, 3, R.id.textview_confirm);
        // interval from 5 minutes to off (one entry back)
        pick(main, R.id.layout_bell_interval, -1, R.id.textview_confirm);
        assertEquals(main.getString(R.string.time_minutes, 5), ((TextView) main.findViewById(R.id.textview_bell_time)).getText());
        assertEquals(main.getString(R.string.close), ((TextView) main.findViewById(R.id.textview_bell_interval)).getText());

        // Reading back through DatabaseCache shows what was saved, not just what the tab displays.
        Setting saved = DatabaseCache.getInstance(main).querySettingForUserId(account);
        assertFalse(saved.isVibrate());
        assertEquals(36.0f, saved.getMinTemperature(), 0);
        assertEquals(37.5f, saved.getMaxTemperature(), 0);
        assertEquals(5, saved.getBellTime());
        assertEquals(0, saved.getBellInterval());

        // 37.8 is out of the new range: the alarm rings without vibration
        thermometer.measure(37.8f);
        idle(Duration.ofSeconds(1));
        // WindowUtils.isShown turns true once the alarm popup appears.
        assertTrue(WindowUtils.isShown);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The vibrator stays off because vibration was switched off above.
        assertFalse(shadowOf(vibrator).isVibrating());
        // and so does 35.8, below the left pin
        WindowUtils.hidePopupWindow();
        thermometer.measure(35.8f);
        idle(Duration.ofSeconds(1));
        assertTrue(WindowUtils.isShown);
    }

    @Test
    public void aChoiceMadeAfterTheServiceStoppedStartsItAgain() throws Exception {
        MainActivity main = login(register("secret1"), "secret1");
        ((RadioButton) main.findViewById(R.id.tab_warning)).setChecked(true);
        idle(Duration.ZERO);
        // The service is destroyed and the started-service record cleared, so the next started
        // service can only come from the switch click.
        service.destroy();
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.switch_button_shock).performClick();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // A newly created service is stored back into the shared field, so later cleanup works on
        // a live service.
        service = Robolectric.buildService(MyService.class).create();
    }
}
