package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView inside a scroll view: measures to the full height of all its rows, so it never scrolls.
 */
public class ScrollViewWithGridView extends GridView {

	public ScrollViewWithGridView(Context context) {
		super(context);
	}

	public ScrollViewWithGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
