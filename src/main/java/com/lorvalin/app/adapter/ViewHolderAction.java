package com.lorvalin.app.adapter;

import android.view.View;

/** Steps of an {@link ItemAdapter}'s rows: made, filled, tapped. */
public interface ViewHolderAction<T> {

	void onViewCreated(ViewHolder<T> holder, View view, int type);

	void onBindViewHolder(ViewHolder<T> holder, View view, int position);

	void onClick(ViewHolder<T> holder, int position, View view);
}
