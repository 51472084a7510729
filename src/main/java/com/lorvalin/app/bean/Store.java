/*
 * Holds a shop's id, name, number, logo and invoice text read from JSON, plus a selection flag
 * that callers can toggle. The alias getters return these same fields: getShopId returns the id,
 * getName and getShopName the name, getLogo the logo URL, and getServiceId and getSellerId both
 * return the store number.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class Store {
    private String id; //店铺id
    private String storeName; //店铺名
    private String storeNum; //店铺号
    private String logoUrl; //店铺logo

    private String invoice;

    private boolean selected;  //店铺中的商品是否被选择中
    private boolean hasCoupon; //店铺优惠

    public Store(JsonObjectWrapper json) {
    	this.id = json.optString("id", ""); //storeId
    	this.storeName = json.optString("storeName", "");
    	this.storeNum = json.optString("storeNum", "");
    	this.logoUrl = json.optString("logoUrl", "");
		this.invoice = json.optString("invoice", "");
		// Not read from JSON; every newly parsed store begins selected.
		this.selected = true;
		this.hasCoupon = json.optBoolean("hasCoupon", false);
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getId() {
	return id;
    }

    public String getStoreName() {
	return storeName;
    }

    public String getStoreNum() {
	return storeNum;
    }
    
    public String getInvoice() {
    return invoice;
}

    public boolean isSelected() {
	return selected;
    }

    public void setSelected(boolean selected) {
	this.selected = selected;
    }

    public boolean hasCoupon() {
	return hasCoupon;
    }

	/* The order and checkout screens call the same fields under these names. */
	public String getShopId() {
		return id;
	}

	public String getName() {
		return storeName;
	}

	public String getShopName() {
		return storeName;
	}

	public String getLogo() {
		return logoUrl;
	}

	/** The shop's customer service id. */
	public String getServiceId() {
		return storeNum;
	}

	public String getSellerId() {
		return storeNum;
	}
}
