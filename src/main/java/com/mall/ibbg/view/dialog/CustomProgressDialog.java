/*
 * Progress dialog whose content is a spinning ProgressWheel. createDialog builds each instance
 * with the MySimpleDialog style; back can cancel it but a touch outside cannot, and the wheel
 * starts spinning at once. Each call overwrites the static dialog and wheel fields with the newest
 * instance.
 */
package com.mall.ibbg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.mall.ibbg.R;

public class CustomProgressDialog extends Dialog {

	/**
	 * Wheel of the most recently created dialog, replaced on every createDialog call.
	 */
	static ProgressWheel pw;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Most recently created dialog. Earlier instances stay usable but are no longer referenced
	 * here.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	private static ProgressBarView progressBarView = null;

	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.MySimpleDialog);
		customProgressDialog.setCancelable(true);
		customProgressDialog.setCanceledOnTouchOutside(false);
		View v = LayoutInflater.from(context).inflate(
				R.layout.progress_wheeldialogxml, null);
		customProgressDialog.setContentView(v);
		pw = (ProgressWheel) v.findViewById(R.id.progressBarFour);
		pw.spin();
		// The window is centred by changing its layout attributes in place after the content view
		// is set.
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (customProgressDialog == null) {
			return;
		}

	}

	@Override
	public void dismiss() {

		// This stops this dialog's own wheel, not the shared one of the latest createDialog call,
		// before the dialog closes.
		ProgressWheel pw = (ProgressWheel) findViewById(R.id.progressBarFour);
		if (pw != null) {
			pw.stopSpinning();
			pw.destroyDrawingCache();
		}
		super.dismiss();

	}

	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

}
