/*
 * A ViewPager that only passes its layout attributes to the base class, adding no behaviour.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The guide's pager. */
public class GuideViewPager extends ViewPager {

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
