package com.lorvalin.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Takes the progress away once the goods picture page is fully loaded. */
class GoodsWebChromeClient extends WebChromeClient {

	private final GoodsWebActivity activity;

	GoodsWebChromeClient(GoodsWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Progress runs from 0 to 100; earlier updates leave the dialog up.
		if (newProgress >= 100) {
			activity.dismissProgressDialog();
		}
	}
}
