/*
 * Only a fling pauses the adapter's image loading. Idle and touch scrolling both resume it, so
 * pictures fill in once the fling settles or the user drags slowly.
 */
package com.lorvalin.app.activity;

import android.widget.AbsListView;

/** Holds {@link ShopGoodSearchListActivity}'s image loads back while its list is flung. */
class ShopGoodScrollListener implements AbsListView.OnScrollListener {

	private final ShopGoodSearchListActivity activity;

	ShopGoodScrollListener(ShopGoodSearchListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_FLING) {
			activity.adapter.pauseLoading();
		} else {
			activity.adapter.resumeLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
