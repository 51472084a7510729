package com.lorvalin.app.fragment;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.util.DateUtil;

/** Pulling an expert page's article list down reloads its first page; reaching its end asks for the next ten. */
class ArticleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final LiziDrMianFragment fragment;

	ArticleRefreshListener(LiziDrMianFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
		view.setLastUpdatedLabel(DateUtil.getCurrentTime());
		// Pulling down starts over at offset 0, page 1, and clears the load-more state.
		fragment.offset = 0;
		fragment.currentPage = 1;
		fragment.needReload = false;
		fragment.isRefreshing = true;
		fragment.isLoadingMore = false;
		fragment.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
		// Ten per page: after page 1 at offset 0 comes page 2 at offset 10.
		fragment.offset += 10;
		fragment.currentPage++;
		fragment.isLoadingMore = true;
		fragment.loadData();
	}
}
