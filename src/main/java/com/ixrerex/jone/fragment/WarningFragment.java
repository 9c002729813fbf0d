/*
 * Shows and edits one account's warning settings: the alarm and vibration switches, a temperature
 * range, a bell time, a reminder interval and an SMS-alert flag. onCreateView finds the views and
 * loads the stored Setting into them. It then fills two pickers, each held in its own PopupWindow.
 * Each edit of a Setting field re-reads the Setting for the current account from DatabaseCache,
 * changes that field, writes it back with createOrUpdateSetting and, when MyService has an
 * instance, passes it the new Setting. The SMS flag is kept apart in SPUtils, under a key built
 * from the user id.
 */
package com.ixrerex.jone.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appyvet.rangebar.RangeBar;
import com.appyvet.rangebar.RangeBar.OnRangeBarChangeListener;
import com.example.switchbutton.SwitchButton;
import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.PickerView.onSelectListener;
import com.ixrerex.jone.MyService;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.util.SPUtils;
import com.ixrerex.jone.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.sample.widget.view.NavigationBar;

/**
 * Acts as the listener for its own switches, range bar and clickable rows, choosing what to do by
 * view id. The two popup pickers use the separate listener fields further down.
 */
public class WarningFragment extends Fragment implements OnCheckedChangeListener, OnRangeBarChangeListener, OnClickListener {

