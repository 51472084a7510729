/*
 * Pairs with the open listener: each drawer callback swaps the handle's title, so the label names
 * what the next pull will do.
 */
package com.lorvalin.app.activity;

import android.widget.SlidingDrawer;

import com.lorvalin.app.R;

/** The closed explanation's handle offers to open it. */
final class PrivilegeDrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

	final MyPrivilegeActivity activity;

	PrivilegeDrawerCloseListener(MyPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		activity.explainHandleTitle.setText(R.string.privilege_explain);
	}
}
