package com.lorvalin.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Exposes a fixed list of fragments, given with their manager, to a pager; getItem and getCount read
 * the list directly.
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

	protected FragmentCommonPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}
}
