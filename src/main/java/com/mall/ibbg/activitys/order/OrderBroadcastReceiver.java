/*
 * Forwards broadcasts whose action equals RECEIVER_ACTION_STATUS to an OrderBroadcastResult
 * callback, passing the int stored under ACTION_KEY.
 */
package com.mall.ibbg.activitys.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mall.ibbg.utils.Utils;

public class OrderBroadcastReceiver extends BroadcastReceiver {
	public static String RECEIVER_ACTION_STATUS = "RECEIVER_ACTION";
	public static String ACTION_KEY = "ACTION_KEY";
	public OrderBroadcastResult mOrderBroadcastResult;

	/**
	 * The callback may be null; onReceive then ignores matching broadcasts.
	 */
	public OrderBroadcastReceiver(OrderBroadcastResult result) {
		this.mOrderBroadcastResult = result;
	}

	@Override
	public void onReceive(Context mContext, Intent intent) {

		if (Utils.isNull(intent)) {
			return;
		}
		String action = intent.getAction();
		if (RECEIVER_ACTION_STATUS.equals(action)) {
			if (!Utils.isNull(mOrderBroadcastResult)) {
				// A missing ACTION_KEY extra is delivered to the callback as 0.
				int key = intent.getIntExtra(ACTION_KEY, 0);
				mOrderBroadcastResult.onReceiver(key);
			}
		}

	}

	public interface OrderBroadcastResult {
		public void onReceiver(int action);
	}
}
