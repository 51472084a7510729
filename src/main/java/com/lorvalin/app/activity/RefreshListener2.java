package com.lorvalin.app.activity;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** A pull-down of the flash-sale list reloads it; there is no pull-up. */
class RefreshListener2 implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final SixBuyingListActivity activity;

	RefreshListener2(SixBuyingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The reload goes through the screen's network check.
		activity.checkNetworkAndLoad();
	}

	/**
	 * Left empty: the list has no paging.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
