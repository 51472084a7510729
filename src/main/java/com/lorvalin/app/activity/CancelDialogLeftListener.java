package com.lorvalin.app.activity;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.net.api.ApiClient;

/** The refund detail's cancel dialog: the left button ("OK") cancels the refund; the answer comes as request 3. */
class CancelDialogLeftListener implements View.OnClickListener {

	private final TuikuanDetailActivity activity;
	private final ConfirmDialog dialog;

	CancelDialogLeftListener(TuikuanDetailActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The dialog goes before the loading indicator shows. The activity gets the answer under
		// id 3, which must match its handler.
		dialog.dismiss();
		activity.showLoading();
		RequestParams params = new RequestParams();
		params.put("refundNum", activity.refundNum);
		ApiClient.request("refund/cancel", params, true, 3, activity);
	}
}
