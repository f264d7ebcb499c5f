package com.mall.ibbg.scanning.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the single camera of the scanning screen: opens it on a surface, runs the preview and hands
 * preview frames, one at a time, to the decode thread.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;

	private final OneShotCallback previewCallback = new OneShotCallback();

	private Camera camera;

	private boolean previewing;

	private int previewWidth;

	private int previewHeight;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Builds the manager once per application; call it before get().
	 */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (cameraManager == null || cameraManager.context != appContext) {
			if (cameraManager != null) {
				cameraManager.closeDriver();
			}
			cameraManager = new CameraManager(appContext);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera on the holder's surface, picks the preview size and starts the preview.
	 * Does nothing but start the preview when the camera is already open.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			Camera opened = Camera.open();
			if (opened == null) {
				throw new IOException("No back-facing camera");
			}
			try {
				opened.setPreviewDisplay(holder);
				configure(opened);
			}
			catch (IOException e) {
				opened.release();
				throw e;
			}
			catch (RuntimeException e) {
				opened.release();
				throw e;
			}
			camera = opened;
		}
		startPreview();
	}

	/**
	 * Stops the preview and releases the camera. Safe to call when nothing is open.
	 */
	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * Stops the preview and drops any frame still asked for.
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
		previewCallback.set(null, 0);
	}

	/**
	 * Asks for one preview frame. It arrives at the handler as Message(what, width, height, NV21 data).
	 */
	public void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewCallback.set(handler, what);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Picks the supported preview size closest to the screen (seen in landscape, as the sensor is),
	 * turns the display for a portrait screen and asks for continuous focus when there is one.
	 */
	private void configure(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size best = null;
			int bestDiff = Integer.MAX_VALUE;
			for (Camera.Size size : sizes) {
				int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
				if (diff < bestDiff) {
					best = size;
					bestDiff = diff;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
		}
		camera.setParameters(parameters);
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			camera.setDisplayOrientation(90);
		}
	}

	/**
	 * Passes on one frame to the handler last asked, then forgets it, so a frame nobody asked for is
	 * dropped.
	 */
	private final class OneShotCallback implements Camera.PreviewCallback {

		private Handler handler;

		private int what;

		void set(Handler handler, int what) {
			this.handler = handler;
			this.what = what;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler target = handler;
			if (target != null) {
				handler = null;
				target.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
			}
		}
	}
}
