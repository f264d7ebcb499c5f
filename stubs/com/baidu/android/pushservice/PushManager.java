/*
 * Stand-in for Baidu Cloud Push's PushManager (com.baidu.android.pushservice), which is not
 * available here. It is a plain stand-in: starting the push work only writes a log line. The
 * app's payment results come through its own NettyPushService, not through this.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	/**
	 * Would bind the app to Baidu push with the given login type and API key; here it only logs.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i(TAG, "startWork (stand-in, no push): loginType=" + loginType);
	}
}
