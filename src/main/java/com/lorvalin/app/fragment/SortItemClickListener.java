/*
 * Reads the tapped row's item as a Region and opens the search-list screen with the region's name
 * and id as extras and isFliter set to true.
 */
package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.activity.SearchListActivity;
import com.lorvalin.app.bean.Region;

/** A tapped sub-category of {@link CategorySortFragment2} opens its goods list. */
class SortItemClickListener implements AdapterView.OnItemClickListener {

	private final CategorySortFragment2 fragment;

	SortItemClickListener(CategorySortFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast requires every item of the adapter to be a Region; any other type throws a
		// ClassCastException here.
		Region region = (Region) parent.getItemAtPosition(position);
		Intent intent = new Intent(fragment.getActivity(), SearchListActivity.class);
		// setFlags replaces any earlier flags. CLEAR_TOP together with SINGLE_TOP reuses a
		// search-list screen already in the task and finishes the screens above it, instead of
		// stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("content", region.getName());
		intent.putExtra("cateId", region.getId());
		intent.putExtra("isFliter", true);
		fragment.startActivity(intent);
	}
}
