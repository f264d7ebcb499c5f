/*
 * Stand-in for Umeng analytics' online config listener (com.umeng.analytics.onlineconfig), used
 * with the MobclickAgent stand-in of stubs/.
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Receives the online config parameters.
 */
public interface UmengOnlineConfigureListener {

	void onDataReceived(JSONObject data);
}
