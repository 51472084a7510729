package com.lorvalin.app.fragment;

import android.os.CountDownTimer;

import com.lorvalin.app.R;

/** The 60 s wait after an SMS code is sent, counted on the register screen's send button. */
class CountDownHelper extends CountDownTimer {

	boolean finished = true;
	private final RegisterFragment fragment;

	CountDownHelper(RegisterFragment fragment) {
		// Sixty seconds in all, with a tick each second.
		super(60 * 1000, 1000);
		this.fragment = fragment;
	}

	void startCountDown() {
		finished = false;
		start();
	}

	/** Stops the wait and lets a code be sent again. */
	void stopCountDown() {
		cancel();
		// cancel() does not call onFinish, so it is called here to restore the button.
		onFinish();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Shows whole seconds left; 59500 ms shows "59s".
		fragment.sendCodeButton.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		finished = true;
		fragment.sendCodeButton.setText(R.string.send_again);
		fragment.sendCodeButton.setClickable(true);
		fragment.sendCodeButton.setBackgroundResource(R.drawable.code_btn_states);
	}
}
