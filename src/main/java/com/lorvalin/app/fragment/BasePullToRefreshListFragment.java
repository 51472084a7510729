package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.activity.BaseListActivity;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment of one pull-to-refresh list that pages through getRequestPath(): once its activity is
 * created it asks for the first page (0); pulling down asks for it again and replaces the items,
 * reaching the end asks for the next page and appends it, until a page comes back empty. The
 * fragment puts its paging into the request (addRequestParams) and reads the items of the
 * "model" array of the answer's data (parseMessages); with no items the empty view shows
 * getEmptyMessage().
 */
public abstract class BasePullToRefreshListFragment<T> extends BaseFragment {

	/** The request action of a page. */
	public static final int ACTION_PAGE = 0x7002;
	/**
	 * Pages count from 0; page 0 replaces the items and every other page appends.
	 */
	public static final int FIRST_PAGE = 0;

	protected PullToRefreshListView pullListView;
	protected BaseListAdapter<T> adapter;
	/** The page shown last. */
	protected int currentPage = FIRST_PAGE;
	/**
	 * The page asked for last; it becomes currentPage only when its answer succeeds, so a failed
	 * load-more asks for the same page again.
	 */
	private int requestedPage = FIRST_PAGE;
	private BaseListActivity.EmptyView emptyView;

	protected PullToRefreshListView getListView() {
		return pullListView;
	}

	protected abstract BaseListAdapter<T> createAdapter();

	protected abstract String getRequestPath();

	protected void addRequestParams(RequestParams params, int page) {
	}

	protected List<T> parseMessages(SafeJsonArray array) {
		return new ArrayList<T>();
	}

	protected String getEmptyMessage() {
		return null;
	}

	public void onItemClick(T item, int position) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PullToRefreshListView refreshView = getListView();
		final ListView listView = refreshView.getRefreshableView();
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index = position - listView.getHeaderViewsCount();
				// Header rows shift positions; taps on a header or past the items are ignored.
				if (index >= 0 && index < adapter.getCount()) {
					BasePullToRefreshListFragment.this.onItemClick(adapter.getItem(index), index);
				}
			}
		});
		// More is loaded on scrolling to the end of the list, not on pulling up.
		refreshView.setPullLoadEnabled(false);
		refreshView.setScrollLoadEnabled(true);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
				loadMore();
			}
		});
		// The first page is asked for as soon as the list and its adapter are set up.
		refresh();
	}

	@Override
	public void refresh() {
		requestPage(FIRST_PAGE);
	}

	public void loadMore() {
		requestPage(currentPage + 1);
	}

	private void requestPage(int page) {
		requestedPage = page;
		RequestParams params = new RequestParams();
		addRequestParams(params, page);
		ApiClient.request(getRequestPath(), params, ACTION_PAGE, this);
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// super dismisses the loading dialog and runs handleResponse first.
		super.onRequestResult(response, requestAction);
		// Other request actions, and answers that come after the fragment left its activity, are
		// ignored.
		if (requestAction != ACTION_PAGE || getActivity() == null) {
			return;
		}
		if (response.hasError()) {
			showToast(response.getErrorMessage());
		} else {
			currentPage = requestedPage;
			ApiJsonObject data = response.getData();
			// With no data, the page counts as empty.
			List<T> items = parseMessages(data == null ? new SafeJsonArray() : data.getSafeJSONArray("model"));
			if (currentPage == FIRST_PAGE) {
				adapter.setData(items);
			} else {
				adapter.addData(items);
			}
			// An empty page stops loading more until a later page comes back with items.
			getListView().setHasMoreData(!items.isEmpty());
		}
		// Both pull states end on success and failure alike.
		completeRefresh(getListView());
		showEmpty(adapter.isDataEmpty());
	}

	private void showEmpty(boolean empty) {
		if (emptyView == null && empty) {
			emptyView = BaseListActivity.EmptyView.attach(getListView().getRefreshableView(), this);
		}
		if (emptyView != null) {
			emptyView.show(empty, null, getEmptyMessage(), null);
		}
	}
}
