/*
 * Hosts a WebView on a video site so the user can browse to a video and pick it. Two API calls
 * share the videoId and videoJson fields. loadVideoInfo looks a video up by page address under
 * request code 3, and its reply turns the action text into an enabled confirmation or a disabled
 * error. Tapping the enabled action, once videoId is set and the network check passes, requests
 * that video's details with thumbnails under code 2. That reply starts ThumbnailLoadTask on the
 * big thumbnail address, and both replies come back through onRequestResult.
 */
package com.lorvalin.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

public class LiziVideoPickActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webView = null;
	private ImageView refreshIcon = null;
	ProgressBar progressBar = null;
	TextView actionText=null;
	/**
	 * Either successful reply writes videoId, and it must be non-empty before the action tap sends
	 * a request; videoJson keeps the whole JSON of the latest reply that carried an id.
	 */
	String videoId, videoJson;
	/**
	 * Both clients are built with this activity when the instance is created, before onCreate
	 * runs, and initWebSettings installs them on the WebView.
	 */
	private WebViewClient webViewClient = new VideoWebViewClient(this);
	private WebChromeClient webChromeClient = new VideoWebChromeClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_brower_activity);
		initViews();
		// initViews must run first, since it assigns webView and attaches the clients before the
		// first page loads.
		webView.loadUrl("http://www.youku.com/");
	}

	void initViews() {
		webView = (WebView) findViewById(R.id.brower);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		refreshIcon = (ImageView) findViewById(R.id.refresh);
		refreshIcon.setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.goback).setOnClickListener(this);
		findViewById(R.id.forword).setOnClickListener(this);

		initWebSettings();

		initTitleBar();
		titleText.setText(R.string.video_pick_title);
		actionText=(TextView) findViewById(R.id.tv_action);
		actionText.setText(R.string.video_pick_ready);
		actionText.setVisibility(View.VISIBLE);
		actionText.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebSettings() {
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setNeedInitialFocus(false);
		// GBK is the fallback text encoding for pages that declare no charset of their own.
		settings.setDefaultTextEncodingName("GBK");

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
	}

	protected void stopRefreshAnimation() {
		refreshIcon.clearAnimation();
	}

	protected void startRefreshAnimation() {
		// The rotation restarts at the end of each cycle and repeats without end until
		// stopRefreshAnimation clears it from the icon.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);
		refreshIcon.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The hardware back key walks back through the page history first and only leaves the
		// screen when there is nothing to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Loading empty content stops the current page before its memory is released, and
			// nulling the field lets the guard above skip a second teardown.
			webView.loadData("", "text/html; charset=UTF-8", null);
			webView.freeMemory();
			webView.clearView();
			webView.removeAllViews();
			webView = null;
		}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();

		switch (id) {
		// The title-bar back button also steps back through the page history, and it falls through
		// to the base handler only when the history is empty.
		case R.id.id_back:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				super.onClick(v);
			}
			break;
		case R.id.goback:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.forword:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.refresh:
			webView.reload();
			break;
		case R.id.stop:
			webView.stopLoading();
			break;
		case R.id.tv_action:
			// Taps do nothing until a lookup has set videoId; when a lookup fails the action text
			// is disabled, which keeps taps from reaching this handler.
			if(!TextUtils.isEmpty(videoId)&&NetworkUtils.checkNetwork(true)){
				showLoadingDialog();
				RequestParams requestParams = new RequestParams();
				requestParams.add("client_id", "YOUR_YOUKU_CLIENT_ID");
				requestParams.add("video_id", videoId);
				requestParams.add("ext", "thumbnails");
				ApiClient.request(
						"https://openapi.youku.com/v2/videos/show.json",
						requestParams, false, false, 2, this, null);
			}
			break;
		default:
			super.onClick(v);
		}
	}

	protected void loadVideoInfo(String videoUrl){
		RequestParams requestParams = new RequestParams();
		requestParams.add("client_id", "YOUR_YOUKU_CLIENT_ID");
		requestParams.add("video_url", videoUrl);
		ApiClient.request(
				"https://openapi.youku.com/v2/videos/show_basic.json",
				requestParams, false, false, 3, this, null);
	}
	
	@Override
	public void onRequestResult(ApiResponse response, int requestCode) {
		// Replies that arrive after the screen has started finishing are dropped before any view
		// is touched.
		if (this == null || isFinishing()) {
			return;
		}

		super.onRequestResult(response, requestCode);

		switch (requestCode) {
		case 2:
			// Only a reply with no error that carries an id is used, and it replaces videoId and
			// videoJson; a blank bigThumbnail field shows the broken-video message instead of
			// loading an image.
			if (!response.hasError()) {
				ApiJsonObject ajo = response.getJsonObject();
				if (ajo.has("id")) {
					 videoId = ajo.optString("id");
					videoJson=ajo.toString();
					String url=ajo.optString("bigThumbnail");
					if(!TextUtils.isEmpty(url)){
						new ThumbnailLoadTask(this).execute(new String[]{url});
					}else{
						showToast(R.string.video_pick_broken);
					}
				}
			}
			break;
		case 3:
			if (!response.hasError()) {
				ApiJsonObject ajo = response.getJsonObject();
				if (ajo.has("id")) {
					videoId = ajo.optString("id");
					videoJson=ajo.toString();
					actionText.setEnabled(true);
					actionText.setText(R.string.video_pick_ok);
				}else{
					actionText.setEnabled(false);
					actionText.setText(R.string.video_pick_error);
				}
			}else{
				actionText.setEnabled(false);
				actionText.setText(R.string.video_pick_error);
			}
			break;
		}
	}
}
