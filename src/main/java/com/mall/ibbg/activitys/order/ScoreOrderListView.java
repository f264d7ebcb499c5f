/*
 * A tabbed pager of four ScoreOrderView pages at positions 0 to 3, titled from the order_tabs
 * array, with tab and underline indicators and count badges. onCreate finds the pager and
 * indicators; initData then builds the pages and adapter and wires the indicators to the pager.
 * Selecting a page resumes it and pauses the others. The activity passes counts to
 * updateIndicatorCount. Order-status broadcasts arrive through OrderBroadcastReceiver and refresh
 * the page whose index equals the broadcast action.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.order.GiftOrderCountInfo;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.BaseView;
import com.viewpagerindicator.GuidePageAdapter;
import com.viewpagerindicator.TabPageIndicator;
import com.viewpagerindicator.UnderlinePageIndicatorEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScoreOrderListView extends BaseView implements
		OrderBroadcastReceiver.OrderBroadcastResult {

	private OrderListActivity mMyOrderActivity;
	private UnderlinePageIndicatorEx mUnderlinePageIndicator;
	private TabPageIndicator mTabPageIndicator;
	private ViewPager mPager;
	private GuidePageAdapter mAdapter;
	private ArrayList<BaseView> mPageViews;
	public OrderBroadcastReceiver mOrderBroadcastReceiver;

	private ScoreOrderView all;
	private ScoreOrderView notConsume;
	private ScoreOrderView refunding;
	private ScoreOrderView expired;

	private List<Integer> mNumberList = new ArrayList<Integer>();

	public ScoreOrderListView(Context context, int layoutResID) {
		super(context, layoutResID);
	}

	public void initData(OrderListActivity orderActivity) {
		mMyOrderActivity = orderActivity;

		String[] tabTitle = getResources().getStringArray(R.array.order_tabs);
		// The indices 0 to 3 match the positions in mPageViews and the cases in notifyStatusOrder.
		all = new ScoreOrderView(mMyOrderActivity, R.layout.layout_pagelist, 0);
		notConsume = new ScoreOrderView(mMyOrderActivity, R.layout.layout_pagelist,
				1);
		refunding = new ScoreOrderView(mMyOrderActivity,
				R.layout.layout_pagelist, 2);
		expired = new ScoreOrderView(mMyOrderActivity,
				R.layout.layout_pagelist, 3);

		mPageViews = new ArrayList<BaseView>();
		mPageViews.add(all);
		mPageViews.add(notConsume);
		mPageViews.add(refunding);
		mPageViews.add(expired);

		// The adapter pairs pages with titles by position.
		mAdapter = new GuidePageAdapter(mPageViews, Arrays.asList(tabTitle));
		mPager.setAdapter(mAdapter);

		mTabPageIndicator.setViewPager(mPager);
		mUnderlinePageIndicator.setViewPager(mPager);
		mUnderlinePageIndicator.setFades(false);

		// The tab indicator forwards page changes to the underline indicator, which passes them to
		// the listener below. That is why the listener is set on the underline indicator and not
		// on the pager.
		mTabPageIndicator.setOnPageChangeListener(mUnderlinePageIndicator);

		mUnderlinePageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				onChanage(arg0);
			}
		});
		// ViewPager fires no onPageSelected for the starting page, so page 0 is resumed here by
		// hand.
		all.onResume();
	}

	public void getOrderList() {

	}

	/**
	 * Example: position 2 resumes page 2 and pauses pages 0, 1 and 3.
	 */
	private void onChanage(int position) {
		if (mPageViews != null) {
			int size = mPageViews.size();
			BaseView bv;
			for (int i = 0; i < size; i++) {
				bv = mPageViews.get(i);
				if (bv != null && i == position) {
					bv.onResume();
				} else {
					bv.onPause();
				}
			}
		}
	}

	@Override
	public Object onConnection(int action, Object... p) throws BaseException {
		return null;
	}

	@Override
	public void onProcessData(int action, Object data) {

	}

	@Override
	public void onException(int action, BaseException bExp) {

	}

	/**
	 * initData uses these three views, so they must be found before it runs.
	 */
	@Override
	public void onCreate() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mTabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		mUnderlinePageIndicator = (UnderlinePageIndicatorEx) findViewById(R.id.underline_indicator);
	}

	/**
	 * Example: notConsumeCount "3", an empty refundIngCount and expiredCount "1" give [0, 3, 0,
	 * 1]. The first tab always shows 0. A non-numeric count throws NumberFormatException. mAdapter
	 * must already exist, so initData has to run first.
	 */
	public void updateIndicatorCount(GiftOrderCountInfo.GiftOrderCountData data) {
		mNumberList.clear();
		mNumberList.add(0);
		mNumberList
				.add(Utils.isEmpty(data.notConsumeCount) ? 0 : Integer
						.parseInt(data.notConsumeCount));
		mNumberList
				.add(Utils.isEmpty(data.refundIngCount) ? 0 : Integer
						.parseInt(data.refundIngCount));
		mNumberList
				.add(Utils.isEmpty(data.expiredCount) ? 0 : Integer
						.parseInt(data.expiredCount));
		mAdapter.setNumberList(mNumberList);
		mTabPageIndicator.notifyNumberDataSetChanged();
	}

	@Override
	public void onReceiver(int action) {

		notifyStatusOrder(action);
	}

	/**
	 * The null guard makes repeated calls register only once. The filter admits only
	 * RECEIVER_ACTION_STATUS.
	 */
	public void regisReceiver() {
		if (Utils.isNull(mOrderBroadcastReceiver)) {
			mOrderBroadcastReceiver = new OrderBroadcastReceiver(this);
			IntentFilter filter = new IntentFilter(OrderBroadcastReceiver.RECEIVER_ACTION_STATUS);
			mContext.registerReceiver(mOrderBroadcastReceiver, filter);
		}

	}

	/**
	 * The field is cleared here, so a later regisReceiver call registers again.
	 */
	public void unRegisReceiver() {
		if (!Utils.isNull(mOrderBroadcastReceiver)) {
			mContext.unregisterReceiver(mOrderBroadcastReceiver);
			mOrderBroadcastReceiver = null;
		}
	}
	
	/**
	 * Action values 0 to 3 refresh the page at that index; any other value is ignored.
	 */
	public void notifyStatusOrder(int action){
		switch(action){
		case 0:
			all.notifyData();
			break;
		case 1:
			notConsume.notifyData();
			break;
		case 2:
			refunding.notifyData();
			break;
		case 3:
			expired.notifyData();
			break;
		}
	}
}
