/*
 * Attaches to an ImageView, switches it to matrix scaling and sends all its touches to a
 * GestureDetector. A double tap toggles between the identity matrix and a twofold scale around the
 * tap point. A confirmed single tap reports the tap position divided by the view's size.
 */
package com.mitenia.photoview;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 让 ImageView 中的图片可查看：双击在原大与 2 倍之间切换（以点按处为中心），单击告知点按处在视图中的相对位置（0~1）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private final ImageView imageView;
	private final GestureDetector detector;
	private final Matrix matrix = new Matrix();
	private boolean zoomed = false;
	private OnPhotoTapListener photoTapListener;

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (photoTapListener != null) {
					// The max(1, …) avoids dividing by zero before layout. For example, a tap at x
					// 150 on a 300-pixel-wide view reports 0.5.
					photoTapListener.onPhotoTap(imageView, e.getX() / Math.max(1, imageView.getWidth()),
							e.getY() / Math.max(1, imageView.getHeight()));
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomed = !zoomed;
				// Resetting first means zooming in always starts from the original size rather
				// than stacking scales.
				matrix.reset();
				if (zoomed) {
					matrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning true consumes every touch, so the view's own touch and click handling never
		// runs.
		return true;
	}
}
