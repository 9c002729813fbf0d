/*
 * Tests the app's HTTP layer against a local CloudServer started once for the class, through
 * MyHttp calls and the runnables the screens submit. Each runnable test hands a callback to
 * ExecutorServiceUtil and blocks on a queue for the JSONObject or int code it receives. signIn
 * fills AppCache the way the login screen does, because the runnables read account, user id and
 * token from it. Email codes are read from what the server prints to System.out. One test stops
 * and restarts the shared server, so it must be restarted before later tests use it.
 */
package com.ixrerex.jone.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cloud.CloudServer;

import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.runnable.AddBabyRunnable;
import com.ixrerex.jone.runnable.AddOrderInfoRunnable;
import com.ixrerex.jone.runnable.AddWechatOrderInfoRunnable;
import com.ixrerex.jone.runnable.BindPeopleRunnable;
import com.ixrerex.jone.runnable.DownTemperatureDataRunnable;
import com.ixrerex.jone.runnable.EditBabyInfoRunnable;
import com.ixrerex.jone.runnable.EditPeopleRunnable;
import com.ixrerex.jone.runnable.GetBabyListFromCloudRunnable;
import com.ixrerex.jone.runnable.GetOrderListFromCloudRunnable;
import com.ixrerex.jone.runnable.GetRelativesListFromCloudRunnable;
import com.ixrerex.jone.runnable.GetSmsCountRunnable;
import com.ixrerex.jone.runnable.UnBindPeopleRunnable;
import com.ixrerex.jone.runnable.UploadDataToCloudRunnable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sample.widget.util.FileUtil;
import org.sample.widget.util.TimeUtil;

