/*
 * Holds one product, built in one of three ways: from a GoodsBean, from an org.json object, or as
 * an empty item filled later by updateFrom. Each way sets a different subset of fields, so the
 * defaults decide the rest. isAvailable is true only when storage is positive and status equals
 * FOR_SALE.
 */
package com.lorvalin.app.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

import com.lorvalin.app.json.JsonObjectWrapper;

public class GoodsItem implements Serializable {
    private String itemId;
    private String title;
    private String picUrl;
    private String status;
    private String price = "";
    /**
     * Starts at 0x5 for items built without JSON, but the JSON constructor overwrites it with 0
     * when code is missing.
     */
    private int code = 0x5;
    private int tag = 0;
    private int storage;
    private float rating = 0;
    private float maxRating = 0;
    private float discountRate = 0;
    private float shippingFee = 0;
    private int skuSize = 1;
    private String skuOldId = "";
    private String skuName = "";

	private int salesVolume;

    public int getSalesVolume() {
        return salesVolume;
    }

    public void setSalesVolume(int salesVolume) {
        this.salesVolume = salesVolume;
    }

    public GoodsItem() {
    }

    /**
     * Copies only the id, title, first picture, price and sales volume. status stays null, so
     * isAvailable is false for these items.
     */
    public GoodsItem(GoodsBean bean) {
        itemId = bean.getItemId();
        title = bean.getTitle();
        if (!TextUtils.isEmpty(bean.getPic())) {
            // pic may hold several comma-separated URLs and only the first is kept; for example,
            // "a.jpg,b.jpg" gives "a.jpg".
            picUrl = bean.getPic().split(",")[0];
        }
        price = bean.getPrice();
        salesVolume = bean.getSalesVolume();
    }

    public GoodsItem(JSONObject obj) {
        title = obj.optString("title");
        // The price is taken from the key proPrice, not price.
        price = obj.optString("proPrice", "");
        code = obj.optInt("code", 0);
        tag = obj.optInt("tag", 0);
        itemId = obj.optString("itemId");
        picUrl = obj.optString("pic");
        skuSize = obj.optInt("skuSize", 1);
        skuOldId = obj.optString("skuOldId", "");
        status = obj.optString("status", "");
        // storage defaults to 1 here, so an item whose JSON lacks storage still counts as
        // available when its status is FOR_SALE.
        storage = obj.optInt("storage", 1);
        salesVolume = obj.optInt("salesVolume", 0);
    }

    /**
     * Reads the keys itemTitle, itemId and picUrl and returns this, so the call can be chained
     * right after new GoodsItem().
     */
    public GoodsItem updateFrom(JsonObjectWrapper wrapper) {
        title = wrapper.optString("itemTitle");
        itemId = wrapper.optString("itemId");
        picUrl = wrapper.optString("picUrl");
        return this;
    }

    public boolean isAvailable() {
        return storage > 0 && "FOR_SALE".equals(status);
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getCode() {
        return code;
    }

    public float getMaxRating() {
        return maxRating;
    }

    public float getRating() {
        return rating;
    }

    public int getSkuSize() {
        return skuSize;
    }

    public String getSkuOldId() {
        return skuOldId;
    }

    public String getSkuName() {
        return skuName;
    }

    public int getTag() {
        return tag;
    }

}
