/*
 * Builds a picker dialog that shows a title and a WheelView filled with the given strings,
 * preselecting curSelectIndex. The constructor wires both buttons and gets the Dialog from
 * WheelController.pull_Dialog, so callers only need to construct it and call show. Confirm reports
 * the wheel's current index through WheelDialogInterface and then closes; the other button only
 * closes.
 */
package com.mall.ibbg.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mall.ibbg.R;

public class ArrayWheelDialog {
	private Context mContext;
	private View payWheelView;
	private WheelDialogInterface mWheelDialogInterface;
	private Dialog mDialog;

	public ArrayWheelDialog(Context mContext,
			WheelDialogInterface wheelDialogInterface, String name,
			String[] strs, int curSelectIndex) {
		this.mContext = mContext;
		this.mWheelDialogInterface = wheelDialogInterface;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int mScreenWidth = dm.widthPixels;

		payWheelView = LayoutInflater.from(mContext).inflate(
				R.layout.wheel_new_activity, null);
		// A minimum width equal to the screen width makes the dialog span the display.
		payWheelView.setMinimumWidth(mScreenWidth);
		Button btn_wheel_yes = (Button) payWheelView.findViewById(R.id.wh_yes);
		Button btn_wheel_no = (Button) payWheelView.findViewById(R.id.wh_no);
		TextView nameshow = (TextView) payWheelView
				.findViewById(R.id.showname);
		nameshow.setText(name);
		// Declared final so both click listeners can read the wheel's position.
		final WheelView choose = (WheelView) payWheelView
				.findViewById(R.id.pro_ac);
		ArrayWheelAdapter<String> ada = new ArrayWheelAdapter<String>(strs);
		choose.setAdapter(ada);
		choose.setCurrentItem(curSelectIndex);
		btn_wheel_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btn_wheel_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before the dialog closes and gets an index into strs, not the
				// string itself.
				mWheelDialogInterface.getSelectIndex(choose.getCurrentItem());
				dismiss();
			}
		});
		mDialog = WheelController.pull_Dialog(mContext, payWheelView);

	}

	public void show() {
		mDialog.show();
	}

	private void dismiss() {
		if (mDialog != null || mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	public interface WheelDialogInterface {
		/**
		 * Receives the chosen position in the array passed to the constructor.
		 */
		void getSelectIndex(int indext);
	}

}
