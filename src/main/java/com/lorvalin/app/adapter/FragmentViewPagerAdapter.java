/*
 * Shows fragments as pager pages by using each fragment's own view as the page object.
 * instantiateItem adds a fragment to the manager if needed, runs the transaction at once so its
 * view exists, and then attaches that view. destroyItem only detaches the view, so the fragment
 * stays added. Titles are matched to fragments by index.
 */
package com.lorvalin.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentViewPagerAdapter extends PagerAdapter {
	private List<Fragment> fragments = new ArrayList<Fragment>();// 每个Fragment对应一个Page
	private List<String> titles = new ArrayList<String>();// 每个Page对应的标题
	private FragmentManager fragmentManager;// 用来对Fragment进行管理

	public FragmentViewPagerAdapter(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	/**
	 * Both lists are cleared before copying, so repeated calls replace the pages rather than
	 * append to them.
	 */
	public void setData(List<Fragment> fragments, List<String> titles) {
		this.fragments.clear();
		this.titles.clear();
		this.fragments.addAll(fragments);
		this.titles.addAll(titles);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works because instantiateItem returns the fragment's view itself.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Only the view is detached; the fragment stays in the manager and is found as added on
		// the next instantiateItem.
		container.removeView(fragments.get(position).getView());
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = fragments.get(position);
		// executePendingTransactions runs the add synchronously, so getView is available on the
		// lines below.
		if (!f.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.add(f, f.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		// A view that already has a parent must not be added again, since addView rejects a child
		// that already has a parent.
		if (f.getView().getParent() == null) {
			container.addView(f.getView());
		}

		return f.getView();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// When titles run shorter than fragments, the base PagerAdapter title (null) is used. For
		// example, 3 fragments with 2 titles give page 2 a null title.
		return titles != null && position < titles.size() ? titles
				.get(position) : super.getPageTitle(position);
	}
}
