package com.lorvalin.app.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** The video picker's progress bar follows the page's loading. */
class VideoWebChromeClient extends WebChromeClient {
	final LiziVideoPickActivity activity;

	VideoWebChromeClient(LiziVideoPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress runs from 0 to 100; the bar's visibility is set by the web view client.
		activity.progressBar.setProgress(newProgress);
	}
}
