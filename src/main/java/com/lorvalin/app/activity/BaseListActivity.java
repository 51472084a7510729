package com.lorvalin.app.activity;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.pullrefresh.PullToRefreshBase;

import java.util.List;

/**
 * A screen built around one list: the adapter of createAdapter() shown in getListView(), the tap
 * on an item, and the list's state: its items, or the empty (or error) view in its place. Whenever
 * the adapter's items change, or a load fails, the load is complete: the loading dialog goes and
 * the screen's completion step runs (onLoadComplete, under the several names the screens use).
 * The screens page and request themselves, with the isRefresh / isRefreshing / isLoadingMore flags.
 */
public abstract class BaseListActivity<T> extends BaseActivity {

	protected BaseListAdapter<T> adapter;
	protected boolean isRefresh, isRefreshing;
	private EmptyView emptyView;
	private String emptyText;

	/**
	 * Runs showContent, and with it the completion steps, on each change notification of the
	 * adapter.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			showContent();
		}
	};

	protected abstract BaseListAdapter<T> createAdapter();

	protected ListView getListView() {
		return getDataListView();
	}

	protected ListView getDataListView() {
		return getContentListView();
	}

	/**
	 * The end of the getListView chain; a screen overrides one of them, or setupList fails on a
	 * null list.
	 */
	protected ListView getContentListView() {
		return null;
	}

