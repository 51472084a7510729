package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * A goods exchange ticket of the user (itemExchangeTickets): one unit of its goods (skuId) costs only the ticket's
 * face value. The deduction is what the ticket takes off the chosen goods' price.
 */
public class ExchangeTicket {

	public String id;
	public String ticketId;
	public String skuId;
	public String productId;
	public String faceValue;
	public String exchangeValue;
	public double discount;
	public String shopName;
	public String intro;
	public String startTime;
	public String endTime;
	public String imageUrl;

	public ExchangeTicket(JsonObjectWrapper json) {
		// Each chained pair gets the same value here. The fields are public, so later reassigning
		// one leaves its twin unchanged.
		id = ticketId = json.optString("id", "");
		skuId = productId = json.optString("skuId", "");
		// Defaults to the string "0" when the answer has no money.
		faceValue = exchangeValue = json.optString("money", "0");
		shopName = json.optString("storeName", "");
		intro = json.optString("itemTitle", "");
		startTime = json.optString("begin", "");
		endTime = json.optString("end", "");
		imageUrl = json.optString("itemPicUrl", "");
	}

	public void setDeduction(double deduction) {
		discount = deduction;
	}
}