	private View mBaseView;
	private NavigationBar navigationBar;
	private TextView textviewBellTime;
	private TextView textviewBellInterval;
	private View textviewSmsAlert;
	private SwitchButton switchButtonAlarm;
	private SwitchButton switchButtonShock;
	private SwitchButton switchButtonSmsAlert;
	private RangeBar rangeBarAlarmTemperature;
	private DatabaseCache myDatabaseCache;
	private AppCache myAppCache;
	private View viewBellTime;
	private PickerView pickerviewBellTime;
	private PopupWindow popupWindowBellTime;
	private View viewBellInterval;
	private PickerView pickerviewBellInterval;
	private PopupWindow popupWindowBellInterval;
	private View layoutAlarmTime;
	private View layoutBell;
	private View layoutReminderInterval;
	/**
	 * Bell time choices in picker order. Entry 0 is listed as the throughout label and stored as
	 * 0. The others are listed as plain numbers and displayed through the time_minutes string.
	 */
	private int[] bellTime = new int[] { 0,1, 2, 3, 5, 10, 15, 20 };
	/**
	 * Reminder interval choices, with 0 listed as the close label and the same mapping as
	 * bellTime.
	 */
	private int[] bellInterval = new int[] { 0,5, 10, 20, 30, 60,120,180,240,300,360,420,480,540,600 };
	/**
	 * Pending bell time text, set by the picker's onSelect and read only on confirm. It holds a
	 * label, a listed number, or the stored value's number text.
	 */
	private String tempBellTimeVal = "";
	private String tempBellIntervalVal = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_warning, null);
		// findView must run before init, because init uses the views it finds. init creates the
		// pickers that the two init...PickerData calls then fill, so this order must be kept.
		findView(mBaseView);
		init();
		bindOnClickListener(layoutAlarmTime, textviewSmsAlert, layoutBell,layoutReminderInterval);
		initBellTimePickerData();
		initBellIntervalPickerData();
		return mBaseView;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void findView(View baseView) {
		navigationBar=(NavigationBar) baseView.findViewById(R.id.title_bar);
		textviewBellTime = (TextView) baseView.findViewById(R.id.textview_bell_time);
		textviewSmsAlert = baseView.findViewById(R.id.textview_sms_alert);
		textviewBellInterval= (TextView) baseView.findViewById(R.id.textview_bell_interval);
		switchButtonAlarm = (SwitchButton) baseView.findViewById(R.id.switch_button_alarm);
		switchButtonShock = (SwitchButton) baseView.findViewById(R.id.switch_button_shock);
		switchButtonSmsAlert = (SwitchButton) baseView.findViewById(R.id.switch_button_sms_alert);
		rangeBarAlarmTemperature = (RangeBar) baseView.findViewById(R.id.rangebar_alarm_temperature);
		layoutBell = baseView.findViewById(R.id.layout_bell);
		layoutAlarmTime = baseView.findViewById(R.id.layout_bell_time);
		layoutReminderInterval = baseView.findViewById(R.id.layout_bell_interval);
	}

	private void init() {
		
		// Both popups inflate the same layout and look up the same ids. They differ only in which
		// click listener their cancel and confirm buttons get.
		viewBellTime=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.popup_window_bell_time, null);
		pickerviewBellTime=(PickerView) viewBellTime.findViewById(R.id.pickerview_alarm_time);
		
		viewBellTime.findViewById(R.id.textview_cancel).setOnClickListener(bellTimeClickListener);
		viewBellTime.findViewById(R.id.textview_confirm).setOnClickListener(bellTimeClickListener);
		// The final true makes the window focusable, so it takes input while it is shown.
		popupWindowBellTime = new PopupWindow(viewBellTime, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		viewBellInterval=LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.popup_window_bell_time, null);
		pickerviewBellInterval=(PickerView) viewBellInterval.findViewById(R.id.pickerview_alarm_time);
		
		viewBellInterval.findViewById(R.id.textview_cancel).setOnClickListener(bellIntervalClickListener);
		viewBellInterval.findViewById(R.id.textview_confirm).setOnClickListener(bellIntervalClickListener);
		
		popupWindowBellInterval = new PopupWindow(viewBellInterval, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		myDatabaseCache =  DatabaseCache.getInstance(getActivity().getApplicationContext());
		myAppCache = AppCache.getInstance();
		
		navigationBar.setTitle(R.string.warning);
		
		// With no stored Setting, the views keep their layout defaults.
		Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		if (null != setting) {
			switchButtonAlarm.setChecked(setting.isAlarm());
			switchButtonShock.setChecked(setting.isVibrate());
			// A stored minimum of 0.0f is read as unset, so the left pin keeps the bar's own
			// value.
			rangeBarAlarmTemperature.setRangePinsByValue(setting.getMinTemperature() == 0.0f ? Float.parseFloat(rangeBarAlarmTemperature.getLeftPinValue()) : setting.getMinTemperature(), setting.getMaxTemperature());
			// A bell time of 0 shows the throughout label; for example, 5 shows the time_minutes
			// text filled with 5.
			textviewBellTime.setText(setting.getBellTime()==0?getString(R.string.throughout):getString(R.string.time_minutes, setting.getBellTime()));
			textviewBellInterval.setText(setting.getBellInterval()==0?getString(R.string.close):getString(R.string.time_minutes, setting.getBellInterval()));
		}
		// The SMS flag reads as false when nothing is stored for this user id.
		boolean smsAlert = (Boolean) SPUtils.get(getActivity(), "smsAlert"+myAppCache.getUserid(), false);
		switchButtonSmsAlert.setChecked(smsAlert);
		// Listeners are attached only after the stored values are applied, so loading them does
		// not call onCheckedChanged or onRangeChangeListener and write the same values back.
		switchButtonAlarm.setOnCheckedChangeListener(this);
		switchButtonShock.setOnCheckedChangeListener(this);
		switchButtonSmsAlert.setOnCheckedChangeListener(this);
		rangeBarAlarmTemperature.setOnRangeBarChangeListener(this);
	}
	
	/**
	 * Sends clicks on each given view to onClick below.
	 */
	private void bindOnClickListener(View ...views) {
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The Setting is read fresh on each toggle, so only the toggled field differs from what
		// the database holds when it is written back.
		Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		switch (buttonView.getId()) {
		case R.id.switch_button_alarm:
			setting.setAlarm(isChecked);
			myDatabaseCache.createOrUpdateSetting(setting);
			// The service gets the Setting only when getInstance returns an instance; otherwise
			// the change lives only in the database.
			if (MyService.getInstance(getActivity().getApplicationContext()) != null)
				MyService.getInstance(getActivity().getApplicationContext()).setSetting(setting);
			break;
		case R.id.switch_button_shock:
			setting.setVibrate(isChecked);
			myDatabaseCache.createOrUpdateSetting(setting);
			if (MyService.getInstance(getActivity().getApplicationContext()) != null)
				MyService.getInstance(getActivity().getApplicationContext()).setSetting(setting);
			break;
		case R.id.switch_button_sms_alert:
			// The SMS flag goes to SPUtils under the user id key, not into the Setting, and is not
			// sent to MyService.
			SPUtils.put(getActivity(), "smsAlert"+myAppCache.getUserid(), isChecked);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
			int rightPinIndex, String leftPinValue, String rightPinValue) {
		Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		// Pin values arrive as text and are parsed as floats. Each pin move saves both bounds
		// together.
		setting.setMinTemperature(Float.parseFloat(leftPinValue));
		setting.setMaxTemperature(Float.parseFloat(rightPinValue));
		myDatabaseCache.createOrUpdateSetting(setting);
		if (MyService.getInstance(getActivity().getApplicationContext()) != null)
			MyService.getInstance(getActivity().getApplicationContext()).setSetting(setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_sms_alert:
			// The SMS alert screen opens only when logged in; otherwise a toast asks the user to
			// log in.
			if (myAppCache.isLogin()) {
				MyActivityUtil.startSmsAlertActivity(getActivity());
			}else {
				ToastUtil.makeTextShow(getActivity(), R.string.please_login);
			}
			break;
		case R.id.layout_bell_interval:
			showPopupWindow(popupWindowBellInterval);
			break;
		case R.id.layout_bell_time:
			showPopupWindow(popupWindowBellTime);
			break;
		default:
			break;
		}
	}
	/**提醒间隔监听器**/
	OnClickListener bellIntervalClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
			switch (v.getId()) {
			case R.id.textview_cancel:
				popupWindowBellInterval.dismiss();
				// Cancel puts the picker and the pending value back on the stored value, so the
				// next time it opens it shows the saved choice.
				pickerviewBellInterval.setSelected(setting.getBellInterval()==0?getString(R.string.close):setting.getBellInterval()+"");
				tempBellIntervalVal=setting.getBellInterval()+"";
				break;
			case R.id.textview_confirm:
				// An empty pending value or the close label both store 0, and any other text is
				// parsed as a number. For example, choosing "30" stores 30 and the row shows the
				// time_minutes text for 30.
				if (!TextUtils.isEmpty(tempBellIntervalVal)&&!tempBellIntervalVal.equals(getString(R.string.close))) {
					setting.setBellInterval(Integer.parseInt(tempBellIntervalVal));
				}else {
					setting.setBellInterval(0);
				}
				// The row text comes from the updated Setting, so it always matches the value that
				// is saved next.
				textviewBellInterval.setText(setting.getBellInterval()==0?getString(R.string.close):getString(R.string.time_minutes, setting.getBellInterval()));
				myDatabaseCache.createOrUpdateSetting(setting);
				if (MyService.getInstance(getActivity().getApplicationContext()) != null)
					MyService.getInstance(getActivity().getApplicationContext()).setSetting(setting);
				popupWindowBellInterval.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**响铃时间监听器**/
	OnClickListener bellTimeClickListener=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
			switch (v.getId()) {
			case R.id.textview_cancel:
				popupWindowBellTime.dismiss();
				// As with the interval, cancel returns the picker and the pending value to the
				// stored bell time.
				pickerviewBellTime.setSelected(setting.getBellTime()==0?getString(R.string.throughout):setting.getBellTime()+"");
				tempBellTimeVal=setting.getBellTime()+"";
				break;
			case R.id.textview_confirm:
				// This is the same mapping as the interval confirm. The stored "0" placed here on
				// open or cancel is neither empty nor the label, but it still parses to 0.
				if (!TextUtils.isEmpty(tempBellTimeVal)&&!tempBellTimeVal.equals(getString(R.string.throughout))) {
					setting.setBellTime(Integer.parseInt(tempBellTimeVal));
				}else {
					setting.setBellTime(0);
				}
				textviewBellTime.setText(setting.getBellTime()==0?getString(R.string.throughout):getString(R.string.time_minutes, setting.getBellTime()));
				myDatabaseCache.createOrUpdateSetting(setting);
				if (MyService.getInstance(getActivity().getApplicationContext()) != null)
					MyService.getInstance(getActivity().getApplicationContext()).setSetting(setting);
				popupWindowBellTime.dismiss();
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 初始化选择器数据
	 */
	private void initBellTimePickerData() {
		Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		List<String> alarmTimeData=new ArrayList<String>();
		// The list follows the array order; for example, { 0, 1, 2 } gives the throughout label,
		// then "1", then "2".
		for (int i = 0; i < bellTime.length; i++) {
			int value = bellTime[i];
			if (value==0) {
				alarmTimeData.add(getString(R.string.throughout));
			}else {
				alarmTimeData.add(value+"");
			}
		}
		pickerviewBellTime.setData(alarmTimeData);
		pickerviewBellTime.setOnSelectListener(new onSelectListener() {
			
			@Override
			public void onSelect(String text) {
				 // Only records the choice. Nothing is saved until confirm.
				 tempBellTimeVal =text;
			}
		});
		// Preselects the stored value. The pending text is set to that value's number, so
		// confirming without moving the picker saves the same value again.
		pickerviewBellTime.setSelected(setting.getBellTime()==0?getString(R.string.throughout):setting.getBellTime()+"");
		tempBellTimeVal=setting.getBellTime()+"";
	}
	/**
	 * 初始化选择器数据
	 */
	private void initBellIntervalPickerData() {
		Setting setting=myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		List<String> alarmTimeData=new ArrayList<String>();
		// Builds the interval list the same way, with 0 turned into the close label.
		for (int i = 0; i < bellInterval.length; i++) {
			int value = bellInterval[i];
			if (value==0) {
				alarmTimeData.add(getString(R.string.close));
			}else {
				alarmTimeData.add(value+"");
			}
		}
		pickerviewBellInterval.setData(alarmTimeData);
		pickerviewBellInterval.setOnSelectListener(new onSelectListener() {
			@Override
			public void onSelect(String text) {
				tempBellIntervalVal=text;
			}
		});
		// Preselects the stored interval and sets the pending text, as the bell time picker does.
		pickerviewBellInterval.setSelected(setting.getBellInterval()==0?getString(R.string.close):setting.getBellInterval()+"");
		tempBellIntervalVal=setting.getBellInterval()+"";
	}
	
	private void showPopupWindow(PopupWindow popupWindow) {
		// A new ColorDrawable background is set each time either window is shown.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
		// The window is placed at the bottom of the window that holds the navigation bar, with no
		// offset.
		popupWindow.showAtLocation(navigationBar, Gravity.BOTTOM, 0, 0);
		// 设置popWindow的动画
		popupWindow.setAnimationStyle(R.style.app_pop);
		// The animation, outside-touch and focus settings are changed after showAtLocation. The
		// update call below applies them to the window that is already showing.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// 刷新状态
		popupWindow.update();
	}
	
}
