package com.lorvalin.app.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvalin.app.util.ImageLoader;

/** Hides a pager page's spinner once its image has loaded or failed; the loader shows the image itself. */
class PagerImageCallback implements ImageLoader.ImageListener {

	final ProgressBar spinner;

	PagerImageCallback(MyViewPagerAdapter adapter, ProgressBar spinner, ImageView imageView) {
		this.spinner = spinner;
	}

	/**
	 * The success flag is ignored, so the spinner goes away whether the load worked or failed.
	 */
	@Override
	public void onLoaded(boolean success, Bitmap bitmap) {
		spinner.setVisibility(View.GONE);
	}
}
