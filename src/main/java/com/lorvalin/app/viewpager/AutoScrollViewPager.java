package com.lorvalin.app.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Banner pager that the screens' timers advance one page at a time, wrapping after the last.
 */
public class AutoScrollViewPager extends ViewPager {

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void scrollToNext(boolean smoothScroll) {
		PagerAdapter adapter = getAdapter();
		// With no adapter or no pages nothing moves, which also keeps the modulo off zero.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// From the last page it wraps to the first: with 3 pages, 2 goes to 0.
		setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), smoothScroll);
	}
}
