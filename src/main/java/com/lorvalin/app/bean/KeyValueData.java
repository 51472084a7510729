/*
 * Holds a code/name pair with value semantics: equals and hashCode both use the two fields, and
 * toString lists them.
 */
package com.lorvalin.app.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class KeyValueData implements Serializable {
	/**
	 * Both fields start as empty strings, but the two-argument constructor can store null, and
	 * equals, hashCode and toString each handle that.
	 */
	private String code = "";
	private String name = "";

	public KeyValueData() {
		super();
	}

	public KeyValueData(String code, String name) {
		super();
		this.code = code;
		this.name = name;
	}

	public KeyValueData(JSONObject obj) {
		super();
		// In org.json, optString without a fallback returns an empty string for a missing key.
		code = obj.optString("code");
		name = obj.optString("name");
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((code == null) ? 0 : code.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyValueData other = (KeyValueData) obj;
		if (code == null) {
			if (other.code != null)
				return false;
		} else if (!code.equals(other.code))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("KeyValueData [");
		// A null field is left out of the text; for example, code "01" with a null name gives
		// KeyValueData [code=01, ].
		if (code != null) {
			builder.append("code=").append(code).append(", ");
		}
		if (name != null) {
			builder.append("name=").append(name);
		}
		builder.append("]");
		return builder.toString();
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
