package com.lorvalin.app.activity;

/** Goes on to the login screen when the logout of the old environment gets no answer in time. */
class EnvironmentTimeoutTask implements Runnable {

	final HuanJingActivity activity;

	EnvironmentTimeoutTask(HuanJingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Nothing is opened once the screen is closing.
		if (!activity.isFinishing()) {
			activity.returnToLogin();
		}
	}
}
