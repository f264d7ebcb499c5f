/*
 * Hosts a ScoreOrderListView inside the content FrameLayout and keeps its tab badges in step with
 * GiftOrderCount. initView creates the view, registers its broadcast receiver, calls initData,
 * subscribes mGiftOrderCountListener and applies any counts already held. onResume requests fresh
 * counts, which come back through that listener. onDestroy unregisters the receiver and removes
 * the listener, undoing both registrations made in initView.
 */
package com.mall.ibbg.activitys.order;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mall.ibbg.R;
import com.mall.ibbg.activitys.BaseActivity;
import com.mall.ibbg.manager.bean.order.GiftOrderCountInfo;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.Utils;

public class OrderListActivity extends BaseActivity {

	private ScoreOrderListView mScoreOrderListView = null;

	private FrameLayout mContentView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the badges are refreshed whenever the screen comes back to the
		// front.
		GiftOrderCount.getInstance(OrderListActivity.this).requestOrderCount(
				true);
	}

	@Override
	public Object onConnection(int action, Object... params) throws BaseException {
		return null;
	}

	@Override
	protected void onDisplay(String callerName, Activity caller, Object... params) {

	}

	@Override
	protected void onBack(Object... params) {

	}

	private void initView() {
		hideImageRightBar();
		setTitleBar(R.string.order_title);
		mContentView = (FrameLayout) findViewById(R.id.content);
		// The null check means the view is built, and its receiver registered, at most once per
		// activity instance.
		if (mScoreOrderListView == null) {
			mScoreOrderListView = new ScoreOrderListView(this,
					R.layout.layout_order_list);
			mScoreOrderListView.regisReceiver();
		}
		mContentView.addView(mScoreOrderListView);
		mScoreOrderListView.initData(this);
		GiftOrderCount.getInstance(OrderListActivity.this).addListener(mGiftOrderCountListener);
		// Cached counts are applied at once, so badges can show before the request made in
		// onResume answers.
		GiftOrderCountInfo.GiftOrderCountData giftdata = GiftOrderCount.getInstance(
				OrderListActivity.this).getOrderCountData();
		if (giftdata != null) {
			mScoreOrderListView.updateIndicatorCount(giftdata);
		}
	}

	@Override
	public void onProcessData(int action, Object data) {
		
	}

	@Override
	public void onException(int action, BaseException e) {
		
	}

	/**
	 * A null result is ignored and the badges keep their last values.
	 */
	private GiftOrderCount.GiftOrderCountListener mGiftOrderCountListener = new GiftOrderCount.GiftOrderCountListener() {
		@Override
		public void onGiftOrderCountResult(GiftOrderCountInfo.GiftOrderCountData result) {
			if (result != null) {
				mScoreOrderListView.updateIndicatorCount(result);
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!Utils.isNull(mScoreOrderListView)) {
			mScoreOrderListView.unRegisReceiver();
		}
		// Without this removal, GiftOrderCount would keep a reference to this listener and push
		// counts into the view of a destroyed activity.
		GiftOrderCount.getInstance(OrderListActivity.this).removeListener(mGiftOrderCountListener);

	}
}
