/*
 * Lets the user pick a temperature and a time of day, type medication and cooling notes, and save
 * them as one BabyHistoryInfo row. The two pop-ups write into the temperature and time fields and
 * call showValues to redraw. save reads those fields and the two text boxes, tags the row with the
 * current user and the monitored baby, and stores it through DatabaseCache.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyHistoryInfo;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.view.SelectDoubleValuePopupWindow;
import com.ixrerex.jone.view.SelectSingleValuePopupWindow;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.sample.widget.util.TimeUtil;
import org.sample.widget.view.NavigationBar;

/**
 * Adds a record (temperature in ℃, medication, cooling, time of today) to the monitored baby's
 * history and returns RESULT_OK.
 */
public class AddRecordActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar navigationBar;
	private TextView textviewTemperature, textviewTime;
	private EditText edittextMedication, edittextPhysicalCooling;
	private SelectSingleValuePopupWindow selectTemperaturePopupWindow;
	private SelectDoubleValuePopupWindow selectTimePopupWindow;

	/**
	 * Preselected value shown until the user picks one; it lies inside the picker's 35 to 42
	 * range.
	 */
	private float temperature = 37.0f;
	/**
	 * Set to now when the screen opens; later only its hour and minute change, so the record falls
	 * on the day the screen was opened.
	 */
	private Calendar time = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_record);

		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		textviewTemperature = (TextView) findViewById(R.id.textview_temperature);
		textviewTime = (TextView) findViewById(R.id.textview_time);
		edittextMedication = (EditText) findViewById(R.id.edittext_medication);
		edittextPhysicalCooling = (EditText) findViewById(R.id.edittext_physical_cooling);
		findViewById(R.id.layout_temperature).setOnClickListener(this);
		findViewById(R.id.layout_time).setOnClickListener(this);

		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavRightBnClicked() {
				save();
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}
		});
		navigationBar.setTitle(R.string.add_new_record);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
		navigationBar.setRightBnContent(NavigationBar.textBn(getApplicationContext(), R.string.ok));

		// Steps of 0.1 from 35.0 to 42.0 ℃; values from the picker that are not Float are ignored.
		selectTemperaturePopupWindow = new SelectSingleValuePopupWindow(this, 35.0f, 42.0f, 0.1f,
				getString(R.string.degrees_celsius), new SelectSingleValuePopupWindow.OnSelectListener() {
					@Override
					public void onSelectValue(Object selectValue) {
						if (selectValue instanceof Float) {
							temperature = (Float) selectValue;
							showValues();
						}
					}

					@Override
					public void cancelSelectValue() {
					}
				});
		selectTimePopupWindow = new SelectDoubleValuePopupWindow(this, 0, 23, 1, getString(R.string.hour), 0, 59, 1,
				getString(R.string.minutes), true, new SelectDoubleValuePopupWindow.OnSelectListener() {
					@Override
					public void onSelectDoubleValue(int leftValue, int rightValue) {
						// Example: picking 8 and 30 makes the record time 08:30:00.000 of the
						// current day, since seconds and milliseconds were zeroed in onCreate.
						time.set(Calendar.HOUR_OF_DAY, leftValue);
						time.set(Calendar.MINUTE, rightValue);
						showValues();
					}

					@Override
					public void cancelSelect() {
					}
				});

		// Zeroed so the stored timeMillis is a whole minute, matching what the picker can express.
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		showValues();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_temperature:
			selectTemperaturePopupWindow.showPopupWindow(v, temperature);
			break;
		case R.id.layout_time:
			selectTimePopupWindow.showPopupWindow(v, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
			break;
		}
	}

	private void showValues() {
		textviewTemperature.setText(getString(R.string.centigrade_text, temperature));
		textviewTime.setText(TimeUtil.showTimeHistory(time.getTimeInMillis()));
	}

	private void save() {
		BabyHistoryInfo babyHistoryInfo = new BabyHistoryInfo();
		babyHistoryInfo.setUserId(myAppCache.getUserid());
		// An empty id is stored when no baby is monitored.
		babyHistoryInfo.setBabyId(monitorBabyId(myDatabaseCache, myAppCache.getUserid()));
		babyHistoryInfo.setTemperature(temperature);
		babyHistoryInfo.setMedication(edittextMedication.getText().toString().trim());
		babyHistoryInfo.setCooling(edittextPhysicalCooling.getText().toString().trim());
		babyHistoryInfo.setTimeMillis(time.getTimeInMillis());
		myDatabaseCache.createOrUpdateBabyHistoryInfo(babyHistoryInfo);
		// RESULT_OK lets the caller, such as HistoryActivity, reload its list.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The id of the user's monitored baby, "" when none is monitored (as on the home tab).
	 */
	static String monitorBabyId(DatabaseCache databaseCache, String userId) {
		// Matches rows that have both this user id and the monitor flag set, and takes the first
		// match. HistoryActivity uses the same lookup, so added records and the shown list agree
		// on the baby.
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", userId);
		properties.put("c_monitor", true);
		BabyInfo babyInfo = databaseCache.queryBabyInfoForFieldValuesAndFirst(properties);
		return babyInfo == null ? "" : babyInfo.getBabyId();
	}
}
