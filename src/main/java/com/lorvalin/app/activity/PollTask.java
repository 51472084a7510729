package com.lorvalin.app.activity;

import com.lorvalin.app.bean.PromoItem;

import java.util.Iterator;

/**
 * The flash-sale list's second tick: the rows counting down lose a second, a row whose round starts
 * leaves the count (its button turns to buy), and the tick goes on while any is left.
 */
class PollTask implements Runnable {

	private final SixBuyingListActivity activity;

	PollTask(SixBuyingListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		for (Iterator<PromoItem> it = activity.countdownItems.iterator(); it.hasNext();) {
			PromoItem item = it.next();
			// One tick takes 1000 ms and never goes below 0: 2500 gives 1500, then 500, then 0.
			item.setTime((int) Math.max(item.getCountdown() - 1000, 0));
			if (item.getCountdown() <= 0) {
				// Removal goes through the iterator; removing from the list in this loop would
				// throw ConcurrentModificationException.
				it.remove();
			}
		}
		activity.adapter.notifyDataSetChanged();
		if (!activity.countdownItems.isEmpty()) {
			// The task posts itself again only while rows remain, so the ticking stops by itself.
			activity.handler.postDelayed(this, 1000);
		}
	}
}
