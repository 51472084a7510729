package com.lorvalin.app.fragment;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.util.DateUtil;

/**
 * Pulling a community list down reloads its first page in place (the fragment's "loadingMore" reload, as its retry
 * does); reaching its end asks for the next page of ten (its "refreshing" load).
 */
class CommunityRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	final CommunityBaseFragment fragment;

	CommunityRefreshListener(CommunityBaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
		view.setLastUpdatedLabel(DateUtil.getLastUpdateTime());
		// A pull down resets paging to the first page: offset 0, page 1.
		fragment.offset = 0;
		fragment.pageIndex = 1;
		fragment.firstPage = false;
		fragment.loadingMore = true;
		fragment.refreshing = false;
		fragment.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
		// Offset and page move together: after two pulls up, the offset is 20 and the page is 3.
		fragment.offset += 10;
		fragment.pageIndex++;
		fragment.refreshing = true;
		fragment.loadData();
	}
}
