/*
 * Pages through an array of image URLs. Each page inflates a layout with an image and a spinner,
 * and then starts a load with a placeholder and a callback. When local is true, entries are file
 * paths and are turned into file URLs. The page object is the inflated layout, and setPrimaryItem
 * records the current one for getPrimaryView. release drops the held references.
 */
package com.lorvalin.app.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvalin.app.R;
import com.lorvalin.app.util.ImageLoader;

public class MyViewPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	/**
	 * The page count is the length of this array.
	 */
	private String[] imageUrls;
	private View primaryView;
	private boolean local = false;

	public MyViewPagerAdapter(LayoutInflater inflater, String imageUrls[],
			boolean local) {
		this.inflater = inflater;
		this.imageUrls = imageUrls;
		this.local = local;

	}

	/**
	 * The container passed here is the ViewPager, and the object is the layout that
	 * instantiateItem returned.
	 */
	@Override
	public void destroyItem(View view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	@Override
	public void finishUpdate(View view) {
	}

	@Override
	public int getCount() {
		return imageUrls.length;
	}

	@Override
	public Object instantiateItem(View view, int position) {
		// Each page inflates a fresh layout; no layout is reused between pages.
		View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
		final ImageView imageView = (ImageView) imageLayout
				.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout
				.findViewById(R.id.loading);

		String imageUrl = imageUrls[position];
		if (local)
			imageUrl = "file://" + imageUrl;

		// The callback receives this adapter, the spinner and the image view for this page.
		ImageLoader.load(imageUrl, imageView,R.drawable.imagedefault_small,
				new PagerImageCallback(this, spinner, imageView));

		((ViewPager) view).addView(imageLayout, 0);

		// The returned layout is the page key, which isViewFromObject compares with equals.
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View view) {
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Updated whenever the pager reports its current page, so getPrimaryView returns the
		// layout of the page that was shown last.
		primaryView = (View) object;
	}

	public View getPrimaryView() {
		return primaryView;
	}
	
	/**
	 * Clears the URLs, the inflater and the current page; getCount dereferences imageUrls, so the
	 * pager must not ask for pages after this.
	 */
	public void release(){
		imageUrls = null;
		inflater = null;
		primaryView = null;
	}
}
