/*
 * Holds one hot-goods entry read from JSON. Missing strings become empty and a missing price or
 * storage becomes 0. The alias getters at the end return the same fields as the plain getters.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * @Package com.lorvalin.app.bean
 * @ClassName: HotItem
 */
public class HotItem {
    private String id;
    private String itemNum;
    private String pic;
    private double price;
    private int storage;
    private long salesVolume;
    private String title;
    private int type;

    public int getType() {
        return type;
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

    public long getSalesVolume() {
        return salesVolume;
    }

    public HotItem(JsonObjectWrapper jsonObject) {
        id = jsonObject.optString("id", "");
        itemNum = jsonObject.optString("itemNum", "");
        pic = jsonObject.optString("pic", "");
        price = jsonObject.optDouble("price", 0);
        storage = jsonObject.optInt("storage", 0);
        // This uses the one-argument optLong, unlike the other fields, which name their own
        // default.
        salesVolume = jsonObject.optLong("salesVolume");
        title = jsonObject.optString("title", "");
        // The default is 1, not 0, so an entry without a type reports slot 1 through getPosition
        // and getType.
        type = jsonObject.optInt("type", 1);
    }

    /* The shop screen calls these values under other names; the type is the slot (1-3) of the hot goods. */
    public String getItemId() {
        return itemNum;
    }

    public String getImageUrl() {
        return pic;
    }

    public long getSoldNum() {
        return salesVolume;
    }

    public int getPosition() {
        return type;
    }
}
