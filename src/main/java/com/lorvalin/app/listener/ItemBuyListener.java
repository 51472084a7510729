package com.lorvalin.app.listener;

import android.view.View;

import com.lorvalin.app.bean.SixBuyingItem;

/** Told by the flash-sale list's rows: buy tapped, a start reminder asked for, an event of a row. */
public interface ItemBuyListener {

	/**
	 * The tapped view comes along with the item it belongs to.
	 */
	void onItemBuyClick(SixBuyingItem item, View button);

	/** delay: ms from now until the alarm; time: the reminder's time value. */
	void scheduleAlarm(long delay, String goodsName, long time);

	void onEvent(String adapterId);
}
