package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** The delivery address of a checkout answer, with the street also under the name address. */
public class CheckoutAddress extends Address {

	public CheckoutAddress(JsonObjectWrapper json) {
		super(json);
	}

	/**
	 * The same street as getDetail, under the name address.
	 */
	public String getAddress() {
		return getStreet();
	}
}
