/*
 * A vertical picker that draws the current item between two divider lines, with up to three
 * neighbours on each side in a lighter colour. A drag feeds GestureDetector, whose onScroll calls
 * scrollBy; scrollBy moves mScrollOffset and steps mCurrentItem each time a whole item height has
 * passed. When the finger lifts, onTouchEvent snaps to the nearest item, and onDraw places every
 * row from mCurrentItem and mScrollOffset. setAdapter clamps the current index to the new item
 * count and requests a new layout, because onMeasure sizes the width from the adapter's longest
 * item.
 */
package com.mall.ibbg.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker wheel. It draws the current item in the middle with its neighbours above and
 * below; a drag moves through the items.
 */
public class WheelView extends View {

	/**
	 * Rows the measured height holds; onDraw draws VISIBLE_ITEMS / 2 + 1 = 3 items on each side,
	 * so a row scrolled partly in at an edge is still drawn.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFF999999;
	private static final int COLOR_LINE = 0xFFDDDDDD;

	private WheelAdapter mAdapter;
	/**
	 * Kept within 0..count-1 (0 when empty) by setCurrentItem and by the loop bounds in scrollBy.
	 */
	private int mCurrentItem;
	/** Drag offset in pixels; positive while the items are pulled down. */
	private float mScrollOffset;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private GestureDetector mGestureDetector;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context
				.getResources().getDisplayMetrics()));
		mLinePaint = new Paint();
		mLinePaint.setColor(COLOR_LINE);
		mLinePaint.setStrokeWidth(2);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// GestureDetector gives the last y minus the new y, so negating it makes a
				// downward finger move positive, matching mScrollOffset.
				scrollBy(-distanceY);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		mAdapter = adapter;
		mScrollOffset = 0;
		// Re-clamps the old index to the new count, e.g. index 7 becomes 2 for a three-item
		// adapter.
		setCurrentItem(mCurrentItem);
		// The measured width depends on the adapter's getMaximumLength.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	/**
	 * The index is kept within the adapter's items.
	 */
	public void setCurrentItem(int index) {
		int count = getCount();
		// With count 10, an index of 12 gives 9 and -3 gives 0.
		mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/**
	 * Twice the text size, so the height never depends on font metrics.
	 */
	private int getItemHeight() {
		// For 18sp at a density of 2, the text size is 36 px and a row is 72 px; the floor of 1
		// keeps the height positive.
		return Math.max(1, (int) (mTextPaint.getTextSize() * 2));
	}

	/**
	 * Moves the items by dy pixels, changing the current item each time a whole item has passed.
	 */
	private void scrollBy(float dy) {
		int itemHeight = getItemHeight();
		mScrollOffset += dy;
		// With rows of 72 px, item 3 and a new offset of 150, this loop steps to item 2 (offset
		// 78) and then to item 1 (offset 6).
		while (mScrollOffset >= itemHeight && mCurrentItem > 0) {
			mCurrentItem--;
			mScrollOffset -= itemHeight;
		}
		while (mScrollOffset <= -itemHeight && mCurrentItem < getCount() - 1) {
			mCurrentItem++;
			mScrollOffset += itemHeight;
		}
		// The wheel stops at its first and last items.
		if ((mCurrentItem == 0 && mScrollOffset > 0)
				|| (mCurrentItem >= getCount() - 1 && mScrollOffset < 0)) {
			mScrollOffset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getCount() == 0) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mGestureDetector.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Snaps to the nearest item.
			int half = getItemHeight() / 2;
			if (mScrollOffset > half) {
				mCurrentItem--;
			} else if (mScrollOffset < -half) {
				mCurrentItem++;
			}
			mScrollOffset = 0;
			// Clamps the stepped index and redraws with the offset reset.
			setCurrentItem(mCurrentItem);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = mAdapter == null ? 0 : Math.max(mAdapter.getMaximumLength(), 0);
		// Allows the width of one wide character for each unit of the longest item plus two more.
		// With 36 px glyphs and a length of 4, that is 216 px plus padding.
		int width = (int) (mTextPaint.measureText("测") * (maxLength + 2)) + getPaddingLeft()
				+ getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()),
				widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		// The middle of the content area, so the dividers and the current row ignore unequal
		// padding.
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f,
				mLinePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f,
				mLinePaint);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		// Ascent is negative, so with ascent -33 and descent 9 this is 12; drawing at y + 12
		// centres the glyphs on y.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		int count = getCount();
		for (int i = Math.max(0, mCurrentItem - half); i <= mCurrentItem + half && i < count; i++) {
			String text = mAdapter.getItem(i);
			if (text == null) {
				continue;
			}
			// A row's centre is its distance in items from the current one, plus the drag offset.
			float y = centerY + (i - mCurrentItem) * itemHeight + mScrollOffset;
			boolean current = i == mCurrentItem;
			mTextPaint.setColor(current ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawText(text, centerX, y + baseline, mTextPaint);
		}
	}
}
