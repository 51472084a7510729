package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the comment and goods picture pages. */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
