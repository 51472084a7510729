/*
 * Drives PullToRefreshListView with synthetic touches and scroll-state calls, and logs each
 * refresh callback into one string. Pull-down must fire once per refresh: a second pull is ignored
 * until onRefreshComplete, and a short 30-pixel pull fires nothing. With scroll loading enabled,
 * load-more fires once until onLoadMoreComplete, and not at all after setHasMoreData(false).
 */
package com.lorvalin.app.widgets;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	private PullToRefreshListView view;
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new PullToRefreshListView(activity);
		// The view is set as the activity's content before any touches are dispatched to it.
		activity.setContentView(view);
		view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("down ");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				calls.append("up ");
			}
		});
	}

	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 10 and only y changes, so each gesture is vertical.
		MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void pull(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from);
		// A small first move covers a tenth of the distance, for example from 10 to 69 in a pull
		// from 10 to 600, before the jump to the end point.
		touch(MotionEvent.ACTION_MOVE, from + (to - from) / 10);
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
	}

	@Test
	public void pullDownRefreshesOnceUntilComplete() {
		pull(10, 600);
		pull(10, 600);
		view.onRefreshComplete();
		pull(10, 40);
		pull(10, 600);

		assertEquals("down down ", calls.toString());
	}

	@Test
	public void reachingTheEndLoadsWhileThereIsMore() {
		view.setScrollLoadEnabled(true);
		// Two idle events in a row give only one up call; the second arrives before
		// onLoadMoreComplete.
		view.onScrollStateChanged(view.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		view.onScrollStateChanged(view.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		view.onLoadMoreComplete();
		view.setHasMoreData(false);
		view.onScrollStateChanged(view.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

		assertEquals("up ", calls.toString());
	}
}
