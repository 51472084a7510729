/*
 * Holds one recommended goods entry from JSON, including a list of activity strings. Missing
 * strings become empty and missing numbers become 0. The alias getters return the same fields, so
 * getTags and getActivityList hand out the same list instance.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: RecommendItem
 */
public class RecommendItem {
    private String id;
    private String itemNum;
    private String pic;
    private double price;
    private int storage;
    private int salesVolume;
    private String title;
    private List<String> activityList;

    public List<String> getActivityList() {
        return activityList;
    }

    public String getItemNum() {
        return itemNum;
    }

    public String getPic() {
        return pic;
    }

    public double getPrice() {
        return price;
    }

    public int getSalesVolume() {
        return salesVolume;
    }

    public String getTitle() {
        return title;
    }

    public RecommendItem(JsonObjectWrapper jsonObject) {
        id = jsonObject.optString("id", "");
        itemNum = jsonObject.optString("itemNum", "");
        pic = jsonObject.optString("pic", "");
        // price is kept as a double, with a default of 0.
        price = jsonObject.optDouble("price", 0);
        storage = jsonObject.optInt("storage", 0);
        salesVolume = jsonObject.optInt("salesVolume", 0);
        title = jsonObject.optString("title", "");
        // The list is created before the loop, so getActivityList returns an empty list rather
        // than null when the array has no entries.
        activityList = new ArrayList<>();
        SafeJsonArray activities = jsonObject.getSafeJSONArray("activityList");
        for (int i = 0; i < activities.length(); i++) {
            activityList.add((String) activities.get(i));
        }
    }

    /* The shop screen calls these values under other names. */
    public String getItemId() {
        return itemNum;
    }

    public String getImageUrl() {
        return pic;
    }

    public String getName() {
        return title;
    }

    public int getSoldNum() {
        return salesVolume;
    }

    public List<String> getTags() {
        return activityList;
    }
}
