package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;

/** The full-height list, under the name some screens use. */
public class LiziScrollViewWithListView extends ScrollViewWithListView {

	/**
	 * This class adds nothing, so layouts may name either class and get the same list.
	 */
	public LiziScrollViewWithListView(Context context) {
		super(context);
	}

	public LiziScrollViewWithListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
