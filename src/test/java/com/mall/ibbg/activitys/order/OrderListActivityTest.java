/*
 * Drives OrderListActivity and OrderDetailActivity against the mall server. The tests cover tab
 * counts, paging, a failed page load, opening a row, rejecting and agreeing refunds, handing over
 * a scanned order, and the refund countdown. The helpers find tabs and the ViewPager pages, which
 * are built lazily, read their wrapped adapters, and tap rows to get the intent a row starts.
 * GiftOrderCount answers are counted in answers, so a test can tell when the counts have been
 * fetched again after a change. The countdown tests mix real sleeps with looper time, and two of
 * them restart the server or shift the app's time preference before opening the detail.
 */
package com.mall.ibbg.activitys.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.Pages;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.Pull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mall.ibbg.AppTestBase;
import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.order.OrderDataResult;
import com.mall.ibbg.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import mallserver.MallServer;


public class OrderListActivityTest extends AppTestBase {

	private ActivityController<OrderListActivity> listCtl;
	private ActivityController<OrderDetailActivity> detailCtl;
	/**
	 * Starts at 0 in each test, because JUnit builds a fresh instance for every test.
	 */
	private int answers;
	// GiftOrderCount is process-wide: count its answers so each test waits for its requests.
	private final GiftOrderCount.GiftOrderCountListener counter = data -> answers++;

	@After
	public void closeScreens() {
		// Removed so that the process-wide GiftOrderCount stops calling into this test's counter.
		GiftOrderCount.getInstance(RuntimeEnvironment.getApplication()).removeListener(counter);
		closeDetail();
		if (listCtl != null) {
			listCtl.pause().stop().destroy();
		}
	}

	private void closeDetail() {
		if (detailCtl != null) {
			detailCtl.pause().stop().destroy();
			// Cleared so that a second call does nothing and closeScreens does not destroy the
			// screen twice.
			detailCtl = null;
		}
	}

	private void openList() throws Exception {
		loginAs("shop01", "123456");
		GiftOrderCount.getInstance(RuntimeEnvironment.getApplication()).addListener(counter);
		listCtl = Robolectric.buildActivity(OrderListActivity.class).setup();
		// One count answer plus a first page of 20 orders on tab 0 means the list is ready.
		waitUntil(() -> answers == 1 && rows(0) != null && rows(0).getCount() == 20);
	}

	private TextView tabView(int i) {
		// The indicator's first child holds one TextView per tab, in tab order.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) listCtl.get().findViewById(R.id.tab_indicator)).getChildAt(0);
		return (TextView) tabs.getChildAt(i);
	}

	private String tab(int i) {
		return tabView(i).getText().toString();
	}

	private PageListView pageList(int tab) {
		View page = Pages.at((ViewPager) listCtl.get().findViewById(R.id.pager), tab);
		// The ViewPager builds pages lazily, so a tab not yet shown gives null.
		return page == null ? null : (PageListView) page.findViewById(R.id.pull_refresh_scrollview);
	}

