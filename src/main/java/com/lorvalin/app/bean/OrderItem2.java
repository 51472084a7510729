package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * One goods line of a checkout group or of an order (detail4AppList): the goods, its SKU, price and count; an order's
 * line also has its detail id, whether it is commented and its refund state. The screens call the same field under
 * several names; each name is kept.
 */
public class OrderItem2 {

	private String orderDetailId;
	private String cartDetailId;
	private String skuId;
	private String itemId;
	private String title;
	private String price;
	private String originalPrice;
	private int count;
	private String picUrl;
	private String color;
	private String spec;
	private int promotionType;
	private boolean alreadyComment;
	private String refundStatus;
	/**
	 * Not in the answer: starts empty and only setExchangeValue changes it.
	 */
	private String exchangeValue = "";

	public OrderItem2(JsonObjectWrapper json) {
		orderDetailId = json.optString("orderDetailId", "");
		cartDetailId = json.optString("cartDetailId", "");
		skuId = json.optString("skuId", "");
		itemId = json.optString("itemId", "");
		title = json.optString("title", "");
		// Defaults to "0.0", so getUnableTotalMoney parses a number even when the price is
		// missing.
		price = json.optString("price", "0.0");
		// Read from the marketPrice key.
		originalPrice = json.optString("marketPrice", "");
		// Defaults to 0, so a line without a count adds nothing to a total.
		count = json.optInt("count", 0);
		picUrl = json.optString("picUrl", "");
		color = json.optString("color", "");
		// Read from the specification key.
		spec = json.optString("specification", "");
		promotionType = json.optInt("promotionType", 0);
		// Read from the isAlreadyComment key; false when missing.
		alreadyComment = json.optBoolean("isAlreadyComment", false);
		refundStatus = json.optString("refundStatus", "");
	}

	public String getOrderDetailId() {
		return orderDetailId;
	}

	public String getCartDetailId() {
		return cartDetailId;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getProductId() {
		return skuId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getGoodsId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public int getCount() {
		return count;
	}

	/**
	 * getCount, getQuantity and getNum all return the same count.
	 */
	public int getQuantity() {
		return count;
	}

	public int getNum() {
		return count;
	}

	public String getImageUrl() {
		return picUrl;
	}

	public String getColor() {
		return color;
	}

	public String getSpec() {
		return spec;
	}

	/** Above 0 when the goods is in a promotion (flash sale, enter-buy) that takes no exchange ticket. */
	public int getPromotionType() {
		return promotionType;
	}

	public boolean isAlreadyComment() {
		return alreadyComment;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public String getExchangeValue() {
		return exchangeValue;
	}

	public void setExchangeValue(String exchangeValue) {
		this.exchangeValue = exchangeValue;
	}
}
