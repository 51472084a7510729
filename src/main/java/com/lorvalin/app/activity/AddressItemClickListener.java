package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.lorvalin.app.LiziApplication;

/**
 * A tap on an address: picking one for an order checks it and returns it (see setResultAddress);
 * otherwise it opens in the editor (request 15), the address handed over under "addressData".
 */
class AddressItemClickListener implements AdapterView.OnItemClickListener {

	private final ReceivingAddressActivity activity;

	AddressItemClickListener(ReceivingAddressActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Recorded in both branches, so the row is known when the editor (request 15) returns.
		activity.selectedIndex = position;
		if (activity.addressAdapter.isSelectable()) {
			activity.addressAdapter.setSelectedIndex(position);
			activity.finish();
		} else {
			// The address goes through the data cache, not the intent.
			LiziApplication.getInstance().getDataCache().put("addressData", activity.addresses.get(position));
			activity.startActivityForResult(new Intent(activity, EditReceivingActivity.class), 15);
		}
	}
}
