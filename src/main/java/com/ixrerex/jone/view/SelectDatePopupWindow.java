/*
 * Shows a bottom popup with year, month and day pickers and reports the chosen date to an
 * OnSelectListener. The constructor inflates the layout, and initView fills years from minYear to
 * the current year and months 1 to 12, starting on today's date. Choosing a month, or a year while
 * the month is February, rebuilds the day list through day() and addDay(), which clamp the chosen
 * day to the month's length. Confirm passes year, month and day to ok() and cancel calls cancel();
 * each also dismisses the window.
 */
package com.ixrerex.jone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jingchen.timerpicker.PickerView;
import com.ixrerex.jone.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SelectDatePopupWindow extends PopupWindow {
    private Context mContext;
    private PickerView pickerviewYear, pickerviewMonth, pickerviewDay;
    private List<String> yearData = new ArrayList<String>();
    private List<String> monthData = new ArrayList<String>();
    private List<String> dayData = new ArrayList<String>();
    private int year, curYear, month, day;
    private int minYear = 2000;
    private OnSelectListener myOnSelectListener;

    public SelectDatePopupWindow(Context context, OnSelectListener myOnSelectListener) {
        // The content view is null here and is set right after by setContentView; the final true
        // makes the window focusable.
        super(null, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mContext = context;
        setMyOnSelectListener(myOnSelectListener);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_date, null);
        setContentView(contentView);
        initView(mContext, contentView);
    }

    private void initView(Context context, View contentView) {
        Calendar now = Calendar.getInstance();
        curYear = now.get(Calendar.YEAR);
        year = curYear;
        // Clamps year into minYear to curYear; since year equals curYear at this point, it only
        // changes something if the current year is before 2000.
        year = year < minYear ? minYear : (year > curYear ? curYear : year);
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 to match monthData.
        month = now.get(Calendar.MONTH) + 1;
        day = now.get(Calendar.DATE);

        pickerviewYear = (PickerView) contentView.findViewById(R.id.pickerview_year);
        pickerviewMonth = (PickerView) contentView.findViewById(R.id.pickerview_month);
        pickerviewDay = (PickerView) contentView.findViewById(R.id.pickerview_day);

        contentView.findViewById(R.id.textview_cancel).setOnClickListener(myClickListener);
        contentView.findViewById(R.id.textview_confirm).setOnClickListener(myClickListener);
        int i;
        // With minYear 2000 the list holds curYear - 1999 entries.
        for (i = minYear; i <= curYear; i++) {
            yearData.add("" + i);
        }
        for (i = 1; i <= 12; i++) {
            monthData.add("" + i);
        }

        pickerviewYear.setData(yearData);
        pickerviewYear.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                year = Integer.parseInt(text);

                // Only February depends on the year, so other months keep their day list; the year
                // % 4 test gives 2000 its 29 days.
                if (month == 2) {
                    if (year % 4 == 0) {
                        addDay(29);
                    } else {
                        addDay(28);
                    }
                }
            }
        });

        pickerviewMonth.setData(monthData);
        pickerviewMonth.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                month = Integer.parseInt(text);

                // Rebuilds the day list for the new month, so a chosen 31 becomes 30 when month 4
                // is picked.
                day(month);
            }
        });

        // Must run after pickerviewDay is found, because addDay writes to it; this sets the first
        // day list for today's month.
        day(month);

        pickerviewDay.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                day = Integer.parseInt(text);
            }
        });

    }

    /**
     * Picks the month length: 31 for months 1, 3, 5, 7, 8, 10 and 12, 28 or 29 for February by the
     * year, and 30 for every other value, including months outside 1 to 12.
     */
    private void day(int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                addDay(31);
                break;
            case 2:
                if (year % 4 == 0) {
                    addDay(29);
                } else {
                    addDay(28);
                }
                break;
            default:
                addDay(30);
                break;
        }
    }

    /**
     * The parameter day is the month length and shadows the field this.day, which holds the
     * selected day.
     */
    private void addDay(int day) {
        dayData.clear();
        for (int i = 1; i <= day; i++) {
            dayData.add("" + i);
        }
        pickerviewDay.setData(dayData);
        // Keeps the selection valid: a stored 31 becomes 30 when the list ends at 30, and the
        // picker is moved to it.
        this.day = this.day <= day ? this.day : day;
        pickerviewDay.setSelected(this.day + "");
    }

    /**
     * Both buttons share this listener, which dispatches on the view id.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textview_cancel:
                    // Cancel dismisses before notifying, while confirm notifies before dismissing.
                    dismiss();
                    if (myOnSelectListener != null) {
                        myOnSelectListener.cancel();
                    }
                    break;
                case R.id.textview_confirm:
                    if (myOnSelectListener != null) {
                        myOnSelectListener.ok(year, month, day);
                    }
                    dismiss();
                    break;
            }
        }
    };

    public void showPopupWindow(View parent) {
        // Selects the stored values each time the window is shown, so reopening keeps the last
        // chosen date.
        pickerviewYear.setSelected(year + "");
        pickerviewMonth.setSelected(month + "");
        pickerviewDay.setSelected(day + "");
        // A background drawable is set so that, with setOutsideTouchable, touches outside the
        // window can dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Style and touch settings are applied after showAtLocation, and update() pushes them to
        // the window that is already showing.
        setAnimationStyle(R.style.app_pop);
        setOutsideTouchable(true);
        setFocusable(true);
        update();
    }

    /**
     * The day list is rebuilt for the given month; the values are not otherwise checked against the
     * picker ranges before selection.
     */
    public void showPopupWindow(View parent, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        // Year must be set before day(month) so that February gets 28 or 29 days for the year
        // passed in.
        day(month);
        showPopupWindow(parent);
    }

    public void setMyOnSelectListener(OnSelectListener myOnSelectListener) {
        this.myOnSelectListener = myOnSelectListener;
    }

    public interface OnSelectListener {
        void ok(int year, int month, int day);

        void cancel();
    }
}
