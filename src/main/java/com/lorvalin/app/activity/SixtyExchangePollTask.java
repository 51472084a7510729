package com.lorvalin.app.activity;

import com.lorvalin.app.mode.ExchangeGroup;

/** The rounds list's second tick: countdowns are redrawn while a listed round has yet to start. */
class SixtyExchangePollTask implements Runnable {

	private final SixtyExchangeShareActivity activity;

	SixtyExchangePollTask(SixtyExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A redraw happens on every run; the tick goes on only while some round has remaining
		// above 0.
		activity.adapter.notifyDataSetChanged();
		for (Object group : activity.items) {
			// Every entry of items must be an ExchangeGroup, or the cast throws.
			if (((ExchangeGroup) group).getRemaining() > 0) {
				activity.handler.postDelayed(this, 1000);
				return;
			}
		}
	}
}
