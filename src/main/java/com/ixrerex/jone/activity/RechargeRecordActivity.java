/*
 * Shows the signed-in user's recharge orders in a list. The list is filled first from the local
 * database cache and then refreshed from the cloud. init fills the adapter from the cache and
 * submits a background fetch. The fetch callback stores the fetched orders, removes the earlier
 * cached rows and sends a message so the handler reloads the list from the database. The user id
 * from myAppCache links the cache query and the fetch.
 */
package com.ixrerex.jone.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.ixrerex.jone.R;
import com.ixrerex.jone.adapter.OrderListAdapter;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.OrderInfo;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.GetOrderListFromCloudRunnable;
import com.ixrerex.jone.util.CodeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sample.widget.view.NavigationBar;

public class RechargeRecordActivity extends BaseActivity {
	private NavigationBar navigationBar;
	private ListView listviewRechargeRecord;
	private OrderListAdapter myOrderListAdapter;
	
	/**
	 * The handler is created in a field initializer, so it is bound to the looper of the thread
	 * that constructs the activity. The callback's message makes the adapter update run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// order list fetched from the cloud
			case CodeUtil.NOTIFY_GET_ORDER_LIST_SUCCESS:
				dismissOneStyleLoading();
				// Re-queries the database instead of using the fetched JSON, so the list shows
				// whatever the callback's writes and deletes left behind.
				myOrderListAdapter.setOrderList(getOrderInfoList());
				myOrderListAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_record);
		findView();
		init();
	}
	
	private void findView(){
		navigationBar = (NavigationBar)findViewById(R.id.title_bar);
		listviewRechargeRecord  = (ListView)findViewById(R.id.listview_recharge_record);
	}
	
	/**
	 * Must run after findView, because it uses both views that findView looks up.
	 */
	private void init(){
		myOrderListAdapter = new OrderListAdapter(getOrderInfoList(),getApplicationContext());
		listviewRechargeRecord.setAdapter(myOrderListAdapter);
		
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavRightBnClicked() {
			}

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}

		});
		navigationBar.setTitle(R.string.my_top_record);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
		// The cloud fetch starts only after the adapter is attached, so the cached orders are on
		// screen while it runs.
		getOrderInfoForCloud();
	}
	
	/**
	 * Cached orders are filtered by the current user's id in the c_user_id column. The result
	 * feeds both the adapter and the cleanup of old rows.
	 */
	private List<OrderInfo> getOrderInfoList(){
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", myAppCache.getUserid());
		return myDatabaseCache.queryOrderInfoForFieldValues(properties);
	}

	private void getOrderInfoForCloud(){
		GetOrderListFromCloudRunnable getOrderListFromCloudRunnable = new GetOrderListFromCloudRunnable(myAppCache.getAccount(),myAppCache.getUserid(),myAppCache.getToken(),getApplicationContext(),
				new RequestCallback() {
			
			@Override
			public void onSuccess(JSONObject args) {
				// Taken before the loop writes anything, which is why the later loop can treat it
				// as the earlier cache.
				List<OrderInfo> orderInfoList = getOrderInfoList();
				try{
					JSONArray orderArray = args.getJSONArray("result");
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject orderObj = orderArray.getJSONObject(i);
						OrderInfo orderInfo = parOrderInfo(orderObj);
						// Only orders with state "1" are stored. An order parOrderInfo cannot read
						// (null) is skipped, and the remaining ones are still stored.
						if(orderInfo != null && orderInfo.getState().equals("1")){
							myDatabaseCache.createOrUpdateOrderInfo(orderInfo);
						}
					}
					// remove the orders that were cached before this refresh
					for(int i = 0;i < orderInfoList.size();i++){
						myDatabaseCache.deleteOrderInfoById(orderInfoList.get(i).getId());
					}
					
				}catch (Exception e) {
					// If "result" is missing or is not an array, getJSONArray throws and both the
					// storing and the deletion stop at that point.
					e.printStackTrace();
				}finally{
					// Placed in finally, so the list is reloaded and the loading indicator
					// dismissed even when parsing throws.
					myHandler.sendEmptyMessage(CodeUtil.NOTIFY_GET_ORDER_LIST_SUCCESS);
				}
			}
			
			@Override
			public void onFail(int error) {
				
			}
		});
		
		ExecutorServiceUtil.submit(getOrderListFromCloudRunnable);
	}
	
	/**
	 * Every field is read with getString, which throws if a key is missing. Any such failure makes
	 * the whole order null rather than partly filled; for example, an object without "remark"
	 * returns null.
	 */
	private OrderInfo parOrderInfo(JSONObject object){
		try{
			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setCreateTime(object.getString("createTime"));
			orderInfo.setCreateUser(object.getString("createUser"));
			orderInfo.setLastUpdateTime(object.getString("lastUpdateTime"));
			orderInfo.setLastUpdateUser(object.getString("lastUpdateUser"));
			orderInfo.setName(object.getString("name"));
			orderInfo.setOrderCode(object.getString("orderCode"));
			orderInfo.setPrice(object.getString("price"));
			orderInfo.setRemark(object.getString("remark"));
			orderInfo.setState(object.getString("state"));
			orderInfo.setTime(object.getString("time"));
			orderInfo.setUserId(object.getString("userId"));
			return orderInfo;
		}catch (Exception e) {
			
			return null;
		}
	}
}
