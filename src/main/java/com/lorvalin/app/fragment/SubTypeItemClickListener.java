package com.lorvalin.app.fragment;

import android.view.View;
import android.widget.AdapterView;

/** A chosen row of {@link CategorySortFragment}'s sub-category panel opens that sub-category's goods. */
class SubTypeItemClickListener implements AdapterView.OnItemClickListener {

	private final CategorySortFragment fragment;

	SubTypeItemClickListener(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the position is passed; the fragment looks the row up itself.
		fragment.onSubTypeClick(position);
	}
}
