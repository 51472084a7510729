package com.lorvalin.app.mode;

import com.lorvalin.app.json.JsonObjectWrapper;

/** One goods of a goods list: its sku, name, image, prices, sales and the promotion it is sold under. */
public class ProductItem {

	private final String skuCode;
	private final String name;
	private final String image;
	private final String price;
	private final String marketPrice;
	private final int salesCount;
	private final int activityCode;
	private final String itemId;
	private final String tagImageUrl;
	private final int tagType;
	private final String labelUrl;
	private final boolean canBuy;
	private final String saleActivityCode;
	private final int skuCount;

	public ProductItem(JsonObjectWrapper json, boolean fromActivity) {
		// The server's skuId is kept as text; getSkuId parses it.
		skuCode = json.optString("skuId", "");
		// The name is read from title.
		name = json.optString("title", "");
		image = json.optString("pic", "");
		price = json.optString("price", "");
		marketPrice = json.optString("oldPrice", "");
		salesCount = json.optInt("soldCount", 0);
		activityCode = json.optInt("activityCode", 0);
		itemId = json.optString("itemId", "");
		tagImageUrl = json.optString("tagPic", "");
		tagType = json.optInt("tagType", 0);
		labelUrl = json.optString("labelPic", "");
		// Defaults to true, so goods without the flag are buyable.
		canBuy = json.optBoolean("canBuy", true);
		// Null, not empty, when missing or a JSON null, so callers test for null.
		saleActivityCode = json.optString("saleActivityCode", null);
		// One SKU when the answer does not say.
		skuCount = json.optInt("skuCount", 1);
	}

	public String getSkuCode() {
		return skuCode;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public int getSalesCount() {
		return salesCount;
	}

	public int getActivityCode() {
		return activityCode;
	}

	/* The goods under the flash sale read these too (common/recItems). */
	public String getItemId() {
		return itemId;
	}

	/**
	 * getImageUrl, getOldPrice and getSoldCount are other names for image, marketPrice and
	 * salesCount.
	 */
	public String getImageUrl() {
		return image;
	}

	public String getOldPrice() {
		return marketPrice;
	}

	public int getSoldCount() {
		return salesCount;
	}

	public long getSkuId() {
		try {
			return Long.parseLong(skuCode);
		} catch (NumberFormatException e) {
			// A missing or non-numeric skuId gives 0.
			return 0;
		}
	}

	/** A tag picture of the server, before the built-in one of tagType (0 none, 1-5). */
	public String getTagImageUrl() {
		return tagImageUrl;
	}

	public int getTagType() {
		return tagType;
	}

	/** A label picture shown before the name, none when empty. */
	public String getLabelUrl() {
		return labelUrl;
	}

	public boolean isCanBuy() {
		return canBuy;
	}

	/** The sale activity the goods is sold under, null without one. */
	public String getSaleActivityCode() {
		return saleActivityCode;
	}

	public int getSkuCount() {
		return skuCount;
	}
}
