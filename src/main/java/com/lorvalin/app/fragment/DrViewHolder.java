package com.lorvalin.app.fragment;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one expert in the experts' grid. */
class DrViewHolder {
	/**
	 * The constructor sets only the fragment; the views are set after the holder is made.
	 */
	final LiziDrListFragment fragment;
	ImageView avatarView, focusView;
	TextView nameView, postCountView, fansCountView;

	DrViewHolder(LiziDrListFragment fragment) {
		this.fragment = fragment;
	}
}
