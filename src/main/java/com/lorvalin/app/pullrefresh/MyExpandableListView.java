/*
 * Adds pull-to-refresh and load-more to an expandable list by handling its own touches and
 * listening to its own scrolls. A drag down while the list is at its top grows a header; releasing
 * past the threshold keeps it open and calls onRefresh, and a scroll that stops with the last row
 * visible calls loadMore. The refreshing and loading flags block repeat calls until the owner
 * calls stopLoading.
 */
package com.lorvalin.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

/**
 * ExpandableListView with a pull-down refresh header at its top and a load-more call when a
 * scroll settles at its last row; stopLoading ends both.
 */
public class MyExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final float FRICTION = 2.0f;

	private final View headerView;
	private final TextView headerHint;
	private final int releaseDistance;
	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no down position is known for the current gesture, so the next move takes its own
	 * position as the start.
	 */
	private float downY = -1;
	private int pullDistance;

	public MyExpandableListView(Context context) {
		this(context, null);
	}

	public MyExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp; at density 2 that is 120 px, reached after 240 px of finger travel because moves
		// are halved by FRICTION.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		// The header sits in a LinearLayout so its height can be set through LinearLayout params;
		// height 0 hides it.
		LinearLayout container = new LinearLayout(context);
		headerView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, container, false);
		headerHint = (TextView) headerView.findViewById(R.id.pull_to_refresh_header_hint_textview);
		container.addView(headerView);
		setHeaderHeight(0);
		addHeaderView(container, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void stopLoading() {
		refreshing = false;
		loading = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		params.height = height;
		headerView.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY < 0) {
				downY = ev.getY();
			}
			// Only drags while the list cannot scroll further up count; returning true keeps the
			// list from scrolling with the pull. Dragging back to the start collapses the header
			// and hands moves back to the list.
			if (!refreshing && refreshListener != null && !canScrollVertically(-1)) {
				int lastDistance = pullDistance;
				pullDistance = Math.max(0, (int) ((ev.getY() - downY) / FRICTION));
				if (pullDistance > 0) {
					headerHint.setText(pullDistance >= releaseDistance ? R.string.pull_to_refresh_release_label
							: R.string.pull_to_refresh_pull_label);
					setHeaderHeight(pullDistance);
					return true;
				} else if (lastDistance > 0) {
					setHeaderHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (pullDistance > 0) {
				boolean release = pullDistance >= releaseDistance;
				pullDistance = 0;
				// A cancelled gesture never refreshes. refreshListener is set here, since
				// pullDistance only grows while one is.
				if (release && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					headerHint.setText(R.string.pull_to_refresh_refreshing_label);
					setHeaderHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
					refreshListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header row: with 10 rows it is 11, and loading starts once
		// position 10 is visible.
		if (scrollState == SCROLL_STATE_IDLE && !loading && !refreshing && loadMoreListener != null
				&& getLastVisiblePosition() >= getCount() - 1) {
			loading = true;
			loadMoreListener.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
