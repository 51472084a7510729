package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/** Makes the address the default on the server; the answer comes as request 3. */
class SetDefaultAddressTask implements Runnable {

	private final ReceivingAddressActivity activity;
	private final String addressId;

	SetDefaultAddressTask(ReceivingAddressActivity activity, String addressId) {
		this.activity = activity;
		this.addressId = addressId;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams();
		// The id goes as it was given; the answer comes to the screen with action 3.
		params.put("id", addressId);
		ApiClient.request("address/setDefaultAddress", params, 3, activity);
	}
}
