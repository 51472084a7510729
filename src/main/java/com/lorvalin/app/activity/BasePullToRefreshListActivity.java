package com.lorvalin.app.activity;

import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of one pull-to-refresh list that pages through getRequestPath(): pulling down asks for
 * the first page (0) again and replaces the items, reaching the end asks for the next page and
 * appends it, until a page comes back empty. The screen puts its paging into the request
 * (addPagingParams) and reads the items of the answer's data (parseItems).
 */
public abstract class BasePullToRefreshListActivity<T> extends BaseActivity {

	/** The request action of a page. */
	public static final int ACTION_PAGE = 0x7001;
	public static final int FIRST_PAGE = 0;

	protected BaseListAdapter<T> adapter;
	/** Set false before initViews() for a list of one page. */
	protected boolean pagingEnabled = true;
	/** Set false before initViews() so that the list loads its first page once, when the screen opens, not on each start. */
	protected boolean autoRefresh = true;
	/** The page shown last, and the one asked for. */
	protected int page = FIRST_PAGE;
	/**
	 * Kept apart from page, which only moves when a page's answer succeeds.
	 */
	private int requestedPage = FIRST_PAGE;

	protected abstract PullToRefreshListView getListView();

	protected abstract BaseListAdapter<T> createAdapter();

	/** Shows the adapter in the list and starts the first page (unless autoRefresh, which loads it on each start). */
	void initViews() {
		PullToRefreshListView listView = getListView();
		adapter = createAdapter();
		listView.getRefreshableView().setAdapter(adapter);
		// Pulling up is off; the next page is loaded by scrolling to the end, and only when paging
		// is enabled.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(pagingEnabled);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		if (!autoRefresh) {
			refresh();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With autoRefresh the first page is asked for again each time the screen comes back to
		// the front.
		if (autoRefresh) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		requestPage(FIRST_PAGE);
	}

	public void loadMore() {
		// With page 2 shown this asks for 3; if that fails page stays 2, so the next scroll asks
		// for 3 again.
		requestPage(page + 1);
	}

	private void requestPage(int p) {
		requestedPage = p;
		RequestParams params = new RequestParams();
		// The paging goes in first, so onBuildParams can still add or overwrite parameters.
		addPagingParams(params, p);
		onBuildParams(params, p);
		ApiClient.request(getRequestPath(), params, ACTION_PAGE, this);
	}

	protected String getRequestPath() {
		return getApiPath();
	}

	/**
	 * Null unless the screen overrides this or getRequestPath.
	 */
	protected String getApiPath() {
		return null;
	}

	protected void addPagingParams(RequestParams params, int page) {
	}

	protected void onBuildParams(RequestParams params, int page) {
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// Super first drops the loading dialog and passes the answer to handleResponse, whatever
		// its action.
		super.onRequestResult(response, requestAction);
		if (requestAction != ACTION_PAGE) {
			return;
		}
		// On failure page stays where it was and the list keeps its items.
		if (response.hasError()) {
			showToast(response.getErrorMessage());
			onLoadComplete();
		} else {
			// Set before the items are read, because addItems decides between replace and append
			// from page.
			page = requestedPage;
			ApiJsonObject data = response.getData();
			// An answer without data reads as an empty page: on the first page the list is
			// emptied.
			onResponse(data == null ? new ApiJsonObject() : data);
		}
	}

	/** The data of a page's answer; its "result" array holds the items. */
	protected void onResponse(ApiJsonObject response) {
		onDataLoaded(response);
	}

	protected void onDataLoaded(JsonObjectWrapper jsonObject) {
		handleResult(jsonObject.get("result"));
		onLoadFinished();
	}

	public void handleResult(Object result) {
		// A missing or non-array "result" counts as a page with no items.
		addItems(result instanceof JSONArray ? toApiArray((JSONArray) result) : new ApiJsonArray());
	}

	/** The items of the page asked for: the first page replaces the list, a later one appends. */
	public void addItems(SafeJsonArray array) {
		List<T> items = parseItems(toApiArray(array));
		if (page == FIRST_PAGE) {
			adapter.setData(items);
		} else {
			adapter.addData(items);
		}
		// An empty page, or paging off, ends loading by scroll.
		getListView().setHasMoreData(pagingEnabled && !items.isEmpty());
	}

	protected List<T> parseItems(ApiJsonArray array) {
		// A screen overrides one of the two parseItems; by default a page has no items.
		return parseItems((SafeJsonArray) array);
	}

	protected List<T> parseItems(SafeJsonArray array) {
		return new ArrayList<T>();
	}

	/** Ends the list's refresh and load-more. */
	public void onLoadComplete() {
		dismissProgressDialog();
		// Both the pull-down and the load-more indicators are stopped, whichever request this was.
		onRefreshComplete(getListView());
		onLoadComplete(getListView());
	}

	public void onLoadFinished() {
		onLoadComplete();
	}

	private static ApiJsonArray toApiArray(JSONArray array) {
		if (array instanceof ApiJsonArray) {
			return (ApiJsonArray) array;
		}
		try {
			// Copied through its text; text that does not parse gives an empty array.
			return new ApiJsonArray(array.toString());
		} catch (JSONException e) {
			return new ApiJsonArray();
		}
	}
}
