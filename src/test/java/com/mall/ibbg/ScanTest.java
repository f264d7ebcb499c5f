/*
 * Checks how codes reach their screens, both from frames fed to CaptureActivity's camera preview
 * and from codes typed into InputActivity. OpenedCamera replaces the camera shadow and keeps the
 * camera the activity opened. showCode draws a QR code into a preview frame and hands it to that
 * camera's preview callback, so startCapture must run first. Codes beginning KD open
 * OrderDetailActivity, YY opens CaptureYueActivity, and MP checks a ticket in a dialog. Ticket
 * checks and booking confirmations succeed the first time and are refused the second time.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mall.ibbg.activitys.CaptureActivity;
import com.mall.ibbg.activitys.CaptureScueedActivity;
import com.mall.ibbg.activitys.CaptureYueActivity;
import com.mall.ibbg.activitys.InputActivity;
import com.mall.ibbg.activitys.order.OrderDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Codes from the camera and typed codes reach their screens and act on the server. */
@Config(shadows = ScanTest.OpenedCamera.class)
public class ScanTest extends AppTestBase {

	/** The camera shadow, keeping the camera the app opened so the test can feed it frames. */
	@Implements(Camera.class)
	public static class OpenedCamera extends ShadowCamera {
		/**
		 * Static, so the value is shared across tests; stopCapture clears it after each one.
		 */
		static Camera last;

		@Implementation
		protected static Camera open() {
			// Opens the camera through the normal shadow and records it before returning it.
			return last = ShadowCamera.open();
		}
	}

	private ActivityController<CaptureActivity> capture;

	@Before
	public void beepPlays() {
		// Gives every data source default media info, so ShadowMediaPlayer accepts the beep's
		// source instead of rejecting one it has no information for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void stopCapture() {
		if (capture != null) {
			// Runs the lifecycle down in order so that the capture screen is fully ended before
			// the next test builds another.
			capture.pause().stop().destroy();
		}
		// Cleared so that no later test feeds frames to this test's camera.
		OpenedCamera.last = null;
	}

	private CaptureActivity startCapture() {
		capture = Robolectric.buildActivity(CaptureActivity.class).setup();
		SurfaceView view = capture.get().findViewById(R.id.preview_view);
		// Robolectric never creates the preview surface by itself, so the callback is called
		// directly with the fake holder.
		capture.get().surfaceCreated(shadowOf(view).getFakeSurfaceHolder());
		return capture.get();
	}

	/** Shows the camera a QR code of the text, as an NV21 preview frame. */
	private static void showCode(String text) throws Exception {
		// The frame is sized to the camera's preview. For a 640x480 preview the code side is 320,
		// and the frame holds 640*480*3/2 = 460800 bytes.
		Camera.Size size = OpenedCamera.last.getParameters().getPreviewSize();
		int w = size.width, h = size.height, side = Math.min(w, h) * 2 / 3;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[w * h * 3 / 2];
		// NV21 stores the w*h luma bytes first, and 255 makes the whole picture white.
		Arrays.fill(frame, 0, w * h, (byte) 255);
		// The half-size chroma plane that follows is set to 128, which carries no colour.
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		// Centres the code: a 320-wide code in a 640x480 frame starts at left 160 and top 80.
		int left = (w - code.getWidth()) / 2, top = (h - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// Each dark module of the code becomes a black luma byte.
					frame[(top + y) * w + left + x] = 0;
				}
			}
		}
		shadowOf(OpenedCamera.last).invokePreviewCallback(frame);
	}

	private static void assertOpens(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static void waitForDialog(String text) {
		waitUntil(() -> text.equals(latestDialogText()));
	}

	@Test
	public void orderCodeFromCameraOpensOrderDetail() throws Exception {
		CaptureActivity activity = startCapture();
		showCode("KD10001");
		Intent next = waitForNextActivity(activity);
		assertOpens(OrderDetailActivity.class, next);
		assertEquals("KD10001", next.getStringExtra("orderId"));
		// The ZXING extra tells the detail screen that the order came from a scan.
		assertEquals("ZXING", next.getStringExtra("ZXING"));
	}

	@Test
	public void otherCodeFromCameraOpensBooking() throws Exception {
		CaptureActivity activity = startCapture();
		showCode("YY1001");
		Intent next = waitForNextActivity(activity);
		assertOpens(CaptureYueActivity.class, next);
		assertEquals("YY1001", next.getStringExtra("ORDER_NO"));
	}

	@Test
	public void ticketCheckedOnceThenRefused() throws Exception {
		CaptureActivity activity = startCapture();
		showCode("MP50001");
		waitForDialog("验票成功：周末音乐会 A区12排5座");
		clickDialogButton(R.id.app_yes);
		// After the success dialog is closed, scanning the same ticket again reports it as used
		// and opens no screen.
		showCode("MP50001");
		waitForDialog("该票已使用：周末音乐会 A区12排5座");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	private CaptureYueActivity openBooking(String orderNo) {
		Intent intent = new Intent().putExtra("ORDER_NO", orderNo);
		return Robolectric.buildActivity(CaptureYueActivity.class, intent).setup().get();
	}

	private static String nameOf(CaptureYueActivity booking) {
		return ((TextView) booking.findViewById(R.id.tv_name)).getText().toString();
	}

	@Test
	public void bookingConfirmedOnceThenRefused() {
		CaptureYueActivity booking = openBooking("YY1001");
		waitUntil(() -> "生日派对套餐A".equals(nameOf(booking)));
		// Submitting first asks for confirmation in a dialog.
		booking.onSubmit(null);
		waitForDialog(booking.getString(R.string.lable_submit));
		clickDialogButton(R.id.app_yes);
		assertOpens(CaptureScueedActivity.class, waitForNextActivity(booking));

		// A fresh screen for the same booking is refused by the server once confirmed, and no
		// success screen opens.
		CaptureYueActivity again = openBooking("YY1001");
		waitUntil(() -> "生日派对套餐A".equals(nameOf(again)));
		again.onSubmit(null);
		clickDialogButton(R.id.app_yes);
		waitUntil(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void unknownBookingShowsRefusalAndSubmitGoesBackToScan() {
		CaptureYueActivity booking = openBooking("YY9999");
		// An unknown booking shows its refusal in the name field.
		waitUntil(() -> "未找到预约订单：YY9999".equals(nameOf(booking)));
		booking.onSubmit(null);
		// Submitting then goes straight back to the scanner without asking.
		assertOpens(CaptureActivity.class, shadowOf(booking).getNextStartedActivity());
	}

	@Test
	public void typedCodeOpensItsScreen() {
		InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
		EditText code = input.findViewById(R.id.et_text);
		code.setText("   ");
		// A code made only of spaces counts as empty.
		input.onSubmit(null);
		assertEquals("请输入编码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(input).getNextStartedActivity());

		code.setText("YY1002");
		input.onSubmit(null);
		Intent next = shadowOf(input).getNextStartedActivity();
		assertOpens(CaptureYueActivity.class, next);
		assertEquals("YY1002", next.getStringExtra("ORDER_NO"));

		code.setText("KD10002");
		input.onSubmit(null);
		next = shadowOf(input).getNextStartedActivity();
		assertOpens(OrderDetailActivity.class, next);
		assertEquals("KD10002", next.getStringExtra("orderId"));
	}
}
