/*
 * Keeps its own list, filled from whatever setData or addData is given, so later changes to the
 * caller's list do not show until it is set again. getView reuses convertView when given and
 * otherwise asks createView, which falls back to createItemView. Binding goes through bindView to
 * bindItemView the same way, so a subclass overrides either pair. Each change made through these
 * methods ends in notifyDataSetChanged.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items: a row is made by createView (or createItemView) and filled
 * by bindView (or bindItemView). The lists call the same member under several names; each is kept.
 */
public class BaseListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater layoutInflater;
	/**
	 * This one list is returned by getItems, getData and getDataList; callers that change it must
	 * call notifyDataSetChanged themselves.
	 */
	protected final List<T> items = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/** Replaces the items. */
	public void setData(List<T> data) {
		// Clear, then add: null data leaves the list empty instead of failing.
		items.clear();
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void setItems(List<T> data) {
		setData(data);
	}

	/** Appends the items (the next page of a list). */
	public void addData(List<T> data) {
		// Null appends nothing but still notifies.
		if (data != null) {
			items.addAll(data);
		}
		notifyDataSetChanged();
	}

	/**
	 * The position must be in 0..size, or List.add throws IndexOutOfBoundsException.
	 */
	public void addItem(int position, T item) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public List<T> getItems() {
		return items;
	}

	public List<T> getData() {
		return items;
	}

	public List<T> getDataList() {
		return items;
	}

	public boolean isDataEmpty() {
		return items.isEmpty();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	public T getItemAt(int position) {
		return getItem(position);
	}

	public T getDataItem(int position) {
		return getItem(position);
	}

	public T getItemData(int position) {
		return getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public BaseAdapter getAdapter() {
		return this;
	}

	public BaseAdapter getListAdapter() {
		return this;
	}

	/** Holds the image loads back while the list flings. */
	public void pauseLoading() {
		// Checked first, so the call does nothing while the shared image loader has not been
		// initialized.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().pause();
		}
	}

	public void resumeLoading() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().resume();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		// A recycled view skips createView and is only bound again, so bindView must reset
		// everything it sets.
		View view = convertView != null ? convertView : createView(layoutInflater, item, position);
		bindView(view, item, position);
		return view;
	}

	protected View createView(LayoutInflater inflater, T item, int position) {
		return createItemView(inflater, item, position);
	}

	/**
	 * A subclass is expected to override one of the two create methods; this default makes no
	 * view.
	 */
	protected View createItemView(LayoutInflater inflater, T item, int position) {
		return null;
	}

	protected void bindView(View view, T item, int position) {
		bindItemView(view, item, position);
	}

	protected void bindItemView(View view, T item, int position) {
	}
}
