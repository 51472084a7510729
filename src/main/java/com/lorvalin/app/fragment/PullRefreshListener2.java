package com.lorvalin.app.fragment;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** Pulling the order list down reloads it; pulling it up loads the next page. */
class PullRefreshListener2 implements PullToRefreshBase.OnRefreshListener2 {

	private final OrderFragment fragment;

	PullRefreshListener2(OrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Reloads from the first page.
		fragment.refresh();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Loads the next page onto the list.
		fragment.loadMore();
	}
}
