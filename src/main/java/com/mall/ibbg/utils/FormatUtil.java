package com.mall.ibbg.utils;

import java.util.Locale;

/**
 * Number formats for display.
 */
public class FormatUtil {

	/**
	 * A size in bytes as MB with two decimals, e.g. 1572864 -> "1.50" (the caller adds "M").
	 */
	public static String formatSize(long bytes) {
		return String.format(Locale.US, "%.2f", bytes / 1024d / 1024d);
	}
}
