/*
 * Counterpart of the close listener. Once the drawer is fully open, the handle title switches to
 * the close label, and the close listener switches it back.
 */
package com.lorvalin.app.activity;

import android.widget.SlidingDrawer;

import com.lorvalin.app.R;

/** The open explanation's handle offers to close it. */
final class PrivilegeDrawerOpenListener implements SlidingDrawer.OnDrawerOpenListener {

	final MyPrivilegeActivity activity;

	PrivilegeDrawerOpenListener(MyPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.explainHandleTitle.setText(R.string.privilege_explain_close);
	}
}
