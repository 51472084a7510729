/*
 * Pull-down hands the work to the recommendation screen's refresh. The pull-up callback is empty,
 * so only a refresh from the top does anything.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.views.MyScrollView;

/** Pulling the boutique recommendations down loads them anew. */
class RecommendRefreshListener implements PullToRefreshBase.OnRefreshListener<MyScrollView> {

	final BoutiqueRecommendActivity activity;

	RecommendRefreshListener(BoutiqueRecommendActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
		activity.refresh();
	}

	/**
	 * Left empty because the recommendations have no pull-up paging.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
	}
}
