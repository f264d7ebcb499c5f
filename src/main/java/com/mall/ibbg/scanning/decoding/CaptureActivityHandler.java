package com.mall.ibbg.scanning.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.mall.ibbg.activitys.CaptureActivity;
import com.mall.ibbg.scanning.camera.CameraManager;

import java.util.Vector;

/**
 * Runs the scan loop of CaptureActivity on the main thread: asks the camera for a frame, lets the
 * decode thread read it, and hands a found code to the activity or asks the next frame.
 */
public final class CaptureActivityHandler extends Handler {

	/** To the decode thread: decode the frame (arg1 width, arg2 height, obj NV21 data). */
	static final int DECODE = 0x5c01;

	/** To the decode thread: stop its looper. */
	static final int QUIT = 0x5c02;

	/** From the decode thread: obj is the Result. */
	static final int DECODE_SUCCEEDED = 0x5c03;

	/** From the decode thread: nothing found in the frame. */
	static final int DECODE_FAILED = 0x5c04;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;

	private final DecodeThread decodeThread;

	private State state;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case DECODE_SUCCEEDED:
				if (state == State.PREVIEW) {
					state = State.SUCCESS;
					activity.handleDecode((Result) message.obj, null);
				}
				break;
			case DECODE_FAILED:
				if (state == State.PREVIEW) {
					CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
				}
				break;
		}
	}

	/**
	 * Stops the preview and the decode thread, waits for it, and drops the results still queued.
	 */
	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join(1000L);
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}

	/**
	 * Starts the next scan after a decoded result: asks a frame and redraws the viewfinder.
	 */
	public void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			activity.drawViewfinder();
		}
	}
}
