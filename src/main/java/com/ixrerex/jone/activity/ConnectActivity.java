/*
 * Scans for Bluetooth LE devices, lists those whose name is in R.array.device_names, strongest
 * signal first, and asks MyApplication to connect to the one tapped. A scan is restarted every 5 s
 * by myScanRunnable, and the first advertisement seen cuts the remaining time to one 15 s window.
 * Before scanning it asks for Bluetooth and, on Android 6.0 and later, location services to be
 * turned on, and resumes in onActivityResult. Connection results arrive through InterceptorManager
 * as MyBleListener callbacks, and a 30 s timer ends an attempt that gets neither; a successful
 * connect closes the screen.
 */
package com.ixrerex.jone.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrerex.jone.Interceptor.InterceptorManager;
import com.ixrerex.jone.Interceptor.MyBleListener;
import com.ixrerex.jone.MyApplication;
import com.ixrerex.jone.R;
import com.ixrerex.jone.util.AppUtil;
import com.ixrerex.jone.util.CodeUtil;
import com.ixrerex.jone.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.sample.widget.listview.NoScrollBarListView;
import org.sample.widget.util.LogUtil;
import org.sample.widget.view.NavigationBar;

/**
 * 连接设备
 *
 */
public class ConnectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener,MyBleListener {
    /**
     * Request code for the system location settings screen; the Bluetooth enable request uses
     * CodeUtil.ACTION_ENABLE_BT.
     */
    private static final int REQUEST_CODE_LOCATION_SETTINGS=2;
    
	private org.sample.widget.view.NavigationBar navigationBar;
	private ImageView imageViewScanLeft, imageViewScanRight;
	private AnimationDrawable animation1Drawable, animation2Drawable;
	private NoScrollBarListView listViewDevice;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	/** 是否正在扫描 */
	private boolean scan = false;
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private TextView textviewStatus;
	/**
	 * Cleared in init when a connect starts.
	 */
	private String leDevcieName = "";
	/**
	 * True from a tap on a device until a connect, a disconnect or the timeout; while set, the
	 * right button only shows a toast.
	 */
	private boolean connecting = false;
	/**
	 * Allowed names from R.array.device_names; if it stays null, every scanned device is listed.
	 */
	private List<String> deviceNames;

	/**
	 * Reset to true at each scan start and cleared when a device is added to the list;
	 * stopScanDevice shows "no device found" only while it is still true.
	 */
	private boolean notScan = true;
	/**
	 * Created on the main thread during construction, so the delayed runnables posted to it run on
	 * the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};
	/**
	 * Counts scan restarts. Starting from 0 with no results: scans start at 0 s, restarts at 5 s
	 * through 30 s raise it to 6, and the run at 35 s stops scanning.
	 */
	private int leScan = 0;
	Runnable myScanRunnable = new Runnable() {

		@Override
		public void run() {
			// Each round stops the scan before starting a new one.
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			if (leScan < 6) {
				boolean startLeScan = mBluetoothAdapter
						.startLeScan(mLeScanCallback);
				LogUtil.d("startLeScan-->" + startLeScan);
				handler.postDelayed(myScanRunnable, 5000L);
				leScan++;
			} else {
				stopScanDevice();
				stopAnimation();
			}
		}
	};

	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Runs for every advertisement, not only listed names; setting the counter to 6 makes
			// the next run of myScanRunnable stop the scan, so scanning ends 15 s after the first
			// result.
			if (leScan != 6) {
				handler.removeCallbacks(myScanRunnable);
				leScan = 6;
				handler.postDelayed(myScanRunnable, 15000L);
			}
			// The final argument is not used by onLeScans.
			onLeScans(device, rssi, scanRecord, 1);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		findView();
		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If Bluetooth is refused the screen closes; from location settings the scan resumes only
		// if location is now on, otherwise it waits for the scan button.
		if (requestCode == CodeUtil.ACTION_ENABLE_BT) {
			if (resultCode == Activity.RESULT_OK) {
				scanDevice();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				finish();
			}
		}else if(requestCode == REQUEST_CODE_LOCATION_SETTINGS){
			if (AppUtil.isLocationEnable(this)) {
				scanDevice();
			}
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addInterceptor in init so that BLE callbacks stop reaching this activity once
		// it is destroyed; the scan and the pending scan and connect timers end with it.
		InterceptorManager.getInstance().removeInterceptor(this);
		handler.removeCallbacksAndMessages(null);
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * The two scan images must hold AnimationDrawables, since they are cast here and started and
	 * stopped later.
	 */
	private void findView() {
		navigationBar = (org.sample.widget.view.NavigationBar) findViewById(R.id.title_bar);
		imageViewScanLeft = (ImageView) findViewById(R.id.imageview_scanning_left);
		imageViewScanRight = (ImageView) findViewById(R.id.imageview_scanning_right);
		listViewDevice = (NoScrollBarListView) findViewById(R.id.listview_device);
		textviewStatus = (TextView) findViewById(R.id.textview_status);

		animation1Drawable = (AnimationDrawable) imageViewScanLeft
				.getDrawable();
		animation2Drawable = (AnimationDrawable) imageViewScanRight
				.getDrawable();
	}

	private void init() {
		if (deviceNames==null) {
			// Loaded only once; after this, deviceNames is null only if the array itself is
			// missing.
			String[] strDeviceNames = getResources().getStringArray(R.array.device_names);
			if (strDeviceNames!=null) {
				deviceNames = new ArrayList<String>();
				Collections.addAll(deviceNames, strDeviceNames);
			}
			
		}
		// Registers for the connect and disconnect callbacks; onDestroy removes it.
		InterceptorManager.getInstance().addInterceptor(this);
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) this
					.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				LogUtil.e("Unable to initialize BluetoothManager.");
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		mLeDeviceListAdapter = new LeDeviceListAdapter();
		listViewDevice.setAdapter(mLeDeviceListAdapter);
		listViewDevice.setOnItemClickListener(this);
		// The animation runs only while scanning or connecting, so it starts stopped.
		stopAnimation();

		navigationBar.setNavBnClickedListener(new NavigationBar.NavBnClickedListener() {

			@Override
			public void onNavLeftBnClicked() {
				finish();
			}

			@Override
			public void onNavRightBnClicked() {
				if (connecting) {
					ToastUtil.makeTextShow(getApplicationContext(),
							R.string.connect_ing);
					return;
				}
				if (scan) {
					stopScanDevice();
					stopAnimation();
				} else {
					scanDevice();
				}
			}
		});
		navigationBar.setTitle(R.string.connected_device);
		navigationBar.setLeftBnContent(NavigationBar.backBn(getApplicationContext()));
		navigationBar.setRightBnContent(NavigationBar.textBn(getApplicationContext(),
				R.string.scan));
		// Starts scanning, or asks for Bluetooth or location to be turned on first, as soon as the
		// screen opens.
		scanDevice();
	}

