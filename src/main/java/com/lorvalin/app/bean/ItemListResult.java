package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.mode.SixtyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * common/minuteItemList read as one flat list: the goods of each round ("data"[i].info), each with
 * its round's countdown ("time", ms until it starts) and its row index.
 */
public class ItemListResult extends SixtyItem {

	private final List<ItemListResult> items = new ArrayList<ItemListResult>();
	private long countdown;
	private int index;

	public ItemListResult(JsonObjectWrapper json) {
		// The outer object is also read as an item of the top-level JSON with countdown 0; its
		// goods are in the items list.
		this(json, 0);
		SafeJsonArray data = json.getSafeJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JsonObjectWrapper round = data.getSafeJSONObject(i);
			SafeJsonArray info = round.getSafeJSONArray("info");
			for (int j = 0; j < info.length(); j++) {
				// Each goods gets its round's time. A missing time gives 0, which isCanBuy counts
				// as started.
				items.add(new ItemListResult(info.getSafeJSONObject(j), round.optLong("time", 0)));
			}
		}
	}

	private ItemListResult(JsonObjectWrapper json, long countdown) {
		// Nested items never fill their own items list.
		super(json);
		this.countdown = countdown;
	}

	public List<ItemListResult> getItems() {
		return items;
	}

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** Sells only once its round has started. */
	@Override
	public boolean isCanBuy() {
		return super.isCanBuy() && countdown <= 0;
	}
}
