/*
 * Holds one news entry read from JSON. Each of id, title, description and dateCreated defaults to
 * an empty string when missing, and dateCreated stays a raw string.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class NewsItem {
    private String id;
    private String title;
    private String description;
    private String dateCreated;

    public String getDateCreated() {
        return dateCreated;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public NewsItem(JsonObjectWrapper json) {
        id = json.optString("id", "");
        title = json.optString("title", "");
        description = json.optString("description", "");
        dateCreated = json.optString("dateCreated", "");
    }
}
