package com.lorvalin.app.activity;

/** Leaves the splash at once, without waiting for its delay. */
class SplashSkipRunnable implements Runnable {

	final LiziSplash splash;

	SplashSkipRunnable(LiziSplash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		// Runs the same task as the delayed jump, so the finishing check still applies.
		new SplashJumpTask(splash).run();
	}
}
