package org.sample.widget.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times are epoch seconds. A day starts where DateUtil.strToDate puts it, so the start of a day
 * plus hour * 3600 is the key of that hour's row.
 */
public class TimeUtil {

	public static int GetCurrTime() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	/**
	 * Start of the day that holds the current hour's row.
	 */
	public static int getTodayStartTime() {
		int time = GetCurrTime();
		return getDayStartTime(time - time % 3600);
	}

	public static String getDateYMD(int time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time * 1000L));
	}

	/**
	 * Hours since the start of the day, so strToDate(getDateYMD(t)) + getHourOfDay(t) * 3600 gives
	 * back an hour key t, also on days the clock changes.
	 */
	public static int getHourOfDay(int time) {
		return (time - getDayStartTime(time)) / 3600;
	}

	/**
	 * Clock time of a history record.
	 */
	public static String showTimeHistory(long timeMillis) {
		return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(timeMillis));
	}

	private static int getDayStartTime(int time) {
		return (int) (DateUtil.strToDate(getDateYMD(time)).getTime() / 1000);
	}
}
