/*
 * Dims the preview around a centred square and outlines that square. Each draw sizes the square at
 * five eighths of the view's shorter side, fills the four bands around it with the translucent
 * mask, then draws a one-pixel white border on its inner edges. drawViewfinder only invalidates,
 * so the square is worked out again from the current size on the next draw.
 */
package com.mall.ibbg.scanning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: dims everything outside a centred square and draws the square's
 * border.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;

	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Rect frame = new Rect();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		// For a 1080x1920 view: side = 1080 * 5 / 8 = 675, left = (1080 - 675) / 2 = 202, top =
		// (1920 - 675) / 2 = 622.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The top and bottom bands span the full width, and the side bands span only between them,
		// so no area is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);
	}

	/**
	 * Redraws the viewfinder, as when a new scan starts.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
