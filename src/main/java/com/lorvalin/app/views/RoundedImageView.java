/*
 * Clips the drawn image to a rounded rectangle or an oval that fills the view, and strokes an
 * optional border along the same shape. Each setter stores its value and invalidates. shape()
 * rebuilds the shared clip path from the current size on each draw. With mutateBackground set,
 * draw() clips the whole view, background included, while onDraw clips the image content in either
 * case.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView clipping its image to a rounded rectangle or an oval, with an optional border; with
 * mutateBackground the background is clipped too.
 */
public class RoundedImageView extends ImageView {

	/**
	 * Reused by shape() and the border on every draw, so drawing allocates no path or rect; each
	 * use overwrites bounds.
	 */
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float cornerRadius;
	private float borderWidth;
	private boolean oval;
	private boolean mutateBackground;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stroke style, so the border is an outline rather than a filled shape.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidate();
	}

	/** Corner radius from a dimension resource. */
	public void setCornerRadius(int dimenRes) {
		setCornerRadius(getResources().getDimension(dimenRes));
	}

	public void setBorderWidth(float width) {
		borderWidth = width;
		invalidate();
	}

	/** Border width from a dimension resource. */
	public void setBorderWidth(int dimenRes) {
		setBorderWidth(getResources().getDimension(dimenRes));
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setOval(boolean oval) {
		this.oval = oval;
		invalidate();
	}

	public void setMutateBackground(boolean mutate) {
		mutateBackground = mutate;
		invalidate();
	}

	private Path shape() {
		bounds.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		if (oval) {
			clipPath.addOval(bounds, Path.Direction.CW);
		} else {
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
		}
		return clipPath;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!mutateBackground) {
			super.draw(canvas);
			return;
		}
		int saved = canvas.save();
		canvas.clipPath(shape());
		super.draw(canvas);
		canvas.restoreToCount(saved);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int saved = canvas.save();
		canvas.clipPath(shape());
		super.onDraw(canvas);
		// The clip is restored before the border is drawn, so the border is not cut by the image's
		// clip.
		canvas.restoreToCount(saved);
		if (borderWidth > 0) {
			// A stroke is centred on its path, so insetting by half the width keeps the whole
			// border inside the view: width 4 on a 100px view strokes from 2 to 98.
			float inset = borderWidth / 2;
			bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
			borderPaint.setStrokeWidth(borderWidth);
			if (oval) {
				canvas.drawOval(bounds, borderPaint);
			} else {
				canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, borderPaint);
			}
		}
	}
}
