/*
 * Lists the monitored baby's records one day at a time: day holds that day's midnight, and the
 * arrows move it by one day. showDay re-queries DatabaseCache for records whose time_millis falls
 * inside the day and hands them to the adapter. Adding a record goes through AddRecordActivity,
 * and a RESULT_OK return redraws the same day.
 */
package com.ixrerex.jone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.adapter.HistoryListAdapter;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.sample.widget.util.TimeUtil;
import org.sample.widget.view.NavigationBar;

/**
 * The monitored baby's records of one day, newest first; previous and next day, and a button
 * that adds a record.
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult.
	 */
	private static final int ADD_RECORD = 20002;

	private NavigationBar navigationBar;
	private TextView textviewData;
	private HistoryListAdapter historyListAdapter;
	/** Start of the day shown, local time. */
	private Calendar day = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);

		navigationBar = (NavigationBar) findViewById(R.id.title_bar);
		textviewData = (TextView) findViewById(R.id.textview_data);
		findViewById(R.id.imageview_yesterday).setOnClickListener(this);
		findViewById(R.id.imageview_tomorrow).setOnClickListener(this);
		findViewById(R.id.textview_add).setOnClickListener(this);

		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavRightBnClicked() {
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}
		});
		navigationBar.setTitle(R.string.historical_data);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));

		// Starts with no list; showDay fills it at the end of onCreate.
		historyListAdapter = new HistoryListAdapter(null, this);
		((ListView) findViewById(R.id.listview_baby_history)).setAdapter(historyListAdapter);

		// Truncated to midnight so every later day step lands on a day boundary.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		showDay();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_RECORD && resultCode == RESULT_OK) {
			showDay();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageview_yesterday:
			// Calendar day arithmetic keeps midnight even across daylight-saving changes, where a
			// day is not 24 hours.
			day.add(Calendar.DAY_OF_MONTH, -1);
			showDay();
			break;
		case R.id.imageview_tomorrow:
			day.add(Calendar.DAY_OF_MONTH, 1);
			showDay();
			break;
		case R.id.textview_add:
			MyActivityUtil.startAddRecordActivity(this, ADD_RECORD);
			break;
		}
	}

	private void showDay() {
		long start = day.getTimeInMillis();
		// Cloned so computing the end does not move the shown day.
		Calendar next = (Calendar) day.clone();
		next.add(Calendar.DAY_OF_MONTH, 1);

		// TimeUtil takes seconds, hence the division; comparing with the current time formatted
		// the same way tells whether this day is today.
		String date = TimeUtil.getDateYMD((int) (start / 1000));
		boolean today = date.equals(TimeUtil.getDateYMD(TimeUtil.GetCurrTime()));
		textviewData.setText(today ? getString(R.string.today) : date);
		// no days after today
		findViewById(R.id.imageview_tomorrow).setVisibility(today ? View.INVISIBLE : View.VISIBLE);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_user_id", myAppCache.getUserid());
		map.put("c_babyid", AddRecordActivity.monitorBabyId(myDatabaseCache, myAppCache.getUserid()));
		// Example: with start at 00:00:00.000 the range ends at 23:59:59.999 of the same day, one
		// millisecond before the next midnight, so a record at exactly midnight shows on one day
		// only.
		historyListAdapter.setBabyHistoryList(myDatabaseCache.queryBabyHistoryListBetween(map, "time_millis", start,
				next.getTimeInMillis() - 1));
		historyListAdapter.notifyDataSetChanged();
	}
}
