package com.lorvalin.app.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvalin.app.adapter.ItemAdapter;
import com.lorvalin.app.bean.Country;

/** The keyword rows (history or associated) of {@link SearchActivity}, made and filled by the screen. */
class SearchResultAdapter extends ItemAdapter<Country> {

	private final SearchActivity activity;

	SearchResultAdapter(SearchActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	/**
	 * Rows are built and filled by the screen, so the same layout serves history and associated
	 * words.
	 */
	@Override
	protected View createItemView(LayoutInflater inflater, Country item, int position) {
		return activity.createItemView(inflater, item, position);
	}

	@Override
	protected void bindItemView(View view, Country item, int position) {
		activity.bindItemView(view, item, position);
	}
}
