/*
 * Builds the two swipe-menu buttons of an address row from string and colour resources. Each is 90
 * dp wide with a white title of size 16, and their order fixes the indices the menu click listener
 * acts on.
 */
package com.lorvalin.app.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.lorvalin.app.R;
import com.lorvalin.swipemenulistview.SwipeMenu;
import com.lorvalin.swipemenulistview.SwipeMenuCreator;
import com.lorvalin.swipemenulistview.SwipeMenuItem;

/** An address row swiped left shows "set default" (index 0) and "delete" (index 1). */
class AddressMenuCreator implements SwipeMenuCreator {

	private final ReceivingAddressActivity activity;

	AddressMenuCreator(ReceivingAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void create(SwipeMenu menu) {
		// Added first so that "set default" is index 0 and delete is index 1.
		menu.addMenuItem(item(R.string.set_default_address, R.color.address_menu_default));
		menu.addMenuItem(item(R.string.delete, R.color.address_menu_delete));
	}

	/**
	 * Shared by both buttons, so they differ only in title and background colour.
	 */
	private SwipeMenuItem item(int title, int color) {
		SwipeMenuItem item = new SwipeMenuItem(activity);
		item.setTitle(activity.getString(title));
		item.setTitleSize(16);
		item.setTitleColor(Color.WHITE);
		item.setBackground(new ColorDrawable(activity.getResources().getColor(color)));
		item.setWidth(activity.dpToPx(90));
		return item;
	}
}
