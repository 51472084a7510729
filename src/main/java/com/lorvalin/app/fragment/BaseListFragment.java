package com.lorvalin.app.fragment;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvalin.app.activity.BaseListActivity;
import com.lorvalin.app.adapter.BaseListAdapter;

import java.util.List;

/**
 * A fragment built around one list: once its activity is created, the adapter of createAdapter()
 * is shown in getListView(); a tap on an item goes to onItemClick. Whenever the adapter's items
 * change, or a load fails, the load is complete: the loading dialog goes, the empty view takes
 * the list's place while it has no items, and the fragment's completion step runs (onDataReady,
 * setupRefresh). The fragments page and request themselves (onRefresh, onLoadMore, ...).
 */
public abstract class BaseListFragment<T> extends BaseFragment {

	protected BaseListAdapter<T> adapter;
	/**
	 * The same main-thread handler as BaseFragment's.
	 */
	protected Handler uiHandler = handler;
	private BaseListActivity.EmptyView emptyView;
	private String errorText;

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// New items clear an earlier error, so the empty view goes back to getEmptyText().
			errorText = null;
			finishLoading();
		}
	};

	protected abstract ListView getListView();

	protected abstract BaseListAdapter<T> createAdapter();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView listView = getListView();
		adapter = createAdapter();
		// Registered before setAdapter, so the first change of the items already ends the load.
		adapter.registerDataSetObserver(dataObserver);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift positions; taps on a header (negative index) or past the items
				// are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (adapter != null && index >= 0 && index < adapter.getCount()) {
					BaseListFragment.this.onItemClick(adapter.getItem(index), index);
				}
			}
		});
	}

	public void onItemClick(T item, int position) {
	}

	/* Paging steps the fragments fill in; they do nothing here. */
	public void onRefresh() {
	}

	public void onLoadMore() {
	}

	public void loadMore() {
	}

	public void requestOrderList() {
	}

	public void setData(List<T> data) {
		adapter.setData(data);
	}

	public void setListData(List<T> data) {
		setData(data);
	}

	/** An answer came: the loading dialog goes. */
	public void onDataLoaded() {
		hideLoading();
	}

	/** The load is done (or failed): the list, or the empty view when it has no items. */
	public void finishLoading() {
		dismissProgressDialog();
		boolean empty = adapter == null || adapter.isDataEmpty();
		// The empty view is attached lazily, the first time the list is empty.
		if (emptyView == null && empty && getListView() != null) {
			emptyView = BaseListActivity.EmptyView.attach(getListView(), this);
		}
		if (emptyView != null) {
			// An error message takes the place of getEmptyText() until the items next change.
			emptyView.show(empty, getEmptyDrawable(), errorText != null ? errorText : getEmptyText(), null);
		}
		onDataReady();
		setupRefresh();
	}

	public void onLoadError() {
		finishLoading();
	}

	/** The load failed: the message in the empty view when there are no items, else as a toast. */
	public void showErrorView(String message) {
		// With items on screen the error goes to a toast, so the list stays visible.
		if (adapter == null || adapter.isDataEmpty()) {
			errorText = message;
		} else {
			showToast(message);
		}
		finishLoading();
	}

	public void showErrorToast(String message) {
		showToast(message);
	}

	protected String getEmptyText() {
		return null;
	}

	protected Drawable getEmptyDrawable() {
		return null;
	}

	/* The completion step of a load, under the fragments' names; they do nothing here. */
	protected void onDataReady() {
	}

	protected void setupRefresh() {
	}
}
