package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Underline as wide as one tab (view width / page count) under the current page, following the
 * scroll offset. It does not listen to the pager itself: another listener, normally
 * TabPageIndicator, passes the page events to it, and it passes them on to its own listener.
 */
public class UnderlinePageIndicatorEx extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** The page the underline is drawn from, with mPositionOffset while scrolling. */
	private int mCurrentPage;
	private float mPositionOffset;
	/** The last page reported selected. */
	private int mSelectedPage;

	public UnderlinePageIndicatorEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFE4393C);
	}

	/**
	 * Remembers the pager for its page count and current page; the pager's own listener is left
	 * alone.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mSelectedPage = viewPager.getCurrentItem();
		mCurrentPage = mSelectedPage;
		mPositionOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * The flag is ignored: the underline never fades.
	 */
	public void setFades(boolean fades) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager
				.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(),
				mPaint);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = mSelectedPage;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While the pager scrolls, onPageScrolled moves the underline; at rest it jumps here.
		mSelectedPage = position;
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
