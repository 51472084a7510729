package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;

/** The full-height grid, under the name some screens use. */
public class LiziScrollViewWithGridView extends ScrollViewWithGridView {

	/**
	 * This class adds nothing, so layouts may name either class and get the same grid.
	 */
	public LiziScrollViewWithGridView(Context context) {
		super(context);
	}

	public LiziScrollViewWithGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
