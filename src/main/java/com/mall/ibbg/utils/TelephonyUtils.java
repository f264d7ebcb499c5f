/*
 * Returns the device identifier reported by the system TelephonyManager for the given Context.
 */
package com.mall.ibbg.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

	public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
