package com.lorvalin.app.fragment;

import com.lorvalin.app.activity.CollectActivity;

/** The favourites of {@link CollectActivity}: the delete buttons show only in edit mode. */
public class LiziGoodsCollectFragment extends GoodCollectFragment {

	/**
	 * Starts false, so the delete buttons stay hidden until the first toggle.
	 */
	private boolean editing;

	public void toggleEditMode() {
		editing = !editing;
		// Binds the rows again so the buttons show or hide at once.
		adapter.notifyDataSetChanged();
	}

	@Override
	boolean isDeleteShown() {
		return editing;
	}

	@Override
	void onCountChanged(int count) {
		if (getActivity() instanceof CollectActivity) {
			((CollectActivity) getActivity()).setActionVisibility(count);
		}
	}
}
