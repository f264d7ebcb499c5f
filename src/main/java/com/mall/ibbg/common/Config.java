package com.mall.ibbg.common;

import com.mall.ibbg.BuildConfig;

public class Config {

	public static final boolean DEBUG = BuildConfig.DEBUG;

	public static final String LOG_TAG = "ibbg";

	/**
	 * Push server address; LodingActivity replaces both from the app config.
	 */
	public static String host = "127.0.0.1";
	public static int port = 9999;

	/**
	 * Refund window in minutes that OrderDetailActivity's countdown adds to the refund time.
	 */
	public static final int REFUND_MINUTES = 24 * 60;
}
