/*
 * Copies the detail screen's goods fields out of JSON once, at construction, and exposes them
 * through getters. Several getters, such as getName and getImageUrls, return the same field under
 * a second name. Each entry of the taocans array is wrapped in a ComboPackage, in array order.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;

/**
 * One goods as the detail screen shows it (item/showNew's data): price, pictures (comma separated),
 * stock and sale status (2 on sale), SKUs, the favourite state and its packages.
 */
public class GoodsBean {

	private final String itemId, title, shortName, price, marketPrice, pic, statusText, skuId;
	private final int stock, status, skuCount, activityCode, cartNum, favoriteState, salesVolume;
	private final long endTime;
	private final ArrayList<ComboPackage> taocans = new ArrayList<ComboPackage>();

	public GoodsBean(JsonObjectWrapper data) {
		itemId = data.optString("itemId");
		title = data.optString("title");
		// The fallback is the title read just above, so title must be assigned first; a goods with
		// no shortName key shows its full title.
		shortName = data.optString("shortName", title);
		price = data.optString("price");
		marketPrice = data.optString("marketPrice");
		pic = data.optString("pic");
		stock = data.optInt("stock");
		status = data.optInt("status");
		statusText = data.optString("statusText");
		// When their keys are absent, skuCount defaults to 1 and activityCode to 5; the other
		// numbers use the one-argument form's default.
		skuCount = data.optInt("skuCount", 1);
		skuId = data.optString("skuId");
		activityCode = data.optInt("activityCode", 5);
		endTime = data.optLong("endTime");
		cartNum = data.optInt("cartNum");
		favoriteState = data.optInt("favoriteState");
		salesVolume = data.optInt("salesVolume");
		SafeJsonArray array = data.getSafeJSONArray("taocans");
		for (int i = 0; i < array.length(); i++) {
			taocans.add(new ComboPackage(array.getSafeJSONObject(i)));
		}
	}

	public String getItemId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getShortName() {
		return shortName;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}

	public String getPic() {
		return pic;
	}

	public String getImageUrls() {
		return pic;
	}

	public int getStock() {
		return stock;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public int getSkuCount() {
		return skuCount;
	}

	public String getSkuId() {
		return skuId;
	}

	public int getActivityCode() {
		return activityCode;
	}

	public long getEndTime() {
		return endTime;
	}

	public int getCartNum() {
		return cartNum;
	}

	public int getFavoriteState() {
		return favoriteState;
	}

	public int getSalesVolume() {
		return salesVolume;
	}

	/**
	 * Returns the list itself, not a copy, so a caller that adds or removes packages changes this
	 * goods' own packages.
	 */
	public ArrayList<ComboPackage> getTaocans() {
		return taocans;
	}
}
