package com.lorvalin.app.fragment;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.views.MyScrollView;

/** Pulling the market page down reloads its brands; the refresh header stays until the reply. */
class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<MyScrollView> {

	final MarketFragment fragment;

	PullRefreshListener(MarketFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
		// Set before loading, so the reply can tell a pull from a first load and close the header.
		fragment.refreshing = true;
		fragment.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
	}
}
