package com.lorvalin.app.activity;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/**
 * Pulling {@link ShopGoodSearchListActivity}'s list down loads its first page (offset 0) anew;
 * reaching the end loads the next page (offset counts pages).
 */
class ShopGoodRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final ShopGoodSearchListActivity activity;

	ShopGoodRefreshListener(ShopGoodSearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Offset 0 is the first page; isRefresh tells the load to replace the list.
		activity.isRefresh = true;
		activity.offset = 0;
		activity.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.isRefresh = false;
		activity.isLoadingMore = true;
		// Offset counts pages and rises before the load: after page 0 the next pull asks for page
		// 1.
		activity.offset++;
		activity.loadData();
	}
}
