/*
 * Handles the privilege list answer. It closes the progress dialog, then either toasts the server
 * error and stops, or has the screen parse the privileges, puts their count into the title and
 * shows them through a new adapter.
 */
package com.lorvalin.app.activity;

import com.lorvalin.app.adapter.PrivilegeAdapter;
import com.lorvalin.app.R;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** Lists this month's gifts of the user's privilege. */
final class PrivilegeGiftListener implements ResponseListener {

	final MyPrivilegeActivity activity;

	PrivilegeGiftListener(MyPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onRequestResult(ApiResponse response, int requestAction) {
		activity.dismissProgressDialog();
		if (response.hasError()) {
			activity.showToast(response.getErrorMessage());
			return;
		}
		activity.parsePrivileges(response);
		activity.titleView.setText(String.format(activity.getString(R.string.privilege_title), activity.privileges.size()));
		// A new adapter is built on each load, so a reload replaces the rows.
		activity.adapter = new PrivilegeAdapter(activity, activity.privileges, activity);
		activity.privilegeListView.setAdapter(activity.adapter);
	}
}
