/*
 * A chain starts with of or with, takes setFragmentManager and addFragments in any order, and ends
 * with build. build hands the stored fragment manager to a FragmentPagerAdapter, so the manager
 * must be set before build is called. That adapter reads pages and titles straight from the shared
 * list.
 */
package com.lorvalin.app.viewpager.sticky;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Fills a {@link StickHeaderViewPager} with its pages, each titled by its getTitle(). */
public class StickyHeaderBuilder {

	private final StickHeaderViewPager stickyPager;
	/**
	 * Each adapter call reads this list, so pages keep the order they were added in, and position
	 * i is the i-th page added.
	 */
	private final List<ScrollFragment> fragments = new ArrayList<ScrollFragment>();
	private FragmentManager fragmentManager;

	private StickyHeaderBuilder(StickHeaderViewPager stickyPager) {
		this.stickyPager = stickyPager;
	}

	public static StickyHeaderBuilder of(StickHeaderViewPager stickyPager) {
		return new StickyHeaderBuilder(stickyPager);
	}

	public static StickyHeaderBuilder with(StickHeaderViewPager stickyPager) {
		return of(stickyPager);
	}

	public StickyHeaderBuilder setFragmentManager(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		return this;
	}

	public StickyHeaderBuilder addFragments(ScrollFragment... pages) {
		fragments.addAll(Arrays.asList(pages));
		return this;
	}

	public void build() {
		// The adapter goes on the inner ViewPager that StickHeaderViewPager creates, not on the
		// sticky layout itself.
		stickyPager.getViewPager().setAdapter(new FragmentPagerAdapter(fragmentManager) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return fragments.get(position).getTitle();
			}
		});
	}
}
