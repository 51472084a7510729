package com.lorvalin.app.fragment;

/** The answer to an email registration: as a phone registration's, without a phone to keep. */
class RegisterEmailListener extends RegisterSetPwdListener {

	RegisterEmailListener(RegisterEmailFragment fragment) {
		// Shares the success toast and the closing of the screen with phone registration.
		super(fragment);
	}
}
