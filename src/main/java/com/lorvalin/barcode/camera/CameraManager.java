package com.lorvalin.barcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera of the scanner (android.hardware.Camera): opened on the preview surface with the
 * supported preview size nearest to 640x480; a frame is handed to a handler on request; the framing
 * rect is the square of the screen the viewfinder shows.
 */
public final class CameraManager {

	private static CameraManager instance;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static synchronized CameraManager getInstance(Context context) {
		if (instance == null) {
			instance = new CameraManager(context.getApplicationContext());
		}
		return instance;
	}

	/** Opens the back camera on holder; throws when the device has none or it can't be opened. */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera != null) {
			return;
		}
		Camera opened = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
		if (opened == null) {
			throw new IOException("no back camera");
		}
		boolean attached = false;
		try {
			opened.setPreviewDisplay(holder);
			Camera.Parameters parameters = opened.getParameters();
			Camera.Size best = null;
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
			for (Camera.Size size : sizes == null ? java.util.Collections.<Camera.Size>emptyList() : sizes) {
				if (best == null || Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
					best = size;
				}
			}
			if (best != null) {
				parameters.setPreviewSize(best.width, best.height);
				opened.setParameters(parameters);
			}
			camera = opened;
			attached = true;
		} finally {
			if (!attached) {
				opened.release();
			}
		}
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public synchronized void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message what: arg1 width, arg2 height, obj the NV21 bytes. */
	public synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera == null || !previewing) {
			return;
		}
		camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
			@Override
			public void onPreviewFrame(byte[] data, Camera camera) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
			}
		});
	}

	/** The centred square the viewfinder frames, five eighths of the screen's shorter side. */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}
