package com.mall.ibbg.scanning.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: dims everything outside a centred square, draws the square's
 * border and corners, and a scan line moving down inside it.
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;

	private static final int FRAME_COLOR = 0xFFFFFFFF;

	private static final int CORNER_COLOR = 0xFF00C853;

	private static final int LASER_COLOR = 0xFF00C853;

	private static final long ANIMATION_DELAY = 20L;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Rect frame = new Rect();

	private int laserTop = -1;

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
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		frame.set(left, top, left + side, top + side);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.right, frame.top + 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + 1, frame.bottom, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right, frame.bottom, paint);

		float density = getResources().getDisplayMetrics().density;
		int cornerLength = (int) (16 * density);
		int cornerWidth = Math.max(2, (int) (4 * density));
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		if (laserTop < frame.top || laserTop >= frame.bottom - 2) {
			laserTop = frame.top;
		}
		laserTop += Math.max(1, (int) (2 * density));
		paint.setColor(LASER_COLOR);
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Redraws the viewfinder, as when a new scan starts.
	 */
	public void drawViewfinder() {
		laserTop = -1;
		invalidate();
	}
}