	private void scanDevice() {
		// The checks go in order: Bluetooth off, then location off on Android 6.0 and later, and
		// only with both on does a scan start.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			//未打开蓝牙，则打开
			Intent enableBtIntent = new Intent (BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, CodeUtil.ACTION_ENABLE_BT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtil.isLocationEnable(getApplicationContext())) {
			//android 6.0以上，判断位置服务开关
			setLocationService();
			ToastUtil.makeTextShow(getApplicationContext(), R.string.scanner_permission_rationale);
		}else {
			notScan = true;
			leScan = 0;
			textviewStatus.setText(R.string.scan_ing);

			mBluetoothAdapter.startLeScan(mLeScanCallback);
			handler.postDelayed(myScanRunnable, 5000L);
			scan = true;
			startAnimation();
			navigationBar.setRightBnContent(NavigationBar.textBn(getApplicationContext(),
					R.string.cancel));
		}
		
	}

	/**
	 * android 6.0以上位置服务
	 */
	private void setLocationService() {
		Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(locationIntent, REQUEST_CODE_LOCATION_SETTINGS);
	}

	/**
	 * Also cancels the pending round, so no later run of myScanRunnable can restart the scan.
	 */
	private void stopScanDevice() {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
		handler.removeCallbacks(myScanRunnable);
		scan = false;
		navigationBar.setRightBnContent(NavigationBar.textBn(getApplicationContext(),
				R.string.scan));
		if (notScan) {
			textviewStatus.setText(R.string.not_scan_device);
		}
	}

	public void myOnClick(View view) {
		onClick(view);
	}

	private void startAnimation() {
		animation1Drawable.start();
		animation2Drawable.start();
	}

	private void stopAnimation() {
		animation1Drawable.stop();
		animation2Drawable.stop();
	}

