/*
 * Parses one cart good from a JSON object into mostly string fields, replacing missing keys with
 * fixed defaults, and computes its line subtotal from price and count. FullGiftPromotion and
 * FullReducePromotion build these for their details lists and add up the subtotals of selected
 * goods with status NORMAL. GiftCondition extends this class to reuse the same parsing.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class CartItem {
	private String activity;
	private String activityType;
	private String cartDetailId;
	private String color;
	private int count;
	private String itemNum;
	private String oldPrice;
	private String marketPrice;
	private String picUrl;
	private String skuId;
	private String tagUrl;
	private String price;
	private String itemId;
	private String specification;
	private String status;
	private int storage;
	private long time;
	private String title;
	private String markUrl;
	private String nynjPrice;
	private int nynjCount;
	private String extra = "";
	private boolean selected;
	/**
	 * Price keys fall back to "0.0" so getSubtotal can always parse them, and activityType and
	 * status fall back to "NORMAL". selected starts true, so a freshly loaded good counts toward
	 * promotion totals until it is deselected.
	 */
	public CartItem(JsonObjectWrapper jsonObject) {
		activity =  jsonObject.optString("activity", "");
		activityType = jsonObject.optString("activityType", "NORMAL");
		cartDetailId = jsonObject.optString("cartDetailId", "");
		color =  jsonObject.optString("color", "");
		count =  jsonObject.optInt("count", 0);
		itemNum = jsonObject.optString("itemNum", "");
		oldPrice = jsonObject.optString("oldPrice", "0.0");
		marketPrice = jsonObject.optString("marketPrice", "0.0");
		picUrl = jsonObject.optString("picUrl", "");
		skuId =  jsonObject.optString("skuId", "");
		tagUrl = jsonObject.optString("tagUrl", "");
		price = jsonObject.optString("price", "0.0");
		itemId = jsonObject.optString("itemId", "");
		specification = jsonObject.optString("specification", "");
		status = jsonObject.optString("status", "NORMAL");
		storage = jsonObject.optInt("storage", 0);
		// The JSON value is multiplied by 1000, so 90 becomes 90000, the millisecond figure that
		// getTime and getLeftTime return.
		time = jsonObject.optLong("time", 0) * 1000;
		title = jsonObject.optString("title", "");	
		markUrl=jsonObject.optString("markUrl", "");
		nynjPrice = jsonObject.optString("nynjPrice", "");
		nynjCount =  jsonObject.optInt("nynjCount");
		selected = true;
	}

	public String getActivityType() {
		return activityType;
	}

	public String getCartDetailId() {
		return cartDetailId;
	}

	public String getColor() {
		return color;
	}

	public int getCount() {
		return count;
	}

	public String getItemNum() {
		return itemNum;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getPrice() {
		return price;
	}

	public String getSpecification() {
		return specification;
	}

	public String getStatus() {
		return status;
	}

	public int getStorage() {
		return storage;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public String getTagUrl() {
		return tagUrl;
	}

	public String getSkuId() {
		return skuId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Parses price on every call and multiplies it by count, so "12.50" and 3 give 37.5. A price
	 * that is not a number makes parseDouble throw NumberFormatException.
	 */
	public double getSubtotal() {
		return Double.parseDouble(getPrice()) * getCount();
	}

	/** Time left of a time-limited sale, in milliseconds. */
	public long getLeftTime() {
		return time;
	}

	/**
	 * Returns exactly what getSubtotal returns, so the two names always agree.
	 */
	public double getTotalPrice() {
		return getSubtotal();
	}

}
