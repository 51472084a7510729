/*
 * Holds one home-screen banner parsed from JSON, with missing strings set to empty and missing
 * numbers to 0; the shop-screen getters return the same image, type and key fields as the plain
 * getters.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class HomeBanner {
    private int position;
    private String image;
    private String name;
    private String url;
    private int type;
    private String key;

    public int getType() {
	return type;
    }

    public String getKey() {
	return key;
    }

    public int getPosition() {
	return position;
    }

    public String getImage() {
        return image;
    }
    
    /**
     * Every key is read with a fallback, so position and type become 0 when absent.
     */
    public HomeBanner(JsonObjectWrapper json) {
    	this.position = json.optInt("position", 0);
    	this.image = json.optString("image", "");
    	this.name = json.optString("name", "");
    	this.url = json.optString("url", "");
    	this.type = json.optInt("type", 0);
    	this.key = json.optString("key", "");
    }

    /* The shop screen calls these values under other names: link type 1 opens goods key, 2 searches key in the shop. */
    public String getImageUrl() {
        return image;
    }

    public int getLinkType() {
        return type;
    }

    public String getLinkValue() {
        return key;
    }
}
