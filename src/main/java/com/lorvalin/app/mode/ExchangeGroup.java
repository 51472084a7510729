package com.lorvalin.app.mode;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/** A flash-sale round of common/minuteItemList: its key, its start (ms since the epoch) and its goods. */
public class ExchangeGroup {

	private final String key;
	private final long time;
	private final List<ExchangeItem> items = new ArrayList<ExchangeItem>();

	public ExchangeGroup(JsonObjectWrapper json) {
		// A missing key gives an empty string.
		key = json.optString("key", "");
		// A missing start gives 0, so the round counts as already started.
		time = json.optLong("startTime", 0);
		// A missing info gives an empty array, so the round has no goods instead of failing.
		SafeJsonArray info = json.getSafeJSONArray("info");
		for (int i = 0; i < info.length(); i++) {
			// key and time are set above, so each goods already sees them through this group.
			items.add(new ExchangeItem(info.getSafeJSONObject(i), this));
		}
	}

	public String getKey() {
		return key;
	}

	public long getTime() {
		return time;
	}

	/** ms until the round starts, 0 or less once it has. */
	public long getRemaining() {
		return time - System.currentTimeMillis();
	}

	public List<ExchangeItem> getItems() {
		return items;
	}
}
