/*
 * Wraps Toast.makeText(...).show() in four overloads that take a string resource id or literal
 * text, with an explicit duration or Toast.LENGTH_SHORT by default. Each call creates and shows a
 * new Toast at once.
 */
package com.ixrerex.jone.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void makeTextShow(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void makeTextShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void makeTextShow(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void makeTextShow(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
