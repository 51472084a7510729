/*
 * Holds the detailed fields of one order read from JSON: identifiers, status, price parts, dates,
 * the delivery address, invoice text and the remaining pay and receive times. Every price is kept
 * as a string. The deduction and fee parts (adjust, point, balance, red bag, postage and the two
 * activity discounts) default to "0.0", while totalPrice, changedPrice and payPrice default to an
 * empty string. A second set of getters returns the same fields under other names, and the
 * remaining receive time is the only value that can change after parsing, through either of two
 * setters that write the same field.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

public class OrderInfo {

    private String orderId;
    private String orderNum;
    private String storeId;
    private String status;
    private String totalPrice;
    private String changedPrice;
    private String adjustPrice;//调整金额 
    private String pointPrice;//积分抵扣的立子币
    private String balancePrice;//使用余额的金额
    private String redBagPrice;//使用红包
    private String payPrice;//最终支付的总额（已减去使用的优惠券（活动））
    private String beforeRefundStatus; 
    private String dateCreated;
    private String payDate;
    private String sendDate;
    private String receiveDate;
    private String evaluateDate;
    private String buyerMemo;

    /**
     * These come from the keys province, city and area; the name fields below come from
     * province_name, city_name and area_name, and the alias getters getProvince, getCity and
     * getDistrict return those name fields, not these.
     */
    private String province;
    private String city;
    private String area;
    private String receiver;
    private String areaPrefix;
    private String street;
    private String telphone;
    private String provinceName;
    private String cityName;
    private String areaName;

    private long remainPayTime; // 秒
    private long remainReceiveTime;// 秒
    private String remainReceiveTimeStr;
    private String payChannel;

    /**
     * Defaults to false when the key is missing; getOrderType returns this same flag.
     */
    private boolean isWithin30Days;

    private String invoiceContent; // 发票内容
    private String invoiceName; // 发票抬头
    
    private String postagePrice; //全场总邮费
    
    private String nynjDiscountPrice; //满N元M件活动，带走的优惠金额
    private String fullReduceDiscountPrice; //全场满减优惠金额

    
    public boolean isWithin30Days() {
	return isWithin30Days;
    }

    public String getPayChannel() {
	return payChannel;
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

    public String getChangedPrice() {
	return changedPrice;
    }

    public String getPointPrice() {
	return pointPrice;
    }

    public String getBalancePrice() {
	return balancePrice;
    }

    public String getPayPrice() {
	return payPrice;
    }

    public String getDateCreated() {
	return dateCreated;
    }

    public String getBuyerMemo() {
	return buyerMemo;
    }

    public String getReceiver() {
	return receiver;
    }

    public String getStreet() {
	return street;
    }

    public String getTelphone() {
	return telphone;
    }

    public String getProvinceName() {
	return provinceName;
    }

    public String getCityName() {
	return cityName;
    }

    public String getAreaName() {
	return areaName;
    }

    public long getRemainPayTime() {
	return remainPayTime;
    }

    public long getRemainReceiveTime() {
	return remainReceiveTime;
    }

    public void setRemainReceiveTime(long rt) {
	this.remainReceiveTime = rt;
    }

    public String getInvoiceName() {
	return invoiceName;
    }

    public String getInvoiceContent() {
	return invoiceContent;
    }

    public String getPostagePrice() {
        return postagePrice;
    }

    public String getRedBagPrice() {
        return redBagPrice;
    }

    public String getNynjDiscountPrice() {
        return nynjDiscountPrice;
    }

    public String getFullReduceDiscountPrice() {
        return fullReduceDiscountPrice;
    }

    /**
     * Every field is read with a fallback, so a missing key does not fail this constructor; the
     * three address names use snake_case keys, while all other keys are camelCase.
     */
    public OrderInfo(JsonObjectWrapper json) {
	this.orderId = json.optString("id", "");
	this.orderNum = json.optString("orderNum", "");
	this.storeId = json.optString("storeId", "");
	this.status = json.optString("status", "");
	this.totalPrice = json.optString("totalPrice", "");
	this.changedPrice = json.optString("changedPrice", "");
	// Unlike the totals above, these default to "0.0", which Double.parseDouble accepts, whereas
	// an empty string would make it throw NumberFormatException.
	this.adjustPrice = json.optString("adjustPrice", "0.0");
	this.pointPrice = json.optString("pointPrice", "0.0");
	this.balancePrice = json.optString("balancePrice", "0.0");
	this.redBagPrice = json.optString("redBagPrice", "0.0");
	this.payPrice = json.optString("payPrice", "");
	this.beforeRefundStatus = json.optString("beforeRefundStatus", "");
	this.dateCreated = json.optString("dateCreated", "");
	this.payDate = json.optString("payDate", "");
	this.sendDate = json.optString("sendDate", "");
	this.receiveDate = json.optString("receiveDate", "");
	this.evaluateDate = json.optString("evaluateDate", "");
	this.buyerMemo = json.optString("buyerMemo", "");
	this.province = json.optString("province", "");
	this.city = json.optString("city", "");
	this.area = json.optString("area", "");
	this.receiver = json.optString("receiver", "");
	this.areaPrefix = json.optString("areaPrefix", "");
	this.street = json.optString("street", "");
	this.telphone = json.optString("telphone", "");
	this.provinceName = json.optString("province_name", "");
	this.cityName = json.optString("city_name", "");
	this.areaName = json.optString("area_name", "");
	this.remainPayTime = json.optLong("remainPayTime", 0);
	this.payChannel = json.optString("payChannel", "");
	this.remainReceiveTime = json.optLong("remainReceiveTime", 0);
	this.remainReceiveTimeStr = json.optString("remainReceiveTimeStr", "");
	this.isWithin30Days = json.optBoolean("isWithin30Days", false);
	this.invoiceContent = json.optString("invoiceContent", "");
	this.invoiceName = json.optString("invoiceName", "");
	this.postagePrice = json.optString("postagePrice", "0.0");
	this.nynjDiscountPrice = json.optString("nynjDiscountPrice", "0.0");
	this.fullReduceDiscountPrice = json.optString("fullReduceDiscountPrice", "0.0");
    }

    /* The order detail screen of another version calls the same fields under these names. */
    public String getReceiverName() {
	return receiver;
    }

    public String getReceiverPhone() {
	return telphone;
    }

    public String getProvince() {
	return provinceName;
    }

    public String getCity() {
	return cityName;
    }

    public String getDistrict() {
	return areaName;
    }

    public String getAddressDetail() {
	return street;
    }

    public String getCreateTime() {
	return dateCreated;
    }

    /**
     * Returns changedPrice, not totalPrice.
     */
    public String getTotalMoney() {
	return changedPrice;
    }

    public String getBonusMoney() {
	return redBagPrice;
    }

    public String getBanMoney() {
	return balancePrice;
    }

    public String getPointsMoney() {
	return pointPrice;
    }

    public String getPayMoney() {
	return payPrice;
    }

    public String getInvoiceTitle() {
	return invoiceName;
    }

    /**
     * Returns invoiceContent, while getInvoiceTitle returns invoiceName.
     */
    public String getInvoiceCompany() {
	return invoiceContent;
    }

    public String getPayType() {
	return payChannel;
    }

    /**
     * Same field as getRemainPayTime, in seconds and 0 when the key was missing.
     */
    public long getPayRemainTime() {
	return remainPayTime;
    }

    public long getReceiveRemainTime() {
	return remainReceiveTime;
    }

    /**
     * Writes the same field as setRemainReceiveTime, so either setter changes what both
     * receive-time getters return.
     */
    public void setReceiveRemainTime(long rt) {
	this.remainReceiveTime = rt;
    }

    /** Whether the order is still within the 30 days its goods can be returned in. */
    public boolean getOrderType() {
	return isWithin30Days;
    }
}
