/*
 * Holds the short store profile used by a shop introduction, read from JSON with empty strings and
 * zeros for missing values. It reads most of the keys StoreInfo reads, but keeps backOrder and the
 * deposit as ints and adds the creation date. The alias getters return the same fields under other
 * names.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: StoreSummary
 */
public class StoreSummary {
    private String id;
    private String storeName;
    private String storeType;
    private int salesVolume;
    private int credit;
    private String logoUrl;
    private int backOrder;
    private int allItemCount;
    private int newItemCount;
    private String status;
    private List<String> serviceTypeList;
    /**
     * The deposit is an int. getExistingDeposit widens it to a double, while getBond returns the
     * int, so both report the same number; for example, 500 comes back as 500.0 and 500.
     */
    private int existingDeposit;
    private int funsNum;
    private String dateCreated;
    private String provinceName;
    private String cityName;
    private List<String> preSale;
    private List<String> postSale;

    public String getStoreName() {
        return storeName;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public int getCredit() {
        return credit;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public List<String> getServiceTypeList() {
        return serviceTypeList;
    }

    public double getExistingDeposit() {
        return existingDeposit;
    }

    public int getFunsNum() {
        return funsNum;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public StoreSummary(JsonObjectWrapper jsonObject) {
        id = jsonObject.optString("id", "");
        storeName = jsonObject.optString("storeName", "");
        storeType = jsonObject.optString("storeType", "");
        salesVolume = jsonObject.optInt("salesVolume", 0);
        credit = jsonObject.optInt("credit", 0);
        logoUrl = jsonObject.optString("logoUrl", "");
        backOrder = jsonObject.optInt("backOrder", 0);
        allItemCount = jsonObject.optInt("allItemCount", 0);
        newItemCount = jsonObject.optInt("newItemCount", 0);
        status = jsonObject.optString("status", "");
        serviceTypeList = new ArrayList<>();
        SafeJsonArray stl = jsonObject.getSafeJSONArray("serviceTypeList");
        for (int i = 0; i < stl.length(); i++) {
            // Entries are read with optString here, while preSale and postSale below cast each
            // entry to String.
            serviceTypeList.add(stl.optString(i));
        }
        existingDeposit = jsonObject.optInt("existingDeposit", 0);
        funsNum = jsonObject.optInt("funsNum", 0);
        dateCreated = jsonObject.optString("dateCreated", "");
        provinceName = jsonObject.optString("provinceName", "");
        cityName = jsonObject.optString("cityName", "");
        // Both lists are created before their loops, so they are empty rather than null when the
        // arrays have no entries.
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

    /* The shop introduction calls these values under other names. */
    public String getName() {
        return storeName;
    }

    public int getRating() {
        return credit;
    }

    public int getFansCount() {
        return funsNum;
    }

    /**
     * Returns dateCreated as read, without parsing it as a date.
     */
    public String getOpenDate() {
        return dateCreated;
    }

    public String getProvince() {
        return provinceName;
    }

    public String getCity() {
        return cityName;
    }

    public int getItemCount() {
        return allItemCount;
    }

    /** The deposit, in cents. */
    public int getBond() {
        return existingDeposit;
    }

    /**
     * Returns the same list instance as getServiceTypeList.
     */
    public List<String> getTags() {
        return serviceTypeList;
    }
}
