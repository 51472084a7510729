package com.lorvalin.app.fragment;

import android.content.Intent;
import android.view.View;

import com.lorvalin.app.activity.SearchActivity;

/** The search bar of the category tab opens the search screen. */
class SearchClickListener implements View.OnClickListener {

	private final CategoryFragment fragment;

	SearchClickListener(CategoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// No extras are passed, so the search screen gets nothing from this tab.
		fragment.startActivity(new Intent(fragment.getActivity(), SearchActivity.class));
	}
}
