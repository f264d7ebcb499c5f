package com.handmark.pulltorefresh.library;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

/**
 * Releases a pull from the end of the list as PullToRefreshBase.onTouchEvent does: only when the
 * mode allows it, in state REFRESHING, then the view's OnRefreshListener2.onPullUpToRefresh.
 */
public final class Pull {

	public static void up(PullToRefreshBase<?> view) throws Exception {
		assertTrue("pull-up not enabled", view.getMode().showFooterLoadingLayout());
		Field mode = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		mode.setAccessible(true);
		mode.set(view, PullToRefreshBase.Mode.PULL_FROM_END);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		listener.setAccessible(true);
		view.setState(PullToRefreshBase.State.REFRESHING, true);
		((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh(view);
	}
}
