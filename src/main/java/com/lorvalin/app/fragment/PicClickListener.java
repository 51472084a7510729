package com.lorvalin.app.fragment;

import android.view.View;

import com.lorvalin.app.mode.PicItem;

/** A picture of the tab's picture row opens its target as an advert does. */
class PicClickListener implements View.OnClickListener {

	private final SixtySecondFragment fragment;
	private final PicItem pic;

	PicClickListener(SixtySecondFragment fragment, PicItem pic) {
		this.fragment = fragment;
		this.pic = pic;
	}

	@Override
	public void onClick(View v) {
		// Each listener is bound to one picture, so the tap needs no position lookup.
		fragment.openAdvert(pic);
	}
}
