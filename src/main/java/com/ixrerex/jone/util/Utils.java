/*
 * Two helpers: an email syntax check and a conversion from Celsius to Fahrenheit.
 */
package com.ixrerex.jone.util;

import java.util.regex.Pattern;

public class Utils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static float centigradeToFahrenheit(float centigrade) {
		// Example: 37.5 °C gives 37.5*9/5+32 = 99.5 °F.
		return centigrade * 9 / 5 + 32;
	}
}
