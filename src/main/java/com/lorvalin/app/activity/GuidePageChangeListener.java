/*
 * Keeps the guide's dots in step with the pager. Each selection walks every dot, giving the
 * highlighted drawable to the selected index and the plain one to the rest.
 */
package com.lorvalin.app.activity;

import android.support.v4.view.ViewPager;

import com.lorvalin.app.R;

/** Highlights the dot of the page shown. */
class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	final GuideActivity activity;

	GuidePageChangeListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < activity.dotViews.size(); i++) {
			activity.dotViews.get(i).setBackgroundResource(i == position ? R.drawable.img_guide_ding : R.drawable.img_guide_dian);
		}
	}

	/**
	 * Scrolling is ignored, so the highlight moves only once a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
