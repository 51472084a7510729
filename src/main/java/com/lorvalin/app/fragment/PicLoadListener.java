package com.lorvalin.app.fragment;

import android.graphics.Bitmap;

import com.lorvalin.app.util.ImageLoader;

/** Counts the pictures of the tab's picture row that have loaded (the tab's counter). */
class PicLoadListener implements ImageLoader.ImageListener {

	private final SixtySecondFragment fragment;

	PicLoadListener(SixtySecondFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoaded(boolean success, Bitmap bitmap) {
		// Failed loads are not counted, so counter can stay below the number of pictures.
		if (success) {
			fragment.counter++;
		}
	}
}
