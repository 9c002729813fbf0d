/*
 * Shows the monitored baby's temperature for today as a per-minute curve, along with the live
 * reading from the connected device. On creation it fills the graph with zero points. It then
 * either starts cloud downloads and an upload (when logged in) or loads today's local rows. Each
 * graph load runs on an executor, reads one database row per hour and passes the finished list to
 * myHandler, which draws it and scrolls to the current time. onResume and onHiddenChanged reload
 * only when the baby, the unit or the day changed since the last load. Live readings reload at
 * most once every 60 seconds.
 */
package com.ixrerex.jone.fragment;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.example.statisticsview.GraphDataInfo;
import com.example.statisticsview.GraphView;
import com.example.temperaturewidget.TemperatureWidgetStyleTwo;
import com.ixrerex.ifosdk.listener.TemperatureChangedListener;
import com.ixrerex.ifosdk.listener.TemperatureInterceptorManager;
import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.Interceptor.MyBleListener;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.R;
import com.ixrerex.jone.activity.util.MyActivityUtil;
import com.ixrerex.jone.cache.AppCache;
import com.ixrerex.jone.cache.DatabaseCache;
import com.ixrerex.jone.callback.RequestCallback;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.db.table.TemperatureData;
import com.ixrerex.jone.http.ExecutorServiceUtil;
import com.ixrerex.jone.runnable.DownTemperatureDataRunnable;
import com.ixrerex.jone.runnable.UploadDataToCloudRunnable;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sample.widget.activity.MyBaseActivity;
import org.sample.widget.util.DateUtil;
import org.sample.widget.util.TimeUtil;
import org.sample.widget.view.NavigationBar;

/**
 * Registers itself as both a temperature listener and a device-connection listener in init, and
 * unregisters in onDestroy. Its own onClick handles no view.
 */
