/*
 * Parses the full state of one refund request from JSON. This covers its type, method and cause,
 * photo URLs, amounts, each stage's date, the return address, and four countdowns for the steps
 * still pending. Money values are kept as strings, and the two amounts default to "0.0" rather
 * than empty. The countdown fields have setters, so a caller can move them on without reparsing.
 * The second group of getters returns the same fields under the names the apply screen uses.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;

import java.util.ArrayList;
import java.util.List;

public class RefundDetail {

    private String refundId;
	private String refundNum;
	private String refundType;
	private boolean allRefund;
	private String refundMethod;
	private String aliUser;
	private String aliAccount;
	private String refundCause;
	private String refundDescription;
	private String status;
	private List<String> picUrls;
	private String applyMoney;
	private String rejectDescription;
	private String applyDate;
	private String confirmDate;
	private String cancelDate;
	private String applyArbitrateDate;
	private String sendDate;
	private String receiveDate;
	private String finishDate;
	private String areaPrefix;
	private String street;
	private String postCode;
	private String receiver;
	private String telphone;
	private String payPrice;
	
	private long remainConfirmTime;  // 剩余商家确认退款时间
	private long remainReApplyTime;  // 剩余商家确认申请时间
	private long remainSendTime;     // 剩余顾客发货时间
	private long remainReceiveTime;  // 剩余商家收货时间

	public long getRemainConfirmTime() {
		return remainConfirmTime;
	}

	public void setRemainConfirmTime(long remainConfirmTime) {
		this.remainConfirmTime = remainConfirmTime;
	}

	public long getRemainReApplyTime() {
		return remainReApplyTime;
	}

	public void setRemainReApplyTime(long remainReApplyTime) {
		this.remainReApplyTime = remainReApplyTime;
	}

	public long getRemainSendTime() {
		return remainSendTime;
	}

	public void setRemainSendTime(long remainSendTime) {
		this.remainSendTime = remainSendTime;
	}

	public long getRemainReceiveTime() {
		return remainReceiveTime;
	}

	public void setRemainReceiveTime(long remainReceiveTime) {
		this.remainReceiveTime = remainReceiveTime;
	}

	public String getRefundNum() {
		return refundNum;
	}

	public String getRefundType() {
		return refundType;
	}

	public boolean isAllRefund() {
		return allRefund;
	}

	public String getRefundMethod() {
		return refundMethod;
	}

	public String getRefundCause() {
		return refundCause;
	}

	public String getRefundDescription() {
		return refundDescription;
	}

	public String getStatus() {
		return status;
	}

	public List<String> getPicUrlList() {
		return picUrls;
	}

	public String getApplyMoney() {
		return applyMoney;
	}

	public String getRejectDescription() {
		return rejectDescription;
	}

	public String getApplyDate() {
		return applyDate;
	}

	public String getConfirmDate() {
		return confirmDate;
	}

	public String getCancelDate() {
		return cancelDate;
	}

	public String getReceiveDate() {
		return receiveDate;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public String getAreaPrefix() {
		return areaPrefix;
	}

	public String getStreet() {
		return street;
	}

	public String getPostCode() {
		return postCode;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getTelphone() {
		return telphone;
	}

	/**
	 * Missing string keys become an empty string, except applyMoney and payPrice, which become
	 * "0.0". A missing "isAllRefund" becomes false.
	 */
	public RefundDetail(JsonObjectWrapper obj) {
        refundId = obj.optString("id", "");
		refundNum = obj.optString("refundNum", "");
		refundType = obj.optString("refundType", "");
		allRefund = obj.optBoolean("isAllRefund", false);
		refundMethod = obj.optString("refundMethod", "");
		aliUser = obj.optString("aliUser", "");
		aliAccount = obj.optString("aliAccount", "");
		refundCause = obj.optString("refundCause", "");
		refundDescription = obj.optString("refundDescription", "");
		status = obj.optString("status", "");

		// The list is created before the loop, so it is empty rather than null when no pictures
		// are present.
		picUrls = new ArrayList<String>();
		SafeJsonArray arr = obj.getSafeJSONArray("picUrlList");

		// Each element must be a string for the cast to succeed.
		for (int i = 0; i < arr.length(); i++)
			picUrls.add((String) arr.get(i));

		applyMoney = obj.optString("applyMoney", "0.0");

		rejectDescription = obj.optString("rejectDescription", "");
		applyDate = obj.optString("applyDate", "");
		confirmDate = obj.optString("confirmDate", "");
		cancelDate = obj.optString("cancelDate", "");
		applyArbitrateDate = obj.optString("applyArbitrateDate", "");
		sendDate = obj.optString("sendDate", "");
		receiveDate = obj.optString("receiveDate", "");
		finishDate = obj.optString("finishDate", "");
		areaPrefix = obj.optString("areaPrefix", "");
		street = obj.optString("street", "");
		postCode = obj.optString("postCode", "");
		receiver = obj.optString("receiver", "");
		telphone = obj.optString("telphone", "");
		// Each remaining time defaults to 0 when missing. The code does not fix the unit.
		remainConfirmTime = obj.optLong("remainConfirmTime", 0);
		remainReApplyTime = obj.optLong("remainReApplyTime", 0);
		remainSendTime = obj.optLong("remainSendTime", 0);
		remainReceiveTime = obj.optLong("remainReceiveTime", 0);
		payPrice = obj.optString("payPrice", "0.0");
	}

	/* The apply screen calls these fields by other names. */
	public List<String> getPhotoUrls() {
		// Returns the same list object as getPicUrlList, so changes made through either getter
		// show in both.
		return picUrls;
	}

	public String getRefundReason() {
		return refundCause;
	}

	public String getPostBackType() {
		return refundMethod;
	}

	public String getExplain() {
		return refundDescription;
	}

	/** What was paid for the refunded goods: the most the refund may ask. */
	public String getRefundableMoney() {
		return payPrice;
	}

}
