package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/** Asks for the article of the detail screen (its answer is request 6). */
class ArticleLoadTask implements Runnable {
	/**
	 * Held so that run() reads the activity's articleId when it runs, not when the task is made.
	 */
	final LiziArticleDetailActivity activity;

	ArticleLoadTask(LiziArticleDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		params.put("articleId", activity.articleId);
		// The answer comes back to the activity's onRequestResult with action 6, which is how it
		// is told apart from the comments (7) and the expert check (8).
		ApiClient.request("community/articleDetail", params, 6, activity);
	}
}
