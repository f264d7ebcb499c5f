package com.mall.ibbg.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as shown on screen: "yyyy-MM-dd HH:mm:ss" in the device's zone.
 */
public class DateUtil {

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Now.
	 */
	public static String getTime() {
		return getSeconds(System.currentTimeMillis());
	}

	/**
	 * The given time in ms.
	 */
	public static String getSeconds(long ms) {
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(ms));
	}
}
