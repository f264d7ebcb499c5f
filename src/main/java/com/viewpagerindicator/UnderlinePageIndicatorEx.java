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

	private static final int FADE_DELAY = 300;
	private static final int FADE_STEP_TIME = 30;
	private static final int FADE_STEP = 255 / 10;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private boolean mFades = true;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	/** The page the underline is drawn from, with mPositionOffset while scrolling. */
	private int mCurrentPage;
	private float mPositionOffset;
	/** The last page reported selected. */
	private int mSelectedPage;

	private final Runnable mFader = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			int alpha = Math.max(0, mPaint.getAlpha() - FADE_STEP);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_STEP_TIME);
			}
		}
	};

	public UnderlinePageIndicatorEx(Context context) {
		this(context, null);
	}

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
	 * With fades the underline fades out shortly after the pager comes to rest.
	 */
	public void setFades(boolean fades) {
		mFades = fades;
		removeCallbacks(mFader);
		mPaint.setAlpha(0xFF);
		if (fades) {
			postDelayed(mFader, FADE_DELAY);
		}
		invalidate();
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

	/**
	 * Shows the underline at full strength again, and restarts the fade when fading is on.
	 */
	private void showAgain() {
		removeCallbacks(mFader);
		mPaint.setAlpha(0xFF);
		if (mFades && mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			postDelayed(mFader, FADE_DELAY);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = mSelectedPage;
			mPositionOffset = 0;
			invalidate();
		}
		if (mFades) {
			showAgain();
		}
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			showAgain();
		}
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
			if (mFades) {
				showAgain();
			}
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
