/*
 * Tests that opening the main tab after login syncs hourly temperature rows for every baby of the
 * account. Finished hours stored on the phone are uploaded and marked synced, while the current
 * hour stays local. Rows from the last seven days on the server are downloaded and stored as
 * synced. Setup goes straight through MyHttp and DatabaseCache, and only the login goes through
 * the screens.
 */
package com.ixrerex.jone.fragment;

import static org.junit.Assert.assertEquals;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.http.MyHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.sample.widget.util.TimeUtil;

/** The main tab, opened after login, syncs the hourly temperature rows with the server. */
public class TemperatureSyncTest extends AppTest {

    private final DatabaseCache db = DatabaseCache.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Queries local rows by baby and sync flag. The test reads 0 as not yet uploaded and 1 as
     * uploaded or downloaded.
     */
    private List<TemperatureData> rows(String babyId, int synced) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("c_babyid", babyId);
        fields.put("c_syn_cloud", synced);
        return db.queryTemperatureListForFieldValues(fields);
    }

    /**
     * Builds a row for one hour. hour is an epoch-seconds timestamp, not an hour of the day.
     */
    private static TemperatureData row(String userId, String babyId, int hour, String datas) {
        TemperatureData row = new TemperatureData();
        row.setUserId(userId);
        row.setBabyId(babyId);
        row.setRcordTime(hour);
        row.setDatas(datas);
        return row;
    }

    @Test
    public void mainTabUploadsFinishedHoursAndDownloadsTheLastSevenDays() throws Exception {
        String account = register("secret1");
        // Logs in over HTTP first to get a token and user id for the setup calls. The screen login
        // comes later.
        JSONObject me = MyHttp.getInstance().login(account, "secret1").getJSONObject("result");
        String token = me.getString("token"), userId = me.getJSONObject("userDetails").getString("userId");
        int born = TimeUtil.GetCurrTime() - 90 * 86400;
        String mia = MyHttp.getInstance().addBaby("Mia", account, 1, 0, born, 60, 6, token, "").getString("result");
        String leo = MyHttp.getInstance().addBaby("Leo", account, 1, 1, born, 61, 7, token, "").getString("result");
        // another phone uploaded Mia's 10 o'clock six and seven days ago
        int today = TimeUtil.getTodayStartTime();
        // Ten o'clock on the day six days before today's start. For example, with today starting
        // at 1000000 this gives 1000000 − 518400 + 36000 = 517600, and seven days ago is 86400
        // less.
        int sixDaysAgo = today - 6 * 86400 + 10 * 3600, sevenDaysAgo = sixDaysAgo - 86400;
        MyHttp.getInstance().uploadDataToCloud(account, token, row(userId, mia, sixDaysAgo, "[36.6,36.7]"));
        MyHttp.getInstance().uploadDataToCloud(account, token, row(userId, mia, sevenDaysAgo, "[36.9]"));
        // this phone holds Leo's last hour and the hour running now, neither uploaded yet
        int now = TimeUtil.GetCurrTime() - TimeUtil.GetCurrTime() % 3600;
        db.createOrUpdateTemperatureData(row(userId, leo, now - 3600, "[37.1,37.2]"));
        db.createOrUpdateTemperatureData(row(userId, leo, now, "[37.3]"));

        // Logging in opens the main tab, which starts the sync on its own.
        login(account, "secret1");

        // Waits for exactly one unsynced row for the second baby and one synced row for the first.
        // This means the finished hour left, the running hour stayed, and the seven-day-old row
        // was not fetched.
        until(() -> rows(leo, 0).size() == 1 && rows(mia, 1).size() == 1);
        assertEquals(now, rows(leo, 0).get(0).getRcordTime());
        JSONArray uploaded = MyHttp.getInstance().downDataFromCloud(account, AppCache.getInstance().getToken(), leo,
                TimeUtil.getDateYMD(now - 3600)).getJSONArray("result");
        assertEquals(1, uploaded.length());
        // The server stores the hour of the day, not the timestamp, under the row's date.
        assertEquals(TimeUtil.getHourOfDay(now - 3600), uploaded.getJSONObject(0).getInt("hour"));
        assertEquals("[37.1,37.2]", uploaded.getJSONObject(0).getString("temperature"));

        // The downloaded row keeps the original timestamp and reading text.
        TemperatureData downloaded = rows(mia, 1).get(0);
        assertEquals(sixDaysAgo, downloaded.getRcordTime());
        assertEquals("[36.6,36.7]", downloaded.getDatas());
    }
}
