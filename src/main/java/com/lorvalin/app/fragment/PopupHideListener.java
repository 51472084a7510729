/*
 * Listens to a fade-out animation and removes the panel view from the fragment's data layout when
 * it ends; the start and repeat callbacks do nothing.
 */
package com.lorvalin.app.fragment;

import android.view.animation.Animation;

/** Takes {@link CategorySortFragment}'s sub-category panel away once it has faded out. */
class PopupHideListener implements Animation.AnimationListener {

	private final CategorySortFragment fragment;

	PopupHideListener(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Removing the panel only at the end lets the fade play out before it leaves the layout.
		fragment.haveDataLayout.removeView(fragment.popView);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
