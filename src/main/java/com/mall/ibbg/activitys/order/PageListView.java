/*
 * A pull-to-refresh list that turns user pulls into paged requests on a PageListListener. Pulling
 * down calls onRefresh. Pulling up works out the next page from the count already loaded, with a
 * page size of 20, and calls onLoadMore. Pulling starts disabled. After each fetch,
 * onFetchComplete compares the loaded count with the total from setTotalCount and re-enables both
 * directions, pull-down only, or nothing.
 */
package com.mall.ibbg.activitys.order;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class PageListView extends PullToRefreshListView  implements
		PullToRefreshBase.OnRefreshListener2 {

	public PageListView(Context context, PullToRefreshBase.Mode mode,
			PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
		initListView();
	}

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView();
	}

	public PageListView(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		initListView();
	}

	public PageListView(Context context) {
		super(context);
		initListView();
	}

	private void initListView() {
		// Every constructor passes through here, so no pull works until onFetchComplete sets a
		// mode.
		setMode(PullToRefreshBase.Mode.DISABLED);
		setOnRefreshListener(this);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		if (mPageListListener != null) {
			mPageListListener.onRefresh();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		if (mPageListListener != null) {
			// page size is 20
			mPageListListener.onLoadMore(getCurPage(
					mPageListListener.getLoadedCount(),
					20));
		}
	}

	private int mTotalCount = 0;

	public void setTotalCount(int totalCount) {
		mTotalCount = totalCount;
	}
	private PageListListener mPageListListener = null;

	public void setPageListListener(PageListListener listener) {
		mPageListListener = listener;
	}

	/**
	 * Example: 40 loaded gives 40 / 20 + 1 = 3, and 0 loaded gives page 1. With 45 loaded, integer
	 * division also gives page 3.
	 */
	private int getCurPage(int curTotalCount, int pageSize) {
		int tmpPage = 1;
		if (curTotalCount > 0 && pageSize > 0) {
			tmpPage = curTotalCount / pageSize + 1;
		}
		return tmpPage;
	}

	/**
	 * With no listener set, this does nothing, not even ending the refresh animation. The zero
	 * check runs last and overrides the earlier mode. Example: total 0 and loaded 0 first sets
	 * PULL_FROM_START, then DISABLED.
	 */
	public void onFetchComplete() {
		if (mPageListListener != null) {
			onRefreshComplete();
			
			// mTotalCount defaults to 0, so without setTotalCount any loaded count passes this
			// test and pull-up stays off.
			if (mPageListListener.getLoadedCount() >= mTotalCount) {
				setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				setMode(PullToRefreshBase.Mode.BOTH);
			}
			
			if(mPageListListener.getLoadedCount() == 0){
				setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	public interface PageListListener {

		/**
		 * 刷新页面
		 */
		void onRefresh();

		/**
		 * 获取已加载的数据数
		 */
		int getLoadedCount();

		/**
		 * 加载更多
		 * 
		 * @param page
		 */
		void onLoadMore(int page);

	}
}
