/*
 * Holds one goods category read from JSON: id, image, name and total count, with empty strings and
 * 0 for missing values. getTypeId returns the same id as getId.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: ItemType
 */
public class ItemType {
    private String id;
    private String image;
    private String name;
    private int totalCount;

    public int getTotalCount() {
        return totalCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ItemType(JsonObjectWrapper jsonObject) {
        id = jsonObject.optString("id", "");
        image = jsonObject.optString("image", "");
        name = jsonObject.optString("name", "");
        totalCount = jsonObject.optInt("totalCount", 0);
    }

    public String getTypeId() {
        return id;
    }
}
