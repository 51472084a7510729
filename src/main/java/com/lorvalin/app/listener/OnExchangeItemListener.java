package com.lorvalin.app.listener;

import android.view.View;

import com.lorvalin.app.mode.ExchangeItem;

/** Told by the flash-sale rounds list: a goods' buy tapped, a start reminder asked for, a filter change. */
public interface OnExchangeItemListener {

	/**
	 * The tapped view comes along with its goods.
	 */
	void onItemClick(ExchangeItem item, View view);

	/** remainingTime: ms from now until the alarm. */
	void scheduleAlarm(long remainingTime, String goodsName);

	void onFilterChanged(String filter);
}
