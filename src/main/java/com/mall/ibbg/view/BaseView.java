/*
 * A FrameLayout that inflates the given layout as its data view and swaps it for a shared empty
 * page when there is no network or a request fails. Requests flow from connection into sync. sync
 * stores the action and params, checks the network, shows the progress dialog and hands a BaseTask
 * to a lazily created BaseExecutor that reports back to this view. The host drives the lifecycle
 * through ViewListener: onPause stops the task, onResume replays REQ_ACTION, and onDestory
 * disconnects and removes every child.
 */
package com.mall.ibbg.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.activitys.BaseActivity;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.AndroidDevice;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.utils.http.BaseExecutor;
import com.mall.ibbg.utils.http.BaseTask;
import com.mall.ibbg.utils.http.OnTaskHandlerListener;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public abstract class BaseView extends FrameLayout implements
		OnTaskHandlerListener, ViewListener {
	public boolean isLoding = false;
	/**
	 * One match-parent params object shared by the data view and the empty view, so whichever is
	 * attached fills the frame.
	 */
	private FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT);
	/**
	 * 连接资源
	 */
	protected BaseExecutor mConnectionTask;
	protected Context mContext;
	/**
	 * Last action passed to sync; the empty page's refresh button repeats it with params.
	 */
	protected int CONN_ACTION;
	/**
	 * Action replayed by onResume. Only connection(int) sets it, so it stays 0 until that overload
	 * runs.
	 */
	private int REQ_ACTION;

	/**
	 * Last arguments passed to sync. A call with no extras stores an empty array.
	 */
	public Object[] params;

	/**
	 * 主要显示布局
	 */
	private View dataView;
	/**
	 * 提示没数据布局
	 */
	private View emptyView;

	protected BaseView(Context context, int layoutResID) {
		super(context);
		init(context, layoutResID);
	}

	private void init(Context context, int layoutResID) {
		this.mContext = context;
		// A layout id of zero or less shows a centred error text instead, leaves dataView null and
		// skips onCreate.
		if (layoutResID > 0) {
			setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			// Inflating with a null parent ignores the XML root's layout params, so mLayoutParams
			// decides the size.
			dataView = LayoutInflater.from(context).inflate(layoutResID, null);
			addView(dataView, mLayoutParams);
			// Runs after dataView is attached, so subclasses can already find its children here.
			onCreate();
		} else {
			errorView();
		}
	}

	private View getEmptyView() {
		if (emptyView == null) {
			emptyView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_empty, null);
		}
		return emptyView;
	}

	private void showEmptyView(boolean isShow) {
		// Hiding the empty page when it was never created does nothing, which avoids inflating
		// layout_empty just to remove it.
		if (isShow || emptyView != null) {
			View view = getEmptyView();
			if (isShow) {
				if (dataView.getParent() != null) {
					removeView(dataView);
				}
				if (view.getParent() == null) {
					addView(view, mLayoutParams);
				}
			} else {
				if (dataView.getParent() == null) {
					addView(dataView, mLayoutParams);
				}
				if (view.getParent() != null) {
					removeView(view);
				}
			}
		}
	}

	public String getString(int strId) {
		return mContext.getString(strId);
	}

	public void setEmpty(String titleMsg) {
		setEmpty(titleMsg, getString(R.string.lable_refresh),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						connection(CONN_ACTION, params);
					}
				});
	}

	public void setEmpty(String titleMsg, String btnstringId,
			OnClickListener listenr) {
		setEmpty(titleMsg, btnstringId, R.drawable.empty_nodata, listenr);
	}

	public void setEmpty(int titleMsg, int btnstringId, OnClickListener listenr) {
		setEmpty(getString(titleMsg), getString(btnstringId), listenr);
	}

	private void setEmpty(String titleMsg, int iconId) {
		setEmpty(titleMsg, getString(R.string.lable_refresh), iconId,
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						connection(CONN_ACTION, params);
					}
				});
	}

	private void setEmpty(String titleMsg, String btnstringId, int iconId,
			OnClickListener listenr) {
		SimpleProgressDialog.dismiss();
		showEmptyView(true);
		// Every call reuses the one cached empty view and overwrites its message, icon and button.
		Button empty_btn = (Button) emptyView.findViewById(R.id.btn);
		((TextView) emptyView.findViewById(R.id.msg)).setText(titleMsg);
		((ImageView) emptyView.findViewById(R.id.icon))
				.setImageResource(iconId);
		// A null listener hides the button, leaving the page as a plain message with an icon.
		if (!Utils.isNull(listenr)) {
			empty_btn.setOnClickListener(listenr);
			empty_btn.setText(btnstringId);
		} else {
			empty_btn.setVisibility(View.GONE);
		}
	}

	private void errorView() {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		tv.setText(R.string.lable_error_not_layoutResID);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(18);
		addView(tv);
	}

	public View getViewById(int id) {
		return findViewById(id);
	}

	/**
	 * 清除视图
	 */
	private void clearView() {
		clearAnimation();
		removeAllViews();
		removeAllViewsInLayout();
	}

	public void connection(int action, Object... params) {
		SimpleProgressDialog.show(mContext);
		// With null params it falls back to the single-argument sync, which stores an empty params
		// array.
		if (!Utils.isNull(params)) {
			sync(action, params);
		} else {
			sync(action);
		}
	}

	public void connection(int action) {
		SimpleProgressDialog.show(mContext);
		REQ_ACTION = action;
		sync(action);
	}

	private void stopTask() {
		if (!Utils.isNull(mConnectionTask)) {
			mConnectionTask.stopConnect();
			MyLog.debug(getClass(), "------mConnectionTask close----------");
		}
	}

	/**
	 * 开启异步服务
	 * 
	 * @param action
	 * @param params
	 */
	public void sync(int action, Object... params) {
		this.params = params;
		this.CONN_ACTION = action;
		// The network check uses the application instance, not mContext.
		boolean netstat = AndroidDevice.isNetworkAvailable(IBBGApplication
				.getInstance());
		if (netstat) {//有网络
			hideEmpty();
			SimpleProgressDialog.show(mContext);
			// The page is hidden before the task starts, so a retry from the refresh button brings
			// the data view back.
			async(new BaseTask(action, params));
		} else {
			SimpleProgressDialog.dismiss();
			showEmpty();//没有网络显示提示页面
			// With no network, any running task is stopped, so no result arrives over the offline
			// page.
			stopTask();
		}
	}

	public void hideEmpty() {
		showEmptyView(false);
	}

	public void showEmpty() {
		setEmpty(getString(R.string.lable_network_error),
				R.drawable.new_network_fail_icon);
	}

	public void async(BaseTask task) {
		// One executor is created on first use and reused for later tasks; onDestory nulls it, so
		// the next async builds a fresh one.
		if (Utils.isNull(mConnectionTask)) {
			mConnectionTask = new BaseExecutor(this);
		}
		mConnectionTask.connectInPool(task);
	}

	protected void startActivity(Intent intent) {
		((BaseActivity) mContext).startActivity(intent);
	}

	protected void startActivity(String action) {
		startActivity(action, null);
	}

	protected void startActivity(String action, Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Fires an implicit intent by action and then applies the push-left transition, which
		// again needs a BaseActivity context.
		mContext.startActivity(intent);
		((BaseActivity) mContext).overridePendingTransition(
				R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onPause() {
		MyLog.info(getClass(), "onPause...");
		stopTask();
	}

	@Override
	public void onResume() {
		MyLog.info(getClass(), "onResume...");
		connection(REQ_ACTION);
	}

	@Override
	public void onDestory() {// activity当前视图宿主销毁事件，调用方法，手动释放
		// 当前视图
		MyLog.info(getClass(), "onDestory...");
		if (!Utils.isNull(mConnectionTask)) {
			// Disconnects instead of the stopTask used by onPause, then drops all child views, so
			// the view is not reused after this.
			mConnectionTask.disconnect();
			MyLog.debug(getClass(), "------mConnectionTask close----------");
		}
		// 清除布局
		clearView();
		mConnectionTask = null;
	}

	@Override
	public void onException(int action, BaseException e) {
		SimpleProgressDialog.dismiss();
		// The exception's message becomes the empty page text, and its refresh button reruns
		// CONN_ACTION with params.
		setEmpty(e.getMessage().toString());
	}
}
