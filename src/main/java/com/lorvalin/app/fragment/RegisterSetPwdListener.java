package com.lorvalin.app.fragment;

import com.lorvalin.app.R;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;

/** The answer to a phone registration: the phone is kept as the login name and the register screen closes. */
class RegisterSetPwdListener implements ResponseListener {

	private final BaseFragment fragment;

	RegisterSetPwdListener(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		fragment.dismissProgressDialog();
		// On an error the screen stays open and nothing is stored.
		if (response.hasError()) {
			fragment.showToast(response.getMessage());
			return;
		}
		fragment.showToast(R.string.register_success_login);
		// Without arguments no login name is stored, but the screen still closes.
		if (fragment.getArguments() != null) {
			SharedPrefs.putString("j_username", fragment.getArguments().getString("phone"));
		}
		fragment.finishActivity();
	}
}
