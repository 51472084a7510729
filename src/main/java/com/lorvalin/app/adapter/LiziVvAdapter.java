/*
 * Feeds a fragment pager from a caller-supplied list, one page per element.
 */
package com.lorvalin.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class LiziVvAdapter extends FragmentPagerAdapter {
	
	private ArrayList fragments;
	
	public LiziVvAdapter(FragmentManager fm,ArrayList fragments){
		super(fm);
		// Keeps the caller's list itself, so getCount and getItem read its current contents; an
		// element that is not a Fragment makes getItem throw ClassCastException.
		this.fragments=fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	

}
