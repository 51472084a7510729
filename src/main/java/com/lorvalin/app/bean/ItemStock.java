/*
 * Reads an item's stock summary and its per-sku stock list from an org.json JSONObject. The
 * constructor reads the scalar fields first, then calls parseSkus. parseSkus turns each filtSkus
 * entry into a SkuData carrying the sku id, its stock and its description.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: ItemStock
 */
public class ItemStock {

    private long itemId;
    private long skuId;
    private String itemTitle; // 商品标题
    private int totalStorage = 0; // 商品库存
    private String picUrl;
    private ArrayList<SkuData> skus;

    public ItemStock(JSONObject object) {

        itemId = object.optLong("itemId");
        skuId = object.optLong("skuId");
        itemTitle = object.optString("itemTitle");
        // The key is read as totalStorge, exactly as written. org.json's optInt returns 0 when
        // that key is absent or not a number.
        totalStorage = object.optInt("totalStorge");
        picUrl = object.optString("picUrl");
        parseSkus(object);
    }

    private void parseSkus(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray("filtSkus");
        // skus is left null both when filtSkus is missing and when it is an empty array, because
        // the list is only created when the length is greater than 0. Callers of getSkus must
        // check for null.
        if (array == null) {
            skus = null;
        } else {
            int length = array.length();
            if (length > 0) {
                skus = new ArrayList<SkuData>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject obj = array.optJSONObject(i);
                    SkuData skuData = new SkuData();
                    skuData.setSkuId(obj.optString("skuId"));
                    // Per-sku stock is read from the skuStorge key, with 0 when it is absent.
                    skuData.setSkuStorage(obj.optInt("skuStorge"));
                    skuData.setSkuDesc(obj.optString("skuDesc"));
                    skus.add(skuData);
                }
            }
        }

    }

    public long getItemId() {
        return itemId;
    }

    public long getSkuId() {
        return skuId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public int getTotalStorage() {
        return totalStorage;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public ArrayList<SkuData> getSkus() {
        return skus;
    }
}
