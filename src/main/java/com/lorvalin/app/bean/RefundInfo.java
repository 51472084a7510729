package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

import java.util.List;

/**
 * A refund ({@link RefundDetail}) under the names the LiziTk screens call its fields, with the
 * order number, the goods' name and the return shipment the customer entered.
 */
public class RefundInfo extends RefundDetail {

	private final String orderNum;
	private final String productName;
	private final String logisticsName;
	private final String logisticsType;
	private final String logisticsCode;

	public RefundInfo(JsonObjectWrapper obj) {
		super(obj);
		orderNum = obj.optString("orderNum", "");
		productName = obj.optString("productName", "");
		logisticsName = obj.optString("logisticsName", "");
		logisticsType = obj.optString("logisticsType", "");
		logisticsCode = obj.optString("logisticsCode", "");
	}

	/**
	 * A whole refund (isAllRefund) fixes the refund type.
	 */
	public boolean isTypeLocked() {
		return isAllRefund();
	}

	public String getReasonCode() {
		return getRefundCause();
	}

	/**
	 * The refundable money. The applied amount comes from getAmount.
	 */
	public String getPayPrice() {
		return getRefundableMoney();
	}

	public String getRemark() {
		return getRefundDescription();
	}

	public String getRefundTarget() {
		return getRefundMethod();
	}

	/**
	 * getRefundTarget and getRefundTo both return the refund method.
	 */
	public String getRefundTo() {
		return getRefundMethod();
	}

	public List<String> getImagePaths() {
		return getPicUrlList();
	}

	/**
	 * getImagePaths and getImageUrls return the same list.
	 */
	public List<String> getImageUrls() {
		return getPicUrlList();
	}

	public String getAmount() {
		return getApplyMoney();
	}

	public String getApplyTime() {
		return getApplyDate();
	}

	public String getCancelTime() {
		return getCancelDate();
	}

	public String getHandleTime() {
		return getConfirmDate();
	}

	public String getRejectReason() {
		return getRejectDescription();
	}

	public String getReceiveTime() {
		return getReceiveDate();
	}

	public String getRefundedTime() {
		return getFinishDate();
	}

	public String getOrderNum() {
		return orderNum;
	}

	public String getProductName() {
		return productName;
	}

	public String getLogisticsCompany() {
		return logisticsName;
	}

	/** The company's code, shown after its name. */
	public String getLogisticsCompanyExtra() {
		return logisticsType;
	}

	public String getLogisticsCode() {
		return logisticsCode;
	}

	/** Where the goods go back to: the shop's return address. */
	public String getLogisticsAddress() {
		// The area prefix and street are joined with no separator, so any spacing must come from
		// the prefix.
		return getAreaPrefix() + getStreet();
	}

	public String getLogisticsPhone() {
		return getTelphone();
	}
}
