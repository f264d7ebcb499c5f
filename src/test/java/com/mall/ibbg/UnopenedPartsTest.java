/*
 * Opens NotCaptureActivity with an unrecognised code, and drives ArrayWheelDialog directly with a
 * callback, checking what each one shows and reports.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mall.ibbg.activitys.NotCaptureActivity;
import com.mall.ibbg.view.dialog.ArrayWheelDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Parts that nothing in the app opens yet, used as their callers would.
 */
public class UnopenedPartsTest extends AppTestBase {

	@Test
	public void notCaptureShowsTheUnknownCode() {
		Intent intent = new Intent().putExtra("result", "X123");
		NotCaptureActivity activity = Robolectric.buildActivity(NotCaptureActivity.class, intent).setup().get();
		// The code area only becomes visible after loading, so the test waits for it.
		waitUntil(() -> activity.findViewById(R.id.code_layout).getVisibility() == View.VISIBLE);
		assertEquals("条码\"X123\"", ((TextView) activity.findViewById(R.id.tv_code)).getText().toString());
	}

	@Test
	public void wheelDialogReportsTheChosenItemOnlyOnConfirm() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda record the reported index.
		int[] chosen = {-1};
		ArrayWheelDialog wheel = new ArrayWheelDialog(activity, index -> chosen[0] = index, "类型",
				new String[] {"全部", "待使用", "退款中"}, 2);
		wheel.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("类型", ((TextView) dialog.findViewById(R.id.showname)).getText().toString());
		dialog.findViewById(R.id.wh_no).performClick();
		assertEquals(-1, chosen[0]);
		assertFalse(dialog.isShowing());
		// The same Dialog object is clicked again, so show() must reuse it.
		wheel.show();
		dialog.findViewById(R.id.wh_yes).performClick();
		assertEquals(2, chosen[0]);
		assertFalse(dialog.isShowing());
	}
}
