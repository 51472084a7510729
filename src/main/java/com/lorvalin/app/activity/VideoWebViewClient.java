/*
 * Serves either picker: one field is set, by whichever constructor was used, and each callback
 * goes to that activity. A page that starts loading shows the progress bar and starts the refresh
 * animation. A finished page hides the bar, stops the animation and passes its final URL to the
 * activity's video lookup.
 */
package com.lorvalin.app.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * The video pickers' browser: pages open inside it, the refresh icon turns while one loads, and each page loaded is
 * looked up as a video.
 */
class VideoWebViewClient extends WebViewClient {
	private LiziVideoPickActivity liziActivity;
	private VideoPickActivity activity;

	VideoWebViewClient(LiziVideoPickActivity activity) {
		this.liziActivity = activity;
	}

	VideoWebViewClient(VideoPickActivity activity) {
		this.activity = activity;
	}

	/**
	 * Loading the URL in the same view and returning true keeps links and redirects inside this
	 * WebView.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		progressBar().setVisibility(View.VISIBLE);
		if (liziActivity != null) {
			liziActivity.startRefreshAnimation();
		} else {
			activity.startRefreshAnimation();
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		progressBar().setVisibility(View.GONE);
		if (liziActivity != null) {
			liziActivity.stopRefreshAnimation();
			liziActivity.loadVideoInfo(url);
		} else {
			activity.stopRefreshAnimation();
			activity.fetchVideoBasicInfo(url);
		}
	}

	/**
	 * Picks the bar of whichever activity this client was built for.
	 */
	private ProgressBar progressBar() {
		return liziActivity != null ? liziActivity.progressBar : activity.progressBar;
	}
}
