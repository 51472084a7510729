/*
 * Runs the provider's authorization inside an embedded web view. Every navigation is let through
 * until one starts with the provider's redirect address. That one is not loaded; it is handed to
 * the sign-in flow as either authorized or cancelled.
 */
package com.lorvalin.app.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvalin.app.R;

/** Third-party sign-in on the provider's web page; the page's return to the redirect address carries auth_code. */
public class OAuthActivity extends OAuthSsoActivity {

    @Override
    protected void authorize() {
        WebView webView = (WebView) findViewById(R.id.oauth_webview);
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(provider.getRedirectUrl())) {
                    // Returning false lets the web view load any other page itself.
                    return false;
                }
                String code = Uri.parse(url).getQueryParameter("auth_code");
                // A redirect without an auth_code counts as a cancelled sign-in.
                if (TextUtils.isEmpty(code)) {
                    onCancelled();
                } else {
                    onAuthorized(code, code);
                }
                return true;
            }
        });
        webView.loadUrl(provider.getAuthorizeUrl());
    }
}
