/*
 * Drives the login screen and the main screen against the server. It checks good and bad logins,
 * the three amounts and their pull-down refresh, the buttons that open other screens, logout, and
 * the back-key exit. Screens reach MainActivity either through the intent a login produced or
 * directly after loginAs.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mall.ibbg.activitys.BillingDetailsActivity;
import com.mall.ibbg.activitys.CaptureActivity;
import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.activitys.SettingsActivity;
import com.mall.ibbg.activitys.WalletActivity;
import com.mall.ibbg.activitys.order.OrderListActivity;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.OrderResult;
import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.db.DBUserManager;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mallserver.MallServer;

/** Login, the main screen's amounts and pull-down, its buttons, logout and exit. */
public class LoginMainTest extends AppTestBase {

	/**
	 * Returns right after the click; callers wait for the request themselves.
	 */
	private static LoginActivity login(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone_number)).setText(name);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	private static MainActivity main(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The progress dialog closes when the account request ends, so the amounts are final after
		// this.
		waitUntil(() -> !progressShowing());
		return main;
	}

	private static String amounts(Activity a) {
		// The three labels are joined with spaces so one assert compares them all.
		return text(a, R.id.tv_score) + " " + text(a, R.id.tv_coupon) + " " + text(a, R.id.tv_number);
	}

	/** Clicks the button showing the text of resId. */
	private static void click(Activity a, int resId) {
		ArrayList<View> found = new ArrayList<>();
		// Collects views whose text contains the string; the first match is clicked, and an empty
		// result throws.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(resId), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** A finger pulling the view down from its top. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// A drag of 1390 px from near the top, far enough to start a refresh; the first move
		// repeats the down point.
		int[] ys = {10, 40, 200, 500, 900, 1400};
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int y : ys) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1400, 0));
	}

	@Test
	public void goodLoginOpensMainWhichShowsAndRefreshesTheAccount() throws Exception {
		// The padded name must still log in.
		LoginActivity login = login(" shop01 ", "123456");
		Intent next = waitForNextActivity(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		IBBGApplication app = IBBGApplication.getInstance();
		User saved = DBUserManager.getUserInfo(app);
		assertEquals("C1001 CS01 张店长", saved.data.customerId + " " + saved.data.cashier + " " + saved.data.userName);
		assertEquals("C1001 CS01 张店长", app.cache.customerId + " " + app.cache.cashierId + " " + app.cache.userName);

		MainActivity main = main(next);
		assertEquals("￥1392.50 ￥229.50 ￥1622.00", amounts(main));
		assertNull("the update check alerts nobody", ShadowToast.getLatestToast());

		// A shopper pays a new deal of 50.00 outside the app; a pull down shows it.
		OrderResult order = (OrderResult) new UserService().createOrder("C1001", "CS01", "50").obj;
		MallServer.payOrder(order.data.orderCode, "王五");
		PullToRefreshScrollView scroll = (PullToRefreshScrollView) main.findViewById(R.id.pull_refresh_scrollview);
		pullDown(scroll);
		assertTrue(scroll.isRefreshing());
		waitUntil(() -> !scroll.isRefreshing());
		assertEquals("￥1392.50 ￥279.50 ￥1672.00", amounts(main));

		// A refused account request toasts the server's message.
		app.cache.customerId = "C9999";
		pullDown(scroll);
		waitUntil(() -> !scroll.isRefreshing());
		assertEquals("商户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badLoginsToastAndSaveNobody() {
		SimpleProgressDialog.dismiss(); // one another test may have left
		// An empty name fails before any request is sent.
		Activity a = login("", "123456");
		assertFalse("no request", progressShowing());
		assertEquals(a.getString(R.string.login_error_name), ShadowToast.getTextOfLatestToast());
		// A password of spaces is refused like an empty one.
		login("shop01", "  ");
		assertFalse("no request", progressShowing());
		assertEquals(a.getString(R.string.login_error_password), ShadowToast.getTextOfLatestToast());

		// A wrong password reaches the server, which answers with its own failure text.
		login("shop01", "654321");
		waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		// With the server down, the app's own login-error string is shown instead.
		server.stop();
		String failed = a.getString(R.string.lable_login_error);
		login("shop01", "123456");
		waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The first login screen started nothing, and none of the four attempts saved a user or
		// set the cache.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(DBUserManager.getUserInfo(a));
		assertFalse(IBBGApplication.getInstance().isLogin());
	}

	@Test
	public void mainButtonsOpenTheirScreens() throws Exception {
		loginAs("shop01", "123456");
		MainActivity main = main(null);
		// The arrays pair by index; getNextStartedActivity removes each intent, so every pass sees
		// only its own click.
		int[] buttons = {R.string.main_wallet, R.string.main_details, R.string.main_orders, R.string.main_capture};
		Class<?>[] screens = {WalletActivity.class, BillingDetailsActivity.class, OrderListActivity.class,
				CaptureActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		main.findViewById(R.id.im_settings).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutEndsOnLoginWithNoUser() throws Exception {
		loginAs("shop01", "123456");
		MainActivity main = main(null);
		click(main, R.string.main_login_out);
		assertEquals(main.getString(R.string.lable_login_out_title), latestDialogText());
		clickDialogButton(R.id.app_yes);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(DBUserManager.getUserInfo(main));
		IBBGApplication.UserCache cache = IBBGApplication.getInstance().cache;
		// Three null fields concatenate to this string, so a cleared cache is checked in one
		// assert.
		assertEquals("null null null", cache.customerId + " " + cache.cashierId + " " + cache.userName);
	}

	@Test
	public void backAsksAndExitFinishesEveryScreen() throws Exception {
		loginAs("shop01", "123456");
		MainActivity main = main(null);
		// A second open screen that the exit must also finish.
		Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		// Only the key-down event is sent, and that is enough to bring up the exit prompt.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.lable_exit_is), latestDialogText());
		assertFalse(main.isFinishing());
		clickDialogButton(R.id.app_yes);
		assertTrue(main.isFinishing());
		assertTrue(wallet.isFinishing());
	}
}
