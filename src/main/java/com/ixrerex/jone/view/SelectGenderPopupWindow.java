/*
 * Shows a popup anchored to the bottom of the screen with boy and girl radio buttons. Confirm
 * reports the checked button's gender code through OnSelectListener, and Cancel reports
 * cancellation instead. Both buttons dismiss the window.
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
import android.widget.RadioButton;

import com.ixrerex.jone.R;
import com.ixrerex.jone.util.CodeUtil;

public class SelectGenderPopupWindow extends PopupWindow {

	private RadioButton radioButtonBoy, radioButtonGirl;
	/**
	 * Used only to choose which button is checked when the window is shown. The reported value
	 * comes from the buttons.
	 */
	private int gender = CodeUtil.GENDER_BOY;

	private OnSelectListener myOnSelectListener;
	private Context mContext;

	View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textview_cancel:
				dismiss();
				if (null != myOnSelectListener) {
					myOnSelectListener.cancelSelectGender();
				}
				break;
			case R.id.textview_confirm:
				if (null != myOnSelectListener) {
					// Confirm reads the radio buttons, not the gender field, so it reports what
					// the user last checked: boy if that button is checked, girl otherwise.
					myOnSelectListener.onSelectGender(radioButtonBoy.isChecked() ? CodeUtil.GENDER_BOY : CodeUtil.GENDER_GIRL);
				}
				dismiss();
				break;
			}
		}
	};

	public interface OnSelectListener {
		void onSelectGender(int gender);

		void cancelSelectGender();
	}

	public SelectGenderPopupWindow(Context mContext, final OnSelectListener onSelectListener) {
		super(null, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		this.mContext = mContext;
		this.setMyOnSelectListener(onSelectListener);

		View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_gender, null);
		this.setContentView(contentView);
		initView(contentView);
	}

	/**
	 * 初始化界面
	 * 
	 * @param contentView
	 */
	private void initView(View contentView) {
		radioButtonBoy = (RadioButton) contentView.findViewById(R.id.radio_button_boy);
		radioButtonGirl = (RadioButton) contentView.findViewById(R.id.radio_button_girl);

		contentView.findViewById(R.id.textview_cancel).setOnClickListener(myClickListener);
		contentView.findViewById(R.id.textview_confirm).setOnClickListener(myClickListener);
	}

	/**
	 * 弹出窗口
	 * 
	 * @param parent
	 */
	public void showPopupWindow(View parent) {
		// Any value other than CodeUtil.GENDER_GIRL, including an unknown code, is treated as boy
		// and stored that way.
		if (gender == CodeUtil.GENDER_GIRL) {
			radioButtonGirl.setChecked(true);
			radioButtonBoy.setChecked(false);
		} else {
			gender = CodeUtil.GENDER_BOY;
			radioButtonBoy.setChecked(true);
			radioButtonGirl.setChecked(false);
		}

		this.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.setAnimationStyle(R.style.app_pop);
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// update() applies the settings changed after showAtLocation to the window that is already
		// showing.
		this.update();
	}

	/**
	 * The preset persists, so later calls to showPopupWindow(parent) check the same button.
	 */
	public void showPopupWindow(View parent, int gender) {
		this.gender = gender;
		showPopupWindow(parent);
	}

	public void setMyOnSelectListener(OnSelectListener myOnSelectListener) {
		this.myOnSelectListener = myOnSelectListener;
	}

}
