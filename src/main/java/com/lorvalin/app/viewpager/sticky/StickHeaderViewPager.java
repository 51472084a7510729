package com.lorvalin.app.viewpager.sticky;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A header (the children this view has in its layout) over a view pager of {@link ScrollFragment}
 * pages, which {@link StickyHeaderBuilder} fills; the header stays above the pages.
 */
public class StickHeaderViewPager extends LinearLayout {

	private final ViewPager viewPager;

	public StickHeaderViewPager(Context context) {
		this(context, null);
	}

	public StickHeaderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		viewPager = new ViewPager(context);
		// A page's fragment is found by its pager's id, so every pager needs its own.
		viewPager.setId(generateViewId());
		// A height of 0 with weight 1 makes the pager fill whatever height the header leaves.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** The header of the layout goes above the pager. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Layout children are added after the constructor, so the pager is moved behind them to
		// sit under the header.
		removeView(viewPager);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	public ViewPager getViewPager() {
		return viewPager;
	}
}
