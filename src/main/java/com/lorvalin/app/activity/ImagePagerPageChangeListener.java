package com.lorvalin.app.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.lorvalin.app.R;

/** The picture shown changed: its number in the title, and its choice mark when picking photos. */
class ImagePagerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	private final ImagePagerActivity activity;

	ImagePagerPageChangeListener(ImagePagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.position = position;
		// Positions count from 0, the title from 1: page 0 of 5 pictures reads "1/5".
		activity.titleText.setText((position + 1) + "/" + activity.imageUrls.length);
		// The check mark follows selected[position] only when picking photos.
		if (activity.fromMyPhoto) {
			((ImageView) activity.findViewById(R.id.icon_menu)).setImageResource(
					activity.selected[position] ? R.drawable.checkbox_selected : R.drawable.checkbox_normal);
		}
	}
}
