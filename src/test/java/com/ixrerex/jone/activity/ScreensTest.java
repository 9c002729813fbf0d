/*
 * Reaches each screen through the clicks a user would make, starting from an activity built by
 * Robolectric. next hands over the activity that a screen started. Where a screen was started for
 * a result, its result is delivered back by hand with receiveResult. The tests cover the welcome
 * dialog and guide, forgotten and changed passwords checked against the server, today's history
 * list and its day arrows, and binding a relative for SMS alerts.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyHistoryInfo;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.http.MyHttp;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The seven screens, reached the way a user reaches them, against the stand-in server. */
public class ScreensTest extends AppTest {

    @Test
    public void firstRunOfAVersionGoesThroughTheGuideToLogin() throws Exception {
        // The welcome screen opens with a dialog; its negative button lets startup go on.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the server has a newer version: "cancel" goes on
        dialog().findViewById(R.id.dialog_negative_btn).performClick();
        AppGuideActivity guide = next(welcome, AppGuideActivity.class);
        assertTrue(welcome.isFinishing());

        // a tap shows the next page, whose dot lights up
        int[] dots = { R.id.guide1, R.id.guide2, R.id.guide3, R.id.guide4 };
        for (int i = 0; i < 4; i++) {
            assertEquals(1f, guide.findViewById(dots[i]).getAlpha(), 0);
            assertEquals(0.3f, guide.findViewById(dots[(i + 1) % 4]).getAlpha(), 0);
            click(guide, R.id.viewpager);
        }
        click(guide, R.id.btn_immediate_experience);
        next(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());

        // later runs of that version go to login straight away, with the last login's account
        String account = register("secret1");
        // login times are kept in seconds: this login comes after the other tests' ones
        Thread.sleep(1100);
        login(account, "secret1");
        // Clears the dialogs shown so far, so dialog() returns the new welcome screen's dialog
        // rather than the first one.
        ShadowDialog.reset();
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        dialog().findViewById(R.id.dialog_negative_btn).performClick();
        LoginActivity login = next(welcome, LoginActivity.class);
        // The account field is prefilled with the account of the latest login.
        assertEquals(account, ((TextView) login.findViewById(R.id.edittext_account)).getText().toString());
        next(login, InitDataActivity.class);
    }

