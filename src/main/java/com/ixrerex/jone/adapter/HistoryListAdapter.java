/*
 * Lists stored temperature history entries newest first, each row showing time, temperature,
 * medication and cooling text. Temperatures are held in Celsius and shown either as they are or
 * converted to Fahrenheit. The choice comes from the account's Setting, which is read through
 * DatabaseCache and kept in a field between getView calls.
 */
package com.ixrerex.jone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.db.table.BabyHistoryInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.sample.widget.util.TimeUtil;

public class HistoryListAdapter extends BaseAdapter {
	List<BabyHistoryInfo> babyHistoryList = new ArrayList<BabyHistoryInfo>();

	private Context myContext;

	private Setting setting;

	public HistoryListAdapter(List<BabyHistoryInfo> list, Context context) {
		myContext = context;
		setBabyHistoryList(list);
	}

	public List<BabyHistoryInfo> getBabyHistoryList() {
		return babyHistoryList;
	}

	/**
	 * Copies the entries in the caller's order, and null empties the list; getItem reads that
	 * order from the end.
	 */
	public void setBabyHistoryList(List<BabyHistoryInfo> list) {
		this.babyHistoryList.clear();
		if (null != list)
			this.babyHistoryList.addAll(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return babyHistoryList.size();
	}

	// Newest entries first
	@Override
	public BabyHistoryInfo getItem(int position) {
		// With 5 entries, position 0 reads index 4 and position 4 reads index 0.
		return babyHistoryList.get(babyHistoryList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.listview_history_item, null);
			// The constructor sets itself as the view's tag, which the cast below depends on.
			new ViewHolder(convertView);
		}
		
		// The user's setting is reloaded when row 0 is bound, or whichever row is bound first (a
		// restored scroll position). Other rows use the last loaded value, so a unit change shows
		// once row 0 is redrawn.
		if (position == 0 || setting == null) setting = DatabaseCache.getInstance(myContext).querySettingForUserId(AppCache.getInstance().getAccount());

		ViewHolder holder = (ViewHolder) convertView.getTag();
		BabyHistoryInfo babyHistoryInfo = getItem(position);
		holder.textviewTime.setText(TimeUtil.showTimeHistory(babyHistoryInfo.getTimeMillis()));
		String strTemperature = "";
		// setting cannot be null here, since querySettingForUserId saves and returns a new Setting
		// when the account has none. True selects the centigrade string with the stored value;
		// false converts the value first and uses the fahrenheit string.
		if (setting.isTemperatureUnit()) {
			strTemperature = myContext.getString(R.string.centigrade_text, babyHistoryInfo.getTemperature());
		} else {
			strTemperature = myContext.getString(R.string.fahrenheit_text, Utils.centigradeToFahrenheit(babyHistoryInfo.getTemperature()));
		}
		holder.textviewTemperature.setText(strTemperature);
		holder.textviewMedication.setText(babyHistoryInfo.getMedication());
		holder.textviewCooling.setText(babyHistoryInfo.getCooling());
		return convertView;
	}

	class ViewHolder {
		TextView textviewTime, textviewTemperature, textviewMedication, textviewCooling;
		public ViewHolder(View view) {
			textviewTime = (TextView) view.findViewById(R.id.textview_time);
			textviewTemperature = (TextView) view.findViewById(R.id.textview_temperature);
			textviewMedication = (TextView) view.findViewById(R.id.textview_medication);
			textviewCooling = (TextView) view.findViewById(R.id.textview_physical_cooling);
			view.setTag(this);
		}
	}
}
