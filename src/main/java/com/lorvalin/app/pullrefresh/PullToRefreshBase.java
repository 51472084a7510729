/*
 * Wraps a subclass-made view between a refresh header and a load footer and turns vertical drags
 * at either end into refresh or load requests. onInterceptTouchEvent watches moves until beginPull
 * accepts one past the touch slop in an allowed direction, then claims the gesture so onTouchEvent
 * sizes the header or footer by the drag and, on release past the threshold, starts the refresh or
 * load. Each stays active until the owner calls onPullDownRefreshComplete or
 * onPullUpRefreshComplete, and hasMoreData decides whether the end may load and what the footer
 * shows.
 */
package com.lorvalin.app.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalin.app.R;

/**
 * A vertical layout holding a refreshable view between a refresh header and a load footer. A pull
 * at the top shows the header and calls onPullDownToRefresh; a pull (or, with scroll loading, a
 * scroll) at the end shows the footer and calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The same two callbacks, under the name some screens implement. */
	public interface OnRefreshListener2<V extends View> extends OnRefreshListener<V> {
	}

	public interface OnAppBarListener {
		void onScrollTop();
	}

	private static final float FRICTION = 2.0f;

	/**
	 * Created from this constructor, so createRefreshableView runs before the subclass's own field
	 * initializers and constructor body.
	 */
	protected final T refreshableView;
	private final View headerView;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footerView;
	private final TextView footerHint;
	private final View footerProgress;
	@SuppressWarnings("rawtypes")
	private OnRefreshListener refreshListener;
	private OnAppBarListener appBarListener;
	private boolean pullRefreshEnabled = true;
	/**
	 * Loading at the end is off by default; a screen turns it on for drags with
	 * setPullLoadEnabled, for scrolls with setScrollLoadEnabled, or both.
	 */
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	private boolean pullRefreshing;
	private boolean pullLoading;
	private final int touchSlop;
	private final int releaseDistance;
	private float lastY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pullDirection;
	private int pullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp; at density 3 that is 180 px, reached after 360 px of drag since moves count half.
		releaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerHint = (TextView) headerView.findViewById(R.id.pull_to_refresh_header_hint_textview);
		headerTime = (TextView) headerView.findViewById(R.id.pull_to_refresh_header_time);
		headerView.setVisibility(GONE);
		addView(headerView);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		// Height 0 with weight 1 gives the refreshable view all the space the header and footer
		// leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerView = inflater.inflate(R.layout.pull_to_load_footer, this, false);
		footerHint = (TextView) footerView.findViewById(R.id.pull_to_load_footer_hint_textview);
		footerProgress = footerView.findViewById(R.id.pull_to_load_footer_progressbar);
		footerView.setVisibility(GONE);
		addView(footerView);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private boolean isReadyForPullDown() {
		return !refreshableView.canScrollVertically(-1);
	}

	private boolean isReadyForPullUp() {
		return !refreshableView.canScrollVertically(1);
	}

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<? super T> listener) {
		refreshListener = listener;
	}

	public void setAppBarListener(OnAppBarListener listener) {
		appBarListener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	/** With no more data the end no longer loads, and the footer says so while loading by scroll. */
	public void setHasMoreData(boolean hasMore) {
		hasMoreData = hasMore;
		// With no more data, scroll loading on and nothing loading, the footer says there is no
		// more data, without a spinner; with more data and nothing loading it is hidden. A load in
		// progress keeps its footer either way.
		if (!hasMore && scrollLoadEnabled && !pullLoading) {
			showFooter(R.string.pull_to_refresh_no_more_data, false);
		} else if (hasMore && !pullLoading) {
			footerView.setVisibility(GONE);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
		headerTime.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
	}

	/** Shows the refresh header after delayMillis and calls onPullDownToRefresh. */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Runs later on the view's thread; startPullDownRefresh ignores it if a refresh is already
		// running.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefresh();
			}
		}, delayMillis);
	}

	public void refresh(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void startRefresh(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void startRefreshing(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void setRefreshing(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		pullRefreshing = false;
		headerView.setVisibility(GONE);
	}

	public void onRefreshComplete() {
		onPullDownRefreshComplete();
	}

	public void stopRefresh() {
		onPullDownRefreshComplete();
	}

	public void onPullUpRefreshComplete() {
		pullLoading = false;
		footerView.setVisibility(GONE);
		// Re-applies hasMoreData so the "no more data" footer comes back where it applies.
		setHasMoreData(hasMoreData);
	}

	public void onLoadMoreComplete() {
		onPullUpRefreshComplete();
	}

	@SuppressWarnings("unchecked")
	protected void startPullDownRefresh() {
		// Repeated triggers, a drag and a programmatic refresh for example, fire
		// onPullDownToRefresh once per refresh.
		if (pullRefreshing) {
			return;
		}
		pullRefreshing = true;
		setPullHeight(headerView, ViewGroup.LayoutParams.WRAP_CONTENT);
		headerHint.setText(R.string.pull_to_refresh_refreshing_label);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	@SuppressWarnings("unchecked")
	protected void startPullUpLoad() {
		// No load starts while one runs or after setHasMoreData(false).
		if (pullLoading || !hasMoreData) {
			return;
		}
		pullLoading = true;
		showFooter(R.string.pull_to_refresh_loading_label, true);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	/** Called by the subclasses when their view stops scrolling or scrolls: loads at the end. */
	protected void onReachEnd() {
		// Scroll loading waits while a refresh runs and needs the view scrolled to its end.
		if (scrollLoadEnabled && !pullRefreshing && isReadyForPullUp()) {
			startPullUpLoad();
		}
	}

	private void showFooter(int hintRes, boolean loading) {
		footerHint.setText(hintRes);
		footerProgress.setVisibility(loading ? VISIBLE : GONE);
		setPullHeight(footerView, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Also makes the view visible, so any height set here, 0 included, leaves it shown.
	 */
	private void setPullHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
		view.setVisibility(VISIBLE);
	}

	private boolean beginPull(float dy) {
		// Moves within the touch slop stay with the child, so taps and small jitters are not
		// pulls; no pull starts while a refresh or load runs.
		if (pullRefreshing || pullLoading || Math.abs(dy) <= touchSlop) {
			return false;
		}
		if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
			pullDirection = 1;
			// The time line shows only once setLastUpdatedLabel has given it text.
			headerTime.setVisibility(headerTime.length() == 0 ? GONE : VISIBLE);
			if (appBarListener != null) {
				appBarListener.onScrollTop();
			}
		} else if (dy < 0 && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
			pullDirection = -1;
			footerProgress.setVisibility(GONE);
		} else {
			return false;
		}
		pullDistance = 0;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0 && beginPull(ev.getY() - lastY)) {
				// lastY moves to where the pull was accepted, so the slop is not counted in the
				// header's or footer's height.
				lastY = ev.getY();
			}
			break;
		default:
			break;
		}
		// Once a direction is set, returning true takes the rest of the gesture from the child.
		return pullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullDirection = 0;
			// Reached when no child took the down; claiming it lets the layout receive the moves
			// that follow.
			return pullRefreshEnabled || pullLoadEnabled;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0) {
				if (beginPull(ev.getY() - lastY)) {
					lastY = ev.getY();
				}
				return true;
			}
			// Multiplying by the direction makes a pull up positive too; dragging back past the
			// start clamps to 0.
			pullDistance = Math.max(0, (int) ((ev.getY() - lastY) * pullDirection / FRICTION));
			boolean release = pullDistance >= releaseDistance;
			if (pullDirection > 0) {
				headerHint.setText(release ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				setPullHeight(headerView, pullDistance);
			} else {
				footerHint.setText(release ? R.string.pull_to_load_release_label
						: R.string.pull_to_load_more_label);
				setPullHeight(footerView, pullDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an UP past the threshold counts; a CANCEL collapses like a short pull.
			boolean released = pullDistance >= releaseDistance && ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (pullDirection > 0) {
				if (released) {
					startPullDownRefresh();
				} else {
					headerView.setVisibility(GONE);
				}
			} else if (pullDirection < 0) {
				if (released) {
					startPullUpLoad();
				} else {
					footerView.setVisibility(GONE);
					// Brings back the "no more data" footer that hiding it just removed, where
					// that applies.
					setHasMoreData(hasMoreData);
				}
			}
			pullDirection = 0;
			pullDistance = 0;
			return true;
		default:
			return true;
		}
	}
}
