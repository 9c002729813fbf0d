/*
 * Tests the login screen. Login with an empty account, an unknown account or a wrong password
 * shows an error toast and keeps the screen open. A correct login goes through InitDataActivity to
 * MainActivity, caches the account and saves a login row with auto-login on. Skip login uses the
 * Bluetooth adapter address as both account and user id and shows the settings page as not logged
 * in.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.LoginInfo;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The login screen: login against the server, or skip login and use the app offline. */
public class LoginTest extends AppTest {

    /**
     * Waits until the latest toast carries the given string, then checks that the login screen did
     * not close. Every refused attempt below ends here.
     */
    private static void toast(LoginActivity login, int message) throws Exception {
        until(() -> login.getString(message).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginChecksTheAccountShowsTheServersErrorsAndSavesTheLogin() throws Exception {
        String account = register("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_password, "secret1");
        click(login, R.id.btn_login);
        // Only the password was typed, so the account field is still empty.
        toast(login, R.string.account_not_empty);

        type(login, R.id.edittext_account, "nobody@example.com");
        click(login, R.id.btn_login);
        // Unknown-account and wrong-password toasts come back from the server, so both are
        // awaited, not read at once.
        toast(login, R.string.account_not_exist);
        type(login, R.id.edittext_account, account);
        type(login, R.id.edittext_password, "secret2");
        click(login, R.id.btn_login);
        toast(login, R.string.password_error);

        type(login, R.id.edittext_password, "secret1");
        click(login, R.id.btn_login);
        // A correct login passes through InitDataActivity before it reaches MainActivity.
        next(next(login, InitDataActivity.class), MainActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(AppCache.getInstance().isLogin());
        assertEquals(account, AppCache.getInstance().getAccount());
        // The saved row is looked up by account alone.
        LoginInfo saved = DatabaseCache.getInstance(login).queryLoginInfoForFieldValuesAndFirst(
                Collections.singletonMap("c_account", account));
        assertEquals("secret1", saved.getPassword());
        assertTrue(saved.isAutoLogin());
    }

    @Test
    public void skipLoginUsesTheAppOfflineUnderThePhonesBluetoothAddress() throws Exception {
        // Set before the login screen is built, so skip login picks up this address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("5C:F3:70:00:00:0A");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_skip_login);
        MainActivity main = next(next(login, InitDataActivity.class), MainActivity.class);
        assertFalse(AppCache.getInstance().isLogin());
        assertEquals("5C:F3:70:00:00:0A", AppCache.getInstance().getAccount());
        assertEquals("5C:F3:70:00:00:0A", AppCache.getInstance().getUserid());

        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        // Idles so the settings page is shown and its account text bound before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.not_login),
                ((TextView) main.findViewById(R.id.textview_account)).getText().toString());
    }
}
