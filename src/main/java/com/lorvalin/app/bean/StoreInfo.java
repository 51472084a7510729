/*
 * Parses a store's profile from JSON: text fields, counters, a deposit and three string lists. The
 * constructor reads every field once. The alias getters at the end return the same fields under
 * other names. getLogo and getAvatarUrl both return logoUrl.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: StoreInfo
 */
public class StoreInfo {
    private String storeDescribe;
    private String id;
    private String storeName;
    private String storeNum;
    private String storeType;
    private int salesVolume;
    private int credit;
    private String logoUrl;
    private double backOrder;
    private int allItemCount;
    private int newItemCount;
    private String status;
    /**
     * This is kept as a double, unlike StoreSummary's int deposit, and getPrice returns it
     * unchanged.
     */
    private double existingDeposit;
    /**
     * Read from the funsNum key and returned by both getFunsNum and getFansCount.
     */
    private int funsNum;
    private List<String> serviceTypeList;
    private List<String> preSale;
    private List<String> postSale;
    private String provinceName;
    private String cityName;

    public String getStoreDescribe() {
        return storeDescribe;
    }

    public String getId() {
        return id;
    }

    public String getStoreName() {
        return storeName;
    }

    public int getCredit() {
        return credit;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getAllItemCount() {
        return allItemCount;
    }

    public int getNewItemCount() {
        return newItemCount;
    }

    public int getFunsNum() {
        return funsNum;
    }

    public String getStoreNum() {
        return storeNum;
    }

    public StoreInfo(JsonObjectWrapper jsonObject) {
        storeDescribe = jsonObject.optString("storeDescribe", "");
        id = jsonObject.optString("id", "");
        storeName = jsonObject.optString("storeName", "");
        storeNum = jsonObject.optString("storeNum", "");
        storeType = jsonObject.optString("storeType", "");
        salesVolume = jsonObject.optInt("salesVolume", 0);
        credit = jsonObject.optInt("credit", 0);
        logoUrl = jsonObject.optString("logoUrl", "");
        // Numeric fields default to 0 when missing, and strings default to empty.
        backOrder = jsonObject.optDouble("backOrder", 0);
        allItemCount = jsonObject.optInt("allItemCount", 0);
        newItemCount = jsonObject.optInt("newItemCount", 0);
        status = jsonObject.optString("status", "");
        existingDeposit = jsonObject.optDouble("existingDeposit", 0);
        funsNum = jsonObject.optInt("funsNum", 0);
        provinceName = jsonObject.optString("provinceName", "");
        cityName = jsonObject.optString("cityName", "");
        // Each list is created before its loop, so it is empty rather than null when its array has
        // no entries. getLabels returns the serviceTypeList instance itself.
        serviceTypeList = new ArrayList<>();
        SafeJsonArray stl = jsonObject.getSafeJSONArray("serviceTypeList");
        for (int i = 0; i < stl.length(); i++) {
            // Each entry is cast to String. StoreSummary reads the same array with optString
            // instead.
            serviceTypeList.add((String) stl.get(i));
        }
        preSale = new ArrayList<>();
        SafeJsonArray pre = jsonObject.getSafeJSONArray("preSale");
        for (int i = 0; i < pre.length(); i++) {
            preSale.add((String) pre.get(i));
        }
        postSale = new ArrayList<>();
        SafeJsonArray post = jsonObject.getSafeJSONArray("postSale");
        for (int i = 0; i < post.length(); i++) {
            postSale.add((String) post.get(i));
        }
    }

    /* The shop screens call these values under other names. */
    public String getLogo() {
        return logoUrl;
    }

    public String getAvatarUrl() {
        return logoUrl;
    }

    public String getName() {
        return storeName;
    }

    public String getStoreId() {
        return id;
    }

    public String getShopType() {
        return storeType;
    }

    public String getDescription() {
        return storeDescribe;
    }

    /**
     * Returns the credit value as read, with no scaling.
     */
    public int getRating() {
        return credit;
    }

    public int getFansCount() {
        return funsNum;
    }

    public int getGoodsCount() {
        return allItemCount;
    }

    public int getNewGoodsCount() {
        return newItemCount;
    }

    public int getSales() {
        return salesVolume;
    }

    /** The shop's deposit, in cents. */
    public double getPrice() {
        return existingDeposit;
    }

    public List<String> getLabels() {
        return serviceTypeList;
    }

    public String getProvince() {
        return provinceName;
    }

    public String getCity() {
        return cityName;
    }
}
