package com.lorvalin.app.util;

/** One goods line of a tracked shop event. */
public class CartItem {
	public String id;
	public String itemId;
	public String skuId;
	public String goodsId;
	public int count;

	String key() {
		// The first non-null of id, itemId, skuId and goodsId. Null when all are null.
		return id != null ? id : itemId != null ? itemId : skuId != null ? skuId : goodsId;
	}
}
