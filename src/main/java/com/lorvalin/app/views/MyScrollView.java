package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView telling its listener when a scroll reaches the top or the bottom.
 */
public class MyScrollView extends ScrollView {

	public interface OnBorderListener {
		void onTop();

		void onBottom();

		/** Left the top; some screens show a back-to-top button then. */
		default void onNotTop() {
		}

		default void onNotBottom() {
		}
	}

	private OnBorderListener borderListener;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBorderListener(OnBorderListener listener) {
		borderListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (borderListener == null) {
			return;
		}
		// At the top only onTop is called. The bottom checks are skipped, even if the content
		// fits.
		if (t <= 0) {
			borderListener.onTop();
			return;
		}
		// These calls come on every scroll change, not only when the state flips.
		borderListener.onNotTop();
		// canScrollVertically(1) is false once the bottom is reached.
		if (!canScrollVertically(1)) {
			borderListener.onBottom();
		} else {
			borderListener.onNotBottom();
		}
	}
}
