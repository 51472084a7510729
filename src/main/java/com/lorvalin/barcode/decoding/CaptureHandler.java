package com.lorvalin.barcode.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorvalin.app.R;
import com.lorvalin.barcode.CaptureActivity;
import com.lorvalin.barcode.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * The scanner's loop on the main thread: starts the preview, asks for a frame, has it decoded on a
 * decode thread (zxing), hands a result to the activity and asks for the next frame after a miss.
 */
public final class CaptureHandler extends Handler {

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private boolean running = true;

	/** decodeFormats: the BarcodeFormats to look for (null: QR and the product codes); characterSet may be null. */
	public CaptureHandler(CaptureActivity activity, Vector decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		cameraManager = CameraManager.getInstance(activity);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats != null && !decodeFormats.isEmpty() ? decodeFormats
				: EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
						BarcodeFormat.CODE_128));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				decode((byte[]) message.obj, message.arg1, message.arg2);
			}
		};
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == R.id.decode_succeeded) {
			activity.handleDecode((Result) message.obj);
		} else if (message.what == R.id.restart_preview || message.what == R.id.decode_failed) {
			restartPreviewAndDecode();
		}
	}

	private void restartPreviewAndDecode() {
		cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
		activity.drawViewfinder();
	}

	/** On the decode thread: the frame's luminance (its Y plane) read for a code. */
	private void decode(byte[] data, int width, int height) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			obtainMessage(R.id.decode_succeeded, result).sendToTarget();
		} catch (ReaderException | IllegalArgumentException e) {
			obtainMessage(R.id.decode_failed).sendToTarget();
		} finally {
			reader.reset();
		}
	}

	public void quitSynchronously() {
		running = false;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.restart_preview);
	}
}
