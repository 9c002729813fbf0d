package org.sample.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.sample.widget.util.DateUtil;
import org.sample.widget.util.TimeUtil;

import java.util.TimeZone;

/**
 * MyService keys an hour's row by now - now % 3600; MainFragment reads today's rows at
 * getTodayStartTime() + i * 3600, and a downloaded row (date, hour) at strToDate(date) + hour * 3600.
 */
public class TimeUtilTest {

	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void dayStartAndDateAgreeWithTheHourKeyInEveryZone() {
		String[] zones = {"Asia/Shanghai", "Asia/Kolkata", "America/St_Johns", "Europe/Berlin"};
		for (String id : zones) {
			TimeZone.setDefault(TimeZone.getTimeZone(id));
			int now = TimeUtil.GetCurrTime();
			int key = now - now % 3600;
			int start = TimeUtil.getTodayStartTime();
			assertEquals(id, 0, (key - start) % 3600);
			assertTrue(id, key - start >= 0 && key - start < 24 * 3600);
			assertEquals(id, TimeUtil.getDateYMD(start), TimeUtil.getDateYMD(key));

			// every hour key over a clock change (2024-03-31 in Berlin) survives upload and download
			for (int t = 1711756800; t < 1711756800 + 3 * 86400; t += 3600) {
				String date = TimeUtil.getDateYMD(t);
				int back = (int) (DateUtil.strToDate(date).getTime() / 1000)
						+ TimeUtil.getHourOfDay(t) * 3600;
				assertEquals(id + " " + date, t, back);
			}
		}
		assertEquals("2016-08-25", TimeUtil.getDateYMD(
				(int) (DateUtil.strToDate("2016-8-25").getTime() / 1000)));
	}
}
