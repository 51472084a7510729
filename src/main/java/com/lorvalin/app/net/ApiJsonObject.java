package com.lorvalin.app.net;

import com.lorvalin.app.json.JsonObjectWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** A JsonObjectWrapper whose nested objects and arrays come back as ApiJsonObject and ApiJsonArray. */
public class ApiJsonObject extends JsonObjectWrapper {

	public ApiJsonObject() {
		super();
	}

	public ApiJsonObject(String json) throws JSONException {
		super(json);
	}

	/** The object under name, or null when there is none. */
	public ApiJsonObject getObject(String name) {
		JSONObject value = optJSONObject(name);
		try {
			// A copy made by re-parsing, so edits to it do not reach this object. A value that is
			// not an object gives null.
			return value == null ? null : new ApiJsonObject(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public ApiJsonObject optObject(String name) {
		return getObject(name);
	}

	@Override
	public ApiJsonObject getJsonObject(String name) {
		return getObject(name);
	}

	/** The array under name, or an empty array when there is none. */
	public ApiJsonArray getArray(String name) {
		JSONArray value = optJSONArray(name);
		try {
			// Never null: a missing or non-array value gives a new empty array, so callers can
			// loop without a check.
			return value == null ? new ApiJsonArray() : new ApiJsonArray(value.toString());
		} catch (JSONException e) {
			return new ApiJsonArray();
		}
	}

	@Override
	public ApiJsonArray getJsonArray(String name) {
		return getArray(name);
	}
}