    @Test
    public void forgotPasswordFromLoginResetsItOnTheServer() throws Exception {
        String account = register("secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_forget_password);
        // Kept so the reset screen's result can be delivered to login.
        Intent request = shadowOf(login).peekNextStartedActivityForResult().intent;
        RegisterAndForgetActivity forget = next(login, RegisterAndForgetActivity.class);

        click(forget, R.id.btn_email_reg);
        type(forget, R.id.edittext_email, account);
        String code = code(account, () -> {
            click(forget, R.id.btn_get_email_code);
            until(() -> !forget.findViewById(R.id.btn_get_email_code).isEnabled());
        });
        // An extra digit makes the code wrong, and the server refuses it.
        type(forget, R.id.edittext_email_code, code + "0");
        type(forget, R.id.edittext_password, "secret2");
        type(forget, R.id.edittext_confirm_password, "secret2");
        click(forget, R.id.btn_submit);
        until(() -> forget.getString(R.string.code_is_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(forget.isFinishing());
        type(forget, R.id.edittext_email_code, code);
        click(forget, R.id.btn_submit);
        until(forget::isFinishing);

        // The old password no longer logs in: the server answers F0006 here, not OK.
        assertEquals("F0006", MyHttp.getInstance().login(account, "secret1").getString("code"));
        // back on the login screen, the new password logs in
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, shadowOf(forget).getResultIntent());
        next(login, InitDataActivity.class);
        assertEquals(account, AppCache.getInstance().getAccount());
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        String account = register("secret1");
        MainActivity main = login(account, "secret1");
        ((RadioButton) main.findViewById(R.id.tab_setting)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.textview_edit_password);
        EditPasswordActivity edit = next(main, EditPasswordActivity.class);

        type(edit, R.id.edittext_old_password, "wrong1");
        type(edit, R.id.edittext_new_password, "secret2");
        type(edit, R.id.edittext_confirm_password, "secret3");
        click(edit, R.id.btn_submit);
        // The mismatch is caught before any server call, so the toast is read at once.
        assertEquals(edit.getString(R.string.two_passwords_are_not_consistent), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edittext_confirm_password, "secret2");
        click(edit, R.id.btn_submit);
        // A wrong old password is refused by the server, so the toast is awaited.
        until(() -> edit.getString(R.string.password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        type(edit, R.id.edittext_old_password, "secret1");
        click(edit, R.id.btn_submit);
        until(edit::isFinishing);
        // Both sides are checked: the local login row holds the new password, and the server
        // refuses the old one.
        LoginInfo saved = DatabaseCache.getInstance(edit).queryLoginInfoForFieldValuesAndFirst(
                Collections.singletonMap("c_account", account));
        assertEquals("secret2", saved.getPassword());
        assertEquals("F0006", MyHttp.getInstance().login(account, "secret1").getString("code"));
        // Logging in with the new password must get through to the main screen.
        login(account, "secret2");
    }

    @Test
    public void historyOfTodayListsTheRecordAddedThere() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_skip_login);
        MainActivity main = next(next(login, InitDataActivity.class), MainActivity.class);
        String user = AppCache.getInstance().getUserid();
        // A record from 24 hours earlier for the same user; today's list must leave it out.
        BabyHistoryInfo yesterday = new BabyHistoryInfo();
        yesterday.setUserId(user);
        yesterday.setBabyId("");
        yesterday.setMedication("yesterday");
        yesterday.setTimeMillis(System.currentTimeMillis() - 24 * 3600 * 1000L);
        DatabaseCache.getInstance(main).createOrUpdateBabyHistoryInfo(yesterday);

        click(main, R.id.oh_sdk_bn_nav_right);
        HistoryActivity history = next(main, HistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.listview_baby_history);
        // The list shows only today, so the record from yesterday is not counted.
        assertEquals(0, list.getAdapter().getCount());

        click(history, R.id.textview_add);
        Intent request = shadowOf(history).peekNextStartedActivityForResult().intent;
        AddRecordActivity add = next(history, AddRecordActivity.class);
        type(add, R.id.edittext_medication, "syrup");
        type(add, R.id.edittext_physical_cooling, "compress");
        click(add, R.id.oh_sdk_bn_nav_right);
        // The right nav button saves the record and closes the screen.
        assertTrue(add.isFinishing());
        shadowOf(history).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        assertEquals(1, list.getAdapter().getCount());
        BabyHistoryInfo record = (BabyHistoryInfo) list.getAdapter().getItem(0);
        assertEquals("syrup", record.getMedication());
        assertEquals("compress", record.getCooling());
        // The record carries 37.0, though no temperature was typed.
        assertEquals(37.0f, record.getTemperature(), 0);

        click(history, R.id.imageview_yesterday);
        // The day arrows step one day back and forward through the list.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("yesterday", ((BabyHistoryInfo) list.getAdapter().getItem(0)).getMedication());
        click(history, R.id.imageview_tomorrow);
        assertEquals("syrup", ((BabyHistoryInfo) list.getAdapter().getItem(0)).getMedication());
        // no day after today
        assertFalse(history.findViewById(R.id.imageview_tomorrow).isShown());

        // scrolled down a long day, the screen comes back there: a lower row is bound first
        for (int i = 1; i < 20; i++) {
            BabyHistoryInfo more = new BabyHistoryInfo();
            more.setUserId(user);
            more.setBabyId("");
            more.setTimeMillis(record.getTimeMillis());
            DatabaseCache.getInstance(main).createOrUpdateBabyHistoryInfo(more);
        }
        // A fresh history screen is scrolled to row 10 and recreated; after idling it still shows
        // row 10 first.
        ActivityController<HistoryActivity> again = Robolectric.buildActivity(HistoryActivity.class).setup();
        ((ListView) again.get().findViewById(R.id.listview_baby_history)).setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        again.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, ((ListView) again.get().findViewById(R.id.listview_baby_history)).getFirstVisiblePosition());
    }

    @Test
    public void smsAlertListsABoundRelative() throws Exception {
        // A freshly registered account, so the list starts with no relatives.
        MainActivity main = login(register("secret1"), "secret1");
        ((RadioButton) main.findViewById(R.id.tab_warning)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.textview_sms_alert);
        SmsAlertActivity alert = next(main, SmsAlertActivity.class);
        ListView list = (ListView) alert.findViewById(R.id.listview_relatives);
        assertEquals(0, list.getAdapter().getCount());

        click(alert, R.id.btn_bind);
        Intent request = shadowOf(alert).peekNextStartedActivityForResult().intent;
        BindRelativesActivity bind = next(alert, BindRelativesActivity.class);
        type(bind, R.id.edittext_nickname, "Grandma");
        type(bind, R.id.edittext_mobile, "+8613800000000");
        click(bind, R.id.btn_bind);
        // Binding ends once the screen finishes. Its result is then handed to the alert screen.
        until(bind::isFinishing);
        shadowOf(alert).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());

        // Waits for the list to refresh after the result arrives.
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("+8613800000000", ((RelativesInfo) list.getAdapter().getItem(0)).getMobile());

        ((ViewGroup) alert.findViewById(R.id.tabs)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.findViewById(R.id.textview_surplus_count).isShown());
        assertFalse(list.isShown());
    }
}
