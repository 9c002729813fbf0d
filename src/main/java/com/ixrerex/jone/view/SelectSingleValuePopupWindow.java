/*
 * Shows a popup anchored to the bottom of the screen with one number picker and a unit label, and
 * reports the chosen value as an Object through OnSelectListener. The type of interval sets the
 * mode: integer, or float with one decimal. initView fills the picker through the matching
 * addValue overload. The select callback parses the picked text back into an Integer, or into a
 * Float rounded through df. showPopupWindow selects the current value by its text; Confirm reports
 * selectValue and Cancel only reports cancellation.
 */
package com.ixrerex.jone.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jingchen.timerpicker.PickerView;
import com.ixrerex.jone.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectSingleValuePopupWindow extends PopupWindow {

	private PickerView pickerview;
	private TextView textviewUnit;
	private List<String> values = new ArrayList<String>();
	/**
	 * selectValue stays null until it is preset through showPopupWindow or the user picks a value.
	 */
	private Object minValue, maxValue, interval, selectValue;
	private String unit;
	/**
	 * "#.0" always prints one decimal but no forced leading zero: 2 becomes "2.0" and 0.5 becomes
	 * ".5". The point is a point in any locale, so the entries parse back as numbers.
	 */
	private DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));// 保留1位小数

	private OnSelectListener myOnSelectListener;
	private Context mContext;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_cancel:
				dismiss();
				if (null != myOnSelectListener) {
					myOnSelectListener.cancelSelectValue();
				}
				break;
			case R.id.textview_confirm:
				if (null != myOnSelectListener) {
					// If the user never moves the picker, this is the value passed to
					// showPopupWindow, or null if none was passed.
					myOnSelectListener.onSelectValue(selectValue);
				}
				dismiss();
				break;
			}
		}
	};

	public interface OnSelectListener {
		void onSelectValue(Object selectValue);

		void cancelSelectValue();
	}

	public SelectSingleValuePopupWindow(Context mContext, Object minValue, Object maxValue, Object interval, String unit,
			final OnSelectListener onSelectListener) {
		super(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.mContext = mContext;
		this.maxValue = maxValue;
		this.interval = interval;
		this.minValue = minValue;
		this.unit = unit;
		this.setMyOnSelectListener(onSelectListener);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_select_value, null);
		this.setContentView(contentView);
		initView(mContext, contentView);
	}

	/**
	 * 初始化界面
	 * 
	 * @param mContext
	 * @param contentView
	 */
	private void initView(Context mContext, View contentView) {
		pickerview = (PickerView) contentView.findViewById(R.id.pickerview_value);
		textviewUnit = (TextView) contentView.findViewById(R.id.textview_unit);
		textviewUnit.setText(unit);
		contentView.findViewById(R.id.textview_cancel).setOnClickListener(myClickListener);
		contentView.findViewById(R.id.textview_confirm).setOnClickListener(myClickListener);

		// An Integer interval selects integer mode, and then all three bounds are cast to Integer.
		// Otherwise all three are cast to Float, so a Double or a mix of types throws
		// ClassCastException.
		if (interval instanceof Integer) {
			addValue((Integer) minValue, (Integer) maxValue, (Integer) interval);
		} else {
			addValue((Float) minValue, (Float) maxValue, (Float) interval);
		}

		pickerview.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				if (interval instanceof Integer) {
					selectValue = Integer.parseInt(text);
				} else {
					// Formatting and then reparsing rounds the value to one decimal through df.
					// For entries that df already produced this keeps the value, so ".5" becomes
					// 0.5.
					selectValue = Float.parseFloat(df.format(Float.parseFloat(text)));
				}

			}
		});

	}

	/**
	 * 弹出窗口
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// The value is matched as text: Integer 60 becomes "60" and Float 40.0 becomes "40.0", the
		// same forms the entries use.
		pickerview.setSelected("" + selectValue);
		this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.setAnimationStyle(R.style.app_pop);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();

	}

	public void showPopupWindow(View parent, Object selectValue) {
		this.selectValue = selectValue;
		showPopupWindow(parent);

	}

	// 添加相应数值
	private void addValue(float minValue, float maxValue, float interval) {
		values.clear();
		// Each step is rounded to one decimal for display: 40 to 41 step 0.5 gives "40.0", "40.5",
		// "41.0". Steps are counted, not summed, so float error neither drops nor adds the last one.
		for (int n = 0; n <= (int) ((maxValue - minValue) / interval + 0.001f); n++) {
			values.add(df.format(minValue + n * interval));
		}
		pickerview.setData(values);
	}

	/**
	 * Steps from min to max inclusive when max lands on a step, so 50 to 60 step 5 gives "50",
	 * "55", "60". The float counter is truncated back to an int for each entry, and the interval
	 * must be positive for the loop to end.
	 */
	private void addValue(int minValue, int maxValue, int interval) {
		values.clear();
		for (float i = minValue; i <= maxValue; i += interval) {
			values.add((int) i + "");
		}
		pickerview.setData(values);
	}

	public void setMyOnSelectListener(OnSelectListener myOnSelectListener) {
		this.myOnSelectListener = myOnSelectListener;
	}

	public DecimalFormat getDf() {
		return df;
	}

	/**
	 * A new format changes only how picked values are rounded. The entries built in the
	 * constructor keep the earlier format.
	 */
	public void setDf(DecimalFormat df) {
		this.df = df;
	}

}
