/*
 * Shows a list of RelativesInfo records as rows with each relative's nickname and mobile number.
 * Entries flow from setRelativesList into the adapter's own list. getCount and getItem read that
 * list by position, and getView fills a new or recycled row through the ViewHolder kept as its
 * tag.
 */
package com.ixrerex.jone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.db.table.RelativesInfo;

import java.util.ArrayList;
import java.util.List;

public class RelativesListAdapter extends BaseAdapter {
	/**
	 * Created once and never replaced, so the reference from getRelativesList stays the live
	 * backing list across setRelativesList calls.
	 */
	List<RelativesInfo> relativesList = new ArrayList<RelativesInfo>();

	private Context myContext;

	public RelativesListAdapter(List<RelativesInfo> list, Context context) {
		myContext = context;
		setRelativesList(list);
	}

	public List<RelativesInfo> getRelativesList() {
		return relativesList;
	}

	/**
	 * Replaces the contents with a copy of list, and null empties it. getRelativesList returns this
	 * same internal list, so changes made through it need notifyDataSetChanged.
	 */
	public void setRelativesList(List<RelativesInfo> list) {
		this.relativesList.clear();
		if (null != list)
			this.relativesList.addAll(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return relativesList.size();
	}

	@Override
	public RelativesInfo getItem(int position) {
		// Positions map directly onto list order; a position outside 0 to size minus 1 throws
		// IndexOutOfBoundsException.
		return relativesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a missing convertView is inflated; a recycled one keeps its holder and is just
		// refilled below.
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.listview_relatives_item, null);
			new ViewHolder(convertView);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		RelativesInfo relativesInfo = getItem(position);
		holder.tv_nickname.setText(relativesInfo.getNickname());
		holder.tv_number.setText(relativesInfo.getMobile());
		return convertView;
	}

	class ViewHolder {
		TextView tv_nickname, tv_number;

		public ViewHolder(View view) {
			tv_nickname = (TextView) view.findViewById(R.id.textview_nickname);
			tv_number = (TextView) view.findViewById(R.id.textview_number);
			view.setTag(this);
		}
	}
}
