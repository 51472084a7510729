package com.lorvalin.app.listener;

import android.view.View;

import com.lorvalin.app.mode.SixtyItem;

/**
 * Told by a flash-sale list or pager: a goods tapped (its id), its rob/buy button tapped, its
 * countdown ticking, a start reminder asked for (delay in ms before the alarm, goods name, time), or
 * an error to show. The screens implement it under their own names; each does nothing here.
 */
public interface SixtyItemClickListener {

	default void onItemClick(String itemId) {
	}

	/**
	 * Two names for the same tap; a screen may override either, and neither calls the other.
	 */
	default void onItemBuy(SixtyItem item, View button) {
	}

	default void onItemBuyClick(SixtyItem item, View button) {
	}

	/**
	 * The id is a long here, while onItemClick takes it as a string.
	 */
	default void onCountdown(long itemId, String countdownString, long currentTime) {
	}

	default void scheduleAlarm(long delay, String goodsName, long time) {
	}

	default void onErrorMessage(String message) {
	}
}
