/*
 * Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics), which is not available here.
 * Page statistics (onResume / onPause) record nothing. The online config is local: its parameters
 * are empty unless a test sets them with setConfigParams, and a listener receives them as soon as
 * it is set.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static final Map<String, String> configParams = new HashMap<String, String>();

	private static boolean debug;

	public static void onResume(Context context) {
		if (debug) {
			Log.d(TAG, "onResume " + context.getClass().getSimpleName());
		}
	}

	public static void onPause(Context context) {
		if (debug) {
			Log.d(TAG, "onPause " + context.getClass().getSimpleName());
		}
	}

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	/**
	 * Delivers the online config parameters to the listener at once, on the calling thread.
	 */
	public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
		if (listener == null) {
			return;
		}
		JSONObject data;
		synchronized (configParams) {
			data = new JSONObject(configParams);
		}
		listener.onDataReceived(data);
	}

	/**
	 * The online config value of the key, "" when there is none.
	 */
	public static String getConfigParams(Context context, String key) {
		synchronized (configParams) {
			String value = configParams.get(key);
			return value == null ? "" : value;
		}
	}

	/**
	 * For tests: replaces the online config parameters (null or empty: none, the default).
	 * They stay set until replaced, across tests too.
	 */
	public static void setConfigParams(Map<String, String> params) {
		synchronized (configParams) {
			configParams.clear();
			if (params != null) {
				configParams.putAll(params);
			}
		}
	}
}
