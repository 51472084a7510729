/*
 * Holds one account trade entry read from JSON. Every field is kept as a string that defaults to
 * empty when absent, so tradeMoney is not parsed as a number here.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class TradeRecord {
    private String id;
    private String tradeMoney;
    private String status;
    private String value;
    private String date;
    private String type;

    public String getTradeMoney() {
        return tradeMoney;
    }

    public String getValue() {
        return value;
    }

    public String getDate() {
        return date;
    }

    public String getType(){
        return type;
    }

    public String getStatus() {
        return status;
    }

    public TradeRecord(JsonObjectWrapper json) {
        id = json.optString("id", "");
        tradeMoney = json.optString("tradeMoney", "");
        status = json.optString("status", "");
        value = json.optString("value", "");
        date = json.optString("date", "");
        type = json.optString("type", "");
    }

}
