/*
 * WebView client for the detail page; it stops in-page navigation, cancels loading on any SSL
 * error, and makes the fragment's WebView visible once a page has finished loading.
 */
package com.lorvalin.app.fragment;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DetailWebViewClient extends WebViewClient {
    final DetailTuwenWebFragment fragment;

    DetailWebViewClient(DetailTuwenWebFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String s) {
        // Returning true tells the WebView the URL is handled here, and since nothing else is
        // done, tapped links lead nowhere.
        return true;
    }

    @Override
    public void onReceivedSslError(WebView webview, SslErrorHandler sslerrorhandler, SslError sslerror) {
        sslerrorhandler.cancel();
    }

    @Override
    public void onPageFinished(WebView webview, String s) {
        try {
            fragment.webView.setVisibility(0);
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }
}
