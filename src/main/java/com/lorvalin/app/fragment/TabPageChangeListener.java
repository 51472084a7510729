package com.lorvalin.app.fragment;

import android.support.v4.view.ViewPager;

import com.umeng.analytics.MobclickAgent;

/** Counts each page of the category tab that is turned to, by its position. */
class TabPageChangeListener implements ViewPager.OnPageChangeListener {

	private final CategoryFragment fragment;

	TabPageChangeListener(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		// The event id ends in the page position, so reordering the pages changes which count each
		// tab gets.
		MobclickAgent.onEvent(fragment.getActivity(), "分类_标签_" + position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