	/**
	 * Only the imageview_device id does anything, and it stops the animation without stopping the
	 * scan.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imageview_device:
			stopAnimation();
			break;

		default:
			break;
		}
	}

	/**
	 * The list is changed only on the UI thread, inside the posted runnable.
	 */
	private synchronized void onLeScans(final BluetoothDevice device,
			final int rssi, byte[] scanRecord, int d) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (deviceNames==null) {
					notScan = false;
					mLeDeviceListAdapter.addDevice(device, rssi);
				}else if (deviceNames.contains(device.getName())) {
					notScan = false;
					mLeDeviceListAdapter.addDevice(device, rssi);
				}
			}
		});
	}

	/**
	 * 设备适配器
	 * 
	 */
	private class LeDeviceListAdapter extends BaseAdapter {
		/** 设备集合 */
		private ArrayList<MyBluetoothDevice> mLeMyDevices;
		private ArrayList<BluetoothDevice> mLeDevices;

		public LeDeviceListAdapter() {
			super();
			mLeMyDevices = new ArrayList<MyBluetoothDevice>();
			mLeDevices = new ArrayList<BluetoothDevice>();
		}

		/**
		 * Repeats are detected against mLeDevices, so a device is added once and keeps the RSSI of
		 * its first sighting. mLeMyDevices is sorted in descending order; for example -50 is
		 * placed before -70. Only mLeMyDevices is indexed by position.
		 */
		public void addDevice(BluetoothDevice device, int rssi) {
			if (!mLeDevices.contains(device)) {
				mLeDevices.add(device);
				MyBluetoothDevice myDevice = new MyBluetoothDevice(device.getName(), device.getAddress(), rssi);
				mLeMyDevices.add(myDevice);
				Collections.sort(mLeMyDevices, new Comparator<MyBluetoothDevice>() {

					@Override
					public int compare(MyBluetoothDevice lhs,MyBluetoothDevice rhs) {
						int rssi1 = lhs.getRssi();
						int rssi2 = rhs.getRssi();
						
						return rssi1<rssi2?1:(rssi1==rssi2?0:-1);
					}
				});
				notifyDataSetChanged();
			}
		}

		public MyBluetoothDevice getDevice(int position) {
			return mLeMyDevices.get(position);
		}

		/**
		 * Does not notify the list; the caller must call notifyDataSetChanged.
		 */
		public void clear() {
			mLeMyDevices.clear();
			mLeDevices.clear();
		}

		@Override
		public int getCount() {
			return mLeMyDevices.size();
		}

		@Override
		public MyBluetoothDevice getItem(int i) {
			return mLeMyDevices.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.listview_device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.deviceAddress = (TextView) view
						.findViewById(R.id.textview_device_mac);
				viewHolder.deviceName = (TextView) view
						.findViewById(R.id.textview_device_name);
				viewHolder.deviceRssi = (TextView) view.findViewById(R.id.textview_device_rssi);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			MyBluetoothDevice device = mLeMyDevices.get(i);
			final String deviceName = device.getName();
			// Unnamed devices show a placeholder; they appear only when deviceNames is null.
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.deviceName.setText(deviceName);
			else
				viewHolder.deviceName.setText(R.string.unknown_device);
			viewHolder.deviceAddress.setText(device.getAddress());
			viewHolder.deviceRssi.setText(device.getRssi() +"");
			return view;
		}
	}

	class MyBluetoothDevice{
		private String name;
		private String address;
		private int rssi;
		public MyBluetoothDevice(String name, String address,int rssi) {
			super();
			this.name = name;
			this.address = address;
			this.rssi = rssi;
		}
		public int getRssi() {
			return rssi;
		}
		public void setRssi(int rssi) {
			this.rssi = rssi;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
	}
	
	static class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
		TextView deviceRssi;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The scan stops first, so no devices are added while connecting.
		stopScanDevice();
		MyBluetoothDevice myBluetoothDevice = mLeDeviceListAdapter.getItem(position);
		MyApplication myApplication = (MyApplication) getApplication();
		connecting = true;
		myApplication.connectDevice(myBluetoothDevice.getAddress());
		// The list is emptied and the animation restarts to show progress while the connect is
		// attempted.
		mLeDeviceListAdapter.clear();
		startAnimation();
		mLeDeviceListAdapter.notifyDataSetChanged();
		textviewStatus.setText(R.string.connect_ing);
		// Connect timeout of 30 000 ms. If neither connect nor disconnect is reported by then, the
		// attempt ends as a disconnect ends it; either callback cancels it.
		handler.postDelayed(connectRunnable, 30 * 1000);
	}

	/**
	 * Fires after 30 s and ends the attempt through the same path as a reported disconnect.
	 */
	Runnable connectRunnable = new Runnable() {

		@Override
		public void run() {
			onDeviceDisconnected();
		}
	};

	@Override
	public void onDeviceConnected() {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handler.removeCallbacks(connectRunnable);
				textviewStatus.setText(R.string.connected);

				((FrameLayout) navigationBar.getRightBn()).removeView(navigationBar.getRightBnContent());
				if (connecting) {
					stopAnimation();
					connecting = false;

				}
				finish();
			}
		});
		
	}

	@Override
	public void onDeviceDisconnected() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				handler.removeCallbacks(connectRunnable);
				textviewStatus.setText(R.string.connect_fail);
				stopScanDevice();
				if (connecting) {
					stopAnimation();
					connecting = false;
				}
			}
		});
	}

	@Override
	public void onDescriptorWrite(UUID uuid) {
	}
}
