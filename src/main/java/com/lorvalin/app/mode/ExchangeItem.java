package com.lorvalin.app.mode;

import com.lorvalin.app.json.JsonObjectWrapper;

/** A goods of a flash-sale round in the rounds list; s_id (its round) is the cursor of the next page. */
public class ExchangeItem extends SixtyItem {

	private final String cursor;
	private final ExchangeGroup group;

	public ExchangeItem(JsonObjectWrapper json, ExchangeGroup group) {
		super(json);
		// Empty when the answer has no s_id.
		cursor = json.optString("s_id", "");
		this.group = group;
	}

	public String getCursor() {
		return cursor;
	}

	/** Sells only once its round has started. */
	@Override
	public boolean isCanBuy() {
		// Both must hold: the server's flag, and the round's start by the device clock.
		return super.isCanBuy() && group.getRemaining() <= 0;
	}

	public ExchangeGroup getGroup() {
		return group;
	}
}
