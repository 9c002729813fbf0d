/*
 * Robolectric checks of the app's helpers: preference values stored and read back by key with a
 * typed default, an e-mail format check, and Celsius-to-Fahrenheit conversion.
 */
package com.ixrerex.jone.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** WelcomeActivity's first-run flag, and WarningFragment's SMS switch. */
    @Test
    public void preferencesKeepAValueByTheDefaultsType() {
        Context context = RuntimeEnvironment.getApplication();
        // A key that was never written gives back the default passed in, but after put(false) the
        // same key reads false even though the default is still true.
        assertEquals(true, SPUtils.get(context, "1.0", true));
        SPUtils.put(context, "1.0", false);
        assertEquals(false, SPUtils.get(context, "1.0", true));
        assertEquals(false, SPUtils.get(context, "smsAlertu1", false));
    }

    @Test
    public void emailAndFahrenheit() {
        assertTrue(Utils.isEmail("anna.b@mail.example.com"));
        assertFalse(Utils.isEmail("13800138000"));
        assertFalse(Utils.isEmail("anna@example"));
        // 37 × 9/5 + 32 = 98.6, which float arithmetic may not hit exactly, hence the 0.001
        // tolerance; 0 must map to exactly 32.
        assertEquals(98.6f, Utils.centigradeToFahrenheit(37f), 0.001f);
        assertEquals(32f, Utils.centigradeToFahrenheit(0f), 0f);
    }
}
