package com.lorvalin.app.adapter;

import android.content.Context;

/** The list adapter of a list fragment; getAdapter() gives the adapter the list shows. */
public class ListAdapterWrapper<T> extends BaseListAdapter<T> {

	/**
	 * Adds no behaviour of its own; everything comes from BaseListAdapter.
	 */
	public ListAdapterWrapper(Context context) {
		super(context);
	}
}
