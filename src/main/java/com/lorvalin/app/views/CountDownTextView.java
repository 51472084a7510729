/*
 * Shows the time left until the moment set by setEndTime as h:mm:ss, re-posting run on the main
 * looper each second until it reaches zero, then tells the listener once.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Counts the time left of a timed sale down, each second, as h:mm:ss; the listener is told at 0. */
public class CountDownTextView extends TextView implements Runnable {

	public interface OnCountDownListener {
		void onCountDownFinished();
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnCountDownListener listener;
	private long finishAt;

	public CountDownTextView(Context context) {
		super(context);
	}

	public CountDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCountDownListener(OnCountDownListener listener) {
		this.listener = listener;
	}

	/** Starts counting down leftMillis. */
	public void setEndTime(long leftMillis) {
		finishAt = System.currentTimeMillis() + leftMillis;
		// Drops any pending tick so repeated calls leave one chain running; the first tick runs
		// here directly, on the calling thread.
		handler.removeCallbacks(this);
		run();
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, shown as
		// 0:00:02; past the end it clamps at 0.
		long left = Math.max(0, (finishAt - System.currentTimeMillis() + 999) / 1000);
		setText(String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
		if (left > 0) {
			handler.postDelayed(this, 1000);
		} else if (listener != null) {
			listener.onCountDownFinished();
		}
	}
}
