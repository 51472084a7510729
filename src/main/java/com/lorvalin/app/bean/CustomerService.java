package com.lorvalin.app.bean;

import com.lorvalin.app.json.JsonObjectWrapper;

/** The customer service of an order's shop (customerServices), read as {@link CustomerServiceInfo}. */
public class CustomerService extends CustomerServiceInfo {

	/**
	 * Reads the same fields as CustomerServiceInfo and adds none.
	 */
	public CustomerService(JsonObjectWrapper json) {
		super(json);
	}
}
