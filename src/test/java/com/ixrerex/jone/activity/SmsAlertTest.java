/*
 * Runs the SMS alert screen against a local CloudServer that the test class shares. open()
 * registers an account, binds two relatives through MyHttp, logs in and reaches the screen from
 * the alarm tab. The first test edits and unbinds relatives in BindRelativesActivity. Each edit
 * result is handed back with back(), and serverList shows what the server stored; the server is
 * then stopped to watch a failed reload. The second test orders two packages through the order
 * popup, both answered unpaid, and reads the stored orders. The inherited server field is
 * restarted in finally whenever a test stops it.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cloud.CloudServer;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.http.MyHttp;
import com.ixrerex.jone.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The SMS alert screen beside ScreensTest's bind: edit and unbind relatives, the SMS count, buying a package. */
public class SmsAlertTest extends AppTest {

    /** A new account with two relatives on the server, on the SMS alert screen opened from the alarm tab. */
    private static SmsAlertActivity open() throws Exception {
        String account = register("secret1");
        // The login answer's result holds the token and the userDetails userId that bindPeople
        // needs, so both relatives exist on the server before the app itself logs in and loads
        // them.
        JSONObject me = MyHttp.getInstance().login(account, "secret1").getJSONObject("result");
        String token = me.getString("token"), userId = me.getJSONObject("userDetails").getString("userId");
        // The binding order matters: the first test expects Grandma at list position 0 and Grandpa
        // at 1.
        MyHttp.getInstance().bindPeople(account, token, userId, "Grandma", "13800000001");
        MyHttp.getInstance().bindPeople(account, token, userId, "Grandpa", "13800000002");
        MainActivity main = login(account, "secret1");
        ((RadioButton) main.findViewById(R.id.tab_warning)).setChecked(true);
        // Idling the main looper after checking the alarm tab lets its content appear before
        // textview_sms_alert is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.textview_sms_alert);
        return next(main, SmsAlertActivity.class);
    }

    /**
     * Reads the signed-in user's list straight from the server, with the account, token and user
     * id kept in AppCache: the orders when orders is true, the relatives otherwise. Both answers
     * carry the array under "result".
     */
    private static JSONArray serverList(boolean orders) {
        AppCache me = AppCache.getInstance();
        try {
            return (orders ? MyHttp.getInstance().getOrderInfoList(me.getUserid(), me.getAccount(), me.getToken())
                    : MyHttp.getInstance().peopleList(me.getAccount(), me.getToken(), me.getUserid())).getJSONArray("result");
        } catch (Exception e) {
            // Any request or JSON error fails the test with its cause attached.
            throw new AssertionError(e);
        }
    }

    /** Taps the relative at position and returns the screen that edits it. */
    private static BindRelativesActivity edit(SmsAlertActivity alert, ListView list, int position) throws Exception {
        // The row view is passed as null; the position also serves as the item id.
        list.performItemClick(null, position, position);
        return next(alert, BindRelativesActivity.class);
    }

    /**
     * The bind screen's result code and result intent are passed to the alert screen through
     * receiveResult, which runs the same path as a real return from BindRelativesActivity.
     */
    private static void back(SmsAlertActivity alert, BindRelativesActivity bind) {
        shadowOf(alert).receiveResult(new Intent(alert, BindRelativesActivity.class), shadowOf(bind).getResultCode(),
                shadowOf(bind).getResultIntent());
    }

