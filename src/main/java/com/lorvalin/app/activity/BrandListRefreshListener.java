package com.lorvalin.app.activity;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** Pulling {@link BrandListActivity}'s list down reloads its first page; reaching its end loads the next. */
class BrandListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final BrandListActivity activity;

	BrandListRefreshListener(BrandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down starts over at page 1. The load-more flag is cleared so this load is not
		// taken as a next page.
		activity.isRefreshing = true;
		activity.isLoadingMore = false;
		activity.pageNum = 1;
		activity.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageNum is left as it is here. Only the flag marks this load as the next page.
		activity.isLoadingMore = true;
		activity.loadData();
	}
}
