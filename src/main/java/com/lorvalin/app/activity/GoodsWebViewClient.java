package com.lorvalin.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the goods picture pages in their web view; the progress goes when a page is loaded. */
class GoodsWebViewClient extends WebViewClient {

	private final GoodsWebActivity activity;

	GoodsWebViewClient(GoodsWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the link here and returning true keeps every followed link in this view.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The page end also dismisses the progress, as the chrome client does at 100.
		activity.dismissProgressDialog();
	}
}
