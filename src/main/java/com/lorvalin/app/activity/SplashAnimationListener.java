package com.lorvalin.app.activity;

import android.view.animation.Animation;

/** Shows the splash message once the image has slid into place. */
class SplashAnimationListener implements Animation.AnimationListener {

	/**
	 * Set once by the constructor; the listener only reads the splash's text view and message.
	 */
	final LiziSplash splash;

	SplashAnimationListener(LiziSplash splash) {
		this.splash = splash;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The message is set only here, so the text stays as it was while the image slides.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		splash.splashText.setText(splash.splashMessage);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
