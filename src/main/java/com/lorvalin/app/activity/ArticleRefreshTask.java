package com.lorvalin.app.activity;

import com.lorvalin.app.net.api.ApiClient;

/** Asks for the article's next page of five comments (request 7). */
class ArticleRefreshTask implements Runnable {
	final LiziArticleDetailActivity activity;

	ArticleRefreshTask(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		com.b.a.a.m params = new com.b.a.a.m();
		params.a("articleId", activity.articleId);
		params.a("offset", String.valueOf(activity.commentOffset));
		params.a("max", "5");
		ApiClient.request("community/commentList", params, 7, activity);
	}
}
