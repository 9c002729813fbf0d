/*
 * Calls DatabaseCache directly on Robolectric's application context. map() builds the
 * column-to-value filters that the cache's query methods take. The tests cover: babies ordered by
 * their monitor flag; login rows kept one per account and read newest first; a default Setting
 * stored on first query; between and lt queries over hourly temperature rows; and deletion by
 * generated id. Rows can outlive a test, so the login test deletes its rows in finally and the
 * other tests use ids of their own.
 */
package com.ixrerex.jone.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.ixrerex.jone.db.MyDatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.OrderInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.entity.User;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local database as the screens, the service and the runnables call it. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseCache db = DatabaseCache.getInstance(context);

    /**
     * Reads its arguments as key, value pairs. With an odd count, the last key throws
     * ArrayIndexOutOfBoundsException; a repeated key keeps its later value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Keeps the query's row order, so assertions on this list check the order too.
     */
    private static List<Integer> hours(List<TemperatureData> rows) {
        List<Integer> hours = new ArrayList<Integer>();
        for (TemperatureData row : rows) {
            hours.add(row.getRcordTime());
        }
        return hours;
    }

    @Test
    public void monitoredBabyComesFirstInTheUsersList() {
        // Of dbu1's babies Ann, Ben and Dan, only Ben (b2) has the last argument true. Ben is
        // stored second yet returned first, and the combined c_user_id and c_monitor filter finds
        // him too.
        db.createOrUpdateBabyInfo(new BabyInfo("b1", "dbu1", "Ann", "", 0, 3, 49, 0, 1, false));
        db.createOrUpdateBabyInfo(new BabyInfo("b2", "dbu1", "Ben", "", 0, 3, 49, 1, 1, true));
        db.createOrUpdateBabyInfo(new BabyInfo("b3", "dbu2", "Cid", "", 0, 3, 49, 1, 1, true));
        db.createOrUpdateBabyInfo(new BabyInfo("b4", "dbu1", "Dan", "", 0, 3, 49, 1, 1, false));

        List<BabyInfo> list = db.queryBabyListForFieldValues(map("c_user_id", "dbu1"));
        assertEquals(3, list.size());
        assertEquals("b2", list.get(0).getBabyId());
        assertEquals("b2", db.queryBabyInfoForFieldValuesAndFirst(map("c_user_id", "dbu1", "c_monitor", true)).getBabyId());
        // Every pair in the filter must match: Cid belongs to dbu2, so nothing is found for dbu1.
        assertEquals(0, db.queryBabyListForFieldValues(map("c_user_id", "dbu1", "c_nickname", "Cid")).size());
        // A new BabyInfo starts unsynced, with synCloud 0.
        assertEquals(0, new BabyInfo().getSynCloud());
    }

    /** LoginActivity's update of an account's row, then WelcomeActivity's read. */
    private void login(String account, int time) {
        // The existing row for the account is looked up first, so a second login updates it
        // instead of adding one; the count of 1 below depends on this.
        LoginInfo info = db.queryLoginInfoForFieldValuesAndFirst(map("c_account", account));
        if (info == null) {
            info = new LoginInfo();
        }
        info.setAccount(account);
        info.setPassword("pw-" + account);
        info.setAutoLogin(true);
        info.setLastLogin(time);
        db.createOrUpdateLoginInfo(info);
    }

    @Test
    public void newestLoginIsTheOneTheStartScreenReads() throws Exception {
        // later than any login another test makes now
        int now = (int) (System.currentTimeMillis() / 1000) + 3600;
        // The raw ORMLite DAO counts and deletes rows, alongside the cache methods under test.
        Dao<LoginInfo, ?> logins = MyDatabaseHelper.getHelper(context).getDao(LoginInfo.class);
        try {
            login("a@x.com", now);
            login("b@x.com", now + 1);
            // The row with the greatest lastLogin wins: b at now+1 beats a at now. Once a logs in
            // again at now+2, a wins and its stored password comes back.
            assertEquals("b@x.com", db.queryLoginInfoForFieldValuesAndFirstOrderBy().getAccount());
            login("a@x.com", now + 2);
            LoginInfo newest = db.queryLoginInfoForFieldValuesAndFirstOrderBy();
            assertEquals("pw-a@x.com", newest.getPassword());
            assertEquals(1, logins.queryForEq("c_account", "a@x.com").size());
        } finally {
            // the database outlives the test: later starts must not read these future logins
            logins.delete(logins.queryForEq("c_account", "a@x.com"));
            logins.delete(logins.queryForEq("c_account", "b@x.com"));
        }
    }

    @Test
    public void unknownAccountGetsAStoredDefaultSetting() throws Exception {
        Dao<Setting, ?> settings = MyDatabaseHelper.getHelper(context).getDao(Setting.class);
        // The account goes into AppCache first, and the same string is then queried as the
        // setting's user id.
        AppCache.getInstance().setAccount("new@x.com");
        Setting setting = db.querySettingForUserId("new@x.com");
        // The first query on an unknown id stores a default row, with alarm and temperature unit
        // both on.
        assertEquals(1, settings.queryForEq("c_user_id", "new@x.com").size());
        assertTrue(setting.isAlarm() && setting.isTemperatureUnit());
        setting.setMaxTemperature(39.5f);
        db.createOrUpdateSetting(setting);
        assertEquals(39.5f, db.querySettingForUserId("new@x.com").getMaxTemperature(), 0f);
        // createOrUpdateSetting replaces the stored row: the maximum now reads 39.5 and there is
        // still only one row.
        assertEquals(1, settings.queryForEq("c_user_id", "new@x.com").size());
    }

    @Test
    public void userEntityGetsItsTable() throws Exception {
        // The test passes as long as creating the User table, or finding it already there, throws
        // nothing.
        TableUtils.createTableIfNotExists(MyDatabaseHelper.getHelper(context).getConnectionSource(), User.class);
    }

    private void hour(String user, String baby, int time, int synCloud) {
        TemperatureData row = new TemperatureData();
        row.setUserId(user);
        row.setBabyId(baby);
        row.setRcordTime(time);
        row.setDatas("[0,36.8]");
        // A synCloud of 0 is not set, so the row keeps its default; each row holds the same
        // "[0,36.8]" data.
        if (synCloud != 0) {
            row.setSynCloud(synCloud);
        }
        db.createOrUpdateTemperatureData(row);
    }

    @Test
    public void hoursOfADayByBetweenAndUnsyncedHoursBelowAnHourByLt() {
        // Times are in seconds: 86400 is a day and 3600 an hour, so 20000 whole days gives a
        // day-aligned start.
        int day = 86400 * 20000;
        hour("dbu1", "b1", day - 3600, 1);
        hour("dbu1", "b1", day, 1);
        hour("dbu1", "b1", day + 3600, 0);
        hour("dbu1", "b1", day + 82800, 1);
        hour("dbu1", "b1", day + 86400, 0);
        hour("dbu2", "b9", day + 7200, 0);

        // MainFragment's download: the synced hours of the day, then replaced.
        List<TemperatureData> synced = db.queryTemperatureListForBetween(
                map("c_babyid", "b1", "c_syn_cloud", 1), "c_rcord_time", day - 1, day + 86400 - 1);
        // With both ends included, the range day-1 to day+86399 with synCloud 1 keeps day and
        // day+82800. It drops day-3600 (before the range) and day+86400 (past it), giving 2 rows.
        assertEquals(2, synced.size());
        // Without the sync filter, day, day+3600 and day+82800 all match. The count of 3 shows
        // that both bounds of the between are inclusive.
        assertEquals(3, db.queryTemperatureListForBetween(map("c_babyid", "b1"), "c_rcord_time", day, day + 82800).size());
        db.deleteTemperatureDatas(synced);
        // After the delete, the day's first hour is gone from the table.
        assertNull(db.queryTemperatureDataForFieldValuesAndFirst(map("c_babyid", "b1", "c_rcord_time", day)));

        // MyService's upload of the user's unsynced hours before the current one, newest first.
        List<TemperatureData> unsynced = db.lt(map("c_user_id", "dbu1", "c_syn_cloud", 0), "c_rcord_time", day + 86400, "c_rcord_time", false);
        // The strict less-than drops day+86400; synCloud 0 drops the synced hours; dbu2's row is
        // excluded by user. That leaves day+3600, and false sorts by record time descending.
        assertEquals(List.of(day + 3600), hours(unsynced));
        hour("dbu1", "b1", day + 7200, 0);
        // The newly added day+7200 is newer, so it comes before day+3600.
        assertEquals(List.of(day + 7200, day + 3600), hours(db.lt(map("c_user_id", "dbu1", "c_syn_cloud", 0), "c_rcord_time", day + 86400, "c_rcord_time", false)));
        // A filter with no matches gives an empty list, not null.
        assertEquals(0, db.lt(map("c_user_id", "nobody"), "c_rcord_time", day, "c_rcord_time", false).size());
    }

    @Test
    public void rowsAreDeletedById() {
        db.createOrUpdateBabyInfo(new BabyInfo("old", "dbu3", "Eve", "", 0, 3, 49, 0, 1, true));
        BabyInfo old = db.queryBabyInfoForBabyId("old");
        db.createOrUpdateBabyInfo(new BabyInfo("new", "dbu3", "Eve", "", 0, 3, 49, 0, 1, true));
        // deleteBabyById takes the generated row id, not the babyId, and returns the number of
        // rows deleted.
        assertEquals(1, db.deleteBabyById(old.getId()));
        assertEquals(1, db.queryBabyListForFieldValues(map("c_user_id", "dbu3")).size());
        assertNull(db.queryBabyInfoForBabyId("old"));

        for (String time : new String[] { "2024-01-02", "2024-03-04" }) {
            OrderInfo order = new OrderInfo();
            order.setUserId("dbu3");
            order.setCreateTime(time);
            db.createOrUpdateOrderInfo(order);
        }
        List<OrderInfo> orders = db.queryOrderInfoForFieldValues(map("c_user_id", "dbu3"));
        // Orders are returned with the later create time first, so index 0 is the second order
        // stored.
        assertEquals("2024-03-04", orders.get(0).getCreateTime());
        db.deleteOrderInfoById(orders.get(0).getId());
        assertEquals(1, db.queryOrderInfoForFieldValues(map("c_user_id", "dbu3")).size());
    }
}
