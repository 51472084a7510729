/*
 * Pull-down calls the shop screen's loadShop to reload the page. The pull-up callback is empty, so
 * the scroll view has no load-more.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.views.MyScrollView;

/** Pulling {@link ShopActivity}'s page down loads the shop anew. */
class ShopRefreshListener implements PullToRefreshBase.OnRefreshListener<MyScrollView> {

	private final ShopActivity activity;

	ShopRefreshListener(ShopActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
		activity.loadShop();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyScrollView> refreshView) {
	}
}