	/** Shows the adapter of createAdapter() in the list; a tap goes to onItemClick with the row's list position. */
	protected void setupList() {
		final ListView listView = getListView();
		adapter = createAdapter();
		// Registered before the adapter is set, so the first change it reports is seen.
		adapter.registerDataSetObserver(dataObserver);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows; with one header, position 3 is item 2. Taps on
				// headers (index below 0) or footers (index past the items) are ignored.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < adapter.getCount()) {
					BaseListActivity.this.onItemClick(adapter.getItem(index), position);
				}
			}
		});
	}

	protected void setupListView() {
		setupList();
	}

	protected void initListView() {
		setupList();
	}

	protected void initAdapter() {
		setupList();
	}

	protected void initListAdapter() {
		setupList();
	}

	protected void setupBaseViews() {
		initTitleBar();
	}

	public void onItemClick(T item, int position) {
		handleItemClick(item, position);
	}

	public void handleItemClick(Object item, int position) {
	}

	public void onItemAction(Object item, int type) {
	}

	/* The list's items. */
	public void setData(List<T> data) {
		adapter.setData(data);
	}

	public void setItems(List<T> data) {
		setData(data);
	}

	public void setListData(List<T> data) {
		setData(data);
	}

	public void appendData(List<T> data) {
		adapter.addData(data);
	}

	public void appendItems(List<T> data) {
		appendData(data);
	}

	public void clearData() {
		adapter.clearItems();
	}

	public void refreshList() {
		clearData();
	}

	public boolean isDataEmpty() {
		// With no adapter yet, before setupList, the list counts as empty.
		return adapter == null || adapter.isDataEmpty();
	}

	public boolean isListEmpty() {
		return isDataEmpty();
	}

	/** The load is done: the list, or the empty view when it has no items. */
	public void showContent() {
		dismissProgressDialog();
		showEmpty(isDataEmpty(), false);
		onLoadComplete();
		onReload();
		onLoginRefresh();
		bindListView();
	}

	public void onItemsLoaded() {
		showContent();
	}

	public void showEmptyView() {
		dismissProgressDialog();
		showEmpty(true, false);
	}

	/** The load failed: the message in the empty view when there are no items, else as a toast. */
	public void showError(String message) {
		dismissProgressDialog();
		if (isDataEmpty()) {
			// The message stays the empty text for later empty states until setEmptyText replaces
			// it.
			emptyText = message;
			showEmpty(true, true);
		} else {
			showToast(message);
		}
		onLoadComplete();
		onReload();
		onLoginRefresh();
		bindListView();
	}

	public void showErrorView(String message) {
		showError(message);
	}

	public void showLoadError(String message) {
		showError(message);
	}

	@Override
	public void onErrorMessage(String message) {
		showError(message);
	}

	/** The text of the empty view. */
	public void setEmptyText(String text) {
		emptyText = text;
		// While the empty view is hidden the text is only kept, and shown the next time it
		// appears.
		if (emptyView != null && emptyView.isShown()) {
			emptyView.text.setText(text);
		}
	}

	public void showTip(String text) {
		setEmptyText(text);
	}

	private void showEmpty(boolean show, boolean error) {
		ListView listView = getListView();
		if (emptyView == null) {
			// The empty view is made only when it first has to be shown, and only once the list is
			// in a layout.
			if (!show || listView == null) {
				return;
			}
			// Null while the list has no parent; the next call tries again.
			emptyView = EmptyView.attach(listView, this);
		}
		if (emptyView != null) {
			emptyView.show(show, error ? getErrorDrawable() : getEmptyDrawable(),
					emptyText != null ? emptyText : getEmptyText(), getEmptyBackground());
		}
	}

	protected String getEmptyText() {
		return null;
	}

	protected Drawable getEmptyDrawable() {
		return getEmptyIcon();
	}

	protected Drawable getEmptyIcon() {
		return null;
	}

	protected Drawable getErrorDrawable() {
		return getEmptyDrawable();
	}

	protected Drawable getEmptyBackground() {
		return null;
	}

	/* The completion step of a load, under the screens' names: each runs, each does nothing here. */
	protected void onLoadComplete() {
	}

	protected void onReload() {
	}

	protected void onLoginRefresh() {
	}

	protected void bindListView() {
	}

	/* The request of the list, under the screens' names; each does nothing here. */
	public void loadQuestions() {
	}

	public void requestSearch() {
	}

	public void requestSearchList() {
	}

	public void requestGoodsList() {
	}

	/** Stamps the "last updated" label of the pull view around the list with label and the time. */
	public void updateRefreshLabel(String label) {
		// Only a pull view that is the list's direct parent is stamped.
		ViewParent parent = getListView().getParent();
		if (parent instanceof PullToRefreshBase) {
			setRefreshTime((PullToRefreshBase<?>) parent, label);
		}
	}

	/** Lets the list's items go when the screen closes. */
	public void releaseResources() {
		if (adapter != null) {
			// Unregistered before clearing, so emptying the list on close no longer runs
			// showContent.
			adapter.unregisterDataSetObserver(dataObserver);
			adapter.clearItems();
		}
	}

	public void cleanUp() {
		releaseResources();
	}

	/**
	 * The view a list shows in its place while it has no items (base_list_empty): an icon and a
	 * text; a tap on it (id empty_layout) goes to the listener. It takes the list's place in the
	 * list's parent (inside a pull view, so that the empty list can still be pulled).
	 */
	public static class EmptyView {

		final View view;
		final ImageView image;
		final TextView text;
		private final View target;

		private EmptyView(View view, View target) {
			this.view = view;
			this.target = target;
			this.image = (ImageView) view.findViewById(R.id.empty_image);
			this.text = (TextView) view.findViewById(R.id.empty_text);
		}

		/** The empty view of listView, or null while the list is in no layout. */
		public static EmptyView attach(ListView listView, View.OnClickListener listener) {
			if (!(listView.getParent() instanceof ViewGroup)) {
				return null;
			}
			ViewGroup parent = (ViewGroup) listView.getParent();
			View view = LayoutInflater.from(listView.getContext()).inflate(R.layout.base_list_empty, parent, false);
			view.setOnClickListener(listener);
			// Starts hidden, so adding it changes nothing on screen until show().
			view.setVisibility(View.GONE);
			// Inserted right after the list with the list's own layout params, so it fills the
			// same place.
			parent.addView(view, parent.indexOfChild(listView) + 1, listView.getLayoutParams());
			return new EmptyView(view, listView);
		}

		public void show(boolean show, Drawable icon, String message, Drawable background) {
			if (show) {
				image.setImageDrawable(icon);
				// Without an icon the image takes no space.
				image.setVisibility(icon == null ? View.GONE : View.VISIBLE);
				text.setText(message);
				view.setBackgroundDrawable(background);
			}
			view.setVisibility(show ? View.VISIBLE : View.GONE);
			// The list and the empty view are always shown the other way round from each other.
			target.setVisibility(show ? View.GONE : View.VISIBLE);
		}

		public boolean isShown() {
			return view.getVisibility() == View.VISIBLE;
		}
	}
}
