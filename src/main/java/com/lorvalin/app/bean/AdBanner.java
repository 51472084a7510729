/*
 * Reads one banner from JSON, using an empty string as the default for each text field and -1 for
 * the type. Each field is exposed under two getter names.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class AdBanner {
    /**
     * The fields are package-private, so other classes in this package can also read them
     * directly.
     */
    String activityUrl;
    String picUrl;
    String clickId;
    int type;
    String name;

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getClickId() {
        return clickId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public AdBanner(JsonObjectWrapper json) {
        activityUrl = json.optString("activityUrl", "");
        picUrl = json.optString("picUrl", "");
        clickId = json.optString("clickId", "");
        // The type comes from the key c_type, not type, and -1 marks a banner whose JSON lacks
        // that key.
        type = json.optInt("c_type", -1);
        name = json.optString("name", "");
    }

    /* The home tab reads the same fields under these names. */
    public int getLinkType() {
        return type;
    }

    public String getTargetId() {
        return clickId;
    }

    public String getUrl() {
        return activityUrl;
    }

    public String getImageUrl() {
        return picUrl;
    }

    public String getTitle() {
        return name;
    }
}
