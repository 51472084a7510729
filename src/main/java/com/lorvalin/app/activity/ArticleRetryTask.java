package com.lorvalin.app.activity;

/** Loads the article again after a failed attempt. */
class ArticleRetryTask implements Runnable {
	final LiziArticleDetailActivity activity;

	ArticleRetryTask(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A retry takes the same path as the first load.
		activity.loadArticle();
	}
}
