/*
 * Builds one activity record from a JSON wrapper in a single constructor pass. Scalar fields are
 * read with optString and optInt, then each element of the detail4AppList array becomes a
 * CartItem. getGroupCount and getGroupPrice return the same fields as getItemCount and
 * getNynjPrice.
 */
package com.lorvalin.app.bean;

import java.util.ArrayList;
import java.util.List;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

public class ActivityInfo {

    private String id;
    private String activityName;
    private int itemCount;
    private String nynjPrice;
    private String pcUrl;
    private String wapUrl;
    private List<CartItem> items;
    public ActivityInfo(JsonObjectWrapper json) {
        id = json.optString("id");
        activityName = json.optString("activityName");
        itemCount = json.optInt("itemCount", 0);
        nynjPrice = json.optString("nynjPrice");
        pcUrl = json.optString("pcUrl");
        wapUrl = json.optString("wapUrl");
        // The list is created before the array check, so getItems returns an empty list, not null,
        // when detail4AppList is absent or JSON null.
        items = new ArrayList<CartItem>();
        if (json.has("detail4AppList") && !json.isNull("detail4AppList")) {
            SafeJsonArray list = json.getSafeJsonArray("detail4AppList");
            int size = list.length();
            for (int i = 0; i < size; i++) {
                items.add(new CartItem(list.getSafeJSONObject(i)));
            }
        }
    }

    public String getActivityName() {
        return activityName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getNynjPrice() {
        return nynjPrice;
    }

    public String getWapUrl() {
        return wapUrl;
    }

    public List<CartItem> getItems() {
        return items;
    }

	/** N goods of the activity sell together for the group price ("N元N件"). */
	public int getGroupCount() {
		// Same value as getItemCount, so a missing itemCount reads as 0 here too.
		return itemCount;
	}

	public String getGroupPrice() {
		return nynjPrice;
	}

}
