/*
 * Tests the barcode scanner opened from the home tab. The preview surface is brought up by hand,
 * and a synthetic frame carrying a QR code is pushed through the camera's preview callback. The
 * tests check where each scanned text leads (a goods screen, a dialog after which scanning goes
 * on, the clipboard) and what happens when no camera is registered.
 */
package com.lorvalin.app.barcode;

import static com.lorvalin.app.Looping.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.GoodsDetailActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.sixty.SixtyTestBase;
import com.lorvalin.barcode.CaptureActivity;
import com.lorvalin.barcode.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScanTest extends SixtyTestBase {

	/** Opens the scanner from the home tab's scan button, its preview surface up. */
	private ActivityController<CaptureActivity> openScanner() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ibtn_qrcode).performClick();
		ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class,
				started(main, CaptureActivity.class)).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.get().findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// surfaceCreated is called by hand on each registered callback. Iterating a copy keeps a
		// callback that changes the list from breaking the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return scanner;
	}

	/** The camera hands the scanner a preview frame (NV21) showing a QR code of text. */
	private static void showCode(CaptureActivity scanner, String text) throws Exception {
		// The field is private, so reflection reads the Camera that the scanner's CameraManager
		// opened; its preview size decides the frame layout.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.getInstance(scanner));
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		// NV21 is a full-size luma plane followed by a half-size chroma plane, hence
		// width*height*3/2 bytes: a 640x480 preview gives 460800. Only the luma plane is written.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Centres the 240x240 code: for a 640-wide preview cx = x - 200, so columns 200 to
				// 439 carry it. Dark modules get luma 0; everything else gets 255.
				int cx = x - (size.width - 240) / 2;
				int cy = y - (size.height - 240) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < 240 && cy < 240 && code.get(cx, cy);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scannedGoodsCodeOpensTheGoods() throws Exception {
		// Registers camera 0 so the scanner can open one; the no-camera test leaves this out.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<CaptureActivity> scanner = openScanner();
		showCode(scanner.get(), "http://m.shop.example/item/3");
		// The goods URL's last segment, 3, arrives as the itemId extra, and the scanner closes.
		assertEquals("3", started(scanner.get(), GoodsDetailActivity.class).getStringExtra("itemId"));
		assertTrue(scanner.get().isFinishing());
		scanner.pause().stop().destroy();
	}

	@Test
	public void codeOfANewerVersionScansOnAndAForeignCodeIsCopied() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<CaptureActivity> scanner = openScanner();
		showCode(scanner.get(), "http://m.shop.example/lottery/7");
		// The lottery link raises a ConfirmDialog; after its single button, the scanner takes the
		// next frame.
		await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_btn).performClick();

		// Text that is not a link ends up on the clipboard.
		showCode(scanner.get(), "hello");
		ClipboardManager clipboard = (ClipboardManager) scanner.get().getSystemService(Context.CLIPBOARD_SERVICE);
		await(() -> clipboard.hasPrimaryClip() && "hello".equals(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText())));
		scanner.pause().stop().destroy();
	}

	@Test
	public void withoutACameraTheScannerSaysSoAndCloses() throws Exception {
		ActivityController<CaptureActivity> scanner = openScanner();
		ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_single_btn).performClick();
		assertTrue(scanner.get().isFinishing());
	}
}
