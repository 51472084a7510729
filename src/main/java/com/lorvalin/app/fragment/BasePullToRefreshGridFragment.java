/*
 * Lays out the base paged list as a grid: a row adapter packs getColumnCount() items into each row
 * of the ListView. Subclasses supply the list view, path, parameters, parsing and cell views under
 * the names declared here, and the overrides forward them to the base class's hooks. A spacer
 * header can pad the top of the list.
 */
package com.lorvalin.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.adapter.BaseListAdapter;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.pullrefresh.PullToRefreshListView;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The paged pull-to-refresh list of {@link BasePullToRefreshListFragment} laid out as a grid: each
 * row of the list holds getColumnCount() items, getItemSpacing() apart, under an empty header of
 * getHeaderHeight(); a tap on an item goes to openSuperMan.
 */
public abstract class BasePullToRefreshGridFragment<T> extends BasePullToRefreshListFragment<T> {

	protected abstract PullToRefreshListView getRefreshListView();

	protected abstract String getUrl();

	protected abstract View createItemView(LayoutInflater inflater, T item, int position);

	protected abstract void bindItemView(View view, T item, int position);

	protected void addParams(RequestParams params, int page) {
	}

	protected List<T> parseList(ApiJsonArray array) {
		return new ArrayList<T>();
	}

	protected String getEmptyTip() {
		return null;
	}

	protected void openSuperMan(T item) {
	}

	protected int getColumnCount() {
		return 2;
	}

	protected int getItemSpacing() {
		return 0;
	}

	protected int getHeaderHeight() {
		return 0;
	}

	@Override
	protected PullToRefreshListView getListView() {
		return getRefreshListView();
	}

	@Override
	protected String getRequestPath() {
		return getUrl();
	}

	@Override
	protected void addRequestParams(RequestParams params, int page) {
		addParams(params, page);
	}

	@Override
	protected List<T> parseMessages(SafeJsonArray array) {
		try {
			// The array is re-parsed from its text as an ApiJsonArray. On a JSONException the page
			// is empty, which the base class takes as no more data.
			return parseList(new ApiJsonArray(array.toString()));
		} catch (JSONException e) {
			return new ArrayList<T>();
		}
	}

	@Override
	protected String getEmptyMessage() {
		return getEmptyTip();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The header is added before super sets the adapter, because older Android versions accept
		// ListView headers only before setAdapter.
		if (getHeaderHeight() > 0) {
			View header = new View(getActivity());
			header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getHeaderHeight()));
			getListView().getRefreshableView().addHeaderView(header, null, false);
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected BaseListAdapter<T> createAdapter() {
		return new RowAdapter(getActivity());
	}

	/** The items in rows of getColumnCount(); a row itself is not tapped, its items are. */
	private class RowAdapter extends BaseListAdapter<T> {

		RowAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			int columns = getColumnCount();
			// This is a ceiling division: 5 items in 2 columns give (5 + 1) / 2 = 3 rows, and 0
			// items give 0. getColumnCount must be above zero.
			return (items.size() + columns - 1) / columns;
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are disabled, so the base class's click listener never fires; it would index
			// rows as if they were items. Taps reach the cells' own listeners instead.
			return false;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			int columns = getColumnCount();
			int spacing = getItemSpacing();
			// convertView is not reused, so every cell is created and bound anew on each call.
			LinearLayout rowView = new LinearLayout(context);
			// Left and top padding plus each cell's right margin give equal gaps. The gap below a
			// row is the next row's top padding.
			rowView.setPadding(spacing, spacing, 0, 0);
			for (int c = 0; c < columns; c++) {
				// For row 2 with 2 columns, this gives positions 4 and 5.
				int position = row * columns + c;
				// Width 0 with weight 1 gives every column an equal share of the row.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				lp.rightMargin = spacing;
				if (position >= items.size()) {
					// A blank filler keeps the cells of the last row at full column width. With 5
					// items, row 2 holds item 4 and one empty view.
					rowView.addView(new View(context), lp);
					continue;
				}
				final T item = items.get(position);
				View cell = BasePullToRefreshGridFragment.this.createItemView(layoutInflater, item, position);
				BasePullToRefreshGridFragment.this.bindItemView(cell, item, position);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openSuperMan(item);
					}
				});
				rowView.addView(cell, lp);
			}
			return rowView;
		}
	}
}
