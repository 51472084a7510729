/*
 * Serves a fixed list of prebuilt views as ViewPager pages. A page is added to the container when
 * the pager needs it and removed when it is dropped, and the view itself serves as the page's key
 * object.
 */
package com.mitenia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** 以现成的 View 列表为页的 ViewPager 适配器 */
public class ViewPagerAdapter extends PagerAdapter {
	/**
	 * A raw list, so each element is cast to View when a page is built.
	 */
	private final List pageViews;

	public ViewPagerAdapter(List pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = (View) pageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
