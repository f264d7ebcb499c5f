package com.mall.ibbg.scanning.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread, with its own looper, that decodes preview frames away from the main thread.
 */
final class DecodeThread extends Thread {

	private final CaptureActivityHandler activityHandler;

	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	private final CountDownLatch handlerReady = new CountDownLatch(1);

	private Handler handler;

	/**
	 * With no formats given it reads QR codes and the common 1D codes; the charset hint is set only
	 * when given.
	 */
	DecodeThread(CaptureActivityHandler activityHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super("DecodeThread");
		this.activityHandler = activityHandler;
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE,
					BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
					BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		else {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, new Vector<BarcodeFormat>(decodeFormats));
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}

	/**
	 * The decode handler; waits until the thread has made it.
	 */
	Handler getHandler() {
		boolean interrupted = false;
		while (true) {
			try {
				handlerReady.await();
				break;
			}
			catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activityHandler, hints);
		handlerReady.countDown();
		Looper.loop();
	}
}
