/*
 * Covers login syncing the baby list and the move to the main screen. The first test creates an
 * account and two babies on the server through MyHttp. It seeds the local database with one row
 * for a baby synced earlier and one never uploaded, then logs in through LoginActivity and follows
 * InitDataActivity to MainActivity. It then checks the stored babies, which one is monitored, and
 * how the tab bar looks. The second test starts InitDataActivity with a stored token the server
 * refuses, and only checks that MainActivity still follows.
 */
package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrerex.jone.AppTest;
import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.fragment.MainFragment;
import com.ixrerex.jone.http.MyHttp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** After login the baby list comes from the server, then the main screen opens. */
public class BabySyncTest extends AppTest {

    @Test
    @Config(qualifiers = "w320dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loginReplacesTheSyncedBabiesWithTheServersAndOpensTheMainScreen() throws Exception {
        String account = register("secret1");
        JSONObject session = MyHttp.getInstance().login(account, "secret1").getJSONObject("result");
        String token = session.getString("token");
        String user = session.getJSONObject("userDetails").getString("userId");
        // Ninety days before now, in seconds: 90 * 24 * 3600 = 7,776,000 seconds earlier.
        int birthday = (int) (System.currentTimeMillis() / 1000) - 90 * 24 * 3600;
        MyHttp http = MyHttp.getInstance();
        // The result is Mia's server id, used below to find her row and as the expected monitored
        // baby.
        String mia = http.addBaby("Mia", account, 1, 0, birthday, 58, 5, token, "").getString("result");
        http.addBaby("Leo", account, 1, 1, birthday, 61, 6, token, "");
        // on this phone: a baby synced before and since deleted on the server, and one not yet uploaded
        DatabaseCache db = DatabaseCache.getInstance(RuntimeEnvironment.getApplication());
        // "gone" is absent on the server and must disappear. "Ida" has an empty id and must
        // survive the sync.
        db.createOrUpdateBabyInfo(new BabyInfo("gone", user, "Old", "", birthday, 3, 49, 1, 1, true));
        db.createOrUpdateBabyInfo(new BabyInfo("", user, "Ida", "", birthday, 3, 49, 0, 0, false));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edittext_account, account);
        type(login, R.id.edittext_password, "secret1");
        click(login, R.id.btn_login);
        // Follows the two screens started in turn: login starts InitDataActivity, and that starts
        // MainActivity.
        MainActivity main = next(next(login, InitDataActivity.class), MainActivity.class);

        List<String> names = new ArrayList<>();
        String monitored = null;
        // Only this user's rows are read.
        for (BabyInfo baby : db.queryBabyListForFieldValues(Collections.singletonMap("c_user_id", user))) {
            names.add(baby.getNickname());
            if (baby.isMonitor())
                monitored = baby.getBabyId();
            // Mia's local row must carry the server's values, with syncCloud set to 1.
            if (baby.getBabyId().equals(mia)) {
                assertEquals(58, baby.getHeight());
                assertEquals(0, baby.getGender());
                assertEquals(1, baby.getSynCloud());
            }
        }
        // Sorted because the order of the rows is not part of what is checked.
        Collections.sort(names);
        assertEquals(List.of("Ida", "Leo", "Mia"), names);
        // with none marked on the server, the first one added stays monitored, as the app made it
        assertEquals(mia, monitored);

        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
        assertEquals(4, tabs.getChildCount());
        assertTrue(((RadioButton) main.findViewById(R.id.tab_main)).isChecked());
        assertTrue(main.getFragmentManager().findFragmentById(R.id.fl_content) instanceof MainFragment);
        // on a 320 dp screen: tabs with one-line labels and no radio circle, the chosen one in its own colour
        int chosen = ((RadioButton) tabs.getChildAt(0)).getCurrentTextColor();
        for (int i = 0; i < 4; i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            assertEquals(1, tab.getLineCount());
            assertNull(tab.getButtonDrawable());
            // Only the first, checked tab may have the chosen colour; the other three must differ
            // from it.
            assertEquals(i == 0, tab.getCurrentTextColor() == chosen);
        }
    }

    @Test
    public void aBabyListTheServerRefusesStillLeadsToTheMainScreen() throws Exception {
        // Stores the session directly instead of logging in, with a token the server won't accept
        // for the baby list.
        AppCache.getInstance().setAccount(register("secret1"));
        AppCache.getInstance().setToken("stale");
        AppCache.getInstance().setLogin(true);
        next(Robolectric.buildActivity(InitDataActivity.class).setup().get(), MainActivity.class);
    }
}
