/*
 * Wraps a ListView so its scroll-state changes drive the base class's end check. The constructor
 * takes over the list's own scroll listener slot, so outside code must register through
 * setOnScrollListener here, which passes every callback on.
 */
package com.lorvalin.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

/**
 * Pull to refresh around a ListView; with scroll loading on, the list settling at its end loads
 * the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements OnScrollListener {

	/**
	 * Receives each callback after this class has handled it; null means nobody else listens.
	 */
	private OnScrollListener scrollListener;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshableView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs when the list settles (idle) or flings; scrolling by touch alone does not
		// trigger it.
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			onReachEnd();
		}
		// This is forwarded after onReachEnd, so the outside listener sees the state only once the
		// check has run.
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
