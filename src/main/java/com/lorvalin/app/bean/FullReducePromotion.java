/*
 * Models a tiered price-reduction promotion parsed from JSON: the goods it covers, its reduction
 * tiers and an optional current reduction. The total of selected goods with status NORMAL is
 * recomputed on each call and compared with each tier's fulfill threshold to find the tier reached
 * and the next one. Its structure and finder logic match FullGiftPromotion, but here a tier
 * carries an amount off instead of a gift good.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;
import java.util.List;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class FullReducePromotion {
	/**
	 * A tier holds fulfill, the threshold the finders parse as a number, and reduce, the amount
	 * off, both as strings. getReduceAmount returns the same string as getReduce.
	 */
	public static class ReduceCondition {
		private String fulfill;
		private String reduce;

		public ReduceCondition(JsonObjectWrapper jsonObject) {
			fulfill = jsonObject.optString("fulfill");
			reduce = jsonObject.optString("reduce");
		}

		public String getFulfill() {
			return fulfill;
		}

		public String getReduce() {
			return reduce;
		}

		public String getReduceAmount() {
			return reduce;
		}
	}

	private String id;
	private String name;
	private String pcUrl;
	private String remainPrice;
	private String wapUrl;
	private List<ReduceCondition> conditions;
	private List<CartItem> details;
	private ReduceCondition reduce;

	public FullReducePromotion(JsonObjectWrapper jsonObject) {
		id = jsonObject.optString("id");
		name = jsonObject.optString("name");
		pcUrl = jsonObject.optString("pcUrl");
		remainPrice = jsonObject.optString("remainPrice");
		wapUrl = jsonObject.optString("wapUrl");
		conditions = new ArrayList<ReduceCondition>();
		// conditions and details always end up as non-null lists, empty when their key is missing
		// or JSON null.
		if (jsonObject.has("conditions")&&!jsonObject.isNull("conditions")) {
			SafeJsonArray array = jsonObject.getSafeJSONArray("conditions");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JsonObjectWrapper object = array.getSafeJSONObject(i);
				conditions.add(new ReduceCondition(object));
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
		// reduce is parsed only when present and not JSON null, so getReduce may return null.
		if (jsonObject.has("reduce")&&!jsonObject.isNull("reduce")) {
			JsonObjectWrapper object = jsonObject.getSafeJSONObject("reduce");
			reduce = new ReduceCondition(object);
		}
	}

	// Highest condition whose threshold the selected total exceeds, or null.
	public ReduceCondition findBestCondition() {
		double total = getTotal();
		// Reads tiers from the end and returns the first one the total strictly exceeds. With
		// tiers 99 and 199, a total of 150 returns the 99 tier and a total of exactly 99 returns
		// null.
		for (int i = conditions.size(); i > 0;) {
			ReduceCondition condition = conditions.get(--i);
			if (total > Double.parseDouble(condition.getFulfill()))
				return condition;
		}
		return null;
	}

	// Next condition above the one already reached; null once the highest is reached.
	public ReduceCondition findNextCondition() {
		double total = getTotal();
		int i = conditions.size();
		int len = i;
		// With tiers 99 and 199, a total of 150 returns the 199 tier, 250 returns null because the
		// last tier is reached, and 50 falls through to the first tier. An empty tier list makes
		// that final get(0) throw.
		while (i > 0) {
			ReduceCondition condition = conditions.get(--i);
			if (total > Double.parseDouble(condition.getFulfill())) {
				return i + 1 == len ? null : conditions.get(i + 1);
			}
		}
		return conditions.get(0);
	}

	/**
	 * Recomputed on every call from details, counting only goods that are selected and whose
	 * status is "NORMAL".
	 */
	public double getTotal() {
		double total = 0;
		for (CartItem good : details) {
			total += (good.isSelected() && good.getStatus().equals("NORMAL")) ? good
					.getSubtotal() : 0;
		}
		return total;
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

	public ReduceCondition getReduce() {
		return reduce;
	}

	public List<CartItem> getItems() {
		return details;
	}

	/** The highest tier the selected goods reach, or null. */
	public ReduceCondition getCondition() {
		return findBestCondition();
	}

}
