/*
 * Carries the row position fixed when the dialog was built; on confirm it dismisses the dialog,
 * stores the position, shows loading and posts the address id to address/deleteAddress with the
 * activity as receiver.
 */
package com.lorvalin.app.activity;

import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.mode.AddressBean;
import com.lorvalin.app.net.api.ApiClient;

/** The delete dialog's confirm: deletes the address at the position; the answer comes as request 4. */
class DeleteConfirmListener implements View.OnClickListener {

	private final ReceivingAddressActivity activity;
	private final ConfirmDialog dialog;
	private final int position;

	DeleteConfirmListener(ReceivingAddressActivity activity, ConfirmDialog dialog, int position) {
		this.activity = activity;
		this.dialog = dialog;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Stored before the request, so the position stays on the activity after this listener is
		// done and until the answer arrives.
		activity.selectedIndex = position;
		activity.showLoading();
		RequestParams params = new RequestParams();
		// The id is read at click time, so position must still index activity.addresses; the entry
		// is cast to AddressBean.
		params.put("id", ((AddressBean) activity.addresses.get(position)).getId());
		ApiClient.request("address/deleteAddress", params, 4, activity);
	}
}
