package com.lorvalin.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.BaseListAdapter;

import java.util.List;

/**
 * The state of a paged list shown in its footer: 0 loading, 1 loading more, 2 no more items, 3 the
 * error text, 4 nothing (more can come). With no items, the empty text and picture show instead.
 */
public class PageStateHelper<T> {

	private final ListView listView;
	private final BaseListAdapter<T> adapter;
	private final TextView footer;
	private Drawable emptyDrawable;
	private String emptyText, errorText;

	public PageStateHelper(Context context, ListView listView, BaseListAdapter<T> adapter) {
		this.listView = listView;
		this.adapter = adapter;
		// The footer takes the list's layout params but is not attached here; prepare() adds it to
		// the list.
		this.footer = (TextView) LayoutInflater.from(context).inflate(R.layout.page_state_footer, listView, false);
	}

	public void setEmptyDrawable(Drawable drawable) {
		emptyDrawable = drawable;
	}

	public void setEmptyText(String text) {
		emptyText = text;
	}

	public void setErrorText(String text) {
		errorText = text;
		// Setting an error shows it at once, replacing whatever the footer showed.
		setState(3);
	}

	/** Puts the footer and the adapter on the list. */
	public void prepare() {
		// The footer goes in before the adapter, which older Android versions require. It is not
		// selectable, so taps on it do nothing.
		listView.addFooterView(footer, null, false);
		listView.setAdapter(adapter);
	}

	/** Forgets the last error. */
	public void clear() {
		errorText = null;
	}

	public void setItems(List<T> items) {
		adapter.setData(items);
	}

	public void addItems(List<T> items) {
		adapter.addData(items);
	}

	/**
	 * Loading and error come first; an empty list then shows the empty text even in state 2. State
	 * 4 with items leaves no text.
	 */
	public void setState(int state) {
		Drawable top = null;
		String text = null;
		if (state == 0 || state == 1) {
			text = footer.getContext().getString(R.string.page_state_loading);
		} else if (state == 3) {
			text = errorText;
		} else if (adapter.isDataEmpty()) {
			text = emptyText;
			top = emptyDrawable;
		} else if (state == 2) {
			text = footer.getContext().getString(R.string.page_state_no_more);
		}
		footer.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		footer.setText(text);
		// No text hides the footer, as does an unset error or empty text.
		footer.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}
}
