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

/** The region picker of the SMS registration: searching a country and picking it. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {

    @Test
    public void searchFindsACountryByItsName() throws Exception {
        SelectCountryActivity activity = Robolectric.buildActivity(SelectCountryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.city_listview);
        int all = list.getAdapter().getCount();

        ((EditText) activity.findViewById(R.id.selected_city_edittext)).setText("chin");
        for (int i = 0; i < 200 && list.getAdapter().getCount() == all; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("China", result.getStringExtra("country"));
        assertEquals("86", result.getStringExtra("countryNum"));
    }
}
