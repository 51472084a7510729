package com.lorvalin.app.activity;

import com.lorvalin.app.net.api.ApiClient;

/**
 * Runs once the article is bound: the loading dialog goes, the first page of comments is asked for once (request 7;
 * later pages come by scrolling), and whether the reader is an expert, who may edit an own article (request 8).
 */
class ArticleShowTask implements Runnable {
	final LiziArticleDetailActivity activity;
	/**
	 * Kept on this instance: running the same task again asks for the first page only once, though
	 * it still hides the dialog and checks for an expert.
	 */
	private boolean commentsRequested;

	ArticleShowTask(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideLoading();
		if (!commentsRequested) {
			commentsRequested = true;
			activity.loadMore();
		}
		// Asked on every run, with no parameters.
		ApiClient.request("community/checkDr", null, 8, activity);
	}
}
