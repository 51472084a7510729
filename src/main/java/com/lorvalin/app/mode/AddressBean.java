package com.lorvalin.app.mode;

import com.lorvalin.app.bean.AddressInfo;

import org.json.JSONObject;

/**
 * A receiving address, {@link AddressInfo} under the names the address list and editor call its
 * fields: the default flag (sequence 1), the district (area) and the receiver's name.
 */
public class AddressBean extends AddressInfo {

	public AddressBean() {
		super();
	}

	public AddressBean(JSONObject object, boolean isCapitalP) {
		super(object, isCapitalP);
	}

	public int getDefaultFlag() {
		// The default flag and isDefault both read the sequence; 1 marks the default.
		return getSequence();
	}

	public void setDefaultFlag(int flag) {
		setSequence(flag);
	}

	public int getIsDefault() {
		return getSequence();
	}

	public void setIsDefault(int flag) {
		setSequence(flag);
	}

	public String getDistrict() {
		return getArea();
	}

	/**
	 * The receiver's name, not a place name.
	 */
	public String getName() {
		return getReceiver();
	}
}
