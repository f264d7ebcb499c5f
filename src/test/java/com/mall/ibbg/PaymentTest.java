/*
 * Drives the merchant payment flow end to end against the mall server. A merchant logs in, types
 * an amount on WalletActivity, gets the QR screen with its countdown, and NettyPushService watches
 * the order code until MallServer.payOrder reports payment. The result screen and the main screen
 * follow. The helpers start the push service by intent, create deals through UserService, and read
 * the activity the application starts next. A push counts as arrived once the shared
 * IBBGApplication.pushjsonData field is set, so tests set it back to null before waiting for a
 * fresh one. Amount validation, the countdown on a simulated clock, and how the service switches
 * codes and stops are each checked separately.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.activitys.SuceedActivity;
import com.mall.ibbg.activitys.WalletActivity;
import com.mall.ibbg.activitys.ZxingCouponActivity;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.common.NettyPushService;
import com.mall.ibbg.manager.bean.OrderResult;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mallserver.MallServer;

/** Amount, QR code with countdown, the pushed paid result and the result screen. */
public class PaymentTest extends AppTestBase {

	/**
	 * Takes the next activity intent the application was asked to start, or null when none is
	 * queued; the intent is removed from the queue, so each started screen is read once.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Builds the service with the given intent and runs onCreate, then onStartCommand with flags 0
	 * and start id 1; later commands reuse the returned controller with higher ids.
	 */
	private static ServiceController<NettyPushService> startService(Intent intent) {
		return Robolectric.buildService(NettyPushService.class, intent).create().startCommand(0, 1);
	}

	/**
	 * Builds an intent that tells the push service to start watching the given order code.
	 */
	private static Intent watch(String code) {
		return new Intent(RuntimeEnvironment.getApplication(), NettyPushService.class)
				.setAction(NettyPushService.ACTION_START).putExtra(NettyPushService.KEY, code);
	}

	/**
	 * Creates an order for customer C1001 on the server and returns its order code from the
	 * OrderResult the call yields.
	 */
	private static String newDeal(String amount) throws Exception {
		return ((OrderResult) new UserService().createOrder("C1001", "CS01", amount).obj).data.orderCode;
	}

