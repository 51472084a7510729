/*
 * Holds one tracking entry of a shipment: a description and a time string, read from JSON with
 * empty-string defaults or passed in directly. equals and hashCode use both fields. getContent,
 * getTime and getTitle are extra accessors over the same two values.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

import com.lorvalin.app.json.JsonObjectWrapper;

public class LogisticTrack implements Serializable {
    /**
     * 物流详细信息
     */
    private String trackInfo;

    public LogisticTrack(JsonObjectWrapper json) {
        trackInfo = json.optString("trackInfo", "");
        // Assigns trackDate even though that field is declared further down; the order of
        // declarations in the class body does not affect the constructor.
        trackDate = json.optString("trackDate", "");
    }

    /**
     * 物流跟踪时间
     */
    private String trackDate;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same 31-based fold as the other value classes, with a null field contributing
        // 0.
        result = prime * result
                + ((trackInfo == null) ? 0 : trackInfo.hashCode());
        result = prime * result
                + ((trackDate == null) ? 0 : trackDate.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LogisticTrack other = (LogisticTrack) obj;
        if (trackInfo == null) {
            if (other.trackInfo != null)
                return false;
        } else if (!trackInfo.equals(other.trackInfo))
            return false;
        if (trackDate == null) {
            if (other.trackDate != null)
                return false;
        } else if (!trackDate.equals(other.trackDate))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // In this text, the label content shows trackInfo and the label time shows trackDate.
        return "Logistic [content=" + trackInfo + ", time=" + trackDate + "]";
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public String getTrackDate() {
        return trackDate;
    }

    public LogisticTrack(String trackInfo, String trackDate) {
        super();
        this.trackInfo = trackInfo;
        this.trackDate = trackDate;
    }


    /* The order detail screen of another version calls the fields content and time. */
    public String getContent() {
        return trackInfo;
    }

    public String getTime() {
        return trackDate;
    }

    /**
     * Returns the date, not the info text, so any title built from it shows the tracking time.
     */
    public String getTitle() {
        return trackDate;
    }
}
