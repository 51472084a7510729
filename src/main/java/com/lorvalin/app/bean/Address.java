package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/**
 * The delivery address of a checkout answer: an {@link AddressInfo} read from JSON, under the names the order
 * screens use (name for the receiver, district for the area, detail for the street).
 */
public class Address extends AddressInfo {

	/**
	 * The fields are read by AddressInfo; these getters only rename its receiver, area and street.
	 */
	public Address(JsonObjectWrapper json) {
		super(json, false);
	}

	public String getName() {
		return getReceiver();
	}

	public String getDistrict() {
		return getArea();
	}

	public String getDetail() {
		return getStreet();
	}
}
