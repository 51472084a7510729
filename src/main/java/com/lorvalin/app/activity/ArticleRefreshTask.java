/*
 * Reads the detail screen's article id and comment offset each time it runs, so every run asks
 * from the offset the activity holds then; the answer goes back to the activity as its listener.
 */
package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/** Asks for the article's next page of five comments (request 7). */
class ArticleRefreshTask implements Runnable {
	final LiziArticleDetailActivity activity;

	ArticleRefreshTask(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("articleId", activity.articleId);
		// This task never moves the offset, so the next page depends on the activity advancing
		// commentOffset between runs.
		params.put("offset", String.valueOf(activity.commentOffset));
		params.put("max", "5");
		ApiClient.request("community/commentList", params, 7, activity);
	}
}
