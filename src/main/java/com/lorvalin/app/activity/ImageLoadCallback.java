package com.lorvalin.app.activity;

import android.graphics.Bitmap;

import com.lorvalin.app.util.ImageLoader;

/** Keeps the loaded share picture as the share's icon. */
final class ImageLoadCallback implements ImageLoader.ImageListener {

	final BonusShareActivity activity;

	ImageLoadCallback(BonusShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoaded(boolean success, Bitmap bitmap) {
		// A failed load keeps the icon already set; only a loaded bitmap replaces it.
		if (bitmap != null) {
			activity.shareIcon = bitmap;
		}
	}
}
