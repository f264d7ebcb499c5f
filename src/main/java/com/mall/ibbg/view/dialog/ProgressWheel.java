/*
 * Draws a full circular rim and, while spinning, a 90-degree arc on top of it. Each draw moves the
 * arc 8 degrees and schedules the next draw after 16 ms, so onDraw drives the animation itself. It
 * stops once mSpinning is false, because no further draw is then scheduled.
 */
package com.mall.ibbg.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning arc on a light rim. spin() starts it and stopSpinning() stops it; the arc advances
 * each time the view is drawn while spinning.
 */
public class ProgressWheel extends View {

	private static final int FRAME_DELAY = 16;
	private static final int STEP_DEGREES = 8;
	private static final int ARC_DEGREES = 90;

	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private boolean mSpinning;
	private int mAngle;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, e.g. 12 px at density 3.
		float barWidth = 4 * context.getResources().getDisplayMetrics().density;
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(barWidth);
		mRimPaint.setColor(0x33FFFFFF);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(barWidth);
		mBarPaint.setStrokeCap(Paint.Cap.ROUND);
		mBarPaint.setColor(0xFFE4393C);
	}

	public void spin() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		mAngle = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the arc's path, so an inset of half its width keeps the whole
		// stroke inside the padded area.
		float inset = mBarPaint.getStrokeWidth() / 2;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height) - 2 * inset;
		if (size <= 0) {
			return;
		}
		float left = getPaddingLeft() + (width - size) / 2;
		float top = getPaddingTop() + (height - size) / 2;
		mBounds.set(left, top, left + size, top + size);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (mSpinning) {
			// drawArc measures 0 degrees at 3 o'clock, so subtracting 90 starts the arc at 12
			// o'clock when mAngle is 0.
			canvas.drawArc(mBounds, mAngle - 90, ARC_DEGREES, false, mBarPaint);
			// Keeps the angle within 0 to 359; at 8 degrees per step, 45 frames make a full turn.
			mAngle = (mAngle + STEP_DEGREES) % 360;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
