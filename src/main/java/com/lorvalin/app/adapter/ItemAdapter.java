package com.lorvalin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lorvalin.app.R;

/**
 * Item list adapter; with a {@link ViewHolderAction} set, each row gets a {@link ViewHolder} that
 * the action is told of when the row is made, filled and tapped.
 */
public class ItemAdapter<T> extends BaseListAdapter<T> {

	private ViewHolderAction<T> viewHolderAction;

	public ItemAdapter(Context context) {
		super(context);
	}

	/**
	 * Redraws so rows already shown get their holders.
	 */
	public void setViewHolderAction(ViewHolderAction<T> action) {
		this.viewHolderAction = action;
		notifyDataSetChanged();
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// With no action set, rows stay as the base adapter made them.
		if (viewHolderAction == null || view == null) {
			return view;
		}
		// The holder is kept on the row under its own tag id, so a reused row keeps its holder and
		// gets only one.
		ViewHolder<T> holder = (ViewHolder<T>) view.getTag(R.id.base_view_holder);
		if (holder == null) {
			final ViewHolder<T> created = new ViewHolder<T>(view);
			view.setTag(R.id.base_view_holder, created);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read from the holder at tap time; each bind updates it, so a
					// reused row reports its current position.
					viewHolderAction.onClick(created, created.position, v);
				}
			});
			// The action hears of a new row once, before its first bind.
			viewHolderAction.onViewCreated(created, view, getItemViewType(position));
			holder = created;
		}
		holder.item = getItem(position);
		holder.position = position;
		viewHolderAction.onBindViewHolder(holder, view, position);
		return view;
	}
}
