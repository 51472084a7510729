package com.lorvalin.app.activity;

import com.lorvalin.app.bean.ItemListResult;

import java.util.Iterator;

/**
 * The flash-sale summary's second tick: the goods counting down lose a second, one whose round
 * starts leaves the count (its button turns to buy), and the tick goes on while any is left.
 */
class SixExchangeCountdownRunnable implements Runnable {

	private final LiziSixExchangeShareActivity activity;

	SixExchangeCountdownRunnable(LiziSixExchangeShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The list is read as raw objects, so it must hold only ItemListResult, or the cast
		// throws.
		for (Iterator<?> it = activity.countdownItems.iterator(); it.hasNext();) {
			ItemListResult item = (ItemListResult) it.next();
			// Never below 0: 2500 ms steps to 1500, 500, then 0, when the item is removed.
			item.setCountdown(Math.max(item.getCountdown() - 1000, 0));
			if (item.getCountdown() <= 0) {
				it.remove();
			}
		}
		activity.adapter.notifyDataSetChanged();
		if (!activity.countdownItems.isEmpty()) {
			// The task posts itself again only while goods are still counting.
			activity.handler.postDelayed(this, 1000);
		}
	}
}
