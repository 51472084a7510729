package com.lorvalin.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Turns {@link ShopBaseActivity}'s banner pager to the position its timer reached. */
class BannerHandler extends Handler {

	private final ShopBaseActivity activity;

	BannerHandler(ShopBaseActivity activity) {
		// Bound to the main looper so that the pager is only touched on the UI thread, whichever
		// thread the timer sends from.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The message carries nothing: the position is read from the activity when it is handled,
		// and dropped once the screen is closing or has no pager.
		if (activity.bannerPager != null && !activity.isFinishing()) {
			activity.bannerPager.setCurrentItem(activity.currentPosition);
		}
	}
}
