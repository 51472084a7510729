/*
 * Reads the shop's customer service id, service name and shop name from JSON once, at
 * construction, and hands each back unchanged through its getter; nothing changes them afterwards.
 */
package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** The shop selling a goods and its customer service (item/storeInfo). */
public class CustomerServiceInfo {

	private final String serviceId, serviceName, shopName;

	public CustomerServiceInfo(JsonObjectWrapper json) {
		serviceId = json.optString("serviceId");
		serviceName = json.optString("serviceName");
		shopName = json.optString("shopName");
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public String getShopName() {
		return shopName;
	}
}
