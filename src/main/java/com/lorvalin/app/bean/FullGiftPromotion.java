/*
 * Models a tiered gift promotion parsed from JSON: the goods it covers (details), its gift tiers
 * (conditions) and an optional current gift. getTotal recomputes the spend of selected goods with
 * status NORMAL on every call. findBestCondition and findNextCondition compare that total with
 * each tier's fulfill threshold to find the tier reached and the next one ahead. Nothing is
 * cached, so changing a good's selected flag changes what the finders return on the next call.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;
import java.util.List;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class FullGiftPromotion {
	/**
	 * Builds each tier with CartItem's parsing of the same JSON object, so it also carries the
	 * gift good's title, price and picture, along with the tier's activityName and fulfill
	 * threshold.
	 */
	public static class GiftCondition extends CartItem {
		private String activityName;
		private String fulfill;

		public GiftCondition(JsonObjectWrapper jsonObject) {
			super(jsonObject);
			activityName = jsonObject.optString("activityName");
			fulfill = jsonObject.optString("fulfill");
		}

		public String getActivityName() {
			return activityName;
		}

		public String getFulfill() {
			return fulfill;
		}

		/** A gift row is its own tier: its name and threshold. */
		public GiftCondition getPromotion() {
			return this;
		}
	}

	private String id;
	private String name;
	private String pcUrl;
	private String remainPrice;
	private String wapUrl;
	private List<GiftCondition> conditions;
	private List<CartItem> details;
	private GiftCondition gift;

	public FullGiftPromotion(JsonObjectWrapper jsonObject) {
		id = jsonObject.optString("id");
		name = jsonObject.optString("name");
		pcUrl = jsonObject.optString("pcUrl");
		remainPrice = jsonObject.optString("remainPrice");
		wapUrl = jsonObject.optString("wapUrl");
		conditions = new ArrayList<GiftCondition>();
		// conditions and details are always non-null lists, left empty when their key is missing
		// or JSON null. gift is set only when present and stays null otherwise.
		if (jsonObject.has("conditions")&&!jsonObject.isNull("conditions")) {
			SafeJsonArray array = jsonObject.getSafeJSONArray("conditions");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper object = array.getSafeJSONObject(i);
				conditions.add(new GiftCondition(object));
			}
		}
		details = new ArrayList<CartItem>();
		if (jsonObject.has("detail4AppList")&&!jsonObject.isNull("detail4AppList")) {
			SafeJsonArray array = jsonObject.getSafeJSONArray("detail4AppList");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper object = array.getSafeJSONObject(i);
				details.add(new CartItem(object));
			}
		}
		if (jsonObject.has("gift")&&!jsonObject.isNull("gift")) {
			JsonObjectWrapper object = jsonObject.getSafeJSONObject("gift");
			gift = new GiftCondition(object);
		}
	}

	// Highest condition whose threshold the selected total exceeds, or null.
	public GiftCondition findBestCondition() {
		double total = getTotal();
		// Scans from the last condition backward and returns the first one whose threshold the
		// total exceeds, so the result is the highest tier only when thresholds are in ascending
		// order. The comparison is strict: with tiers 100 and 200, a total of exactly 200 still
		// returns the 100 tier. Each fulfill must parse as a number.
		for (int i = conditions.size(); i > 0;) {
			GiftCondition condition = conditions.get(--i);
			if (total > Double.parseDouble(condition.getFulfill()))
				return condition;
		}
		return null;
	}

	/**
	 * Adds subtotals only for goods that are selected and whose status is "NORMAL". For example,
	 * 30 × 2 selected plus 40 × 1 deselected gives 60.
	 */
	public double getTotal() {
		double total = 0;
		for (CartItem good : details) {
			total += (good.isSelected() && good.getStatus().equals("NORMAL")) ? good
					.getSubtotal() : 0;
		}
		return total;
	}

	// Next condition above the one already reached; null once the highest is reached.
	public GiftCondition findNextCondition() {
		double total = getTotal();
		int i = conditions.size();
		int len = i;
		// With tiers 100 and 200, a total of 150 matches index 0 and returns the 200 tier, 250
		// matches the last index and returns null, and 50 matches nothing and falls through to the
		// first tier. With no conditions, that final get(0) throws IndexOutOfBoundsException.
		while (i > 0) {
			GiftCondition condition = conditions.get(--i);
			if (total > Double.parseDouble(condition.getFulfill())) {
				return i + 1 == len ? null : conditions.get(i + 1);
			}
		}
		return conditions.get(0);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public List<CartItem> getDetails() {
		return details;
	}

	public GiftCondition getGift() {
		return gift;
	}

	public List<CartItem> getItems() {
		return details;
	}

	/** The gift of the highest tier the selected goods reach, or null. */
	public GiftCondition getCondition() {
		return findBestCondition();
	}

}
