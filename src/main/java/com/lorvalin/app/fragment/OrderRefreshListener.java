package com.lorvalin.app.fragment;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** Pulling the refund list down reloads its first page; pulling up loads the next page of 10. */
class OrderRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final OrderTuiKuanFragment fragment;

	OrderRefreshListener(OrderTuiKuanFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.isRefreshing = true;
		// Starting over from offset 0 and page 1.
		fragment.offset = 0;
		fragment.pageIndex = 1;
		fragment.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.isLoadingMore = true;
		// The offset is taken before the page index goes up: index 1 gives offset 10 and then page
		// 2, and the next pull gives offset 20 and page 3.
		fragment.offset = fragment.pageIndex * 10;
		fragment.pageIndex++;
		fragment.loadData();
	}
}