    @Test
    public void relativesAreEditedAndUnboundOnTheServer() throws Exception {
        SmsAlertActivity alert = open();
        ListView list = (ListView) alert.findViewById(R.id.listview_relatives);
        TextView count = (TextView) alert.findViewById(R.id.textview_people_count);
        // The count reads "2" only once both relatives bound in open() have loaded from the
        // server.
        until(() -> "2".equals(count.getText().toString()));

        BindRelativesActivity bind = edit(alert, list, 0);
        assertEquals("Grandma", ((TextView) bind.findViewById(R.id.edittext_nickname)).getText().toString());
        // An empty mobile number is rejected with the hint_mobile toast, and the screen stays open
        // for the next try.
        type(bind, R.id.edittext_mobile, "");
        click(bind, R.id.btn_confirm_edit);
        assertEquals(bind.getString(R.string.hint_mobile), ShadowToast.getTextOfLatestToast());
        type(bind, R.id.edittext_nickname, "Granny");
        // The number keeps its plus sign and country code exactly as typed, as the server check
        // below shows.
        type(bind, R.id.edittext_mobile, "+4917612345678");
        click(bind, R.id.btn_confirm_edit);
        until(bind::isFinishing);
        back(alert, bind);
        // The list reloads after the result arrives, so the renamed relative shows up at position
        // 0.
        until(() -> "Granny".equals(((RelativesInfo) list.getAdapter().getItem(0)).getNickname()));
        assertEquals("+4917612345678", serverList(false).getJSONObject(0).getString("number"));

        // Row 1 is Grandpa; unbinding him leaves only Granny, both in the count and on the server.
        bind = edit(alert, list, 1);
        click(bind, R.id.btn_unbind);
        until(bind::isFinishing);
        back(alert, bind);
        until(() -> "1".equals(count.getText().toString()));
        assertEquals(1, serverList(false).length());
        assertEquals("Granny", serverList(false).getJSONObject(0).getString("nickname"));

        // with the server out of reach, the reload after a bind fails and closes its loading dialog
        server.stop();
        try {
            // RESULT_OK with no data triggers the reload. With the server stopped, the loading
            // dialog first shows and then closes once the request fails.
            shadowOf(alert).receiveResult(new Intent(alert, BindRelativesActivity.class), Activity.RESULT_OK, null);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarting the server in finally keeps it live for later tests, even after a failed
            // assertion.
            server = CloudServer.start(CloudServer.PORT);
        }
    }

    @Test
    public void boughtPackagesAreOrderedOnTheServerAndTheUnpaidAnswerShowsPaymentFailed() throws Exception {
        SmsAlertActivity alert = open();
        ((ViewGroup) alert.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The second tab shows the remaining SMS count, and "10" is expected for a fresh account.
        TextView left = (TextView) alert.findViewById(R.id.textview_surplus_count);
        until(() -> "10".equals(left.getText().toString()));

        // Alipay, chosen at first
        click(alert, R.id.layout_menu_20);
        // The menu click opens the order popup. The test keeps using this popup object for the
        // second order as well.
        PopupWindow order = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The package name is formatted with the price as the float 2f, which matches the stored
        // price "2".
        assertEquals(alert.getString(R.string.sms_package_name, 2f),
                ((TextView) order.getContentView().findViewById(R.id.textview_commodity_name)).getText().toString());
        order.getContentView().findViewById(R.id.textview_confirm).performClick();
        // The server answers this payment as unpaid, so the screen toasts payment_fail and the
        // stored order keeps state "0".
        until(() -> alert.getString(R.string.payment_fail).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject stored = serverList(true).getJSONObject(0);
        assertEquals("2", stored.getString("price"));
        assertEquals("0", stored.getString("state"));

        // WeChat answers through WXPayEntryActivity
        ShadowToast.reset();
        click(alert, R.id.layout_menu_50);
        // layout_wechat switches the popup's payment option before confirming.
        order.getContentView().findViewById(R.id.layout_wechat).performClick();
        order.getContentView().findViewById(R.id.textview_confirm).performClick();
        // This payment's answer arrives as a started activity, not as a toast on the alert screen.
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXPayEntryActivity from the intent it received runs its answer handling, which
        // shows payment_fail at once.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals(alert.getString(R.string.payment_fail), ShadowToast.getTextOfLatestToast());
        // The second order is stored at index 1 with price "5".
        assertEquals("5", serverList(true).getJSONObject(1).getString("price"));

        // the records list paid orders only
        click(alert, R.id.textview_recharge_record);
        // The records screen only has to open here; its list is not checked.
        next(alert, RechargeRecordActivity.class);
    }
}