/** The app's server calls, through MyHttp and the runnables, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Static because one server serves every test. The failure test replaces it after stopping it.
     */
    static CloudServer server;
    final MyHttp http = MyHttp.getInstance();
    final Context context = RuntimeEnvironment.getApplication();
    final AppCache cache = AppCache.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        server = CloudServer.start(CloudServer.PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the code the server issued, read from its log */
    private String emailCode(String email, String type) throws Exception {
        // System.out is swapped to capture the server's printout and is restored in finally even
        // when the assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals("OK", http.getEmailCode(email, type).getString("code"));
        } finally {
            System.setOut(out);
        }
        // The email is quoted so that '.' and '+' match literally. A log line "<email> (register):
        // 123456" yields "123456".
        Matcher m = Pattern.compile(Pattern.quote(email) + " \\(" + type + "\\): (\\d{6})").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** registers the mobile number (the SMS service checked it) and logs in as LoginActivity does */
    private void signIn(String mobile) throws Exception {
        // Mobile registration accepts the fixed code; the reset test reuses it.
        assertEquals("OK", http.register(mobile, "000000", "secret1").getString("code"));
        JSONObject result = http.login(mobile, "secret1").getJSONObject("result");
        // AppCache is filled after the HTTP login because the runnables read account, user id and
        // token from it.
        cache.setAccount(mobile);
        cache.setUserid(result.getJSONObject("userDetails").getString("userId"));
        cache.setToken(result.getString("token"));
        cache.setLogin(true);
    }

    /** submits the runnable as the screens do; the JSONObject or fail code its callback got, null if none */
    private Object run(Function<RequestCallback, Runnable> runnable) throws Exception {
        // The callback runs on an executor thread, so the blocking queue carries the answer back.
        // An int fail code is boxed, so assertEquals against an int literal matches only onFail.
        final BlockingQueue<Object> answer = new LinkedBlockingQueue<>();
        ExecutorServiceUtil.submit(runnable.apply(new RequestCallback() {
            public void onSuccess(JSONObject result) { answer.add(result); }
            public void onFail(int errorCode) { answer.add(errorCode); }
        }));
        // Returns null if no callback came within ten seconds.
        return answer.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Fails with a ClassCastException if the callback got a fail code instead of a result.
     */
    private JSONArray list(Function<RequestCallback, Runnable> runnable) throws Exception {
        return ((JSONObject) run(runnable)).getJSONArray("result");
    }

    private BabyInfo baby(String nickname, int weight) {
        // A fresh GUID each time. The other fields are fixed test values apart from nickname and
        // weight.
        return new BabyInfo(FileUtil.getGUID(), cache.getUserid(), nickname, "", 1700000000, weight, 50, 1, 0, true);
    }

    private String addBaby(BabyInfo baby) throws Exception {
        return ((JSONObject) run(cb -> new AddBabyRunnable(baby, cache.getAccount(), cache.getToken(), cb))).getString("result");
    }

    @Test
    public void emailCodeThenRegisterThenLogin() throws Exception {
        String password = "pa\"s{1}&%41 +x";  // a quote, '&', an escape-like '%', a space and '+' are all part of it
        String code = emailCode("ann@mail.example", "register");
        // A code with one extra character is refused and nothing is registered, because the next
        // call with the right code succeeds.
        assertEquals("F0014", http.register("ann@mail.example", "x" + code, password).getString("code"));
        assertEquals("OK", http.register("ann@mail.example", code, password).getString("code"));
        // This is the password as it would read if '%41' and '+' had been URL-decoded. Its
        // rejection shows the password reached the server intact.
        assertEquals("F0006", http.login("ann@mail.example", "pa\"s{1}&A  x").getString("code"));
        // An address that differs only by a '+' part gets its own account.
        assertEquals("OK", http.register("ann+j1@mail.example", emailCode("ann+j1@mail.example", "register"), password).getString("code"));
        JSONObject login = http.login("ann@mail.example", password);
        assertEquals("OK", login.getString("code"));
        assertFalse(login.getJSONObject("result").getString("token").isEmpty());
        assertFalse(login.getJSONObject("result").getJSONObject("userDetails").getString("userId").isEmpty());

        // Once registered, both the used code and a new register code are refused.
        assertEquals("F0011", http.register("ann@mail.example", code, password).getString("code"));
        assertEquals("F0011", http.getEmailCode("ann@mail.example", "register").getString("code"));
        // A reset for an unregistered email and a register for a name that is neither email nor
        // mobile fail with different codes.
        assertEquals("F0007", http.getEmailCode("bob@mail.example", "reset").getString("code"));
        assertEquals("F0004", http.getEmailCode("bob", "register").getString("code"));
    }

    @Test
    public void loginErrorsAndPasswordReset() throws Exception {
        signIn("15500000001");
        assertEquals("F0006", http.login("15500000001", "wrong1").getString("code"));
        // An unknown mobile, a wrong password and a malformed account each give their own code.
        assertEquals("F0005", http.login("15500000009", "secret1").getString("code"));
        assertEquals("F0004", http.login("nobody", "secret1").getString("code"));

        http.register("cid@mail.example", emailCode("cid@mail.example", "register"), "secret1");
        String code = emailCode("cid@mail.example", "reset");
        assertEquals("OK", http.forgetPassword("cid@mail.example", "secret2", code).getString("code"));
        // The reset code works once, so the second reset with it is refused.
        assertEquals("F0006", http.forgetPassword("cid@mail.example", "secret3", code).getString("code"));
        assertEquals("F0006", http.login("cid@mail.example", "secret1").getString("code"));
        assertEquals("OK", http.login("cid@mail.example", "secret2").getString("code"));
        assertEquals("OK", http.forgetPassword("15500000001", "secret4", "000000").getString("code"));
        assertEquals("OK", http.login("15500000001", "secret4").getString("code"));
    }

    @Test
    public void addEditListAndDeleteABaby() throws Exception {
        signIn("15500000002");
        BabyInfo baby = baby("小明 Ming", 3);
        // The server's id replaces the local GUID, and later calls use it.
        baby.setBabyId(addBaby(baby));
        // born in November 2023: the age sent is in months
        int months = (int) ChronoUnit.MONTHS.between(YearMonth.of(2023, 11), YearMonth.now());
        assertEquals(months, http.babyList(cache.getAccount(), cache.getToken()).getJSONArray("result").getJSONObject(0).getInt("age"));
        baby.setWeight(4);
        assertEquals("OK", ((JSONObject) run(cb -> new EditBabyInfoRunnable(baby, cache.getAccount(), cache.getToken(), cb))).getString("code"));

        JSONArray babies = list(cb -> new GetBabyListFromCloudRunnable(cache.getAccount(), cache.getUserid(), cache.getToken(), context, cb));
        assertEquals(1, babies.length());
        JSONObject listed = babies.getJSONObject(0);
        assertEquals(baby.getBabyId(), listed.getString("id"));
        assertEquals(cache.getUserid(), listed.getString("userId"));
        assertEquals("小明 Ming", listed.getString("nickname"));
        assertEquals(4, listed.getInt("weight"));
        assertEquals(months, listed.getInt("age"));
        // The birthday comes back as the date string getDateYMD makes from the same epoch seconds.
        assertEquals(TimeUtil.getDateYMD(1700000000), listed.getString("birthday"));
        assertEquals("", listed.getString("logo"));

        // the photo upload names the baby's logo, and getImageUrl leads to the same bytes
        File face = new File(FileUtil.GetDownloadPath2SD(), "face1.jpg");
        Files.write(face.toPath(), new byte[] {1, 2, 3, 4});
        // The name returned for the upload becomes the baby's logo in the listed data.
        String logo = http.uploadFile("baby", baby.getBabyId(), "face1", cache.getUserid(), face).getString("result");
        assertEquals(logo, list(cb -> new GetBabyListFromCloudRunnable(cache.getAccount(), cache.getUserid(), cache.getToken(), context, cb))
                .getJSONObject(0).getString("logo"));
        String url = http.getLogoImage(logo + ".jpg", cache.getAccount(), baby.getBabyId(), cache.getToken(), cache.getUserid(), logo, null, context).getString("result");
        try (InputStream is = new URL("http://" + url).openStream()) {
            assertEquals(4, is.readAllBytes().length);
        }

        assertEquals("OK", http.delBaby(cache.getAccount(), cache.getToken(), baby.getBabyId()).getString("code"));
        assertEquals(0, list(cb -> new GetBabyListFromCloudRunnable(cache.getAccount(), cache.getUserid(), cache.getToken(), context, cb)).length());
        // Editing a deleted baby reaches the callback as a fail code.
        assertEquals(40022, run(cb -> new EditBabyInfoRunnable(baby, cache.getAccount(), cache.getToken(), cb)));
    }

    @Test
    public void uploadAnHourOfTemperaturesAndDownloadThatDay() throws Exception {
        signIn("15500000003");
        String babyId = addBaby(baby("Tom", 3));
        // Nine o'clock on the day before today.
        int hour = TimeUtil.getTodayStartTime() - 86400 + 9 * 3600;
        TemperatureData data = new TemperatureData();
        data.setUserId(cache.getUserid());
        data.setBabyId(babyId);
        data.setRcordTime(hour);
        // The reading string, including its 0, must come back byte for byte.
        data.setDatas("[36.5,36.6,0,37.1]");
        DatabaseCache db = DatabaseCache.getInstance(context);
        db.createOrUpdateTemperatureData(data);

        // Run directly on the test thread, so the local row is marked synced before the query.
        new UploadDataToCloudRunnable(Collections.singletonList(data), context).run();
        Map<String, Object> synced = new HashMap<>();
        synced.put("c_babyid", babyId);
        synced.put("c_syn_cloud", 1);
        assertEquals(1, db.queryTemperatureListForFieldValues(synced).size());

        JSONArray day = list(cb -> new DownTemperatureDataRunnable(TimeUtil.getDateYMD(hour), babyId, cache.getAccount(), cache.getToken(), cb));
        assertEquals(1, day.length());
        assertEquals(TimeUtil.getDateYMD(hour), day.getJSONObject(0).getString("date"));
        assertEquals(9, day.getJSONObject(0).getInt("hour"));
        assertEquals("[36.5,36.6,0,37.1]", day.getJSONObject(0).getString("temperature"));
        // The next day has no rows, so the download is filtered by date.
        assertEquals(0, list(cb -> new DownTemperatureDataRunnable(TimeUtil.getDateYMD(hour + 86400), babyId, cache.getAccount(), cache.getToken(), cb)).length());
    }

    @Test
    public void bindListEditAndUnbindARelative() throws Exception {
        signIn("15500000004");
        Function<RequestCallback, Runnable> relatives = cb -> new GetRelativesListFromCloudRunnable(cache.getAccount(), cache.getUserid(), cache.getToken(), context, cb);
        // The bind result is not checked here; the listed relative confirms it.
        run(cb -> new BindPeopleRunnable("Grandma", "13900000001", cache.getAccount(), cache.getToken(), cache.getUserid(), cb));
        JSONObject people = list(relatives).getJSONObject(0);
        assertEquals("Grandma", people.getString("nickname"));
        assertEquals("13900000001", people.getString("number"));
        assertEquals(cache.getUserid(), people.getString("userId"));

        // The server's id for the relative is needed to edit and unbind it.
        String id = people.getString("id");
        run(cb -> new EditPeopleRunnable("Nan", "13900000002", cache.getAccount(), cache.getToken(), id, cb));
        assertEquals("Nan", list(relatives).getJSONObject(0).getString("nickname"));
        assertEquals("13900000002", list(relatives).getJSONObject(0).getString("number"));

        // each alert SMS sent lowers the count
        Function<RequestCallback, Runnable> count = cb -> new GetSmsCountRunnable(cache.getAccount(), cache.getToken(), cache.getUserid(), cb);
        // The count is read before and after, so the test holds whatever count a new account
        // starts with.
        int before = ((JSONObject) run(count)).getJSONObject("result").getInt("count");
        http.sendWarningSms(cache.getAccount(), cache.getToken(), cache.getUserid(), "Tom", "38.5℃");
        assertEquals(before - 1, ((JSONObject) run(count)).getJSONObject("result").getInt("count"));

        run(cb -> new UnBindPeopleRunnable(cache.getAccount(), cache.getToken(), id, cb));
        assertEquals(0, list(relatives).length());
        // Unbinding the same id a second time fails with its own code.
        assertEquals(40038, run(cb -> new UnBindPeopleRunnable(cache.getAccount(), cache.getToken(), id, cb)));
    }

    @Test
    public void ordersAreSavedUnpaid() throws Exception {
        signIn("15500000005");
        // Two orders are made through two different payment runnables. Both must be listed, and
        // neither is marked paid.
        JSONObject pay = (JSONObject) run(cb -> new AddOrderInfoRunnable("SMS 100", "100 SMS", "9.90", cache.getAccount(), cache.getToken(), cache.getUserid(), cb));
        JSONObject wechat = (JSONObject) run(cb -> new AddWechatOrderInfoRunnable("SMS 100", "100 SMS", "9.90", cache.getAccount(), cache.getToken(), cache.getUserid(), cb));
        assertFalse(wechat.getString("prepayid").isEmpty());
        assertEquals("Sign=WXPay", wechat.getString("package"));

        JSONArray orders = list(cb -> new GetOrderListFromCloudRunnable(cache.getAccount(), cache.getUserid(), cache.getToken(), context, cb));
        assertEquals(2, orders.length());
        JSONObject order = orders.getJSONObject(0);
        // The first listed order is taken to be the one from AddOrderInfoRunnable: its order code
        // and subject must appear quoted in the signed payInfo string.
        assertTrue(pay.getString("payInfo").contains("out_trade_no=\"" + order.getString("orderCode") + "\"&subject=\"SMS 100\""));
        assertTrue(pay.getString("payInfo").contains("&sign=\""));
        // The key is passed as the message so a failure names the empty field.
        for (String key : new String[] {"createTime", "createUser", "lastUpdateTime", "lastUpdateUser", "orderCode", "remark", "time", "userId"}) {
            assertFalse(key, order.getString(key).isEmpty());
        }
        assertEquals("SMS 100", order.getString("name"));
        assertEquals("9.90", order.getString("price"));
        assertEquals("0", order.getString("state"));
    }

    @Test
    public void versionCheckAndAppDownload() throws Exception {
        JSONObject version = http.getVersion().getJSONObject("result");
        assertTrue(version.getInt("version") > 0);
        assertFalse(version.getString("remark").isEmpty());
        assertTrue(version.getInt("hardwareVersion") > 0);
        // The hardware file must be served from the same address and port MyHttp uses.
        assertTrue(version.getString("hardwareUrl").startsWith(MyHttp.SERVICE_ADDRESS + ":" + MyHttp.SERVICE_PORT + "/"));

        // Messages go to their own looper thread, and the test thread waits on a queue.
        HandlerThread thread = new HandlerThread("download");
        thread.start();
        final List<int[]> messages = Collections.synchronizedList(new ArrayList<>());
        final BlockingQueue<Integer> end = new LinkedBlockingQueue<>();
        // Every message is recorded. Messages with what 1051 are only recorded, and any other what
        // ends the wait.
        Handler handler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                messages.add(new int[] {msg.what, msg.arg1, msg.arg2});
                if (msg.what != 1051) end.add(msg.what);
            }
        };
        http.downFile("Jone.apk", version.getString("appUrl"), handler, context);
        // The ending message must be 1049, within ten seconds.
        assertEquals(Integer.valueOf(1049), end.poll(10, TimeUnit.SECONDS));
        thread.quit();
        // Second to last because the last recorded message is the ending one.
        int[] progress = messages.get(messages.size() - 2);
        assertEquals(1051, messages.get(0)[0]);
        assertEquals(1051, progress[0]);
        // The last 1051 message carries equal arg1 and arg2, which also equal the saved file's
        // length.
        assertEquals(progress[1], progress[2]);
        assertEquals(progress[1], new File(FileUtil.GetPath("file"), "Jone.apk").length());
    }

    @Test
    public void failuresReachTheRunnablesAsTheirCodes() throws Exception {
        signIn("15500000006");
        // With a stale token each runnable reports its own code.
        assertEquals(40018, run(cb -> new AddBabyRunnable(baby("Eve", 3), cache.getAccount(), "stale", cb)));
        assertEquals(40024, run(cb -> new GetBabyListFromCloudRunnable(cache.getAccount(), cache.getUserid(), "stale", context, cb)));
        assertEquals(40034, run(cb -> new GetRelativesListFromCloudRunnable(cache.getAccount(), cache.getUserid(), "stale", context, cb)));
        assertEquals(40042, run(cb -> new GetOrderListFromCloudRunnable(cache.getAccount(), cache.getUserid(), "stale", context, cb)));
        // A valid token used with another account's number is refused too.
        assertEquals(40032, run(cb -> new GetSmsCountRunnable("15500000007", cache.getToken(), cache.getUserid(), cb)));
        server.stop();
        try {
            // With no server listening, the runnable reports 50001.
            assertEquals(50001, run(cb -> new GetSmsCountRunnable(cache.getAccount(), cache.getToken(), cache.getUserid(), cb)));
        } finally {
            // Restarted in finally so later tests in the class still find a server.
            server = CloudServer.start(CloudServer.PORT);
        }
        try {
            // An unknown path on a running server must throw, but not a ConnectException.
            HttpUtil.httpRequest(MyHttp.SERVICE_ADDRESS + ":" + MyHttp.SERVICE_PORT + "/nothing.do", "GET", null);
            // AssertionError is an Error, so the catch of Exception below does not swallow it.
            throw new AssertionError("no exception");
        } catch (ConnectException e) {
            throw new AssertionError("a server error is no connection failure");
        } catch (Exception e) {
            // 50000 for the callers
        }
    }
}
