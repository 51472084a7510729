/*
 * Wraps a RecyclerView and calls the base class's onReachEnd on every scroll change the view
 * reports, leaving that method to decide whether the end is reached.
 */
package com.lorvalin.app.pullrefresh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh around a RecyclerView; with scroll loading on, scrolling to its end loads more.
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

	public PullToRefreshRecyclerView(Context context) {
		this(context, null);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Unlike the list version, nothing filters by scroll state here, so each reported change,
		// however small, runs the check.
		refreshableView.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				onReachEnd();
			}
		});
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		return new RecyclerView(context, attrs);
	}
}
