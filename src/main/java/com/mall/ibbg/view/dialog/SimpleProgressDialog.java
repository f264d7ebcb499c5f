package com.mall.ibbg.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * The one shared progress dialog. Both methods run on the main thread and never throw for a
 * missing, finishing or destroyed activity.
 */
public class SimpleProgressDialog {

	private static CustomProgressDialog sDialog;
	private static WeakReference<Context> sOwner;

	private SimpleProgressDialog() {
	}

	/**
	 * Shows the dialog for context unless it already shows there. A dialog still showing for
	 * another context is dismissed first; a finishing activity gets none.
	 */
	public static void show(Context context) {
		if (context == null || isGone(context)) {
			return;
		}
		if (sDialog != null && sDialog.isShowing()) {
			if (sOwner != null && sOwner.get() == context) {
				return;
			}
			dismiss();
		}
		try {
			sDialog = CustomProgressDialog.createDialog(context);
			sOwner = new WeakReference<Context>(context);
			sDialog.show();
		} catch (WindowManager.BadTokenException e) {
			// The window of the context is gone, so there is nothing to show on.
			sDialog = null;
			sOwner = null;
		}
	}

	/**
	 * Dismisses the shared dialog, if any.
	 */
	public static void dismiss() {
		CustomProgressDialog dialog = sDialog;
		Context owner = sOwner == null ? null : sOwner.get();
		sDialog = null;
		sOwner = null;
		if (dialog == null || !dialog.isShowing()) {
			return;
		}
		if (owner instanceof Activity && ((Activity) owner).isDestroyed()) {
			return;
		}
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
			// The dialog's window was already detached.
		}
	}

	private static boolean isGone(Context context) {
		return context instanceof Activity
				&& (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
	}
}
