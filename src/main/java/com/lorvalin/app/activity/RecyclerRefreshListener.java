package com.lorvalin.app.activity;

import android.support.v7.widget.RecyclerView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** Pull down reloads the test list from the first page; pull up loads the next page. */
class RecyclerRefreshListener implements PullToRefreshBase.OnRefreshListener<RecyclerView> {

	final TestActivity activity;

	RecyclerRefreshListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		// Goes back to the first page.
		activity.reset();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
		// Asks for the page after those loaded.
		activity.loadMore();
	}
}
