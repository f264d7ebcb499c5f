/*
 * Stand-in for Umeng's update agent (com.umeng.update), an app-store-like update service that is
 * not available here. It answers "no update" (status 1) unless a test has offered a newer version
 * with setLatest; then it answers status 0 with that version. Nothing is ever downloaded.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener listener;
	private static UpdateResponse latest;

	/**
	 * Back to the default settings: the agent's own dialog, no listener.
	 */
	public static void setDefault() {
		updateAutoPopup = true;
		listener = null;
	}

	/**
	 * The stand-in answers on any network, so this setting changes nothing.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/**
	 * Asks the service for the newest version. The answer goes to the listener on the main thread;
	 * with auto popup on, an update also shows the agent's dialog.
	 */
	public static void update(final Context context) {
		final UmengUpdateListener target = listener;
		final boolean autoPopup = updateAutoPopup;
		final UpdateResponse offered = latest;
		final int status = offered != null ? 0 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse answer = status == 0 ? offered : new UpdateResponse();
				if (target != null) {
					target.onUpdateReturned(status, answer);
				}
				if (status == 0 && autoPopup) {
					showUpdateDialog(context, answer);
				}
			}
		});
	}

	/**
	 * Would download the new package; nothing is downloaded here.
	 */
	public static void startDownload(Context context, UpdateResponse response) {
		Log.i(TAG, "startDownload (stand-in, nothing downloaded): "
				+ (response == null ? null : response.version));
	}

	/**
	 * Shows the new version and its log with an OK button.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("最新版本:" + response.version + "\n\n"
						+ (response.updateLog == null ? "" : response.updateLog))
				.setPositiveButton("确定", null)
				.show();
	}

	/**
	 * For tests: the version the service offers from now on (null: none, "no update").
	 */
	public static void setLatest(UpdateResponse response) {
		latest = response;
	}
}
