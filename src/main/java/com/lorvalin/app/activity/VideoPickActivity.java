/*
 * Lets the user browse the Youku site in an embedded WebView and pick a video, returning its id,
 * detail JSON and a downloaded thumbnail file to the calling activity. fetchVideoBasicInfo looks
 * up a video page URL with task flag 3, and when an id comes back the pick menu is enabled.
 * Tapping the menu requests full details with thumbnails under flag 2. That reply replaces the
 * stored id and JSON and starts ThumbnailTask, which downloads the large thumbnail off the main
 * thread. On success the task sets RESULT_OK with the three extras and finishes.
 */
package com.lorvalin.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.util.BitmapUtils;
import com.lorvalin.app.util.NetworkUtils;

import java.io.File;

public class VideoPickActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;
	ProgressBar progressBar;
	TextView menuText;
	private ImageView refreshIcon;
	private String videoJson;
	/**
	 * Set by either Youku reply; the menu tap sends the detail request only when this is
	 * non-empty.
	 */
	String youkuVideoId;


	private WebViewClient webViewClient = new VideoWebViewClient(this);
	private WebChromeClient chromeClient = new VideoChromeClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_pick);

		initViews();
		webView.loadUrl("http://www.youku.com/");
	}

	void initViews() {

		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		refreshIcon = (ImageView) findViewById(R.id.go_refresh);
		refreshIcon.setOnClickListener(this);
		findViewById(R.id.go_dismiss).setOnClickListener(this);
		findViewById(R.id.go_back).setOnClickListener(this);
		findViewById(R.id.go_forward).setOnClickListener(this);

		configureWebView();

		initTitleBar();
		titleText.setText(R.string.lz_str_yk_name);

		menuText = (TextView) findViewById(R.id.text_menu);
		menuText.setText(R.string.lz_str_yk_select);
		menuText.setVisibility(View.VISIBLE);
		menuText.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {

		WebSettings localWebSettings = webView.getSettings();

		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setNeedInitialFocus(false);
		// GBK is used for pages that declare no charset.
		localWebSettings.setDefaultTextEncodingName("GBK");
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);

	}

	protected void stopRefreshAnimation() {
		refreshIcon.clearAnimation();
	}

	/**
	 * Spins the refresh icon in an endless loop until stopRefreshAnimation clears it.
	 */
	protected void startRefreshAnimation() {

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.refresh);
		animation.setRepeatMode(Animation.RESTART);
		animation.setRepeatCount(Animation.INFINITE);

		refreshIcon.startAnimation(animation);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first and leaves the screen only when there is none left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Blanks the page, releases its memory and child views, then drops the reference.
		if (webView != null) {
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

		switch (v.getId()) {

		case R.id.arrow_layout:

			if (webView.canGoBack() == true) {
				webView.goBack();
				break;
			}

			super.onClick(v);
			break;

		case R.id.go_back:

			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;

		case R.id.go_forward:

			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;

		case R.id.go_refresh:

			webView.reload();
			break;

		case R.id.go_dismiss:

			webView.stopLoading();
			break;

		case R.id.text_menu:


			// Without an id from a lookup, the tap does nothing; offline, checkConnected stops the
			// request before any progress dialog shows.
			if (!TextUtils.isEmpty(youkuVideoId)) {

				if (NetworkUtils.checkConnected(true)) {
					showProgressDialog();

					RequestParams getVideoParams = new RequestParams();
					getVideoParams.add("client_id", "YOUR_YOUKU_CLIENT_ID");
					getVideoParams.add("video_id", youkuVideoId);
					getVideoParams.add("ext", "thumbnails");
					ApiClient.request("https://openapi.youku.com/v2/videos/show.json", getVideoParams, false,
							false, 2, this, null);
				}

			}

			break;

		default:

			super.onClick(v);
			break;
		}
	}

	/**
	 * Sends the page URL rather than an id; the flag-3 reply decides whether the menu is enabled.
	 */
	protected void fetchVideoBasicInfo(String yk_url) {

		RequestParams getVideoParams = new RequestParams();
		getVideoParams.add("client_id", "YOUR_YOUKU_CLIENT_ID");
		getVideoParams.add("video_url", yk_url);
		ApiClient.request("https://openapi.youku.com/v2/videos/show_basic.json", getVideoParams, false,
				false, 3, this, null);

	}

	@Override
	public void onRequestResult(ApiResponse apiResponse, int taskFlag) {

		if (this == null || isFinishing()) {
			return;
		}

		super.onRequestResult(apiResponse, taskFlag);

		switch (taskFlag) {

		case 2:
			if (!apiResponse.hasError()) {
				JsonObjectWrapper videoJson = apiResponse.getData();
				// A reply without an id changes nothing; an empty bigThumbnail shows a failure
				// toast instead of downloading.
				if (videoJson.has("id")) {
					youkuVideoId = videoJson.optString("id");
					// The detailed reply replaces the basic one, so the caller receives the fuller
					// JSON.
					this.videoJson = videoJson.toString();
					String videoUrl = videoJson.optString("bigThumbnail");
					if (!TextUtils.isEmpty(videoUrl)) {
						new ThumbnailTask().execute(videoUrl);
					}

					else {
						showToast(R.string.lz_str_get_video_fail);
					}
				}

			}

			break;

		case 3:

			if (!apiResponse.hasError()) {
				JsonObjectWrapper videoInfo = apiResponse.getData();
				// With an id, the menu is enabled and relabelled for picking; without one, or on
				// an error reply, it falls back to disabled with the select label.
				if (videoInfo.has("id")) {
					youkuVideoId = videoInfo.optString("id");
					videoJson = videoInfo.toString();
					menuText.setEnabled(true);
					menuText.setText(R.string.lz_str_yk_pick);
				} else {
					menuText.setEnabled(false);
					menuText.setText(R.string.lz_str_yk_select);
				}
			} else {
				menuText.setEnabled(false);
				menuText.setText(R.string.lz_str_yk_select);
			}
			break;
		}

	}

	/**
	 * Downloads the URL in params[0] into a new file in the private files directory; the file name
	 * is chosen in onPreExecute on the main thread, before the background download starts.
	 */
	class ThumbnailTask extends AsyncTask<String, Integer, Boolean> {

		private File thumbFile;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			thumbFile = new File(context.getFilesDir(), BitmapUtils.newImageFileName());
		}

		@Override
		protected Boolean doInBackground(String... params) {

			return downloadThumbnail(params);
		}

		protected Boolean downloadThumbnail(String... params) {

			return BitmapUtils.download(params[0], thumbFile);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onThumbnailReady(result);
		}

		protected void onThumbnailReady(Boolean result) {

			super.onPostExecute(result);
			dismissProgressDialog();
			// On failure only the progress dialog closes and the page stays open; on success the
			// id, JSON and thumbnail path go back to the caller and the screen closes.
			if (result) {

				Intent intent = new Intent();
				intent.putExtra("YK_id", youkuVideoId);
				intent.putExtra("YK_json", videoJson);
				intent.putExtra("YK_file", thumbFile.getPath());
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}
}
