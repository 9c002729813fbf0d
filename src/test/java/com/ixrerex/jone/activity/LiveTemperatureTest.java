/*
 * Drives the main tab end to end: it stores a baby and one hour row from earlier today, skips
 * login under a fixed adapter address, then connects a Thermometer and feeds it readings. Each
 * reading is checked on the number text, its color, the dial widget and the unit label. It is also
 * checked in the hour row of 60 minute slots and in the graph's list of one point per minute of
 * the day. The main looper only runs when the test idles it, so every check follows an idle, an
 * idleFor or an until wait. The second test recreates the service under a German default locale
 * and calls it directly.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.statisticsview.GraphView;
import com.example.temperaturewidget.TemperatureWidgetStyleTwo;
import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.MyService;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.util.Utils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.sample.widget.util.TimeUtil;

import thermometer.Thermometer;

/** The main tab with the thermometer connected: the live reading, the minute record and today's graph. */
public class LiveTemperatureTest extends AppTest {

    /**
     * Skip login makes this adapter address the account and user id, so it is the user id of every
     * hour row read or written here.
     */
    private static final String PHONE = "5C:F3:70:00:00:0B";
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final DatabaseCache db = DatabaseCache.getInstance(app);

    /**
     * Runs after each test so that no device stays connected into the next test.
     */
    @After
    public void disconnect() {
        app.disconnectDevice();
        // Runs the looper for a second so the work queued by the disconnect runs before the next
        // test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Looks up one baby's row for the hour starting at time, in seconds, keyed by baby id, user id
     * and hour start. The hour chosen below treats a null result as a missing row.
     */
    private TemperatureData hour(String baby, int time) {
        Map<String, Object> key = new HashMap<>();
        key.put("c_babyid", baby);
        key.put("c_user_id", PHONE);
        key.put("c_rcord_time", time);
        return db.queryTemperatureDataForFieldValuesAndFirst(key);
    }

    /**
     * Alternates real sleeps with looper idles five times, about a quarter second of wall time and
     * a second of looper time. Work done on other threads can then post back to the main thread,
     * and the next idle runs what it posted.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void readingsReachTheDialAndOneAMinuteIsStoredAndDrawnInTodaysGraph() throws Exception {
        // offline, with a monitored baby and readings stored earlier today
        String baby = "live" + System.nanoTime();
        db.createOrUpdateBabyInfo(new BabyInfo(baby, PHONE, "Mia", "", 0, 5, 58, 0, 0, true));
        int today = TimeUtil.getTodayStartTime();
        // Takes the hour twelve hours away from the current one, which may be later today, so the
        // stored row never shares the hour that the live reading writes to. At 15:xx it is 3, at
        // 3:xx it is 15.
        int earlier = (TimeUtil.getHourOfDay(TimeUtil.GetCurrTime()) + 12) % 24;
        TemperatureData stored = new TemperatureData();
        stored.setUserId(PHONE);
        stored.setBabyId(baby);
        stored.setRcordTime(today + earlier * 3600);
        JSONArray readings = new JSONArray();
        for (int i = 0; i < 60; i++)
            readings.put(i < 2 ? 36.6 + i / 2.0 : 0);
        stored.setDatas(readings.toString());
        db.createOrUpdateTemperatureData(stored);
        // The address is set before the login screen is built, since skip login reads it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_skip_login);
        MainActivity main = next(next(login, InitDataActivity.class), MainActivity.class);
        GraphView graph = (GraphView) main.findViewById(R.id.graphview_temperature);
        // There is one graph point per minute since the start of the day, so minute 1 of hour
        // earlier is point earlier * 60 + 1; when earlier is 3 that is 181. The wait ends once the
        // stored row is drawn.
        until(() -> graph.getGraphDataInfoList().get(earlier * 60 + 1).getyData() == 37.1f);
        assertEquals(36.6f, graph.getGraphDataInfoList().get(earlier * 60).getyData(), 0);
        // The graph has 1441 points: 24 * 60 minute points plus one.
        assertEquals(24 * 60 + 1, graph.getGraphDataInfoList().size());

        Thermometer thermometer = new Thermometer(app, 80, "J1-1.2");
        app.connectDevice(Thermometer.ADDRESS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // before and after bracket the reading, so the checks below still find its slot if the
        // clock passes a minute or hour boundary while the test idles.
        int before = TimeUtil.GetCurrTime();
        thermometer.measure(37.8f);
        idle();
        int after = TimeUtil.GetCurrTime();
        TextView temperature = (TextView) main.findViewById(R.id.textview_temperature);
        assertEquals("37.8", temperature.getText().toString());
        assertEquals(main.getColor(R.color.temperature_375_38), temperature.getCurrentTextColor());
        assertEquals(37.8f, ((TemperatureWidgetStyleTwo) main.findViewById(R.id.temperature_widget)).getCurValue(), 0.001f);
        assertEquals(main.getString(R.string.degrees_celsius),
                ((TextView) main.findViewById(R.id.textview_temperature_unit)).getText().toString());

        // the reading went into this minute's slot of this hour's row
        int hourStart = hour(baby, after - after % 3600) != null ? after - after % 3600 : before - before % 3600;
        JSONArray minutes = new JSONArray(hour(baby, hourStart).getDatas());
        assertEquals(60, minutes.length());
        // The minute slot is the seconds into the hour divided by 60: 10:42:59 gives 42. If that
        // slot lacks 37.8, the reading landed in the minute of after.
        int minute = before % 3600 / 60;
        if (minutes.getDouble(minute) != 37.8)
            minute = after % 3600 / 60;
        assertEquals(37.8, minutes.getDouble(minute), 0);
        // Counts minutes from the start of today: an hour row at 10:00 plus slot 42 gives point
        // 600 + 42 = 642.
        int point = (hourStart - today) / 60 + minute;
        until(() -> graph.getGraphDataInfoList().get(point).getyData() == 37.8f);

        // a second reading within the minute is shown, not stored
        thermometer.measure(36.9f);
        idle();
        assertEquals("36.9", temperature.getText().toString());
        assertEquals(main.getColor(R.color.text_color_green), temperature.getCurrentTextColor());
        // Only the stored row is searched, so 36.9 can appear on screen while it is absent here.
        assertFalse(hour(baby, hourStart).getDatas().contains("36.9"));

        // in Fahrenheit the text, the unit and the graph follow
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        // Idles so the settings page is built before its unit switch is looked up.
        idle();
        ((CompoundButton) main.findViewById(R.id.switch_button_temperature_unit)).setChecked(false);
        ((RadioButton) main.findViewById(R.id.tab_main)).setChecked(true);
        idle();
        assertEquals(main.getString(R.string.fahrenheit_symbol),
                ((TextView) main.findViewById(R.id.textview_temperature_unit)).getText().toString());
        // the thermometer now measures in Fahrenheit too
        thermometer.measure(100.0f);
        idle();
        assertEquals("100.0", temperature.getText().toString());
        // Both the stored reading and the earlier row are still kept in Celsius and converted for
        // drawing.
        until(() -> graph.getGraphDataInfoList().get(point).getyData() == Utils.centigradeToFahrenheit(37.8f));
        assertEquals(Utils.centigradeToFahrenheit(36.6f), graph.getGraphDataInfoList().get(earlier * 60).getyData(), 0.001f);
    }

    @Test
    public void aReadingIsStoredAsOneNumberWhereTheLocaleWritesADecimalComma() throws Exception {
        String baby = "comma" + System.nanoTime();
        // The baby id doubles as the user id, and the cache user id is set to match, so the
        // service writes its row under this baby.
        db.createOrUpdateBabyInfo(new BabyInfo(baby, baby, "Mia", "", 0, 5, 58, 0, 0, true));
        AppCache.getInstance().setUserid(baby);
        Locale locale = Locale.getDefault();
        // The service is recreated while Germany is the default locale, and the locale is restored
        // before the reading. Only work done while the service is created runs under a locale that
        // writes 37,8.
        Locale.setDefault(Locale.GERMANY);
        service.destroy();
        service = Robolectric.buildService(MyService.class).create();
        Locale.setDefault(locale);
        service.get().onTemperatureChanged(37.8f);
        Map<String, Object> key = new HashMap<>();
        key.put("c_babyid", baby);
        // The baby id is unique to this run through nanoTime, so the first row found is the one
        // the service just wrote.
        JSONArray minutes = new JSONArray(db.queryTemperatureListForFieldValues(key).get(0).getDatas());
        assertEquals(60, minutes.length());
        // Passes only if the stored text holds the value written with a decimal point.
        assertTrue(minutes.toString().contains("37.8"));
    }
}
