package com.mall.ibbg.view.dialog;

import android.content.Context;

/**
 * The one shared progress dialog. Both methods run on the main thread.
 */
public class SimpleProgressDialog {

	private static CustomProgressDialog sDialog;
	private static Context sOwner;

	private SimpleProgressDialog() {
	}

	/**
	 * Shows the dialog for context unless it already shows there. A dialog still showing for
	 * another context is dismissed first.
	 */
	public static void show(Context context) {
		if (context == null) {
			return;
		}
		if (sDialog != null && sDialog.isShowing()) {
			if (sOwner == context) {
				return;
			}
			dismiss();
		}
		sDialog = CustomProgressDialog.createDialog(context);
		sOwner = context;
		sDialog.show();
	}

	/**
	 * Dismisses the shared dialog, if any.
	 */
	public static void dismiss() {
		CustomProgressDialog dialog = sDialog;
		sDialog = null;
		sOwner = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
