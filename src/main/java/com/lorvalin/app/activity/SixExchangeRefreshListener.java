package com.lorvalin.app.activity;

import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;

/** A pull-down of the flash-sale summary reloads it; there is no pull-up. */
class SixExchangeRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

	private final LiziSixExchangeShareActivity activity;

	SixExchangeRefreshListener(LiziSixExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The summary is loaded again. Pull-up is left empty, so there is no paging.
		activity.refreshData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
