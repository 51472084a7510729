package com.lorvalin.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Exposes a fixed list of fragments to a pager; getItem and getCount read the list directly, so it
 * must be set before the pager asks for pages.
 */
public class FragmentCommonPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	@Override
	public Fragment getItem(int pos) {
		return fragments.get(pos);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	/**
	 * Passes a null FragmentManager to the superclass.
	 */
	protected FragmentCommonPagerAdapter() {
		super(null);
	}
}
