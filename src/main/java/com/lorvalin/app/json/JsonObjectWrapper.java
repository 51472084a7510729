package com.lorvalin.app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose getters answer a fallback instead of throwing, and whose nested objects and arrays come back
 * as wrappers too.
 */
public class JsonObjectWrapper extends JSONObject {

	public JsonObjectWrapper() {
		super();
	}

	public JsonObjectWrapper(String json) throws JSONException {
		super(json);
	}

	/** Wraps an object that may be null: null gives null. */
	public static JsonObjectWrapper wrap(JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			// An existing wrapper comes back as is; any other object is reparsed from its text, so
			// the result is a copy that does not see later changes to the source.
			return json instanceof JsonObjectWrapper ? (JsonObjectWrapper) json : new JsonObjectWrapper(json.toString());
		} catch (JSONException e) {
			// A parse failure gives null, as a missing object does.
			return null;
		}
	}

	@Override
	public JsonObjectWrapper getJSONObject(String name) {
		// A missing key or a value that is not an object gives null here, never a JSONException.
		return getSafeJSONObject(name);
	}

	public JsonObjectWrapper getSafeJSONObject(String name) {
		// optJSONObject gives null for a missing key and for a value that is not an object.
		return wrap(optJSONObject(name));
	}

	public JsonObjectWrapper getJsonObject(String name) {
		return getSafeJSONObject(name);
	}

	public JsonObjectWrapper getObject(String name) {
		return getSafeJSONObject(name);
	}

	public JsonObjectWrapper optWrapper(String name) {
		return getSafeJSONObject(name);
	}

	public JsonObjectWrapper optSafeObject(String name) {
		return getSafeJSONObject(name);
	}

	public JsonObjectWrapper optSafeJSONObject(String name) {
		return getSafeJSONObject(name);
	}

	@Override
	public SafeJsonArray getJSONArray(String name) {
		return getSafeJSONArray(name);
	}

	/** The array under name, or an empty array when there is none. */
	public SafeJsonArray getSafeJSONArray(String name) {
		JSONArray array = optJSONArray(name);
		try {
			// The array is copied by reparsing, so changes to the result do not reach this object.
			return array == null ? new SafeJsonArray() : new SafeJsonArray(array.toString());
		} catch (JSONException e) {
			// Never null, so callers can loop up to length() without a check.
			return new SafeJsonArray();
		}
	}

	public SafeJsonArray getSafeJsonArray(String name) {
		return getSafeJSONArray(name);
	}

	public SafeJsonArray getJsonArray(String name) {
		return getSafeJSONArray(name);
	}

	public SafeJsonArray getArray(String name) {
		return getSafeJSONArray(name);
	}

	public SafeJsonArray optSafeArray(String name) {
		return getSafeJSONArray(name);
	}

	public SafeJsonArray optSafeJSONArray(String name) {
		return getSafeJSONArray(name);
	}

	@Override
	public String getString(String name) {
		// A missing key or a JSON null gives an empty string.
		return optString(name);
	}

	@Override
	public int getInt(String name) {
		// A missing or non-numeric value gives 0 instead of throwing.
		return optInt(name);
	}

	@Override
	public long getLong(String name) {
		// A missing or non-numeric value gives 0.
		return optLong(name);
	}

	@Override
	public double getDouble(String name) {
		// optDouble gives NaN, not 0, when the value is missing or not a number.
		return optDouble(name);
	}

	@Override
	public boolean getBoolean(String name) {
		// A missing value gives false.
		return optBoolean(name);
	}

	@Override
	public Object get(String name) {
		// A missing key gives null instead of a JSONException.
		return opt(name);
	}

	/** Like optString, but a JSON null gives the fallback instead of the text "null". */
	@Override
	public String optString(String name, String fallback) {
		// isNull is true for a missing key as well as for JSON null, so both give the fallback.
		return isNull(name) ? fallback : super.optString(name, fallback);
	}

	@Override
	public String optString(String name) {
		return optString(name, "");
	}

	@Override
	public JsonObjectWrapper put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			// A refused value, such as a non-finite double, is printed and skipped; the chain goes
			// on.
			e.printStackTrace();
		}
		return this;
	}

	/* Numbers and flags are put the same way, without a checked exception. */
	@Override
	public JsonObjectWrapper put(String name, int value) {
		// The cast sends the value through put(String, Object), where the exception is caught;
		// without it this method would call itself without end.
		return put(name, (Object) value);
	}

	@Override
	public JsonObjectWrapper put(String name, long value) {
		return put(name, (Object) value);
	}

	@Override
	public JsonObjectWrapper put(String name, double value) {
		return put(name, (Object) value);
	}

	@Override
	public JsonObjectWrapper put(String name, boolean value) {
		return put(name, (Object) value);
	}
}
