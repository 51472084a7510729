package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvalin.app.R;

/**
 * Shows the web page of the "url" extra in the screen, under the "name" extra as its title.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		Intent intent = getIntent();
		// A missing name leaves the title empty.
		titleText.setText(intent.getStringExtra("name"));
		WebView webView = (WebView) findViewById(R.id.webview_content);
		// JavaScript and DOM storage are on for pages that need them.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Redirects and links stay in this screen.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(intent.getStringExtra("url"));
	}
}
