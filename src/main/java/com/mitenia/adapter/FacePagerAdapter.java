/*
 * Pages a prebuilt list of views exactly as ViewPagerAdapter does and adds no behaviour of its
 * own.
 */
package com.mitenia.adapter;

import java.util.List;

/** “+”功能面板的分页适配器 */
public class FacePagerAdapter extends ViewPagerAdapter {
	public FacePagerAdapter(List pageViews) {
		super(pageViews);
	}
}
