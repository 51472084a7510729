package com.lorvalin.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvalin.app.views.MyScrollView;

/**
 * Pull to refresh around a MyScrollView; with scroll loading on, scrolling to its end loads more.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<MyScrollView> {

	public PullToRefreshScrollView(Context context) {
		this(context, null);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		// An anonymous subclass catches scroll changes. super runs first, so MyScrollView handles
		// the move before the end check.
		return new MyScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				onReachEnd();
			}
		};
	}
}
