/*
 * Checks the deal list of BillingDetailsActivity: paged loading on pull-up, what each row shows,
 * the refund dialog's amount checks, and a merchant with no deals. open logs in, builds the screen
 * and keeps its pull-to-refresh list. rows unwraps that list's adapter, and row finds a deal by
 * its order number. The no-deals case restarts the mall server on edited seed data before opening
 * the screen.
 */
package com.mall.ibbg.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.Pull;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.ibbg.AppTestBase;
import com.mall.ibbg.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;

import mallserver.MallServer;

public class BillingDetailsActivityTest extends AppTestBase {

	private ActivityController<BillingDetailsActivity> screen;
	private PullToRefreshListView list;

	@After
	public void closeScreen() {
		if (screen != null) {
			// Pauses, stops and destroys in that order so the screen has ended before the next
			// test builds another.
			screen.pause().stop().destroy();
		}
	}

	private BillingDetailsActivity open(String name, String pwd) throws Exception {
		loginAs(name, pwd);
		screen = Robolectric.buildActivity(BillingDetailsActivity.class).setup();
		list = screen.get().findViewById(R.id.pull_refresh_scrollview);
		return screen.get();
	}

	private ListAdapter rows() {
		// The list's adapter wraps the deals with the pull-to-refresh header and footer, and
		// unwrapping it leaves the deals alone.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	/** The row the list shows for the deal, or null. */
	private View row(String code) {
		ListView lv = list.getRefreshableView();
		// Builds a view for each row and matches the order-number label; this is a linear scan
		// over every row.
		for (int i = 0; i < rows().getCount(); i++) {
			View v = rows().getView(i, null, lv);
			if (text(v, R.id.tv_customerId).equals("订单号:" + code)) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void dealsPageInOnPullUpAndAnEmptyPageToasts() throws Exception {
		open("shop01", "123456");
		waitUntil(() -> rows().getCount() == 20);
		View paid = row("SK20013");
		assertEquals("支付成功", text(paid, R.id.tv_text));
		assertEquals("76.0", text(paid, R.id.tv_amount));
		// Dates are relative to today, here four days ago at 17:25:00.
		assertEquals(LocalDate.now().minusDays(4) + " 17:25:00", text(paid, R.id.tv_time));
		// A paid deal offers a refund button and shows its amount in red, while a refunded one has
		// no button.
		assertEquals(View.VISIBLE, paid.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(paid.getResources().getColor(R.color.red), ((TextView) paid.findViewById(R.id.tv_amount)).getCurrentTextColor());
		View refunded = row("SK20014");
		assertEquals("退款成功", text(refunded, R.id.tv_text));
		assertEquals(View.GONE, refunded.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.VISIBLE, row("SK20008").findViewById(R.id.btn_ok).getVisibility());

		Pull.up(list);
		// Pulling up loads the last 4 deals, 20 to 24, with the oldest, SK20001, at the end.
		waitUntil(() -> rows().getCount() == 24);
		assertFalse(list.isRefreshing());
		assertEquals("订单号:SK20001", text(rows().getView(23, null, list.getRefreshableView()), R.id.tv_customerId));
		// Toasts are reset so the wait sees only the next one.
		ShadowToast.reset();
		Pull.up(list);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// An empty page toasts lable_not_more and leaves the 24 rows in place.
		assertEquals(list.getContext().getString(R.string.lable_not_more), ShadowToast.getTextOfLatestToast());
		assertEquals(24, rows().getCount());
		assertFalse(list.isRefreshing());
	}

	private static void enter(String amount) {
		// Writes the amount into the latest dialog's field and confirms it.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.mEditText)).setText(amount);
		clickDialogButton(R.id.app_yes);
	}

	@Test
	public void refundAmountIsCheckedThenPartRefundReloadsTheRow() throws Exception {
		BillingDetailsActivity a = open("shop01", "123456");
		waitUntil(() -> rows().getCount() == 20);
		row("SK20008").findViewById(R.id.btn_ok).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty amount, zero and a lone decimal point each toast the same error and keep the
		// dialog open.
		for (String bad : new String[] {"", "0", "."}) {
			ShadowToast.reset();
			enter(bad);
			assertEquals(a.getString(R.string.login_error_notmoeny), ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		// An amount above the order total closes the dialog with a toast and opens a fresh one.
		enter("66.01");
		assertEquals("输入金额大于当前订单总额，请重新输入", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, again);
		assertTrue(again.isShowing());

		enter("16");
		// A part refund of 16 reloads the row, which now awaits refund and has no button, while
		// the row count stays 20.
		waitUntil(() -> "申请退款".equals(text(row("SK20008"), R.id.tv_text)));
		assertEquals("部分退款成功，退款金额￥16.00", ShadowToast.getTextOfLatestToast());
		assertEquals(20, rows().getCount());
		assertEquals(View.GONE, row("SK20008").findViewById(R.id.btn_ok).getVisibility());
	}

	@Test
	public void merchantWithoutDealsSeesNoDataAndCannotPullUp() throws Exception {
		// The seed less shop02's deals.
		Path data = Files.createTempFile("mall", ".json");
		// Only a customerId directly followed by an amount field is moved from C1002 to C0.
		Files.writeString(data, Files.readString(Paths.get(MallServer.DEFAULT_DATA))
				.replace("\"customerId\": \"C1002\", \"amount\"", "\"customerId\": \"C0\", \"amount\""));
		server.stop();
		// Ports of 0 let the system pick free ones, and the gateway property then points the app
		// at the new server.
		server = MallServer.start(0, 0, data.toString());
		System.setProperty("mall.gateway", server.getGatewayUrl());
		// The file can be deleted once the server has started from it.
		Files.delete(data);
		BillingDetailsActivity a = open("shop02", "654321");
		waitUntil(() -> a.findViewById(R.id.msg) != null);
		assertEquals(a.getString(R.string.lable_not_data), ((TextView) a.findViewById(R.id.msg)).getText().toString());
		assertEquals(0, rows().getCount());
		// Only pulling from the start remains, so there is no pull-up.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}
}
