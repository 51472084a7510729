package com.lorvalin.app.mode;

import com.lorvalin.app.bean.SkuData;
import com.lorvalin.app.json.JsonObjectWrapper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A goods of a flash-sale round (seckill/goods, common/minuteItemList): itemId, skuId, name, pic,
 * now (sale price), old (former price), num (stock left in the round), status (a text such as sold
 * out, empty while it sells) and sku_codes (skuId: description) when it has several SKUs.
 */
public class SixtyItem {

	private final String itemId;
	/**
	 * Not final, unlike the other fields: setSkuId can replace the id read from the JSON.
	 */
	private long skuId;
	private final String name;
	private final String url;
	private final String price;
	private final String oldPrice;
	private final int stock;
	private final String status;
	private final ArrayList<SkuData> skuList = new ArrayList<SkuData>();

	public SixtyItem(JsonObjectWrapper json) {
		itemId = json.optString("itemId", "");
		skuId = json.optLong("skuId", 0);
		name = json.optString("name", "");
		url = json.optString("pic", "");
		price = json.optString("now", "");
		oldPrice = json.optString("old", "");
		// A missing num reads as 0, which keeps isCanBuy false.
		stock = json.optInt("num", 0);
		status = json.optString("status", "");
		// A missing or non-object sku_codes leaves skuList empty. Each key is a skuId and its
		// value that SKU's description, added in the order keys() yields them.
		JSONObject skus = json.optJSONObject("sku_codes");
		if (skus != null) {
			for (Iterator<String> keys = skus.keys(); keys.hasNext();) {
				String key = keys.next();
				skuList.add(new SkuData(key, skus.optString(key)));
			}
		}
	}

	public String getItemId() {
		return itemId;
	}

	public long getSkuId() {
		return skuId;
	}

	public void setSkuId(long skuId) {
		this.skuId = skuId;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}

	public String getNalaPrice() {
		return price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public String getStatus() {
		return status;
	}

	/** On sale: stock left and no status text. */
	public boolean isCanBuy() {
		return stock > 0 && status.isEmpty();
	}

	public ArrayList<SkuData> getSkuList() {
		return skuList;
	}
}
