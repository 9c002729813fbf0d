/*
 * Creates the single database helper on first request, passing the seven table classes, database
 * jone.db and version 1 to DatabaseHelper, and returns that same helper on every later call.
 */
package com.ixrerex.jone.db;

import android.content.Context;

import com.example.mydatabaseutil.DatabaseHelper;
import com.ixrerex.jone.db.table.BabyHistoryInfo;
import com.ixrerex.jone.db.table.BabyInfo;
import com.ixrerex.jone.db.table.LoginInfo;
import com.ixrerex.jone.db.table.OrderInfo;
import com.ixrerex.jone.db.table.RelativesInfo;
import com.ixrerex.jone.db.table.Setting;
import com.ixrerex.jone.db.table.TemperatureData;

/**
 * The app's one database helper, holding the seven tables.
 */
public class MyDatabaseHelper extends DatabaseHelper {
	private static final String DATABASE_NAME = "jone.db";
	private static final int DATABASE_VERSION = 1;

	private static MyDatabaseHelper instance;

	private MyDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, DATABASE_VERSION, BabyInfo.class, Setting.class, LoginInfo.class,
				BabyHistoryInfo.class, TemperatureData.class, RelativesInfo.class, OrderInfo.class);
	}

	/**
	 * Synchronized so two threads asking at once cannot build two helpers; the application context
	 * is kept so the helper holds no activity.
	 */
	public static synchronized MyDatabaseHelper getHelper(Context context) {
		if (instance == null) {
			instance = new MyDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}
}
