package com.mall.ibbg.activitys.order;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.order.OrderData;
import com.mall.ibbg.manager.bean.order.OrderDataResult;
import com.mall.ibbg.manager.bean.order.OrderNewResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.OrderService;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.BaseView;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

/**
 * One order tab: a paged PageListView of the orders of one type (0 all, 1 to use, 2 refunding,
 * 3 expired). The first page loads on onResume, since ACTION_REFRESH is 0, the action BaseView
 * repeats there; pull down reloads it and pull up appends the next page.
 */
public class ScoreOrderView extends BaseView {

	/** Loads page 1 and replaces the rows. */
	public static final int ACTION_REFRESH = 0;
	/** Loads the page given as the first param and appends it. */
	public static final int ACTION_MORE = 1;
	private static final int PAGE_SIZE = 20;

	// No field initialisers: BaseView's constructor calls onCreate first, and an initialiser
	// would then overwrite what onCreate set.
	private PageListView mListView;
	private OrderListAdapter mAdapter;
	private int type;

	public ScoreOrderView(OrderListActivity activity, int layoutResID, int type) {
		super(activity, layoutResID);
		this.type = type;
	}

	@Override
	public void onCreate() {
		mListView = (PageListView) findViewById(R.id.pull_refresh_scrollview);
		mAdapter = new OrderListAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setPageListListener(new PageListView.PageListListener() {
			@Override
			public void onRefresh() {
				connection(ACTION_REFRESH);
			}

			@Override
			public int getLoadedCount() {
				return mAdapter.getCount();
			}

			@Override
			public void onLoadMore(int page) {
				connection(ACTION_MORE, page);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition skips the list's pull-to-refresh header rows.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof OrderDataResult) {
					openDetail((OrderDataResult) item);
				}
			}
		});
	}

	private void openDetail(OrderDataResult order) {
		Intent intent = new Intent(mContext, OrderDetailActivity.class);
		intent.putExtra(OrderDetailActivity.ORDER_ID, order.id);
		intent.putExtra(OrderBroadcastReceiver.ACTION_KEY, type);
		intent.putExtra(OrderDetailActivity.STATUS, String.valueOf(order.status));
		startActivity(intent);
	}

	/**
	 * Reloads the first page.
	 */
	public void notifyData() {
		connection(ACTION_REFRESH);
	}

	@Override
	public Object onConnection(int action, Object... p) throws BaseException {
		int page = 1;
		if (action == ACTION_MORE && p != null && p.length > 0 && p[0] instanceof Integer) {
			page = (Integer) p[0];
		}
		return new OrderService().getOrderList(IBBGApplication.getInstance().cache.customerId,
				type, page, PAGE_SIZE);
	}

	@Override
	public void onProcessData(int action, Object data) {
		SimpleProgressDialog.dismiss();
		Response res = data instanceof Response ? (Response) data : null;
		if (res != null && res.isSuccess && res.obj instanceof OrderNewResult) {
			OrderData page = ((OrderNewResult) res.obj).data;
			mListView.setTotalCount(page == null ? 0 : page.total);
			mAdapter.addDatas(page == null ? null : page.data, action != ACTION_MORE);
			mListView.onFetchComplete();
			if (mAdapter.getCount() == 0) {
				setEmpty("暂无订单");
			} else {
				hideEmpty();
			}
		} else {
			mListView.onFetchComplete();
			String msg = res != null && !Utils.isEmpty(res.message) ? res.message : "获取订单失败";
			if (action == ACTION_MORE && mAdapter.getCount() > 0) {
				// A failed later page keeps the rows already shown.
				ToastUtil.show(mContext, msg);
			} else {
				setEmpty(msg);
			}
		}
	}

	@Override
	public void onException(int action, BaseException bExp) {
		if (action == ACTION_MORE && mAdapter.getCount() > 0) {
			// As for a refused later page: keep the rows shown and tell why.
			SimpleProgressDialog.dismiss();
			ToastUtil.show(mContext, bExp.toString());
		} else {
			super.onException(action, bExp);
		}
		mListView.onFetchComplete();
	}
}
