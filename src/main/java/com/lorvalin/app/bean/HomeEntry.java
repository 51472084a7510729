/*
 * Holds one home-screen entry parsed from JSON, together with a group label that the caller passes
 * in and that is not read from the JSON; missing keys fall back to empty strings or 0.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class HomeEntry {
    private String id;
    private String name;
    private String image;
    private String url;
    private int type;
    private String key;
   
    private String group;

    public String getGroup() {
	return group;
    }

    public String getKey() {
	return key;
    }

    public int getType() {
	return type;
    }

    public String getImage() {
        return image;
    }
    
    /**
     * group is stored exactly as given, so a null argument stays null.
     */
    public HomeEntry(JsonObjectWrapper json, String group) {
    	this.id = json.optString("id", "");
    	this.name = json.optString("name", "");
    	this.image = json.optString("image", "");
    	this.url = json.optString("url", "");
    	this.type = json.optInt("type", 0);
    	this.key = json.optString("key", "");
    	this.group = group;
    }
}
