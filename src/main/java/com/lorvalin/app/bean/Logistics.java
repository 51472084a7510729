/*
 * Holds a shipment's carrier details, set once in the constructor. They come either from five
 * strings or from the JSON keys logisticsType, logisticsName, logisticsCode, logisticsId and
 * sendDate, each defaulting to an empty string.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class Logistics {
	private String type;
	private String name;

	public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    private String code;
	private String id;
	private String sendDate;

    /**
     * The arguments are stored exactly as given, with no null checks.
     */
    public Logistics(String type, String name, String code, String id, String sendDate) {
        super();
        this.type = type;
        this.name = name;
        this.code = code;
        this.id = id;
        this.sendDate = sendDate;
    }

    public Logistics(JsonObjectWrapper json) {
        type = json.optString("logisticsType", "");
        name = json.optString("logisticsName", "");
        code = json.optString("logisticsCode", "");
        id = json.optString("logisticsId", "");
        sendDate = json.optString("sendDate", "");
    }
}
