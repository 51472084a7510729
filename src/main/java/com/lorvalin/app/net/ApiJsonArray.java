package com.lorvalin.app.net;

import com.lorvalin.app.json.SafeJsonArray;

import org.json.JSONException;
import org.json.JSONObject;

/** A SafeJsonArray whose items come back as ApiJsonObject. */
public class ApiJsonArray extends SafeJsonArray {

	public ApiJsonArray() {
		super();
	}

	public ApiJsonArray(String json) throws JSONException {
		super(json);
	}

	/** The object at index, or null when there is none. */
	public ApiJsonObject getObject(int index) {
		JSONObject value = optJSONObject(index);
		try {
			// The item is copied by re-parsing its text, so edits to the result do not reach this
			// array. An item that is not an object also gives null.
			return value == null ? null : new ApiJsonObject(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public ApiJsonObject getJsonObject(int index) {
		return getObject(index);
	}

	public ApiJsonObject getItem(int index) {
		return getObject(index);
	}
}
