/*
 * Parses a cart's promotion data: cart items, full-gift promotions, full-reduce promotions, an
 * optional activity and an optional store. Each of the three lists is created before its key is
 * checked, so it is always non-null. The activity and the store stay null when their key is
 * missing or holds JSON null. The second set of getters returns these same list and object
 * references under other names.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class PromotionInfo {

	private List<CartItem> appDetails;
	private List<FullGiftPromotion> fullGiftActivities;
	private List<FullReducePromotion> fullReduceActivities;
	private ActivityInfo nynjActivity;
	private Store store;

	public List<CartItem> getAppDetails() {
		return appDetails;
	}

	public List<FullGiftPromotion> getFullGiftActivities() {
		return fullGiftActivities;
	}

	public List<FullReducePromotion> getFullReduceActivities() {
		return fullReduceActivities;
	}

	public ActivityInfo getNynjActivity() {
		return nynjActivity;
	}

	public Store getStore() {
		return store;
	}


	public PromotionInfo(JsonObjectWrapper jsonObject) {
		// A list is filled only when its key is present and not JSON null; otherwise it stays
		// empty.
		appDetails = new ArrayList<CartItem>();
		if (jsonObject.has("detail4AppList")
				&& !jsonObject.isNull("detail4AppList")) {
			SafeJsonArray sa = jsonObject.getSafeJSONArray("detail4AppList");
			int len = sa.length();
			for (int i = 0; i < len; i++) {
				appDetails.add(new CartItem(sa.getSafeJSONObject(i)));
			}
		}
		fullGiftActivities = new ArrayList<FullGiftPromotion>();
		if (jsonObject.has("fullGiftActivities")
				&& !jsonObject.isNull("fullGiftActivities")) {
			SafeJsonArray sa = jsonObject.getSafeJSONArray("fullGiftActivities");
			int len = sa.length();
			for (int i = 0; i < len; i++) {
				fullGiftActivities.add(new FullGiftPromotion(sa
						.getSafeJSONObject(i)));
			}
		}

		fullReduceActivities = new ArrayList<FullReducePromotion>();
		if (jsonObject.has("fullReduceActivities")
				&& !jsonObject.isNull("fullReduceActivities")) {
			SafeJsonArray sa = jsonObject.getSafeJSONArray("fullReduceActivities");
			int len = sa.length();
			for (int i = 0; i < len; i++) {
				fullReduceActivities.add(new FullReducePromotion(sa
						.getSafeJSONObject(i)));
			}
		}

		// nynjActivity is null unless the key holds a non-null value, so callers must check it
		// before use.
		if (jsonObject.has("nynjActivity") && !jsonObject.isNull("nynjActivity")) {
			nynjActivity = new ActivityInfo(jsonObject.getSafeJSONObject("nynjActivity"));

		}
		// store follows the same rule and is null when the key is missing or JSON null.
		if (jsonObject.has("store") && !jsonObject.isNull("store")) {
			store = new Store(jsonObject.getSafeJSONObject("store"));
		}

	}

	/* The same lists under the names the cart screen uses. */
	public List<CartItem> getItems() {
		return appDetails;
	}

	public List<FullGiftPromotion> getFullGifts() {
		return fullGiftActivities;
	}

	public List<FullReducePromotion> getFullReduces() {
		return fullReduceActivities;
	}

	public ActivityInfo getActivityInfo() {
		return nynjActivity;
	}

}
