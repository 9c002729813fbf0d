/*
 * Reads every activity declared in the app's manifest and builds each through its full Robolectric
 * start-up, collecting each failure with its exception so one run reports them all.
 */
package com.ixrerex.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens. */
public class ActivitiesTest extends AppTest {

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Guards against an empty manifest list passing the loop trivially.
        assertTrue(activities.length > 20);
        String failed = "";
        for (ActivityInfo info : activities) {
            try {
                Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup();
            } catch (Throwable e) {
                e.printStackTrace();
                failed += info.name + ": " + e + "\n";
            }
        }
        // An empty string means no activity failed; otherwise the message lists each failed name.
        assertEquals("", failed);
    }
}
