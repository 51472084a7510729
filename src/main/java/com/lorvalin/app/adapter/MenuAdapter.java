/*
 * Draws a grid of menu entries, each with an icon, a name and an optional badge, from a list the
 * caller owns. The adapter keeps the caller's list by reference. getView reads each entry's icon,
 * name, badge count and counting flag. setItems swaps in a list and calls notifyDataSetChanged so
 * the grid rebinds.
 */
package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.bean.MenuItem;

import java.util.List;

/**
 * The me tab's menu grid. getItems hands out the list itself, so a caller changes badges on it and
 * gives it back through setItems to redraw.
 */
public class MenuAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<MenuItem> items;

	public MenuAdapter(Context context, List<MenuItem> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public List<MenuItem> getItems() {
		return items;
	}

	public void setItems(List<MenuItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the entries themselves, so two entries with the same id report the
		// same item id.
		return items.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so every field below is set again on each bind to
		// clear what an earlier entry left.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.me_menu_item, parent, false);
		MenuItem item = items.get(position);
		((ImageView) view.findViewById(R.id.me_menu_icon)).setImageResource(item.getIconRes());
		((TextView) view.findViewById(R.id.me_menu_name)).setText(item.getName());
		TextView badge = (TextView) view.findViewById(R.id.me_menu_badge);
		int count = item.getBadgeCount();
		// A badge shows only for a positive count. A counting entry shows its number capped at 99,
		// so a count of 150 shows "99". A non-counting entry shows an empty text.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		badge.setText(item.isCounting() ? String.valueOf(Math.min(count, 99)) : "");
		return view;
	}
}
