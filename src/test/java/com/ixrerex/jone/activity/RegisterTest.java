/*
 * Tests registration reached from the login screen's right nav button. The registration activity
 * is started for a result, so the test carries its result code and intent back to login by hand,
 * which is how login then signs in with the new account. E-mail codes come through the inherited
 * code helper. SMS codes are read from the last log line tagged SMSSDK. openRegister sets login,
 * request and screen, and the handoff and the @After cleanup read them, so each test must call
 * openRegister before either runs.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.entity.CountryItem;
import com.ixrerex.jone.http.MyHttp;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Registering from the login screen, by e-mail code or by SMS code, then logging in with the new account. */
public class RegisterTest extends AppTest {

    /**
     * Rebuilt by every openRegister call; the handoff delivers the result to it.
     */
    private LoginActivity login;
    /**
     * The intent login started for a result; receiveResult needs it to match the result to the
     * request.
     */
    private Intent request;
    /**
     * Kept as a controller so the screen can be paused, stopped and destroyed in order.
     */
    private ActivityController<RegisterAndForgetActivity> screen;

    /**
     * Builds a login screen and taps its right nav button, then builds the registration screen
     * from the intent login started. The service provision layout must be showing when the screen
     * opens.
     */
    private RegisterAndForgetActivity openRegister() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.oh_sdk_bn_nav_right);
        // The request is peeked first because getNextStartedActivity takes that intent off the
        // queue.
        request = shadowOf(login).peekNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(RegisterAndForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        RegisterAndForgetActivity register = screen.get();
        assertTrue(register.findViewById(R.id.layout_service_provision).isShown());
        return register;
    }

    /** The host's part: a screen left is destroyed, and so stops listening to the SMS service. */
    @After
    public void closeRegister() {
        // The check stops a screen already closed by the handoff from being destroyed twice.
        if (!screen.get().isDestroyed())
            screen.pause().stop().destroy();
    }

    /** The registration screen hands the new account back to login, which logs in with it. */
    private void loginWithTheNewAccount(RegisterAndForgetActivity register, String account) throws Exception {
        // Waits for registration to finish, then delivers its own result code and intent to login.
        // After that login moves on and caches the new account.
        until(register::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        closeRegister();
        next(login, InitDataActivity.class);
        assertEquals(account, AppCache.getInstance().getAccount());
        // Asks the server directly, so the check does not rest on what the app cached.
        assertEquals("OK", MyHttp.getInstance().login(account, "secret1").getString("code"));
    }

    private static String region(RegisterAndForgetActivity register) {
        return ((TextView) register.findViewById(R.id.textview_region)).getText().toString();
    }

    /** The code the SMS service last texted to +country mobile. */
    private static String smsCode(String country, String mobile) {
        // Reads only the latest SMSSDK log line. It must match "SMS to +country mobile: ..." and
        // the four digits at its end are returned, so a line for another number fails the assert.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        Matcher m = Pattern.compile("SMS to \\+" + country + " " + mobile + ": .* (\\d{4})").matcher(sms.get(sms.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    @Test
    public void registerByEmailCode() throws Exception {
        RegisterAndForgetActivity register = openRegister();
        // without a SIM the region is the app's default one
        assertEquals("China +86", region(register));
        // The inherited counter gives each registration its own address.
        String email = "new" + (++accounts) + "@example.com";
        click(register, R.id.btn_email_reg);
        type(register, R.id.edittext_email, email);
        // The helper is handed the action that sends the code. The wait inside ends once the send
        // button is disabled.
        String code = code(email, () -> {
            click(register, R.id.btn_get_email_code);
            until(() -> !register.findViewById(R.id.btn_get_email_code).isEnabled());
        });
        type(register, R.id.edittext_email_code, code);
        type(register, R.id.edittext_password, "secret1");
        type(register, R.id.edittext_confirm_password, "secret2");
        click(register, R.id.btn_submit);
        // The mismatch is caught on the screen itself, so the toast is already there without
        // waiting.
        assertEquals(register.getString(R.string.two_passwords_are_not_consistent), ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        type(register, R.id.edittext_confirm_password, "secret1");
        click(register, R.id.btn_submit);
        loginWithTheNewAccount(register, email);
    }

    @Test
    public void registerBySmsCodeInTheRegionPickedAndOnlyOnce() throws Exception {
        // a phone on a German network opens on Germany
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("26201");
        RegisterAndForgetActivity register = openRegister();
        assertEquals("Germany +49", region(register));
        click(register, R.id.region_layout);
        // Kept to deliver the country list's result back to the registration screen.
        Intent pick = shadowOf(register).peekNextStartedActivityForResult().intent;
        SelectCountryActivity countries = next(register, SelectCountryActivity.class);
        ListView list = (ListView) countries.findViewById(R.id.city_listview);
        type(countries, R.id.selected_city_edittext, "united");
        // Filtering by "united" leaves exactly two countries in the list.
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("United Kingdom", ((CountryItem) list.getAdapter().getItem(0)).getCountryName());
        assertEquals("United States", ((CountryItem) list.getAdapter().getItem(1)).getCountryName());
        // Tapping row 0 picks United Kingdom and closes the list. Its result is then passed back
        // by hand.
        list.performItemClick(null, 0, 0);
        assertTrue(countries.isFinishing());
        shadowOf(register).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("United Kingdom +44", region(register));

        // Unique per registration: when the counter becomes 3 the number is 7700900103.
        String mobile = "7700900" + (100 + ++accounts);
        type(register, R.id.edittext_mobile_phone, mobile);
        click(register, R.id.btn_get_mobile_phone_code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(R.string.verification_code_sent_successfully), ShadowToast.getTextOfLatestToast());
        // The code was texted to +44, the region picked above.
        String code = smsCode("44", mobile);

        // a wrong code is refused and the right one still works
        type(register, R.id.edittext_mobile_phone_code, code.equals("0000") ? "1111" : "0000");
        type(register, R.id.edittext_password, "secret1");
        type(register, R.id.edittext_confirm_password, "secret1");
        click(register, R.id.btn_submit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(R.string.verification_code_error), ShadowToast.getTextOfLatestToast());
        type(register, R.id.edittext_mobile_phone_code, code);
        click(register, R.id.btn_submit);
        loginWithTheNewAccount(register, mobile);

        // the same number once more is refused as registered
        RegisterAndForgetActivity again = openRegister();
        type(again, R.id.edittext_mobile_phone, mobile);
        click(again, R.id.btn_get_mobile_phone_code);
        shadowOf(Looper.getMainLooper()).idle();
        // The new screen opens on Germany again because the network operator is still set, so this
        // code goes to +49. The refusal comes only at submit.
        type(again, R.id.edittext_mobile_phone_code, smsCode("49", mobile));
        type(again, R.id.edittext_password, "secret2");
        type(again, R.id.edittext_confirm_password, "secret2");
        click(again, R.id.btn_submit);
        until(() -> again.getString(R.string.account_already_register).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
