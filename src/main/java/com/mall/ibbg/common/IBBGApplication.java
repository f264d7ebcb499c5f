package com.mall.ibbg.common;

import android.app.Activity;
import android.app.Application;

import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.db.DBUserManager;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in user's cache, the server clock, the last pushed payment result
 * and the list of open activities.
 */
public class IBBGApplication extends Application {

	private static IBBGApplication instance;

	/**
	 * The logged-in user, empty when nobody is logged in. Never null.
	 */
	public final UserCache cache = new UserCache();

	/**
	 * The server's clock in ms, as read at start.
	 */
	public long serverTime;

	/**
	 * The last payment result received by the push service (JSON).
	 */
	public String pushjsonData;

	/**
	 * Open activities, oldest first. BaseActivity adds each one in onCreate and removes it in
	 * onDestroy.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	private DisplayImageOptions bannerOption;

	/**
	 * The user fields the screens read.
	 */
	public static class UserCache {
		public String customerId;
		public String cashierId;
		public String userName;

		void clear() {
			customerId = null;
			cashierId = null;
			userName = null;
		}
	}

	public static IBBGApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		User user = DBUserManager.getUserInfo(this);
		if (user != null && user.data != null) {
			setCacheData(user);
		}
		initImageLoader();
	}

	private void initImageLoader() {
		ImageLoader loader = ImageLoader.getInstance();
		// The loader is a process-wide singleton; a new application gets a configuration of its own.
		if (loader.isInited()) {
			loader.destroy();
		}
		loader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Display options for remote images: kept in memory and on disk. Built once.
	 */
	public synchronized DisplayImageOptions getBannerOption() {
		if (bannerOption == null) {
			bannerOption = new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		return bannerOption;
	}

	/**
	 * True while a user is cached.
	 */
	public boolean isLogin() {
		return !Utils.isNull(cache.customerId);
	}

	/**
	 * Caches the user's ids and name; the user's cashier becomes cashierId.
	 */
	public void setCacheData(User user) {
		cache.customerId = user.data.customerId;
		cache.cashierId = user.data.cashier;
		cache.userName = user.data.userName;
	}

	/**
	 * Forgets the user: empties the cache and the user table.
	 */
	public void clearUserData() {
		cache.clear();
		try {
			DBUserManager.clearUser(this);
		} catch (Exception e) {
			MyLog.error(getClass(), "clearUser failed", e);
		}
	}

	public synchronized void add(Activity activity) {
		activities.add(activity);
	}

	public synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Takes the finishing or destroyed activities off the end of the list, stopping at the newest
	 * one still running. Nothing is finished here.
	 */
	public synchronized void pop() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				break;
			}
			activities.remove(i);
		}
	}

	/**
	 * Finishes every open activity and empties the list.
	 */
	public void exit() {
		List<Activity> open;
		synchronized (this) {
			// A copy: finishing an activity calls remove() on the way.
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
