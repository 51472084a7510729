/*
 * Bound to one dialog and to the privilege item it asks about. A tap closes that dialog and hands
 * the item to the screen's receivePrivilege.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.mode.PrivilegeItem;

/** "Yes": receives the gift. */
final class PrivilegeDialogConfirmListener implements View.OnClickListener {

	final MyPrivilegeActivity activity;
	final ConfirmDialog dialog;
	final PrivilegeItem item;

	PrivilegeDialogConfirmListener(MyPrivilegeActivity activity, ConfirmDialog dialog, PrivilegeItem item) {
		this.activity = activity;
		this.dialog = dialog;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the receive starts, so it is closed whatever the result.
		dialog.dismiss();
		activity.receivePrivilege(item);
	}
}
