package com.lorvalin.app.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the goods detail's lower part: a sideways swipe over a web page that can still
 * scroll that way goes to the page, and turns the pager only at the page's edge.
 */
public class DetailViewPager extends ViewPager {

	private DetailCustWebView innerWebView;
	private float downX;

	public DetailViewPager(Context context) {
		super(context);
	}

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The web view last touched inside this pager. */
	public void setInnerWebView(DetailCustWebView webView) {
		innerWebView = webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && innerWebView != null) {
			float dx = ev.getX() - downX;
			// A drag to the right (dx > 0) scrolls toward the page's left edge. Until the page
			// reaches that edge, the web view keeps the gesture. A drag with dx of 0 falls through
			// to the pager.
			if ((dx > 0 && !innerWebView.isAtLeft()) || (dx < 0 && !innerWebView.isAtRight())) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
