package com.lorvalin.app.activity;

import android.content.Intent;

import com.lorvalin.app.prefs.SharedPrefs;

/** Leaves the splash: the guide until it has been gone through once, the main screen after that. */
class SplashJumpTask implements Runnable {

	final LiziSplash splash;

	SplashJumpTask(LiziSplash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		// The skip and the delayed jump may both run; the first one finishes the splash, so this
		// check stops the second from opening another screen.
		if (splash.isFinishing()) {
			return;
		}
		// The flag defaults to false, so a fresh install always goes to the guide.
		Class<?> next = SharedPrefs.getBoolean(GuideActivity.KEY_GUIDE_SHOWN, false) ? MainActivity.class : GuideActivity.class;
		splash.startActivity(new Intent(splash, next));
		splash.finish();
	}
}
