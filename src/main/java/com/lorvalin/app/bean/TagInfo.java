/*
 * Holds one tag read from JSON as four strings. optString without a fallback turns a missing key
 * into an empty string.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class TagInfo {

    private String id;
    private String mark;
    private String title;
    private String type;
    public TagInfo(JsonObjectWrapper json) {
        id = json.optString("id");
        mark = json.optString("mark");
        title = json.optString("title");
        type = json.optString("type");
        id = json.optString("id");
    }

    public String getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
