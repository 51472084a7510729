/*
 * A GridView that measures itself tall enough for all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class LzShopGridView extends GridView {

	public LzShopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LzShopGridView(Context context) {
		super(context);
	}
	
	public LzShopGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // Integer.MAX_VALUE >> 2 is 536870911, the largest size a MeasureSpec holds beside its
		 // two mode bits.
		 int expandSpec = MeasureSpec.makeMeasureSpec(
                 Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
         super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
