/*
 * Asks the camera manager for the framing rect on each draw. It fills the four bands around the
 * rect with translucent black, draws a 2px line across the rect's middle and strokes its edge in
 * white. Nothing is drawn until setCameraManager is called, and drawViewfinder only schedules a
 * redraw.
 */
package com.lorvalin.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lorvalin.barcode.camera.CameraManager;

/** Over the camera preview: the screen dimmed outside the framing rect, the rect's border and a scan line. */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private CameraManager cameraManager;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		// The top and bottom bands span the full width while the side bands cover only the rect's
		// height, so no area is dimmed twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(0xFFFF5A78);
		canvas.drawRect(frame.left, frame.centerY() - 1, frame.right, frame.centerY() + 1, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
