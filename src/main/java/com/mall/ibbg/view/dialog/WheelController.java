package com.mall.ibbg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mall.ibbg.R;

/**
 * Builds the bottom-sheet style dialogs that hold wheel pickers.
 */
public class WheelController {

	/**
	 * A dialog at the bottom of the screen, full width, holding view. It is not shown yet; a touch
	 * outside cancels it.
	 */
	public static Dialog pull_Dialog(Context context, View view) {
		Dialog dialog = new Dialog(context, R.style.alertDialog);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		return dialog;
	}
}
