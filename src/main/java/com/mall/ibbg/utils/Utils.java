package com.mall.ibbg.utils;

import java.util.regex.Pattern;

public class Utils {

	private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

	/**
	 * True for null and for empty text.
	 */
	public static boolean isNull(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		return false;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * A plain decimal: digits, with an optional fraction after one point.
	 */
	public static boolean isNumber(String str) {
		return str != null && NUMBER.matcher(str).matches();
	}

	/**
	 * The text as it is sent: trimmed, never null.
	 */
	public static String verString(String str) {
		return str == null ? "" : str.trim();
	}
}
