/*
 * Reads a product from JSON into display fields. List fields are built from string arrays, and
 * onSale is derived from stock and status. Both constructors read the same keys with three
 * differences. The two-argument constructor takes the title from appTitle instead of title. It
 * also leaves price and nowPrice as empty strings instead of "0.0" when they are absent.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: ProductInfo
 */
public class ProductInfo {

    private String id;
    private long oldId;
    private long skuOldId;
    private String itemNum;
    private String title;
    private int salesVolume;
    private String mainPic;
    private String nowPrice;
    private String marketPrice;
    private String type;
    private String storeId;
    private String brandId;
    private String categoryId;
    private List<String> functionIdList;
    private String description;
    private List<String> picUrlList;
    private String code;
    private List<String> tagList;
    private String madePlace;
    private String productionDate;
    private String shelfLife;
    private String price;
    private int storage;
    private String status;
    private String dateCreated;
    private String lastUpdated;
    /**
     * This is public, and also exposed through isOnSale. Both constructors set it from storage and
     * status.
     */
    public boolean onSale;
    private int skuSize;
    private String markUrl;
    /**
     * Read from the isLizi key, with false when the key is missing.
     */
    private boolean lizi;

    public int getSkuSize() {
        return skuSize;
    }

    public long getSkuOldId() {
        return skuOldId;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public String getItemNum() {
        return itemNum;
    }

    public String getTitle() {
        return title;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public String getMainPic() {
        return mainPic;
    }

    public String getNowPrice() {
        return nowPrice;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getType() {
        return type;
    }

    public String getMarkUrl() {
        return markUrl;
    }

    public boolean isLizi() {
        return lizi;
    }

    public ProductInfo(JsonObjectWrapper jsonObject) {
        id = jsonObject.optString("id", "");
        oldId = jsonObject.optLong("oldId", 0);
        skuOldId = jsonObject.optLong("skuOldId", 0);
        itemNum = jsonObject.optString("itemNum", "");
        storeId = jsonObject.optString("storeId", "");
        brandId = jsonObject.optString("brandId", "");
        categoryId = jsonObject.optString("categoryId", "");
        // The list is created before its loop, so it is empty rather than null when the array has
        // no entries. picUrlList and tagList follow the same pattern.
        functionIdList = new ArrayList<>();
        SafeJsonArray fids = jsonObject.getSafeJSONArray("functionIdList");
        for (int i = 0; i < fids.length(); i++) {
            functionIdList.add((String) fids.get(i));
        }
        // In this constructor the title comes from the title key.
        title = jsonObject.optString("title", "");
        description = jsonObject.optString("description", "");
        picUrlList = new ArrayList<>();
        SafeJsonArray plist = jsonObject.getSafeJSONArray("picUrlList");
        for (int i = 0; i < plist.length(); i++) {
            picUrlList.add((String) plist.get(i));
        }
        code = jsonObject.optString("code", "");
        tagList = new ArrayList<>();
        SafeJsonArray tlist = jsonObject.getSafeJSONArray("tagList");
        for (int i = 0; i < tlist.length(); i++) {
            tagList.add((String) tlist.get(i));
        }
        madePlace = jsonObject.optString("madePlace", "");
        productionDate = jsonObject.optString("productionDate", "");
        shelfLife = jsonObject.optString("shelfLife", "");
        // price and nowPrice default to the string "0.0" here, so in this constructor they are
        // never empty when the keys are missing.
        price = jsonObject.optString("price", "0.0");
        storage = jsonObject.optInt("storage", 0);
        salesVolume = jsonObject.optInt("salesVolume", 0);
        status = jsonObject.optString("status", "");
        dateCreated = jsonObject.optString("dateCreated", "");
        lastUpdated = jsonObject.optString("lastUpdated", "");
        mainPic = jsonObject.optString("mainPic", "");
        nowPrice = jsonObject.optString("nowPrice", "0.0");
        marketPrice = jsonObject.optString("marketPrice", "");
        type = jsonObject.optString("type", "");
        // Both conditions are needed, and the status comparison is case-sensitive. Storage 3 with
        // status FOR_SALE gives true. Storage 0, or any other status, gives false.
        if ((storage > 0) && (status.equals("FOR_SALE"))) {
            onSale = true;
        } else {
            onSale = false;
        }
        skuSize = jsonObject.optInt("skuSize", 0);
        markUrl = jsonObject.optString("markUrl", "");
        lizi = jsonObject.optBoolean("isLizi", false);
    }

    /**
     * This constructor repeats the reads of the first one, except for the title key and the price
     * defaults.
     */
    public ProductInfo(JsonObjectWrapper jsonObject, boolean refund) {
        id = jsonObject.optString("id", "");
        oldId = jsonObject.optLong("oldId", 0);
        skuOldId = jsonObject.optLong("skuOldId", 0);
        itemNum = jsonObject.optString("itemNum", "");
        storeId = jsonObject.optString("storeId", "");
        brandId = jsonObject.optString("brandId", "");
        categoryId = jsonObject.optString("categoryId", "");
        functionIdList = new ArrayList<>();
        SafeJsonArray fids = jsonObject.getSafeJSONArray("functionIdList");
        for (int i = 0; i < fids.length(); i++) {
            functionIdList.add((String) fids.get(i));
        }
        // The title comes from appTitle here, not from title.
        title = jsonObject.optString("appTitle", "");
        description = jsonObject.optString("description", "");
        picUrlList = new ArrayList<>();
        SafeJsonArray plist = jsonObject.getSafeJSONArray("picUrlList");
        for (int i = 0; i < plist.length(); i++) {
            picUrlList.add((String) plist.get(i));
        }
        code = jsonObject.optString("code", "");
        tagList = new ArrayList<>();
        SafeJsonArray tlist = jsonObject.getSafeJSONArray("tagList");
        for (int i = 0; i < tlist.length(); i++) {
            tagList.add((String) tlist.get(i));
        }
        madePlace = jsonObject.optString("madePlace", "");
        productionDate = jsonObject.optString("productionDate", "");
        shelfLife = jsonObject.optString("shelfLife", "");
        // There is no "0.0" fallback here: a missing price leaves an empty string, and nowPrice
        // below behaves the same way.
        price = jsonObject.optString("price", "");
        storage = jsonObject.optInt("storage", 0);
        salesVolume = jsonObject.optInt("salesVolume", 0);
        status = jsonObject.optString("status", "");
        dateCreated = jsonObject.optString("dateCreated", "");
        lastUpdated = jsonObject.optString("lastUpdated", "");
        mainPic = jsonObject.optString("mainPic", "");
        nowPrice = jsonObject.optString("nowPrice", "");
        marketPrice = jsonObject.optString("marketPrice", "");
        skuSize = jsonObject.optInt("skuSize", 0);
        type = jsonObject.optString("type", "");
        // The same onSale rule as the first constructor applies: positive storage and exactly
        // FOR_SALE.
        if ((storage > 0) && (status.equals("FOR_SALE"))) {
            onSale = true;
        } else {
            onSale = false;
        }
        markUrl = jsonObject.optString("markUrl", "");
        lizi = jsonObject.optBoolean("isLizi", false);
    }
}
