package com.lorvalin.app.activity;

import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The gift is received: its success page opens and the list is loaded again. */
final class PrivilegeBuyListener implements ResponseListener {

	final MyPrivilegeActivity activity;

	PrivilegeBuyListener(MyPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// The progress dialog closes on both outcomes.
		activity.dismissProgressDialog();
		if (response.hasError()) {
			activity.showToast(response.getErrorMessage());
			return;
		}
		// The list is loaded again only after a success; an error only shows its message.
		activity.showReceiveSuccess();
		activity.loadData();
	}
}
