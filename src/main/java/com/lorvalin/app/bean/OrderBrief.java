/*
 * Holds the summary fields of one order as read from JSON, plus a mode that the caller chooses
 * rather than one that is parsed. Prices stay strings exactly as the JSON gives them and default
 * to empty strings, so a caller that parses them as numbers must expect an empty value when a key
 * is missing. The remaining pay and receive times are longs that default to 0, and the 30-day flag
 * defaults to false.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class OrderBrief {

    /**
     * Copied from the constructor's mode argument; OrderItem passes its role value here.
     */
    private int mode;

    private String orderId;
    private String orderNum;
    private String userId;
    private String storeId;
    private String status;
    private String beforeRefundStatus;

    private String adjustPrice;// 调整金额
    private String payPrice;// 最终支付的总额（已减去使用的优惠券（活动））
    private String oldSumPrice; // 原订单商品金额，不带优惠

    private String totalPrice;
    private String changedPrice;
    private String dateCreated;
    private long remainPayTime;
    private String remainPayTimeStr;
    private long remainReceiveTime;
    private String remainReceiveTimeStr;

    private String payDate;
    private String sendDate;

    private String buyerMemo;
    private String sellerMemo;

    private boolean isWithin30Days;

    public boolean isWithin30Days() {
	return isWithin30Days;
    }

    public int getMode() {
	return mode;
    }

    public String getOrderId() {
	return orderId;
    }

    public String getOrderNum() {
	return orderNum;
    }

    public String getStatus() {
	return status;
    }

    public String getPayPrice() {
	return payPrice;
    }

    public long getRemainPayTime() {
	return remainPayTime;
    }

    public long getRemainReceiveTime() {
	return remainReceiveTime;
    }

    /**
     * The order id comes from the key id, not orderId, while the order number comes from orderNum.
     */
    public OrderBrief(JsonObjectWrapper json, int mode) {
	this.mode = mode;
	this.orderId = json.optString("id", "");
	this.orderNum = json.optString("orderNum", "");
	this.userId = json.optString("userId", "");
	this.storeId = json.optString("storeId", "");
	this.status = json.optString("status", "");
	this.beforeRefundStatus = json.optString("beforeRefundStatus", "");
	this.adjustPrice = json.optString("adjustPrice", "");
	this.payPrice = json.optString("payPrice", "");
	this.oldSumPrice = json.optString("oldSumPrice", "");
	
	this.totalPrice = json.optString("totalPrice", "");
	this.changedPrice = json.optString("changedPrice", "");
	this.dateCreated = json.optString("dateCreated", "");
	this.remainPayTime = json.optLong("remainPayTime", 0);
	this.remainPayTimeStr = json.optString("remainPayTimeStr", "");
	this.remainReceiveTime = json.optLong("remainReceiveTime", 0);
	this.remainReceiveTimeStr = json.optString("remainReceiveTimeStr", "");
	this.payDate = json.optString("payDate", "");
	this.sendDate = json.optString("sendDate", "");
	this.buyerMemo = json.optString("buyerMemo", "");
	this.sellerMemo = json.optString("sellerMemo", "");
	this.isWithin30Days = json.optBoolean("isWithin30Days", false);

    }
}
