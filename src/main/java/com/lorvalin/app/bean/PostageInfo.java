/*
 * Holds one shop's postage fee, the order amount at which no postage is charged, and a page link,
 * all read from JSON; getFee and getFreeThreshold return the same two amounts.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * 邮费信息(wapUrl跳转到具体的项目详情页面)，一般是某一个店铺的邮费信息
 */
public class PostageInfo {
	private String storeId;
	private double postagePrice;// 金额
	private double upToPrice;// 邮费满多少可免邮
	private String wapUrl;

	/**
	 * These reads pass no fallback, so a missing key yields whatever the wrapper's single-argument
	 * optString and optDouble return.
	 */
	public PostageInfo(JsonObjectWrapper json) {
		storeId = json.optString("storeId");
		postagePrice = json.optDouble("postagePrice");
		upToPrice = json.optDouble("upToPrice");
		wapUrl = json.optString("wapUrl");
	}

	public double getPostagePrice() {
		return postagePrice;
	}

	public double getUpToPrice() {
		return upToPrice;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	/* The same values under the names the order screen uses. */
	public double getFee() {
		return postagePrice;
	}

	public double getFreeThreshold() {
		return upToPrice;
	}
}
