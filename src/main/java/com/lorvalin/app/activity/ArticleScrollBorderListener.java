package com.lorvalin.app.activity;

import com.lorvalin.app.views.MyScrollView;

/** Scrolling the article to its end loads the next page of comments while there are more. */
class ArticleScrollBorderListener implements MyScrollView.OnBorderListener {
	final LiziArticleDetailActivity activity;

	ArticleScrollBorderListener(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTop() {
	}

	@Override
	public void onBottom() {
		// Nothing is asked for after the last page, nor while a page is still pending, so reaching
		// the end twice never asks for the same page twice.
		if (activity.hasMore && !activity.isLoadingMore) {
			activity.loadMore();
		}
	}
}
