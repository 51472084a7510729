package com.lorvalin.app.bean;

import java.util.ArrayList;

/** A goods row of the flash-sale list as its buy button hands it on: what buying it needs. */
public interface SixBuyingItem {

	String getItemId();

	String getName();

	String getImageUrl();

	String getOldPrice();

	String getNalaPrice();

	/**
	 * A long here, while SkuData keeps its skuId as a String.
	 */
	long getSkuId();

	void setSkuId(long skuId);

	boolean isCanBuy();

	ArrayList<SkuData> getSkuDatas();
}
