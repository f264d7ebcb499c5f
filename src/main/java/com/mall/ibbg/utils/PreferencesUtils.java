/*
 * Reads and writes strings in the one private preferences file named by PREFERENCE_NAME.
 */
package com.mall.ibbg.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings kept in the app's one preferences file.
 */
public class PreferencesUtils {

	public static final String PREFERENCE_NAME = "ibbg";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return get(context).getString(key, defaultValue);
	}

	public static boolean putString(Context context, String key, String value) {
		// commit writes synchronously on the calling thread and returns whether the write
		// succeeded.
		return get(context).edit().putString(key, value).commit();
	}
}
