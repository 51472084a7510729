/*
 * When the timer fires, posts to the register screen's handler, so the keyboard is toggled on that
 * handler's thread rather than on the timer's thread.
 */
package com.lorvalin.app.fragment;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/** Opens the soft keyboard once the register screen is up. */
class DelayedInitTask extends TimerTask {

	private final RegisterFragment fragment;

	DelayedInitTask(RegisterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.handler.post(new Runnable() {
			@Override
			public void run() {
				if (fragment.inputMethodManager != null) {
					fragment.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
			}
		});
	}
}
