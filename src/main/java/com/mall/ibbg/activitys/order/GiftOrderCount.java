/*
 * Caches the gift-order count for the logged-in customer and pushes each newly loaded value to the
 * registered listeners. requestOrderCount starts a LoadDataSource task only when no load is
 * running and either force or the needs-update flag is set. onPostExecute clears the running flag
 * and, for a successful Response with data, stores the data, clears the needs-update flag and
 * notifies listeners. setNeedUpdate(true) marks the cache stale, so the next unforced request
 * reloads it.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.os.AsyncTask;

import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.order.GiftOrderCountInfo;
import com.mall.ibbg.manager.service.OrderService;
import com.mall.ibbg.utils.Utils;

import java.util.ArrayList;

public class GiftOrderCount {
	private static GiftOrderCount mOrderCount = null;
	private Context mContext = null;

	private boolean isConnectioning = false;
	private GiftOrderCountInfo.GiftOrderCountData mOrderCountData = null;
	private ArrayList<GiftOrderCountListener> mListeners = new ArrayList<GiftOrderCount.GiftOrderCountListener>();
	private boolean isNeed = true;
	public boolean force = false;

	private GiftOrderCount(Context context) {
		this.mContext = context;
	}

	/**
	 * Lazily creates the one shared instance; the Context from the first call is kept and later
	 * arguments are ignored.
	 */
	public static GiftOrderCount getInstance(Context context) {
		if (mOrderCount == null) {
			mOrderCount = new GiftOrderCount(context);
		}
		return mOrderCount;
	}

	/**
	 * 设置是否需要更新
	 */
	public void setNeedUpdate(boolean isNeed) {
		this.isNeed = isNeed;
	}

	public void addListener(GiftOrderCountListener listener) {
		synchronized (mListeners) {
			mListeners.add(listener);
		}
	}

	public void removeListener(GiftOrderCountListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	public GiftOrderCountInfo.GiftOrderCountData getOrderCountData() {
		return mOrderCountData;
	}

	/**
	 * Runs from onPostExecute and hands the cached data to each listener under the list lock; null
	 * entries are skipped.
	 */
	private void dispatchReusltListener() {
		synchronized (mListeners) {
			for (GiftOrderCountListener listener : mListeners) {
				if (listener != null) {
					listener.onGiftOrderCountResult(mOrderCountData);
				}
			}
		}
	}

	private class LoadDataSource extends AsyncTask<Object, Void, Object> {
		public LoadDataSource() {

		}

		@Override
		protected Object doInBackground(Object... params) {
			Response response = null;
			try {
				// Any exception leaves response null, so onPostExecute only clears the running
				// flag and isNeed stays true, letting the next unforced request retry.
				response = new OrderService().getOrderCount(IBBGApplication
						.getInstance().cache.customerId);
			} catch (Exception e) {

			}
			return response;
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Cleared before the result checks so that a failed or empty result still allows a new
			// request.
			isConnectioning = false;
			if (!Utils.isNull(obj) && obj instanceof Response) {
				Response res = (Response) obj;
				if (!Utils.isNull(res) && res.isSuccess && res.obj != null) {
					GiftOrderCountInfo info = (GiftOrderCountInfo) res.obj;
					if (info.data != null) {
						mOrderCountData = info.data;
						isNeed = false;
						dispatchReusltListener();
					}
				}
			}
		}
	}

	public interface GiftOrderCountListener {
		public void onGiftOrderCountResult(GiftOrderCountInfo.GiftOrderCountData data);
	}

	public boolean getForce() {
		return force;
	}

	/**
	 * The argument is stored in the public field before the guard, so getForce reports the last
	 * request's value even when no load starts.
	 */
	public void requestOrderCount(boolean force) {
		this.force = force;
		if (!isConnectioning && (this.force || isNeed)
				&& !Utils.isNull(IBBGApplication.getInstance().isLogin())) {
			isConnectioning = true;
			new LoadDataSource().execute();
		}
	}
}
