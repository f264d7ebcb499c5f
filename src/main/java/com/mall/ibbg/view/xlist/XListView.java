package com.mall.ibbg.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mall.ibbg.R;

/**
 * ListView with a pull-refresh header and a load-more footer that can be switched on and off.
 * The header is shown by default and the footer hidden.
 */
public class XListView extends ListView {

	private TextView mHeaderView;
	private View mFooterView;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Header and footer sit in wrappers, so hiding their content collapses the row to no height.
	 */
	private void initWithContext(Context context) {
		mHeaderView = new TextView(context);
		mHeaderView.setText(R.string.xlistview_header_hint_normal);
		mHeaderView.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context
				.getResources().getDisplayMetrics());
		mHeaderView.setPadding(0, pad, 0, pad);
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);

		mFooterView = FooterView.getInstance().getView(context);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);

		setPullRefreshEnable(true);
		setPullLoadEnable(false);
	}

	/**
	 * Shows or hides the refresh header.
	 */
	public void setPullRefreshEnable(boolean enable) {
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides the load-more footer.
	 */
	public void setPullLoadEnable(boolean enable) {
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}
}
