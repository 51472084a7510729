/*
 * Looks up the tapped position in the fragment's subTypes list and records that category's id and
 * name as the selection. It then starts a CategoryLoader for the category when a network is
 * available.
 */
package com.lorvalin.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.bean.CategoryInfo;
import com.lorvalin.app.util.NetworkUtils;

/** A tapped category of {@link CategorySortFragment}'s grid becomes the selected one and its sub-categories load. */
class TypeGridItemClickListener implements AdapterView.OnItemClickListener {

	private final CategorySortFragment fragment;

	TypeGridItemClickListener(CategorySortFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CategoryInfo info = fragment.subTypes.get(position);
		// The selection is recorded before the network check, so it changes even when no request
		// goes out.
		fragment.selectedId = info.getId();
		fragment.selectedName = info.getName();
		// When there is no network, neither the loading view nor the loader starts.
		if (NetworkUtils.isNetworkAvailable(true)) {
			fragment.showLoading();
			// The loader's run() is called directly on the click's thread rather than being
			// posted.
			fragment.new CategoryLoader(info.getId()).run();
		}
	}
}
