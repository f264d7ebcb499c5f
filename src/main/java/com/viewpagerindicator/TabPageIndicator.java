package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width text tabs, one per pager page. A tap selects the page. This indicator is the
 * pager's page listener and passes every page event on to its own listener.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private static final int COLOR_NORMAL = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFFE4393C;

	private LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The pager reports the change back once, through onPageSelected.
			setCurrentItem((Integer) view.getTag());
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the tab row to the full width, so weighted tabs share it equally.
		setFillViewport(true);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * The pager needs its adapter already. This indicator becomes the pager's page listener.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Listener for the page events this indicator receives from the pager.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Rebuilds the tabs from the adapter's titles.
	 */
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext());
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setFocusable(true);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		notifyNumberDataSetChanged();
		setCurrentItem(Math.min(mViewPager.getCurrentItem(), Math.max(count - 1, 0)));
	}

	/**
	 * Relabels the tabs as "title(N)" from the adapter's numbers; a tab whose number is 0 (the
	 * first tab always is, from its caller) shows the bare title. Adapters other than
	 * GuidePageAdapter show bare titles.
	 */
	public void notifyNumberDataSetChanged() {
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = "";
			}
			int number = adapter instanceof GuidePageAdapter ? ((GuidePageAdapter) adapter).getNumber(i) : 0;
			getTabView(i).setText(number > 0 ? title + "(" + number + ")" : title);
		}
	}

	/**
	 * Highlights the tab at item and selects that page in the pager.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager == null || item < 0 || item >= mTabLayout.getChildCount()) {
			return;
		}
		if (mViewPager.getCurrentItem() != item) {
			mViewPager.setCurrentItem(item);
		}
		int count = mTabLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			TextView tab = getTabView(i);
			tab.setSelected(i == item);
			tab.setTextColor(i == item ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	/**
	 * The tab at index.
	 */
	private TextView getTabView(int index) {
		return (TextView) mTabLayout.getChildAt(index);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
