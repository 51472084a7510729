package com.lorvalin.app.fragment;

import com.lorvalin.app.R;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;

/** The answer to the register screen's phone check: the SMS code sent to the phone, or why none was sent. */
class PhoneCheckListener implements ResponseListener {

	private final RegisterFragment fragment;

	PhoneCheckListener(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		// The progress dialog closes first, whatever the answer.
		fragment.dismissProgressDialog();
		if (response.hasError()) {
			fragment.showToast(response.getMessage());
			// Null when no countdown was started; on an error any running countdown stops.
			if (fragment.countDownHelper != null) {
				fragment.countDownHelper.stopCountDown();
			}
		} else {
			fragment.validateCode = response.getData().optString("validateCode");
			fragment.showToast(R.string.send_receive);
		}
	}
}
