/*
 * Drives an alarm end to end: a new account with two bound relatives logs in, enables SMS alerts
 * and connects a simulated thermometer. Readings are fed through it while the main looper's clock
 * is advanced, and the test checks the popup window, the service's media player, the vibrator
 * pattern and the server's SMS count at each stage.
 */
package com.ixrerex.jone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.ixrerex.jone.activity.MainActivity;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.http.MyHttp;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.sample.widget.util.WindowUtils;

import thermometer.Thermometer;

/** A reading out of the alarm range, from the thermometer to the popup, sound, vibration and SMS. */
public class AlarmTest extends AppTest {

    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    /**
     * Advances Robolectric's main looper clock by time, running every task that falls due.
     */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * A popup counts as shown when any window view holds the dialog's positive button.
     */
    private boolean popupShown() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windows.getViews().stream().anyMatch(v -> v.findViewById(org.sample.widget.R.id.dialog_positive_btn) != null);
    }

    @After
    public void disconnect() {
        // Disconnects after each test and lets the looper settle, then hides any popup so the next
        // test starts without one.
        app.disconnectDevice();
        idle(Duration.ofSeconds(1));
        WindowUtils.hidePopupWindow();
    }

    @Test
    public void aReadingAboveTheMaximumRingsVibratesAndTextsTheRelativesUntilTheBellTimeEnds() throws Exception {
        String account = register("secret1");
        JSONObject me = MyHttp.getInstance().login(account, "secret1").getJSONObject("result");
        String token = me.getString("token"), userId = me.getJSONObject("userDetails").getString("userId");
        MyHttp.getInstance().addBaby("Mia", account, 1, 0, 1700000000, 60, 6, token, "");
        MyHttp.getInstance().bindPeople(account, token, userId, "Grandma", "13800000001");
        MyHttp.getInstance().bindPeople(account, token, userId, "Grandpa", "13800000002");
        // a looping sound shorter than the minute idled below never lets Robolectric's clock move on
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        MainActivity main = login(account, "secret1");
        // SMS alert on, on the alarm tab; the rest is the new user's setting: up to 38.0, ring 1 min, every 5 min
        ((RadioButton) main.findViewById(R.id.tab_warning)).setChecked(true);
        // Runs pending tasks so the tab switch takes effect before its switch is touched.
        idle(Duration.ZERO);
        ((CompoundButton) main.findViewById(R.id.switch_button_sms_alert)).setChecked(true);
        Thermometer thermometer = new Thermometer(app, 87, "J1-1.2");
        app.connectDevice(Thermometer.ADDRESS);
        // Lets the connection complete before the first reading.
        idle(Duration.ofSeconds(1));

        // A reading equal to the 38.0 maximum is not above it, so no alarm.
        thermometer.measure(38.0f);
        idle(Duration.ofSeconds(1));
        assertFalse(popupShown());

        thermometer.measure(38.6f);
        idle(Duration.ofSeconds(1));
        assertTrue(popupShown());
        // The service's player is reached by reflection to check that the alarm sound plays.
        MediaPlayer sound = ReflectionHelpers.getField(service.get(), "mediaPlayer");
        assertTrue(sound.isPlaying());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // Eight pulses of 1000 ms, as the vibrator records them.
        assertArrayEquals(new long[] {1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000}, shadowOf(vibrator).getPattern());
        // two relatives texted
        until(() -> smsCount(account, userId) == 8);

        // After the one-minute ring time both the popup and the sound end.
        idle(Duration.ofMinutes(1));
        assertFalse(popupShown());
        assertFalse(sound.isPlaying());
        // within the bell interval a second reading out of range raises nothing
        thermometer.measure(39.0f);
        idle(Duration.ofSeconds(1));
        assertFalse(popupShown());
        // The count stays at 8, so the repeated reading sent no texts.
        assertEquals(8, smsCount(account, userId));
    }

    /**
     * Uses the cached login token; failures become an AssertionError so the until lambda can call
     * it without handling checked exceptions.
     */
    private static int smsCount(String account, String userId) {
        try {
            return MyHttp.getInstance().getSmsCount(userId, account, AppCache.getInstance().getToken())
                    .getJSONObject("result").getInt("count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
