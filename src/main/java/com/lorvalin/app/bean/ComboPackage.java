/*
 * Parses one combo package: its id, title and two prices as numbers, plus a list of goods built
 * from the details array.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class ComboPackage {
    int taocanId;
    String title;
    long liziPrice;
    long taocanPrice;
    ArrayList<GoodsItem> details = new ArrayList<GoodsItem>();

    public ComboPackage(JsonObjectWrapper json) {
        title = json.optString("title");
        taocanId = json.optInt("taocanId", 0);
        // Both prices are held as long and default to 0 when absent.
        taocanPrice = json.optLong("taocanPrice", 0);
        liziPrice = json.optLong("liziPrice", 0);
        SafeJsonArray arr = json.getSafeJsonArray("details");
        int len = arr.length();
        for (int i = 0; i < len; i++) {
            // Each detail becomes a new GoodsItem filled by updateFrom, which sets only title,
            // itemId and picUrl, so its other fields keep their declared defaults.
            details.add(new GoodsItem().updateFrom(arr.getSafeJSONObject(i)));
        }
    }

    public int getTaocanId() {
        return taocanId;
    }

    public String getTitle() {
        return title;
    }

    public long getLiziPrice() {
        return liziPrice;
    }

    public long getTaocanPrice() {
        return taocanPrice;
    }

    public ArrayList<GoodsItem> getDetails() {
        return details;
    }

}
