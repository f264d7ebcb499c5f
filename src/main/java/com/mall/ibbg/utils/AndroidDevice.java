package com.mall.ibbg.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the device and the installed app.
 */
public class AndroidDevice {

	public static boolean isNetworkAvailable(Context context) {
		return SystemUtils.isNetworkAvailable(context);
	}

	/**
	 * The app's version code, 0 when it cannot be read.
	 */
	public static int getVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return info.versionCode;
		} catch (Exception e) {
			MyLog.error(AndroidDevice.class, "getVersion", e);
			return 0;
		}
	}
}
