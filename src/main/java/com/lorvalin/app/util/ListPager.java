package com.lorvalin.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorvalin.app.activity.BaseListActivity;
import com.lorvalin.app.adapter.ItemAdapter;

import java.util.List;

/**
 * Drives one list and its adapter for a page: the items shown, the empty view (its drawable and
 * text) when there are none, the error view when loading failed, and the listener told of taps and
 * of changed items.
 */
public class ListPager<T> implements AdapterView.OnItemClickListener {

	/** Told when an item is tapped and when the items change. */
	public interface OnCartAddListener {
		void onItemClick(Object item, int position);

		void onDataChanged();
	}

	private final ListView listView;
	private final ItemAdapter<T> adapter;
	private OnCartAddListener listener;
	private Drawable emptyDrawable, errorDrawable;
	private String emptyText;
	private BaseListActivity.EmptyView emptyView;

	public ListPager(Context context, ListView listView, ItemAdapter<T> adapter) {
		this.listView = listView;
		this.adapter = adapter;
		// This pager takes over the list's adapter and item click listener. Setting either
		// elsewhere detaches it.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void setListener(OnCartAddListener listener) {
		this.listener = listener;
	}

	public void setEmptyDrawable(Drawable drawable) {
		emptyDrawable = drawable;
	}

	public void setEmptyText(String text) {
		emptyText = text;
	}

	public void setErrorDrawable(Drawable drawable) {
		errorDrawable = drawable;
	}

	public List<T> getData() {
		return adapter.getData();
	}

	public void setData(List<T> data) {
		adapter.setData(data);
		// The empty view follows the new data: shown for null or empty, passed false otherwise.
		// onDataChanged follows, for clear() as well.
		showState(data == null || data.isEmpty(), emptyDrawable, emptyText);
		if (listener != null) {
			listener.onDataChanged();
		}
	}

	public void clear() {
		setData(null);
	}

	/** The error view with text, while there are no items. */
	public void showErrorText(String text) {
		// The error view is shown only while the adapter has no items. With items, the view is
		// passed false.
		showState(adapter.isDataEmpty(), errorDrawable, text);
	}

	private void showState(boolean show, Drawable drawable, String text) {
		if (emptyView == null) {
			// Attached on the first state change. If attach gives null, it is tried again on the
			// next one.
			emptyView = BaseListActivity.EmptyView.attach(listView, null);
		}
		if (emptyView != null) {
			emptyView.show(show, drawable, text, null);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views. With one header, position 3 is item 2. Taps on
		// headers or footers fall outside the range and are ignored.
		int index = position - listView.getHeaderViewsCount();
		if (listener != null && index >= 0 && index < adapter.getCount()) {
			listener.onItemClick(adapter.getItem(index), index);
		}
	}
}
