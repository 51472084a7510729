package com.lorvalin.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the comment's pages in its web view; the progress goes when a page is loaded. */
class ContentWebViewClient extends WebViewClient {

	private final CommentDetailActivityForOne activity;

	ContentWebViewClient(CommentDetailActivityForOne activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl keeps links in this view rather than handing them to
		// another app.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissProgressDialog();
	}
}
