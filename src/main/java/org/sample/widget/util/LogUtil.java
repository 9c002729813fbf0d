/*
 * Static shortcuts to Log at debug, info and error level; only the two-argument e lets the caller
 * pick the tag.
 */
package org.sample.widget.util;

import android.util.Log;

/**
 * android.util.Log with one fixed tag.
 */
public class LogUtil {

	private final static String TAG = "sample.widget";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
