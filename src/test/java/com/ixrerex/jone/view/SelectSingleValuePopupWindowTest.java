/*
 * Drives the single-value picker popup under Robolectric and checks the values its listener
 * receives. Each test shows the popup at an anchor with a start value, idles the main looper,
 * drags the wheel by whole rows with synthetic touch events, then clicks confirm. The tests take
 * one row as a fifth of the picker's height, so moving up by n rows brings the entry n steps after
 * the current one to the middle.
 */
package com.ixrerex.jone.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixrerex.jone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The value picker popup: what the PickerView wheel hands to onSelect is the value confirmed. */
@RunWith(RobolectricTestRunner.class)
public class SelectSingleValuePopupWindowTest {

    /**
     * Down, move and up all carry the same event time and x = 10, and start at the picker's
     * vertical middle; a negative dy drags upward, toward larger entries.
     */
    public static void dragAndRelease(View picker, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = picker.getHeight() / 2f;
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void entryTurnedToTheMiddleIsConfirmed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> picked = new ArrayList<Object>();
        // The range is 30 to 40 in steps of 1. The listener records every confirmed value and a
        // "cancel" marker, so the final list also shows that cancel never fired.
        SelectSingleValuePopupWindow window = new SelectSingleValuePopupWindow(activity, 30, 40, 1, "kg",
                new SelectSingleValuePopupWindow.OnSelectListener() {
                    @Override
                    public void onSelectValue(Object selectValue) {
                        picked.add(selectValue);
                    }

                    @Override
                    public void cancelSelectValue() {
                        picked.add("cancel");
                    }
                });
        View anchor = activity.getWindow().getDecorView();
        View picker = window.getContentView().findViewById(R.id.pickerview_value);
        View confirm = window.getContentView().findViewById(R.id.textview_confirm);

        window.showPopupWindow(anchor, 35);
        shadowOf(Looper.getMainLooper()).idle();
        // The height is read after the idle, when the popup has been laid out; before layout
        // getHeight() is 0 and every drag would move zero rows.
        float row = picker.getHeight() / 5f;
        // up by two rows: "37" comes to the middle
        dragAndRelease(picker, -2 * row);
        confirm.performClick();

        // opened again on 37; the wheel stops at its last entry
        window.showPopupWindow(anchor, 37);
        shadowOf(Looper.getMainLooper()).idle();
        // Twenty rows up from 37 is far more than the three entries left (38, 39, 40), so the test
        // expects the wheel to stop at 40, the end of the range, instead of wrapping around.
        dragAndRelease(picker, -20 * row);
        confirm.performClick();

        // Arrays.asList boxes these as Integer, so each confirmed value must be an Integer equal
        // to 37 and then 40, with no "cancel" between them.
        assertEquals(Arrays.<Object>asList(37, 40), picked);
    }

    @Test
    public void decimalEntryIsPickedWhereTheLocaleWritesADecimalComma() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, and it is set only while the popup is
        // constructed; the original default is restored right after construction.
        Locale.setDefault(Locale.GERMANY);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> picked = new ArrayList<Object>();
        SelectSingleValuePopupWindow window = new SelectSingleValuePopupWindow(activity, 35.0f, 42.0f, 0.1f, "C",
                new SelectSingleValuePopupWindow.OnSelectListener() {
                    public void onSelectValue(Object selectValue) { picked.add(selectValue); }
                    public void cancelSelectValue() { }
                });
        Locale.setDefault(locale);
        View picker = window.getContentView().findViewById(R.id.pickerview_value);
        window.showPopupWindow(activity.getWindow().getDecorView(), 36.5f);
        shadowOf(Looper.getMainLooper()).idle();
        // Two rows up from 36.5 in steps of 0.1 gives 36.7, and the assertion expects the Float
        // 36.7f, so that comma locale must not change the value handed to the listener.
        dragAndRelease(picker, -2 * picker.getHeight() / 5f);
        window.getContentView().findViewById(R.id.textview_confirm).performClick();
        assertEquals(Arrays.<Object>asList(36.7f), picked);
    }
}
