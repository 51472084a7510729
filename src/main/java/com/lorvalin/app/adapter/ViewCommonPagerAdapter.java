/*
 * Keeps its own copy of the page views, and setViews replaces them all and notifies the pager.
 * Because getItemPosition answers POSITION_NONE for every page, the pager then destroys and
 * re-creates every page instead of keeping old ones.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Pager over ready-made views, one page each (the home carousel's pictures). */
public class ViewCommonPagerAdapter extends PagerAdapter {

	private final List<View> views = new ArrayList<View>();

	public ViewCommonPagerAdapter(Context context) {
	}

	public void setViews(List<View> pages) {
		views.clear();
		views.addAll(pages);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = views.get(position);
		// A view can have only one parent, so destroyItem must remove each page before the page
		// can be added again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
