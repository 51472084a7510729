/*
 * Pages a fixed list of banner views, pairing the view at each position with the HomeEntry at the
 * same position, so entries must be at least as long as views or instantiateItem throws. The pager
 * adds the same view object when a page is instantiated and removes it on destroy. Each tap goes
 * through open, which starts a screen from the given activity.
 */
package com.lorvalin.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.activity.GoodDetailActivity;
import com.lorvalin.app.activity.ShopGoodSearchListActivity;
import com.lorvalin.app.bean.HomeEntry;

import java.util.List;

/**
 * A shop's banner pictures. A tapped banner of type 1 opens the goods of its key; of type 2 it
 * searches the key in the shop (the entry's group).
 */
public class ShopViewPagerAdapter extends PagerAdapter {

	private final List<View> views;
	private final List<HomeEntry> entries;
	private final Activity activity;

	public ShopViewPagerAdapter(List<View> views, List<HomeEntry> entries, Activity activity) {
		this.views = views;
		this.entries = entries;
		this.activity = activity;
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
		View view = views.get(position);
		// The entry is captured as final so the click handler opens this page's entry even after
		// the pager has moved on.
		final HomeEntry entry = entries.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(entry);
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private void open(HomeEntry entry) {
		// Types other than 1 and 2 do nothing when tapped.
		if (entry.getType() == 1) {
			activity.startActivity(new Intent(activity, GoodDetailActivity.class).putExtra("itemId", entry.getKey()));
		} else if (entry.getType() == 2) {
			activity.startActivity(new Intent(activity, ShopGoodSearchListActivity.class).putExtra("isSearch", true)
					.putExtra("gethttptype", "4").putExtra("storeId", entry.getGroup()).putExtra("content", entry.getKey()));
		}
	}
}