	private ListAdapter rows(int tab) {
		PageListView p = pageList(tab);
		return p == null ? null : ((HeaderViewListAdapter) p.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** Taps the tab's row of the order and returns the screen it starts. */
	private Intent tap(int tab, String orderNo) {
		ListView lv = pageList(tab).getRefreshableView();
		// Positions include the pull-to-refresh header, which holds no OrderDataResult, so each
		// item's type is checked.
		for (int p = 0; p < lv.getCount(); p++) {
			Object item = lv.getItemAtPosition(p);
			if (item instanceof OrderDataResult && orderNo.equals(((OrderDataResult) item).orderNo)) {
				lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, p);
				return shadowOf(listCtl.get()).getNextStartedActivity();
			}
		}
		throw new AssertionError(orderNo + " not listed");
	}

	private OrderDetailActivity openDetail(Intent intent) {
		detailCtl = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		OrderDetailActivity d = detailCtl.get();
		// A filled order number shows that the order has loaded.
		waitUntil(() -> text(d, R.id.tv_orderno).length() > 0);
		return d;
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void tabsShowCountsPageInAndARowOpensItsDetail() throws Exception {
		openList();
		assertEquals("全部", tab(0));
		assertEquals("待使用(11)", tab(1));
		assertEquals("退款中(3)", tab(2));
		assertEquals("已过期(3)", tab(3));

		PageListView all = pageList(0);
		// A later page that cannot be fetched keeps the rows shown, and can be pulled again.
		System.setProperty("mall.gateway", "http://127.0.0.1:1/service/app");
		ShadowToast.reset();
		Pull.up(all);
		waitUntil(() -> !all.isRefreshing());
		assertEquals("网络请求异常，请稍后再试", ShadowToast.getTextOfLatestToast());
		// After the failure the list is still attached and keeps its 20 rows.
		assertTrue(all.getParent() != null);
		assertEquals(20, rows(0).getCount());
		System.setProperty("mall.gateway", server.getGatewayUrl());
		Pull.up(all);
		// With the gateway restored, the same pull adds 5 orders, 20 to 25.
		waitUntil(() -> rows(0).getCount() == 25);
		assertFalse(all.isRefreshing());
		// Once the last page is in, pulling up is switched off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, all.getMode());

		Intent intent = tap(0, "KD10013");
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The list passes the numeric id 1013, the tab index 0 as ACTION_KEY, and status 6.
		assertEquals("1013", intent.getStringExtra(OrderDetailActivity.ORDER_ID));
		assertEquals(0, intent.getIntExtra(OrderBroadcastReceiver.ACTION_KEY, -1));
		assertEquals("6", intent.getStringExtra(OrderDetailActivity.STATUS));

		tabView(3).performClick();
		waitUntil(() -> rows(3) != null && rows(3).getCount() == 3);
		assertEquals(3, ((ViewPager) listCtl.get().findViewById(R.id.pager)).getCurrentItem());
		// Opened from tab 3, ACTION_KEY carries 3.
		assertEquals(3, tap(3, "KD10005").getIntExtra(OrderBroadcastReceiver.ACTION_KEY, -1));
	}

	@Test
	public void rejectingAndAgreeingRefundsChangeTheOrdersTabsAndCounts() throws Exception {
		openList();
		tabView(2).performClick();
		waitUntil(() -> rows(2) != null && rows(2).getCount() == 3);

		OrderDetailActivity d = openDetail(tap(2, "KD10008"));
		assertEquals("退款中", text(d, R.id.order_status));
		assertEquals("欢乐谷一号店", text(d, R.id.order_business_name));
		assertEquals("门店自提", text(d, R.id.tv_fs));
		assertEquals("北京市朝阳区欢乐谷路1号一层\n冯先生   13800000008", text(d, R.id.tv_address));
		assertEquals("在线支付", text(d, R.id.tv_pay_fs));
		assertEquals("亲子套票", text(d, R.id.iv_goods_title));
		assertEquals("￥299.00", text(d, R.id.iv_price));
		assertEquals("1", text(d, R.id.tv_count));
		assertEquals("￥299.00", text(d, R.id.tv_num));
		assertEquals("KD10008", text(d, R.id.tv_orderno));
		assertEquals("申请退款时间：", text(d, R.id.tv_time));
		assertTrue(text(d, R.id.tv_order_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("TK10008", text(d, R.id.tv_orderno_tk));
		assertEquals("原路退回", text(d, R.id.tv_tk_type));
		assertEquals("￥299.00", text(d, R.id.tv_tk_money));
		assertEquals(View.VISIBLE, shown(d, R.id.layout_tk));
		assertEquals(View.VISIBLE, shown(d, R.id.layout_btn));
		assertEquals(View.GONE, shown(d, R.id.btn_sub));
		// Refund asked 3 hours ago, decided automatically 24 hours after the request.
		assertEquals(View.VISIBLE, shown(d, R.id.tv_date));
		String left = text(d, R.id.tv_date);
		// 24 h − 3 h leaves 21:00:00, or 20:59:xx once a second has passed.
		assertTrue(left, left.matches("(20:59:\\d\\d|21:00:00)后自动退款"));

		((ViewGroup) d.findViewById(R.id.layout_btn)).getChildAt(1).performClick();
		// The second button asks for a reason before rejecting.
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.mEditText)).setText("商品已使用");
		clickDialogButton(R.id.app_yes);
		waitUntil(() -> "待使用".equals(text(d, R.id.order_status)));
		assertEquals("已拒绝退款，原因：商品已使用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(d, R.id.layout_btn));
		assertEquals(View.GONE, shown(d, R.id.tv_date));
		// Back to use, but opened from the list: no ship button.
		assertEquals(View.GONE, shown(d, R.id.btn_sub));
		// The rejection moves the order from refunding (3 → 2) to to-use (11 → 12), and the counts
		// have been fetched a second time.
		waitUntil(() -> rows(2).getCount() == 2 && tab(2).equals("退款中(2)"));
		assertEquals("待使用(12)", tab(1));
		assertEquals(2, answers);
		closeDetail();

		OrderDetailActivity d2 = openDetail(tap(2, "KD10021"));
		((ViewGroup) d2.findViewById(R.id.layout_btn)).getChildAt(0).performClick();
		// The first button agrees after a confirmation dialog.
		assertEquals(d2.getString(R.string.lable_tk), latestDialogText());
		clickDialogButton(R.id.app_yes);
		waitUntil(() -> "已退款".equals(text(d2, R.id.order_status)));
		assertEquals("已同意退款，退款金额￥128.00", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(d2, R.id.layout_btn));
		assertEquals(View.VISIBLE, shown(d2, R.id.layout_tk));
		// Agreeing removes the order from refunding (2 → 1) without adding it to to-use, and a
		// third count answer follows.
		waitUntil(() -> rows(2).getCount() == 1 && tab(2).equals("退款中(1)"));
		assertEquals("待使用(12)", tab(1));
		assertEquals(3, answers);
	}

	@Test
	public void scannedOrderToUseIsHandedOver() throws Exception {
		loginAs("shop01", "123456");
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		scan.putExtra(OrderDetailActivity.ORDER_ID, "KD10001");
		// The ZXING extra marks a scanned order, which shows the ship button and the action text;
		// here ORDER_ID carries the full order number.
		scan.putExtra(OrderDetailActivity.ZXING, "ZXING");
		OrderDetailActivity d = openDetail(scan);
		assertEquals("待使用", text(d, R.id.order_status));
		assertEquals("下单时间：", text(d, R.id.tv_time));
		assertEquals(View.VISIBLE, shown(d, R.id.btn_sub));
		assertEquals(View.GONE, shown(d, R.id.layout_btn));
		TextView action = d.findViewById(R.id.im_more);
		assertEquals(View.VISIBLE, action.getVisibility());
		assertEquals(d.getString(R.string.lable_fh), action.getText().toString());
		action.performClick();
		assertEquals("确定发货吗?", latestDialogText());
		// Cancelling the confirmation leaves the order unchanged.
		clickDialogButton(R.id.app_no);

		d.findViewById(R.id.btn_sub).performClick();
		clickDialogButton(R.id.app_yes);
		// Confirming from the ship button marks the order used and hides both controls.
		waitUntil(() -> "已使用".equals(text(d, R.id.order_status)));
		assertEquals("发货成功，订单已使用", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, shown(d, R.id.btn_sub));
		assertEquals(View.GONE, action.getVisibility());
	}

	/** Order 1008, whose refund request waits for the merchant. */
	private static Intent refundingOrder() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		intent.putExtra(OrderDetailActivity.ORDER_ID, "1008");
		intent.putExtra(OrderDetailActivity.STATUS, "2");
		return intent;
	}

	/** Ticks the detail's countdown in real time until it hides. */
	private static void runCountdownOut(OrderDetailActivity d) throws InterruptedException {
		// The loop has a 10 s real-time limit. Each pass sleeps 200 ms and advances the looper 1
		// s, so background answers can arrive while the countdown runs on.
		long end = System.currentTimeMillis() + 10000;
		while (shown(d, R.id.tv_date) == View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void countdownRunningOutShowsTheServersRefundAndSettles() throws Exception {
		loginAs("shop01", "123456");
		Intent intent = refundingOrder();
		// The first screen of a run is slow to build: show this order once while its refund is far off.
		assertEquals("退款中", text(openDetail(intent), R.id.order_status));
		closeDetail();
		server.stop();
		// In this data file the refund window has almost ended, so the countdown starts at 0 to 3
		// seconds.
		server = MallServer.start(0, 0, "src/test/resources/mallserver/refund-ending.json");
		System.setProperty("mall.gateway", server.getGatewayUrl());
		OrderDetailActivity d = openDetail(intent);
		assertEquals("退款中", text(d, R.id.order_status));
		assertTrue(text(d, R.id.tv_date).matches("00:00:0[0-3]后自动退款"));

		runCountdownOut(d);
		// When the countdown ends, the screen reloads and shows the refund the server has made.
		waitUntil(() -> "已退款".equals(text(d, R.id.order_status)) && !progressShowing());
		assertEquals(View.VISIBLE, shown(d, R.id.layout_tk));
		assertEquals(View.GONE, shown(d, R.id.layout_btn));
		// Counts the dialogs shown so far. Five more simulated seconds must add none, so nothing
		// is loaded again once the order has settled.
		int requests = ShadowDialog.getShownDialogs().size();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(requests, ShadowDialog.getShownDialogs().size());
		assertEquals(View.GONE, shown(d, R.id.tv_date));
	}

	@Test
	public void countdownRunningOutWhileTheServerStillWaitsReloadsOnce() throws Exception {
		loginAs("shop01", "123456");
		Intent intent = refundingOrder();
		// The refund request time in ms is read from a first load of the order.
		long refundTime = Long.parseLong(openDetail(intent).data.longRefundTime);
		closeDetail();
		// The app's clock runs ahead so that its countdown ends 3 s from now, while the server's
		// window is hours off.
		long ahead = refundTime + 24 * 3600000L - System.currentTimeMillis() - 3000;
		// If the request was made 3 h ago, ahead = −3 h + 24 h − 3 s = 75,597,000 ms; with this
		// shift stored, the app's clock sees 3 s left.
		PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "TIME_STEMP", String.valueOf(ahead));
		OrderDetailActivity d = openDetail(intent);
		assertTrue(text(d, R.id.tv_date).matches("00:00:0[0-3]后自动退款"));
		runCountdownOut(d);
		// Counted after the countdown, so any reload at its end is already included; fifteen more
		// simulated seconds must add no dialog.
		int requests = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < 15; i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(requests, ShadowDialog.getShownDialogs().size());
		// The server has not refunded yet, so the order stays refunding and the countdown stays
		// hidden.
		assertEquals("退款中", text(d, R.id.order_status));
		assertEquals(View.GONE, shown(d, R.id.tv_date));
	}
}
