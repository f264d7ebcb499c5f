/*
 * Runs on the decode thread's looper. Each DECODE message carries one NV21 preview frame with its
 * width and height, and each one is answered with exactly one DECODE_SUCCEEDED or DECODE_FAILED
 * message to the activity handler, which then asks for the next frame or stops. QUIT ends that
 * looper. The one reader is kept across frames, with its hints set once in the constructor.
 */
package com.mall.ibbg.scanning.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

/**
 * Decodes the frames sent to the decode thread and answers CaptureActivityHandler.
 */
final class DecodeHandler extends Handler {

	private final CaptureActivityHandler activityHandler;

	private final MultiFormatReader reader = new MultiFormatReader();

	DecodeHandler(CaptureActivityHandler activityHandler, Map<DecodeHintType, Object> hints) {
		this.activityHandler = activityHandler;
		// decodeWithState reuses the hints set here, so they are not passed again for each frame.
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case CaptureActivityHandler.DECODE:
				decode((byte[]) message.obj, message.arg1, message.arg2);
				break;
			case CaptureActivityHandler.QUIT:
				// This handler runs on the decode thread, so this is that thread's looper;
				// quitting it lets DecodeThread.run return, which quitSynchronously waits for with
				// join.
				Looper.myLooper().quit();
				break;
		}
	}

	/**
	 * Reads the luminance plane (the first width * height bytes of NV21) of the whole frame.
	 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		// The luminance plane must fit: a 640x480 frame needs at least 307200 bytes. Missing or
		// short data counts as a failure.
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try {
				result = reader.decodeWithState(bitmap);
			}
			catch (ReaderException e) {
				// Nothing readable in this frame.
			}
			finally {
				// Clears the reader's state after every frame, found or not.
				reader.reset();
			}
		}
		if (result != null) {
			Message.obtain(activityHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
		}
		else {
			// Failure is reported too, because the activity handler only asks for another frame
			// when it gets an answer.
			Message.obtain(activityHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
