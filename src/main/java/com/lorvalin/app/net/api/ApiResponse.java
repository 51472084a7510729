package com.lorvalin.app.net.api;

import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.json.SafeJsonArray;
import com.lorvalin.app.net.ApiJsonArray;
import com.lorvalin.app.net.ApiJsonObject;

import org.json.JSONException;

/**
 * The server's answer: {"code": 0, "errorCode": "...", "message": "...", "data": {...}, ...}. Code 0 is success,
 * any other code failed; a request that got no parseable answer has code -1.
 */
public class ApiResponse {

	public static final int CODE_FAILED = -1;

	private final String rawString;
	private final ApiJsonObject json;
	private final boolean unanswered;

	public ApiResponse(String rawString) {
		ApiJsonObject parsed = null;
		try {
			// A null body and malformed JSON both count as unanswered.
			parsed = rawString == null ? null : new ApiJsonObject(rawString);
		} catch (JSONException e) {
			parsed = null;
		}
		this.rawString = rawString;
		this.unanswered = parsed == null;
		// json is never null, so every getter works on an unanswered response and returns its
		// fallback.
		this.json = parsed == null ? new ApiJsonObject() : parsed;
	}

	/** A request that failed before the server answered: no network, a timeout or an HTTP error. */
	public static ApiResponse failure(String message) {
		ApiResponse response = new ApiResponse(null);
		// Only the message is set; unanswered keeps getCode at -1.
		response.json.put("message", message);
		return response;
	}

	/** True when no parseable answer came: no network, a timeout, an HTTP error or a malformed body. */
	boolean isUnanswered() {
		return unanswered;
	}

	public boolean isFailed() {
		return !isSuccess();
	}

	public boolean isSuccess() {
		return getCode() == 0;
	}

	public boolean hasError() {
		return !isSuccess();
	}

	public boolean isError() {
		return !isSuccess();
	}

	/** An outside service's answer has no code: it succeeded unless it holds an "error". */
	public int getCode() {
		// An explicit "code" always wins. Without one, an unanswered response or a body holding
		// "error" gives -1; any other parsed body gives 0. So {"url":"x"} gives 0 and
		// {"error":"x"} gives -1.
		return json.optInt("code", unanswered || json.has("error") ? CODE_FAILED : 0);
	}

	public int getState() {
		return getCode();
	}

	/** The server's error name, e.g. "DO_NOT_NEED_PAY"; empty on success. */
	public String getErrorCode() {
		return json.optString("errorCode", "");
	}

	public String getStatus() {
		return getErrorCode();
	}

	public String getMessage() {
		return json.optString("message", "");
	}

	public String getErrorMessage() {
		return getMessage();
	}

	/** The whole answer. */
	public ApiJsonObject getJson() {
		return json;
	}

	public ApiJsonObject getJsonObject() {
		return json;
	}

	public ApiJsonObject getJsonResult() {
		return json;
	}

	public ApiJsonObject getBody() {
		return json;
	}

	/** The answer's "data" object, or null when it has none. */
	public ApiJsonObject getData() {
		// Null when data is missing or not an object, so callers must check.
		return json.getObject("data");
	}

	public ApiJsonObject getJsonData() {
		return getData();
	}

	public ApiJsonObject getContent() {
		return getData();
	}

	public ApiJsonObject getObject(String name) {
		return json.getObject(name);
	}

	public ApiJsonObject optSafeObject(String name) {
		return json.getObject(name);
	}

	public ApiJsonArray getArray(String name) {
		return json.getArray(name);
	}

	public SafeJsonArray getSafeJSONArray(String name) {
		return json.getSafeJSONArray(name);
	}

	public String optString(String name) {
		return json.optString(name);
	}

	public String optString(String name, String fallback) {
		return json.optString(name, fallback);
	}

	public long optLong(String name, long fallback) {
		return json.optLong(name, fallback);
	}

	public int optInt(String name, int fallback) {
		return json.optInt(name, fallback);
	}

	public org.json.JSONArray optJSONArray(String name) {
		return json.optJSONArray(name);
	}

	/** The key an answer is cached under; ApiClient caches no answers, so there is none. */
	public String getCacheKey() {
		return null;
	}

	public String getRawString() {
		return rawString;
	}

	public String getRawData() {
		return rawString;
	}

	public String getJsonString() {
		return rawString;
	}

	@Override
	public String toString() {
		// Gives "null" for a response built with no body.
		return String.valueOf(rawString);
	}
}
