package com.ixrerex.jone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ixrerex.jone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The region picker of the SMS registration: searching a country and picking it. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    @Test
    public void searchFindsACountryByItsName() throws Exception {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_listview);
        EditText search = (EditText) activity.findViewById(R.id.selected_city_edittext);
        // each search's background part runs at once, its result comes with the next idle
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search.setText("c");
        shadowOf(Looper.getMainLooper()).idle();
        int withC = list.getAdapter().getCount();
        search.setText("chin");
        // until the result comes, the list keeps what it showed
        assertEquals(withC, list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("China", result.getStringExtra("country"));
        assertEquals("86", result.getStringExtra("countryNum"));
    }
}
