package com.lorvalin.app.fragment;

/**
 * Ticks the round's countdown (endTime, ms) once a second in whole seconds, padded to two digits;
 * when it runs out the goods of the next round are asked for.
 */
class CountdownTask implements Runnable {

	private final SixtySecondFragment fragment;

	CountdownTask(SixtySecondFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// endTime drops by one second before it is shown.
		fragment.endTime -= 1000;
		if (fragment.endTime <= 0) {
			fragment.countdownText.setText("00");
			// At zero the next round's task is posted and this task is not posted again.
			fragment.handler.post(fragment.popupTask);
			return;
		}
		long seconds = fragment.endTime / 1000;
		// Pads single digits; 7 seconds shows "07".
		fragment.countdownText.setText(seconds < 10 ? "0" + seconds : String.valueOf(seconds));
		fragment.handler.postDelayed(this, 1000);
	}
}
