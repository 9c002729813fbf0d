/*
 * Shows a list of OrderInfo records as rows with the order's name, price and creation time, in the
 * order the list was given. setOrderList copies the entries into the adapter's own list, and
 * getView refills each row through the ViewHolder stored in its tag.
 */
package com.ixrerex.jone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.db.table.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	List<OrderInfo> orderList = new ArrayList<OrderInfo>();

	private Context myContext;

	public OrderListAdapter(List<OrderInfo> list, Context context) {
		myContext = context;
		setOrderList(list);
	}

	public List<OrderInfo> getOrderList() {
		return orderList;
	}

	/**
	 * A null list empties the adapter; because entries are copied, later changes need another call
	 * followed by notifyDataSetChanged.
	 */
	public void setOrderList(List<OrderInfo> list) {
		this.orderList.clear();
		if (null != list)
			this.orderList.addAll(list);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public OrderInfo getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(myContext, R.layout.listview_order_item,
					null);
			new ViewHolder(convertView);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		OrderInfo orderInfo = getItem(position);
		holder.tv_name.setText(orderInfo.getName());
		// The price is the yuan sign followed by getPrice's string form, with no further
		// formatting.
		holder.tv_price.setText("￥" + orderInfo.getPrice());
		holder.tv_date.setText(orderInfo.getCreateTime());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name, tv_price, tv_date, tv_state;
		/**
		 * Runs once per inflated row and stores itself as the tag that getView casts back.
		 */
		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.textview_name);
			tv_price = (TextView) view.findViewById(R.id.textview_price);
			tv_date = (TextView) view.findViewById(R.id.textview_date);
			tv_state = (TextView) view.findViewById(R.id.textview_state);
			view.setTag(this);
		}
	}
}
