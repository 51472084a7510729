/*
 * Ties the page's load progress to the activity's progress dialog: any value below 100 asks for
 * it, 100 closes it.
 */
package com.lorvalin.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the progress while the comment's page loads. */
class ContentWebChromeClient extends WebChromeClient {

	private final CommentDetailActivityForOne activity;

	ContentWebChromeClient(CommentDetailActivityForOne activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// showProgressDialog is called on each step under 100, e.g. at 10, 40 and 80.
		if (newProgress < 100) {
			activity.showProgressDialog();
		} else {
			activity.dismissProgressDialog();
		}
	}
}
