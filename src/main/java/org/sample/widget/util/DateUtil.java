package org.sample.widget.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * "yyyy-MM-dd" (also unpadded, e.g. "2016-8-25") to the start of that day in the local time
	 * zone, or null if it does not parse. Where the zone's offset has minutes (e.g. +05:30) the
	 * start is moved up to the next whole hour, so every day starts on the hour grid the hourly
	 * temperature rows are keyed on (epoch seconds - epoch seconds % 3600).
	 */
	public static Date strToDate(String strDate) {
		try {
			long time = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(strDate).getTime();
			return new Date(time + Math.floorMod(-time, 3600000L));
		} catch (ParseException e) {
			return null;
		}
	}
}
