package com.lorvalin.app.activity;

import com.lorvalin.swipemenulistview.SwipeMenuListView;

/** A swipe on an address row needs nothing of the screen: the list opens and closes the row's menu itself. */
class AddressSwipeListener implements SwipeMenuListView.OnSwipeListener {

	/**
	 * The activity is not kept; the callbacks below do nothing.
	 */
	AddressSwipeListener(ReceivingAddressActivity activity) {
	}

	@Override
	public void onSwipeStart(int position) {
	}

	@Override
	public void onSwipeEnd(int position) {
	}
}
