/*
 * WebView client that loads each requested URL in the same WebView.
 */
package com.mitenia.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ChatMsgAdapter$19 extends WebViewClient {
	final ChatMsgAdapter adapter;

	ChatMsgAdapter$19(ChatMsgAdapter paramChatMsgAdapter) {
		adapter = paramChatMsgAdapter;
	}

	public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
		paramWebView.loadUrl(paramString);

		// True reports the navigation as handled, so the WebView does not apply its default
		// handling.
		return true;

	}
}
