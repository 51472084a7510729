/*
 * Shows the environment list, one recycled row per EnvironmentItem with its name, its URL and a
 * mark on the selected one; the adapter itself handles no taps.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.EnvironmentItem;

import java.util.List;

/** Rows of the environment list: name and URL, the one in use marked. */
public class EnvironmentAdapter extends BaseAdapter {

	private final Context context;
	private final List<EnvironmentItem> items;

	public EnvironmentAdapter(Context context, List<EnvironmentItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public EnvironmentItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with no parent, so the layout params of the row's root are not applied.
		View view = convertView != null ? convertView : View.inflate(context, R.layout.item_environment, null);
		EnvironmentItem item = items.get(position);
		((TextView) view.findViewById(R.id.env_name)).setText(item.getName());
		((TextView) view.findViewById(R.id.env_url)).setText(item.getUrl());
		// INVISIBLE rather than GONE keeps the mark's space, so a row keeps the same layout
		// whether or not it is marked.
		view.findViewById(R.id.env_selected).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