public class MainFragment extends Fragment implements View.OnClickListener,
		TemperatureChangedListener,MyBleListener {

	private View mBaseView;
	private NavigationBar navigationBar;
	private TemperatureWidgetStyleTwo mTemperatureWidgetStyleTwo;
	private GraphView graphViewTemperature;

	private HorizontalScrollView myHorizontalScrollView;

	private DatabaseCache myDatabaseCache;
	private Setting setting;

	private TextView textviewTemperature;
	private TextView textviewTemperatureUnit;
	private View layoutTemperature;

	private MyApplication myApplication;
	private AppCache myAppCache;
	// 体温单位是否为摄氏度
	private boolean isTemperatureUnit;
	/**
	 * Baby id used by the most recent graph load; compared on resume or show to detect a switch of
	 * monitored baby.
	 */
	private String babyId;
	/**
	 * Day start of the most recent graph load; a different value from TimeUtil.getTodayStartTime()
	 * means the day has rolled over.
	 */
	private int todayStartTime = 0;
	/*
	 * 用来标识是否是第一次使用
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mBaseView = inflater.inflate(R.layout.fragment_main, null);
		// findView must run before init, because init configures the navigation bar, widget and
		// labels found here.
		findView(mBaseView);
		init();
		initEmptyGraphViewData();

		// myAppCache is assigned in init, so init has to come before this check.
		if (myAppCache.isLogin()) {
			cloud();
		} else {
			initGraphViewData(getMonitorBaby());
			// Scrolls right away over the empty graph; the asynchronous load scrolls again after
			// it draws.
			smoothScrollToCurTime();
		}
		return mBaseView;
	}

	private void findView(View mBaseView) {
		navigationBar = (NavigationBar) mBaseView.findViewById(R.id.title_bar);
		mTemperatureWidgetStyleTwo = (TemperatureWidgetStyleTwo) mBaseView
				.findViewById(R.id.temperature_widget);
		graphViewTemperature = (GraphView) mBaseView.findViewById(R.id.graphview_temperature);
		myHorizontalScrollView = (HorizontalScrollView) mBaseView
				.findViewById(R.id.HorizontalScrollView);
		textviewTemperature = (TextView) mBaseView.findViewById(R.id.textview_temperature);
		textviewTemperatureUnit = (TextView) mBaseView
				.findViewById(R.id.textview_temperature_unit);
		layoutTemperature = mBaseView.findViewById(R.id.layout_temperature);
	}

	private void init() {
		// Callbacks from these managers are posted to myHandler before they touch views.
		InterceptorManager.getInstance().addInterceptor(this);
		TemperatureInterceptorManager.getInstance().addInterceptor(this);

		myDatabaseCache = DatabaseCache
				.getInstance(getActivity().getApplicationContext());
		myAppCache = AppCache.getInstance();
		myApplication = (MyApplication) getActivity().getApplication();
		setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		navigationBar.setTitle(R.string.main);
		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {
			@Override
			public void onNavLeftBnClicked() {
				deviceStatus();
			}

			@Override
			public void onNavRightBnClicked() {
				history();
			}
		});
		navigationBar.setRightBnContent(NavigationBar.iconBn(
				getActivity().getApplicationContext(),
				R.drawable.nav_history_pre));
		navigationBar.setLeftBnContent(NavigationBar.iconBn(
				getActivity(),
				myApplication.deviceIsConnect() ? R.drawable.device_connect
						: R.drawable.device_disconnect));
		// The unit label shows only while connected; otherwise it reads "not connected" until
		// onDeviceConnected calls initTemperatureUnit.
		if (myApplication.deviceIsConnect()) {
			initTemperatureUnit();
		}else {
			textviewTemperatureUnit.setText(R.string.not_connected);
		}
		mTemperatureWidgetStyleTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceStatus();
			}
		});
	}

	private void initEmptyGraphViewData() {
		List<GraphDataInfo> graphDataInfoList = new ArrayList<GraphDataInfo>();
		// i runs from 0 to 1440 inclusive, giving 1441 points (one per minute plus a closing
		// point), the same count initGraphViewData produces.
		for (int i = 0; i <= 24 * 60; i++) {
			GraphDataInfo graphDataInfo = new GraphDataInfo();
			// Only whole hours get a zero-padded label, e.g. i=540 gives "09:00" and i=1440 gives
			// "24:00"; all other points get null.
			graphDataInfo.setxScaleTitle(i % 60 == 0 ? i / 60 < 10 ? "0" + i
					/ 60 + ":00" : i / 60 + ":00" : null);
			graphDataInfo.setyData(0f);
			graphDataInfoList.add(graphDataInfo);
		}
		graphViewTemperature.setGraphDataInfoList(graphDataInfoList);
	}

	/**
	 * Returns the first baby of the current user flagged c_monitor. If there is none, it returns a
	 * placeholder with an empty id, so callers can call getBabyId().equals without a null check.
	 */
	private BabyInfo getMonitorBaby() {
		String userId = AppCache.getInstance().getUserid();
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", userId);
		properties.put("c_monitor", true);
		BabyInfo babyInfo = myDatabaseCache.queryBabyInfoForFieldValuesAndFirst(properties);
		if (babyInfo == null) {
			babyInfo = new BabyInfo();
			babyInfo.setBabyId("");
			babyInfo.setUserId(userId);
		}
		return babyInfo;
	}

	/**
	 * When connected, asks for confirmation; only the dialog's positive button disconnects. When
	 * not connected, opens the connect screen.
	 */
	private void deviceStatus() {
		if (myApplication.deviceIsConnect()) {
			MyBaseActivity myBaseActivity = (MyBaseActivity) getActivity();
			myBaseActivity.showDoubleBtnDialog(R.string.prompt,
					getString(R.string.disconnet_device_prompt), R.string.cancel,
					R.string.disconnet, R.color.white,
					R.color.holo_red_dark, disconnectDialogListener);
		} else {
			MyActivityUtil.startConnectActivity(getActivity());
		}
	}

	private void history() {
		MyActivityUtil.startHistoryActivity(getActivity());
	}

	/**
	 * Builds 24 hours of 60 points each. For hour i it queries the row whose c_rcord_time is the
	 * day start plus i*3600; that row's datas is a JSON array indexed by minute.
	 */
	private void initGraphViewData(final BabyInfo babyInfo) {
		ExecutorServiceUtil.submit(new Runnable() {
			@Override
			public void run() {
				// Each load fills a list and a query of its own and hands the list whole to the UI
				// thread, so overlapping loads and the drawing never share one.
				List<GraphDataInfo> graphDataInfoList = new ArrayList<GraphDataInfo>();
				Map<String, Object> temperatureRecordProperties = new HashMap<String, Object>();
				int startTime = TimeUtil.getTodayStartTime();
				// These two fields are written here so onResume and onHiddenChanged can compare
				// against the last load.
				todayStartTime = startTime;
				babyId = babyInfo.getBabyId();
				for (int i = 0; i < 24; i++) {
					int rcordTime = startTime + i * 3600;
					// The map is reused across hours; every key is overwritten, so only
					// c_rcord_time actually changes.
					temperatureRecordProperties.put("c_babyid", babyInfo.getBabyId());
					temperatureRecordProperties.put("c_user_id", babyInfo.getUserId());
					temperatureRecordProperties.put("c_rcord_time", rcordTime);
					TemperatureData temperatureData = myDatabaseCache
							.queryTemperatureDataForFieldValuesAndFirst(temperatureRecordProperties);
					for (int j = 0; j < 60; j++) {
						GraphDataInfo graphDataInfo = new GraphDataInfo();
						// Only minute 0 is labelled, e.g. i=9 gives "09:00".
						if (j == 0) {
							graphDataInfo.setxScaleTitle((i < 10 ? "0" + i : i + "")
									+ ":"
									+ (j < 10 ? "0" + j : j + ""));
						}

						// An hour with no row leaves its 60 points without a y value.
						if (temperatureData != null) {
							String datas = temperatureData.getDatas();
							// A parse failure or an array shorter than j affects only this one
							// minute, which keeps no y value.
							try {
								JSONArray jsonArray = new JSONArray(datas);
								Object object = jsonArray.get(j);
								// JSONObject.NULL equals null, so JSON null entries are skipped as
								// missing minutes.
								if (object != null
										&& !object.equals(null)) {
									float temperature = Float.parseFloat(object
											.toString());
									// Stored values are treated as Celsius and converted only for
									// display in Fahrenheit.
									if (!setting.isTemperatureUnit()) {
										// 将摄氏度转换成华摄氏度
										temperature = Utils.centigradeToFahrenheit(temperature);
									}
									graphDataInfo.setyData(temperature);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						graphDataInfoList.add(graphDataInfo);
					}
				}
				GraphDataInfo graphDataInfo = new GraphDataInfo();
				// Closing point with no y value, bringing the total to 24*60+1.
				graphDataInfo.setxScaleTitle("24:00");
				graphDataInfoList.add(graphDataInfo);
				// The list is built on a worker thread and handed to the UI thread through message
				// ACTION_INIT_GRAPH_SUCCESS.
				myHandler.obtainMessage(CodeUtil.ACTION_INIT_GRAPH_SUCCESS, graphDataInfoList).sendToTarget();
			}
		});
	}

	/**
	 * Created without a Looper, so it binds to the thread that constructs the fragment. All view
	 * updates posted through it rely on that being the UI thread.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CodeUtil.ACTION_INIT_GRAPH_SUCCESS:
					// Keeps the delivered list in the field, redraws, then rescrolls because the
					// graph content changed.
					graphDataInfoList = (List<GraphDataInfo>) msg.obj;
					graphViewTemperature.setGraphDataInfoList(graphDataInfoList);
					graphViewTemperature.postInvalidate();
					smoothScrollToCurTime();
					break;

				default:
					break;
			}
		}
	};

	List<GraphDataInfo> graphDataInfoList = new ArrayList<GraphDataInfo>();

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Epoch seconds of the last reload triggered by a live reading; starting at 0 makes the first
	 * reading always reload.
	 */
	private int lastRcordTime = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so the unit comparison below sees the stored setting.
		setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
		BabyInfo babyInfo = getMonitorBaby();
		int startTime = TimeUtil.getTodayStartTime();
		// Reloads when the monitored baby, the unit or the day start differs from the last load.
		// For example, after midnight startTime no longer equals todayStartTime.
		if ((!babyInfo.getBabyId().equals(babyId) || setting
				.isTemperatureUnit() != isTemperatureUnit || startTime != todayStartTime)
				&& !isFirst) {
			initGraphViewData(babyInfo);
		}
		// Also refreshes isTemperatureUnit for the next comparison.
		initTemperatureUnit();
		smoothScrollToCurTime();
		isFirst = false;
	}

	/**
	 * Sets the y range to 32–44 °C, or its Fahrenheit equivalent, before scrolling to the current
	 * local hour and minute.
	 */
	private void smoothScrollToCurTime() {
		if (setting.isTemperatureUnit()) {
			graphViewTemperature.setyMax(44f);
			graphViewTemperature.setyMin(32f);
		} else {
			graphViewTemperature.setyMax(Utils.centigradeToFahrenheit(44f));
			graphViewTemperature.setyMin(Utils.centigradeToFahrenheit(32f));
		}
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		smoothScrollToHourAndMinute(hour, minute);
	}

	private void smoothScrollToHourAndMinute(float hour, float minute) {
		// Scales the full content width by the fraction of the day, then subtracts two thirds of
		// the viewport. Example: a content width of 2880 at 12:00 gives 2880*720/1440=1440; with a
		// 900 px viewport, 1440-600=840.
		float x = ((graphViewTemperature.getWidth()
				+ myHorizontalScrollView.getPaddingLeft()
				+ myHorizontalScrollView.getPaddingRight() + layoutTemperature
				.getPaddingLeft()) * ((60f * hour + minute) / 1440f))
				- myHorizontalScrollView.getWidth() * 2 / 3;
		myHorizontalScrollView.smoothScrollTo((int) x, 0);
	}

	/**
	 * Runs when the fragment is shown or hidden without a resume. On becoming visible it repeats
	 * onResume's reload check but leaves isFirst unchanged.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			setting = myDatabaseCache.querySettingForUserId(myAppCache.getAccount());
			BabyInfo babyInfo = getMonitorBaby();
			int startTime = TimeUtil.getTodayStartTime();
			if ((!babyInfo.getBabyId().equals(babyId) || setting
					.isTemperatureUnit() != isTemperatureUnit || startTime != todayStartTime)
					&& !isFirst) {
				initGraphViewData(babyInfo);
			}
			initTemperatureUnit();
			smoothScrollToCurTime();
		}
	}

	/**
	 * Sets the label text only while connected and picks the disc image for the unit. It then
	 * records the unit used for later change detection.
	 */
	private void initTemperatureUnit() {
		if (setting.isTemperatureUnit()) {
			if (myApplication.deviceIsConnect()) {
				textviewTemperatureUnit.setText(R.string.degrees_celsius);
			}
			mTemperatureWidgetStyleTwo.setDiscSrc(R.drawable.disc2);
		} else {
			if (myApplication.deviceIsConnect()) {
				textviewTemperatureUnit.setText(R.string.fahrenheit_symbol);
			}
			mTemperatureWidgetStyleTwo.setDiscSrc(R.drawable.disc3);
		}
		isTemperatureUnit = setting.isTemperatureUnit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TemperatureInterceptorManager.getInstance().removeInterceptor(this);
		InterceptorManager.getInstance().removeInterceptor(this);
	}

	DialogInterface.OnClickListener disconnectDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					myApplication.disconnectDevice();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * No view is routed here; the widget and navigation clicks use their own anonymous listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	/**
	 * Day-start cursor used by cloud(); it moves back one day per submitted download.
	 */
	int downloadDayStartTime = 0;

	@Override
	public void onTemperatureChanged(float temperature) {
		final float temperatureNum = temperature;
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				mTemperatureWidgetStyleTwo.setCurValue(temperatureNum);
				// Lower bounds are exclusive: 37.5 exactly stays green, 38.4 uses
				// temperature_38_39 and 40.2 uses temperature_40_1.
				if (temperatureNum > 37.5
						&& temperatureNum <= 38.0f) {
					textviewTemperature.setTextColor(getResources()
							.getColor(R.color.temperature_375_38));
				} else if (temperatureNum > 38.0f
						&& temperatureNum <= 39.0f) {
					textviewTemperature.setTextColor(getResources()
							.getColor(R.color.temperature_38_39));
				} else if (temperatureNum > 39.0f
						&& temperatureNum <= 40.0f) {
					textviewTemperature.setTextColor(getResources()
							.getColor(R.color.temperature_39_40));
				} else if (temperatureNum > 40.0f) {
					textviewTemperature
							.setTextColor(getResources().getColor(
									R.color.temperature_40_1));
				} else {
					textviewTemperature.setTextColor(getResources()
							.getColor(R.color.text_color_green));
				}
				if (setting.isTemperatureUnit()) {
					textviewTemperature.setText(getString(R.string.temperature_text,temperatureNum));
				} else {
					textviewTemperature.setText(getString(
                            R.string.temperature_text,
                            Utils.centigradeToFahrenheit(temperatureNum)));
				}
				// Converts to seconds, so the check below reloads the graph at most once per 60
				// seconds of incoming readings.
				int currentTime = (int) (System.currentTimeMillis() / 1000);
				if (currentTime - lastRcordTime >= 60) {
					lastRcordTime = currentTime;
					initGraphViewData(getMonitorBaby());
				}
			}
		});
	}

	/**
	 * For every baby of the user, submits downloads for today and the six days before it. It then
	 * uploads unsynced rows older than the current hour.
	 */
	private void cloud() {
		if (myAppCache.isLogin()) {
			List<BabyInfo> babyList = getBabyList(myAppCache.getUserid());
			for (int i = 0; i < babyList.size(); i++) {
				final BabyInfo babyInfo = babyList.get(i);
				downloadDayStartTime = TimeUtil.getTodayStartTime();
				// Downloads today and the six days before it, 86400 seconds apart;
				// downloadDayStartTime is reset for each baby.
				for (int j = 0; j < 7; j++) {
					// day requested by this download, kept for the asynchronous callback
					final int dayStartTime = downloadDayStartTime;
					// Each task gets the day as a date string; its callback uses the captured
					// dayStartTime, not the moving field.
					ExecutorServiceUtil.submit(new DownTemperatureDataRunnable(
							TimeUtil.getDateYMD(downloadDayStartTime), babyInfo
							.getBabyId(), myAppCache.getAccount(),
							myAppCache.getToken(), new RequestCallback() {
						@Override
						public void onSuccess(JSONObject result) {
							// Any JSON or date error ends processing silently. The deletion and
							// any rows already written stay in place.
							try {
								// Holds the date of the last entry processed; an empty result
								// leaves it "" and so skips the reload below.
								String strDate = "";
								JSONArray dataList = result
										.getJSONArray("result");
								Map<String, Object> properties = new HashMap<String, Object>();
								properties.put("c_babyid",
										babyInfo.getBabyId());
								properties.put("c_syn_cloud", CodeUtil.IS_SYN);
								// Only rows already marked synced are removed for that day, so
								// unsynced local rows survive for upload.
								List<TemperatureData> temperatureList = myDatabaseCache
										.queryTemperatureListForBetween(
                                                properties, "c_rcord_time",
												dayStartTime - 1,
												dayStartTime + 60 * 60
														* 24 - 1);
								myDatabaseCache
										.deleteTemperatureDatas(temperatureList);
								for (int i=0;i<dataList.length();i++) {
									JSONObject object = dataList
											.getJSONObject(i);
									strDate = object.getString("date");
									int hour = object.getInt("hour");
									// The record time is the date's midnight plus the hour, e.g.
									// hour 14 adds 50400 seconds.
									int rcordTime = (int) (DateUtil.strToDate(
											strDate).getTime() / 1000);
									rcordTime += hour * 3600;
									TemperatureData temperatureData = new TemperatureData();
									temperatureData.setBabyId(babyInfo
											.getBabyId());
									temperatureData.setDatas(object
											.getString("temperature"));
									temperatureData
											.setRcordTime(rcordTime);
									temperatureData.setUserId(myAppCache
											.getUserid());
									temperatureData.setSynCloud(CodeUtil.IS_SYN);
									myDatabaseCache
											.createOrUpdateTemperatureData(temperatureData);
								}
								// Reloads the graph only when the last entry is today's and this
								// baby is the monitored one.
								if (TimeUtil.getDateYMD(
										TimeUtil.getTodayStartTime())
										.equals(strDate)
										&& babyInfo.isMonitor()) {
									initGraphViewData(getMonitorBaby());
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFail(int error) {
						}
					}));
					// Steps back 86400 seconds for the next download of this baby.
					downloadDayStartTime -= 60 * 60 * 24;
				}
			}
			// A local separate from the lastRcordTime field: the current time rounded down to a
			// multiple of 3600, e.g. 7300 becomes 7200.
			int lastRcordTime = TimeUtil.GetCurrTime()
					- TimeUtil.GetCurrTime() % 3600;
			uploadDataToCloud(lastRcordTime);
		}
	}

	/**
	 * 上传数据到云端
	 */
	public void uploadDataToCloud(int lastRcordTime) {
		// Selects the user's unsynced rows with c_rcord_time below lastRcordTime, so the current
		// hour's row is excluded. It hands them to an executor task.
		if (AppCache.getInstance().isLogin()) {
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("c_user_id", AppCache.getInstance().getUserid());
			properties.put("c_syn_cloud", CodeUtil.NOT_SYN);
			List<TemperatureData> temperatureDatas = myDatabaseCache
					.lt(properties,
                            "c_rcord_time", lastRcordTime, "c_rcord_time", false);
			ExecutorServiceUtil.submit(new UploadDataToCloudRunnable(
					temperatureDatas, getActivity().getApplication()));
		}
	}

	/**
	 * All babies of the user, monitored or not.
	 */
	private List<BabyInfo> getBabyList(String userId) {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("c_user_id", userId);
		return myDatabaseCache
				.queryBabyListForFieldValues(properties);
	}

	@Override
	public void onDeviceConnected() {
		// Posted to myHandler so the icon and unit label change on its thread.
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				navigationBar.setLeftBnContent(NavigationBar.iconBn(
						getActivity(), R.drawable.device_connect));
				initTemperatureUnit();
			}
		});
	}

	@Override
	public void onDeviceDisconnected() {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				navigationBar.setLeftBnContent(NavigationBar.iconBn(
						getActivity(), R.drawable.device_disconnect));
				// Clears the reading, shows "not connected" and resets the dial to 0.
				textviewTemperature.setText("");
				textviewTemperatureUnit.setText(R.string.not_connected);
				mTemperatureWidgetStyleTwo.setCurValue(0);
			}
		});
	}

	@Override
	public void onDescriptorWrite(UUID descriptorUuid) {
	}

}
