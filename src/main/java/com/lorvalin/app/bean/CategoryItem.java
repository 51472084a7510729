package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * A goods entry of a list (search results, category brands, the home tab's recommendations). Only a
 * recommendation (recommended = true) carries a server tag picture; others show the tag by activity code.
 */
public class CategoryItem {

	private final String itemId;
	private final String imageUrl;
	private final String tagImageUrl;
	private final String title;
	private final String subtitle;
	private final String price;
	private final String oldPrice;
	private final int soldCount;
	private final int skuCount;
	private final long skuId;
	private final int activityCode;
	private final boolean canBuy;

	public CategoryItem(JsonObjectWrapper json, boolean recommended) {
		itemId = json.optString("itemId", "");
		imageUrl = json.optString("pic", "");
		// Other lists keep this empty even when the answer carries tagPic, so their tag comes from
		// the activity code.
		tagImageUrl = recommended ? json.optString("tagPic", "") : "";
		title = json.optString("title", "");
		subtitle = json.optString("subtitle", "");
		price = json.optString("price", "");
		oldPrice = json.optString("oldPrice", "");
		soldCount = json.optInt("soldCount", 0);
		skuCount = json.optInt("skuCount", 0);
		skuId = json.optLong("skuId", 0L);
		activityCode = json.optInt("activityCode", 0);
		// Defaults to true: an entry without the field is offered for sale.
		canBuy = json.optBoolean("canBuy", true);
	}

	public String getItemId() {
		return itemId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTagImageUrl() {
		return tagImageUrl;
	}

	/**
	 * The same value as getActivityCode, under the tag name.
	 */
	public int getTagCode() {
		return activityCode;
	}

	public int getActivityCode() {
		return activityCode;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	/** The struck-through former price, or nothing when there is none. */
	public String getOriginalPriceText() {
		// Example: "99.00" gives "¥ 99.00", with a no-break space. Empty stays empty, so no bare
		// sign shows.
		return oldPrice.isEmpty() ? "" : "\u00a5 " + oldPrice;
	}

	public int getSoldCount() {
		return soldCount;
	}

	public int getSkuCount() {
		return skuCount;
	}

	public long getSkuId() {
		return skuId;
	}

	public boolean isCanBuy() {
		return canBuy;
	}
}
