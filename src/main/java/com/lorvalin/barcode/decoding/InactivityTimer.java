/*
 * Posts itself on the main looper with a five-minute delay and finishes the activity when it runs;
 * onActivity restarts the wait and shutdown cancels it.
 */
package com.lorvalin.barcode.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes the scanner after five minutes without a scan, to spare the battery. */
public final class InactivityTimer implements Runnable {

	private static final long DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		// Removing first keeps a single pending run, so each call restarts the full delay.
		handler.removeCallbacks(this);
		handler.postDelayed(this, DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		activity.finish();
	}
}