	/** Idles the main looper for about ms of real time, letting a push arrive if one comes. */
	private static void idleFor(long ms) throws InterruptedException {
		// Runs ms / 20 passes of idling plus a 20 ms sleep, using integer division: 500 ms gives
		// 25 passes, and anything under 20 ms gives none.
		for (long i = 0; i < ms / 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void paymentIsPushedToTheResultScreenAndRaisesTheAccount() throws Exception {
		loginAs("shop01", "123456");
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		((EditText) wallet.findViewById(R.id.tv_moeny)).setText("88.5");
		// Submitting the amount creates the order, and the QR screen is expected to open with a
		// ten-minute expiry in KEY_MIN.
		wallet.findViewById(R.id.btn_subimt).performClick();
		Intent qr = waitForNextActivity(wallet);
		assertEquals(ZxingCouponActivity.class.getName(), qr.getComponent().getClassName());
		String code = qr.getStringExtra(ZxingCouponActivity.KEY_CODE);
		assertNotNull(code);
		assertEquals(10, qr.getIntExtra(ZxingCouponActivity.KEY_MIN, 0));

		ActivityController<ZxingCouponActivity> qrScreen = Robolectric.buildActivity(ZxingCouponActivity.class, qr)
				.setup();
		ZxingCouponActivity coupon = qrScreen.get();
		// The QR bitmap must be as wide as the code_image_height dimension, so the code is drawn
		// at that size.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) coupon.findViewById(R.id.image)).getDrawable();
		assertEquals(coupon.getResources().getDimensionPixelOffset(R.dimen.code_image_height),
				image.getBitmap().getWidth());
		// The text shows either the full ten minutes or, if a second ticked before the read, 9
		// minutes and 5x seconds.
		assertTrue(text(coupon, R.id.tv_min), text(coupon, R.id.tv_min).matches("(10分0|9分5\\d)秒后失效"));
		// Opening the QR screen asks for the push service to watch this same code; Robolectric
		// only records the start request, so the test starts the service itself below.
		Intent service = shadowOf(coupon).getNextStartedService();
		assertEquals(NettyPushService.ACTION_START, service.getAction());
		assertEquals(code, service.getStringExtra(NettyPushService.KEY));
		ServiceController<NettyPushService> push = startService(service);

		// Paying on the server side triggers the push, and the wait ends once the app has stored
		// the pushed JSON.
		MallServer.payOrder(code, "李四");
		IBBGApplication app = IBBGApplication.getInstance();
		waitUntil(() -> app.pushjsonData != null);
		Intent result = nextStarted();
		assertEquals(SuceedActivity.class.getName(), result.getComponent().getClassName());
		assertNotNull(result.getStringExtra(SuceedActivity.KEY_FLGS));
		// The result screen is started from the service, which is not an activity, and Android
		// only allows that with FLAG_ACTIVITY_NEW_TASK.
		assertTrue((result.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		SuceedActivity done = Robolectric.buildActivity(SuceedActivity.class, result).setup().get();
		// The amount typed as 88.5 comes back formatted with two decimals.
		assertEquals("李四 88.50", text(done, R.id.tv_name) + " " + text(done, R.id.tv_orderAmount));
		done.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(done).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
		// The figures are read only once the progress dialog is gone, after main has finished
		// loading the account.
		waitUntil(() -> !progressShowing());
		// The third figure is the sum of the first two: 1392.50 + 318.00 = 1710.50.
		assertEquals("￥1392.50 ￥318.00 ￥1710.50",
				text(main, R.id.tv_score) + " " + text(main, R.id.tv_coupon) + " " + text(main, R.id.tv_number));
		// Both are destroyed so that the QR countdown and the push service end with this test.
		qrScreen.destroy();
		push.destroy();
	}

	@Test
	public void amountChecksAndRefusal() throws Exception {
		loginAs("shop01", "123456");
		SimpleProgressDialog.dismiss(); // one another test may have left
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		EditText money = (EditText) wallet.findViewById(R.id.tv_moeny);
		// An empty amount is refused with the lable_edit_wallet toast.
		wallet.findViewById(R.id.btn_subimt).performClick();
		assertEquals(wallet.getString(R.string.lable_edit_wallet), ShadowToast.getTextOfLatestToast());
		money.setText("0");
		wallet.findViewById(R.id.btn_subimt).performClick();
		assertEquals(wallet.getString(R.string.lable_edit_wallet_number), ShadowToast.getTextOfLatestToast());
		// Zero is refused locally, before any request could show a progress dialog.
		assertFalse("no request", progressShowing());
		// The field keeps at most two decimals, so 12.345 is cut to 12.34, and a lone decimal
		// point is dropped.
		money.setText("12.345");
		assertEquals("12.34", money.getText().toString());
		money.setText(".");
		assertEquals("", money.getText().toString());

		// A merchant the server no longer knows (a stale saved user): the refusal is toasted.
		IBBGApplication.getInstance().cache.customerId = "C9999";
		money.setText("5");
		wallet.findViewById(R.id.btn_subimt).performClick();
		// The server refuses the unknown merchant, the refusal reaches the user as a toast, and no
		// QR screen follows.
		waitUntil(() -> "商户不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	/** The activity reads System.currentTimeMillis(), which Robolectric's clock drives only in instrumented classes. */
	@Test
	@Config(instrumentedPackages = "com.mall.ibbg.activitys")
	public void countdownClosesTheQrScreenAtTheEnd() {
		// A KEY_MIN of 2 gives a 120-second countdown.
		Intent intent = new Intent().putExtra(ZxingCouponActivity.KEY_CODE, "SK1")
				.putExtra(ZxingCouponActivity.KEY_MIN, 2);
		ActivityController<ZxingCouponActivity> controller = Robolectric
				.buildActivity(ZxingCouponActivity.class, intent).setup();
		ZxingCouponActivity coupon = controller.get();
		assertTrue(text(coupon, R.id.tv_min), text(coupon, R.id.tv_min).matches("(2分0|1分59)秒后失效"));
		// After 65 s, 55 s remain, so the text shows seconds only.
		ShadowLooper.idleMainLooper(65, TimeUnit.SECONDS);
		assertTrue(text(coupon, R.id.tv_min), text(coupon, R.id.tv_min).matches("5\\d秒后失效"));
		// At 119 s elapsed one second is left, so the screen must still be open.
		ShadowLooper.idleMainLooper(54, TimeUnit.SECONDS);
		assertFalse(coupon.isFinishing());
		// A tick comes about once a second, so the screen closes within a second after the end.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(coupon.isFinishing());
		controller.destroy();
	}

	@Test
	public void pushServiceWatchesTheLatestCodeAndStops() throws Exception {
		// An expired code: the server answers at once, the result screen shows its msg.
		ServiceController<NettyPushService> push = startService(watch("SK20011"));
		IBBGApplication app = IBBGApplication.getInstance();
		// The expired code gets an immediate answer, so no payment is needed for a push to arrive.
		waitUntil(() -> app.pushjsonData != null);
		SuceedActivity expired = Robolectric.buildActivity(SuceedActivity.class, nextStarted()).setup().get();
		assertEquals("订单已过期", text(expired, R.id.msg));
		expired.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// This test never logs in, and here the back key leads to LoginActivity rather than the
		// main screen.
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

		// Cleared so that the next wait only sees a push for the new codes.
		app.pushjsonData = null;
		String first = newDeal("1"), second = newDeal("2.5");
		// The same running service is given two codes in turn with rising start ids, and only the
		// second should stay watched.
		push.withIntent(watch(first)).startCommand(0, 2);
		push.withIntent(watch(second)).startCommand(0, 3);
		MallServer.payOrder(first, "甲");
		// Half a second of idling gives a push for the first code time to arrive, and none may
		// arrive.
		idleFor(500);
		assertNull("the old code is not watched any more", app.pushjsonData);
		MallServer.payOrder(second, "乙");
		waitUntil(() -> app.pushjsonData != null);
		// The pushed JSON carries the second deal's amount of 2.5, formatted as "2.50".
		assertTrue(app.pushjsonData.contains("\"2.50\""));
		assertEquals(SuceedActivity.class.getName(), nextStarted().getComponent().getClassName());

		String third = newDeal("3");
		push.withIntent(watch(third)).startCommand(0, 4);
		// Cleared after the third code is watched and before the stop, so any push from here on
		// would show.
		app.pushjsonData = null;
		push.withIntent(new Intent(NettyPushService.ACTION_STOP)).startCommand(0, 5);
		assertTrue(shadowOf(push.get()).isStoppedBySelf());
		MallServer.payOrder(third, "丙");
		idleFor(500);
		// After the stop, paying the third deal brings neither a push nor a result screen.
		assertNull(app.pushjsonData);
		assertNull(nextStarted());
		push.destroy();
	}
}
