/*
 * Shows a popup anchored to the bottom of the screen, with two number pickers and a unit label
 * beside each, and reports the chosen pair through OnSelectListener. The constructor stores both
 * ranges, inflates the layout and builds the text entries for each picker. Each picker's select
 * callback parses its text back into leftValue or rightValue. showPopupWindow selects the current
 * pair by its displayed text and shows the window. Confirm passes the pair to the listener, Cancel
 * only reports cancellation, and both buttons dismiss the window.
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

import java.util.ArrayList;
import java.util.List;

public class SelectDoubleValuePopupWindow extends PopupWindow {

	private TextView textviewLeft, textviewRight;
	private PickerView pickerviewLeft, pickerviewRight;
	private List<String> leftData = new ArrayList<String>();
	private List<String> rightData = new ArrayList<String>();
	/**
	 * The pair that Confirm reports. These are plain unpadded ints, changed only when the user
	 * picks a value or when showPopupWindow(parent, left, right) is called.
	 */
	private int leftValue, rightValue;
	private int leftMinValue, leftMaxValue, leftInterval;
	private int rightMinValue, rightMaxValue, rightInterval;
	private String leftUnit, rightUnit;
	/**
	 * When true, values below 10 are shown with a leading zero, so 5 becomes "05". addValue and
	 * showPopupWindow apply the same rule, so the text selected at show time matches an entry.
	 */
	private boolean format = true;

	private OnSelectListener myOnSelectListener;
	private Context mContext;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Cancel dismisses the window before notifying the listener, while Confirm notifies
			// first and then dismisses.
			case R.id.textview_cancel:
				dismiss();
				if (null != myOnSelectListener) {
					myOnSelectListener.cancelSelect();
				}
				break;
			case R.id.textview_confirm:
				if (null != myOnSelectListener) {
					myOnSelectListener.onSelectDoubleValue(leftValue, rightValue);
				}
				dismiss();
				break;
			}
		}
	};

	public interface OnSelectListener {
		void onSelectDoubleValue(int leftValue, int rightValue);

		void cancelSelect();
	}

	public SelectDoubleValuePopupWindow(Context mContext, int leftMinValue,
			int leftMaxValue, int leftInterval, String leftUnit,
			int rightMinValue, int rightMaxValue, int rightInterval,
			String rightUnit, boolean format, final OnSelectListener onSelectListener) {
		// The window starts with no content, fills the width, wraps its height and is focusable.
		// The inflated view is set as its content just below.
		super(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.mContext = mContext;
		this.leftMinValue = leftMinValue;
		this.leftMaxValue = leftMaxValue;
		this.leftInterval = leftInterval;
		this.leftUnit = leftUnit;
		this.rightMinValue = rightMinValue;
		this.rightMaxValue = rightMaxValue;
		this.rightInterval = rightInterval;
		this.rightUnit = rightUnit;
		this.format = format;
		this.setMyOnSelectListener(onSelectListener);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_select_double_value, null);
		this.setContentView(contentView);
		// initView must run after every field above is assigned, because it reads the units and
		// the format flag.
		initView(mContext, contentView);
	}

	/**
	 * 初始化界面
	 * 
	 * @param mContext
	 * @param contentView
	 */
	private void initView(Context mContext, View contentView) {
		contentView.findViewById(R.id.textview_cancel).setOnClickListener(myClickListener);
		contentView.findViewById(R.id.textview_confirm).setOnClickListener(myClickListener);

		pickerviewLeft = (PickerView) contentView.findViewById(R.id.pickerview_left);
		pickerviewRight = (PickerView) contentView.findViewById(R.id.pickerview_right);
		textviewLeft = (TextView) contentView.findViewById(R.id.textview_left);
		textviewRight = (TextView) contentView.findViewById(R.id.textview_right);
		textviewLeft.setText(leftUnit);
		textviewRight.setText(rightUnit);
		addValue(leftMinValue, leftMaxValue, leftInterval, rightMinValue, rightMaxValue, rightInterval);
		// Until a value is preset or picked, Confirm reports the first entries, which the pickers show.
		leftValue = leftMinValue;
		rightValue = rightMinValue;
	}

	/**
	 * Builds each list from min up to max by interval. max is included only when it lands on a
	 * step, so 0 to 7 step 5 gives "00" and "05". The interval must be positive, or the loop never
	 * passes max.
	 */
	private void addValue(int leftMinValue, int leftMaxValue, int leftInterval, int rightMinValue, int rightMaxValue, int rightInterval) {
		leftData.clear();
		for (int i = leftMinValue; i <= leftMaxValue; i += leftInterval) {
			leftData.add(format ? (i < 10 ? "0" + i : "" + i) : "" + i);// 补零格式
		}
		pickerviewLeft.setData(leftData);
		pickerviewLeft.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				// parseInt("05") gives 5, so padding never reaches the stored value. The value
				// only changes when the user picks; otherwise it keeps what showPopupWindow set,
				// which defaults to the minimum.
				leftValue = Integer.parseInt(text);
			}
		});
		pickerviewLeft.setSelected(leftValue);

		rightData.clear();
		for (int i = rightMinValue; i <= rightMaxValue; i += rightInterval) {
			rightData.add(format ? (i < 10 ? "0" + i : "" + i) : "" + i);// 补零格式
		}
		pickerviewRight.setData(rightData);
		pickerviewRight.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				rightValue = Integer.parseInt(text);

			}
		});
		pickerviewRight.setSelected(rightValue);
	}

	/**
	 * 弹出窗口
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Selection is by displayed text, so the stored value is padded exactly as the entries
		// were.
		pickerviewLeft.setSelected(format ? (leftValue < 10 ? "0" + leftValue : "" + leftValue) : "" + leftValue);
		pickerviewRight.setSelected(format ? (rightValue < 10 ? "0" + rightValue : "" + rightValue) : "" + rightValue);
		this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		// update() after showAtLocation applies the animation, outside-touch and focus settings to
		// the window that is already showing.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.setAnimationStyle(R.style.app_pop);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		this.update();
	}

	/**
	 * Presets the pair. It is shown as selected, and Confirm reports it if the user picks nothing.
	 */
	public void showPopupWindow(View parent, int leftValue, int rightValue) {
		this.leftValue = leftValue;
		this.rightValue = rightValue;
		showPopupWindow(parent);
	}

	public void setMyOnSelectListener(OnSelectListener myOnSelectListener) {
		this.myOnSelectListener = myOnSelectListener;
	}
}
