package com.lorvalin.app.activity;

import com.lorvalin.swipemenulistview.SwipeMenu;
import com.lorvalin.swipemenulistview.SwipeMenuListView;

/** The swipe menu of an address: 0 makes it the default, 1 asks before deleting it. */
class AddressMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {

	private final ReceivingAddressActivity activity;

	AddressMenuItemClickListener(ReceivingAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		if (index == 0) {
			activity.setDefaultAddress(position);
		} else {
			activity.confirmDelete(position);
		}
		return false;
	}
}
