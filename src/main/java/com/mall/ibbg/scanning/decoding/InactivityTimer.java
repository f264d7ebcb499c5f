package com.mall.ibbg.scanning.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scanning screen after five minutes with no decoded code.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable finisher = new Runnable() {
		@Override
		public void run() {
			activity.finish();
		}
	};

	private boolean shutdown;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * Starts the five minutes again.
	 */
	public void onActivity() {
		handler.removeCallbacks(finisher);
		if (!shutdown) {
			handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
		}
	}

	/**
	 * Cancels the timer for good.
	 */
	public void shutdown() {
		shutdown = true;
		handler.removeCallbacks(finisher);
	}
}
