/*
 * Lombok generates getters and setters for these string settings and the int total.
 */
package com.mitenia.bean;

import lombok.Data;

/** SDK 运行所需的接入数据（站点、商户、客服组、顾客、商品参数等） */
@Data
public class RunXNInfoEntity {
	private String appKey, diviceID, siteId, sellerId, settingId, groupName, customerId, customerName, itemParam,
			erpParam, customerContent, targetName, packageName, nowStatus;
	private int total;
}
