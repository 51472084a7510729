package com.lorvalin.app.adapter;

import android.view.View;

/** A row of an {@link ItemAdapter}: its view, and the item and position it shows. */
public class ViewHolder<T> {

	public final View itemView;
	/**
	 * item and position can be changed so that a recycled row can take a new item.
	 */
	public T item;
	public int position;

	public ViewHolder(View itemView) {
		this.itemView = itemView;
	}
}
