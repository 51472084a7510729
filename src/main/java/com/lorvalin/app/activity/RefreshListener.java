package com.lorvalin.app.activity;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.views.MyScrollView;

/** Pulling the boutique list down loads it anew in place of the goods shown. */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<MyScrollView> {

	final LiziBoutiqueActivity activity;

	RefreshListener(LiziBoutiqueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
		// The items are cleared before the load, so the answer replaces the goods shown rather
		// than being added after them.
		activity.items.clear();
		activity.loadData();
	}

	/**
	 * Left empty: the list has no paging.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
	}
}
