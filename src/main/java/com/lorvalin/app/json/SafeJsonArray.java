/*
 * Wraps org.json's JSONArray so that calls which would throw JSONException print the stack trace
 * instead and return a default. The default is null for objects, strings and arrays, false for
 * booleans, 0 for numbers, and the separator for join. Methods that cannot throw just delegate.
 * Object elements come back as JsonObjectWrapper copies rebuilt from the element's JSON text, so
 * nested reads go through that type too.
 */
package com.lorvalin.app.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SafeJsonArray extends JSONArray {

	/**
	 * Returning the wrapper here means code holding this as a plain JSONArray still gets it, so
	 * JsonObjectWrapper has to be a JSONObject.
	 */
	@Override
	public JSONObject getJSONObject(int index) {
		
			return getSafeJSONObject(index);
		
	}

	public SafeJsonArray() {
		super();
	}

	/**
	 * Still throws JSONException if the text is not a JSON array, so parse failures are not
	 * swallowed.
	 */
	public SafeJsonArray(String json) throws JSONException {
		super(json);

	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public Object get(int index) {
		// Null for an index out of range.
		Object value = null;
		try {
			value = super.get(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public boolean getBoolean(int index) {
		// A missing element, or one that cannot be read as a boolean, yields false, which callers
		// cannot tell from a stored false.
		boolean value = false;
		try {
			value = super.getBoolean(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public double getDouble(int index) {
		double value = 0;
		try {
			value = super.getDouble(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public int getInt(int index) {
		// 0 on failure; e.g. ["x"] at index 0 gives 0 because "x" is not a number.
		int value = 0;
		try {
			value = super.getInt(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public JSONArray getJSONArray(int index) {
		JSONArray value = null;
		try {
			value = super.getJSONArray(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public JsonObjectWrapper getObject(int index) {
		return getSafeJSONObject(index);
	}

	public JsonObjectWrapper getJsonObject(int index) {
		return getSafeJSONObject(index);
	}

	public JsonObjectWrapper getSafeJSONObject(int index) {
		// Null when the index is missing or the element is not an object. For [{"a":1}, 5], index
		// 0 yields a wrapper parsed from {"a":1} and index 1 yields null. Because the wrapper is a
		// new object, edits to it do not reach this array.
		JsonObjectWrapper json = null;
		try {
			json = new JsonObjectWrapper(super.getJSONObject(index).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public long getLong(int index) {
		long temp = 0;
		try {
			temp = super.getLong(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public String getString(int index) {
		String temp = null;
		try {
			temp = super.getString(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return temp;
	}

	@Override
	public boolean isNull(int index) {
		return super.isNull(index);
	}

	@Override
	public String join(String separator) {
		// Starts as the separator, so a failed join returns that separator rather than null.
		String value = separator;
		try {
			value = super.join(separator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public int length() {
		return super.length();
	}

	@Override
	public Object opt(int index) {
		return super.opt(index);
	}

	@Override
	public boolean optBoolean(int index) {
		return super.optBoolean(index);
	}

	@Override
	public boolean optBoolean(int index, boolean fallback) {
		return super.optBoolean(index, fallback);
	}

	@Override
	public double optDouble(int index) {
		return super.optDouble(index);
	}

	@Override
	public double optDouble(int index, double fallback) {
		return super.optDouble(index, fallback);
	}

	@Override
	public int optInt(int index) {
		return super.optInt(index);
	}

	@Override
	public int optInt(int index, int fallback) {
		return super.optInt(index, fallback);
	}

	@Override
	public JSONArray optJSONArray(int index) {
		return super.optJSONArray(index);
	}

	@Override
	public JSONObject optJSONObject(int index) {
		return super.optJSONObject(index);
	}

	@Override
	public long optLong(int index) {
		return super.optLong(index);
	}

	@Override
	public long optLong(int index, long fallback) {
		return super.optLong(index, fallback);
	}

	@Override
	public String optString(int index) {
		return super.optString(index);
	}

	@Override
	public String optString(int index, String fallback) {
		return super.optString(index, fallback);
	}

	@Override
	public JSONArray put(boolean value) {
		return super.put(value);
	}

	/**
	 * org.json rejects NaN and infinite doubles; here that returns null and leaves the array
	 * unchanged.
	 */
	@Override
	public JSONArray put(double value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public JSONArray put(int value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(long value) {
		return super.put(value);
	}

	@Override
	public JSONArray put(Object value) {
		return super.put(value);
	}

	/**
	 * These indexed puts return null instead of this array when the value is rejected, such as a
	 * NaN double, so chained calls need a null check. An index past the end pads the gap with
	 * nulls.
	 */
	@Override
	public JSONArray put(int index, boolean value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public JSONArray put(int index, double value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public JSONArray put(int index, int value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public JSONArray put(int index, long value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public JSONArray put(int index, Object value) {
		JSONArray defaultValue = null;
		try {
			defaultValue = super.put(index, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * Pairs names with values by position; null on failure.
	 */
	@Override
	public JSONObject toJSONObject(JSONArray names) {
		JSONObject defaultValue = null;
		try {
			defaultValue = super.toJSONObject(names);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public String toString(int indentSpaces) {
		// Indented output; null if serialization throws.
		String defaultValue = null;
		try {
			defaultValue = super.toString(indentSpaces);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

}
