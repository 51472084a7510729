/*
 * Routes every request of the app into send: relative paths get the stored base URL, full URLs to
 * other hosts may go through a stored outside prefix, the saved token is added only for the app's
 * own server, and one shared AsyncHttpClient posts the form. Success or failure reaches the
 * listener as an ApiResponse tagged with the caller's action number, so one listener can tell its
 * requests apart. Every public overload ends in send.
 */
package com.lorvalin.app.net.api;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.base.AppConfig;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.prefs.SharedPrefs;

import cz.msebera.android.httpclient.Header;

/**
 * Sends the app's requests: a form POST to the base URL that the environment screen stores (AppConfig's default
 * otherwise), with the saved login token, and answers the listener on the main thread with the request's action.
 */
public final class ApiClient {

	/**
	 * Preference key under which the environment screen stores the base URL; an empty value falls
	 * back to AppConfig.BASE_URL.
	 */
	public static final String KEY_BASE_URL = "http_url_methon";
	/** Where the outside services' URLs (the video service's) go when set: host and path follow it. */
	public static final String KEY_OUTSIDE_URL = "outside_url";
	public static final String URL_ORDER_BATCH_SUBMIT = "order/batchPay";
	public static final int API_ORDER_BATCH_SUBMIT = 8;

	/**
	 * One client serves all requests, so the 20-second timeout set below applies to every call.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(20 * 1000);
	}

	private ApiClient() {
	}

	public static String getBaseUrl() {
		String url = SharedPrefs.getString(KEY_BASE_URL, "");
		return TextUtils.isEmpty(url) ? AppConfig.BASE_URL : url;
	}

	/** The path of an order action of the detail screens: 1 cancel, 2 delete, 3 confirm receipt, 4 buy again, 8 batch pay. */
	public static String getOrderPath(int apiType) {
		// Any other value, 0 or 5 for example, falls to the pay path.
		switch (apiType) {
		case 1:
			return "order/cancel";
		case 2:
			return "order/delete";
		case 3:
			return "order/confirm";
		case 4:
			return "order/buyAgain";
		case API_ORDER_BATCH_SUBMIT:
			return URL_ORDER_BATCH_SUBMIT;
		default:
			return "order/pay";
		}
	}

	public static void request(String path, RequestParams params, int action, ResponseListener listener) {
		send(getBaseUrl() + path, params, action, listener);
	}

	public static void request(String path, RequestParams params, boolean flag, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void post(String path, RequestParams params, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void post(String path, RequestParams params, boolean flag, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void send(String path, RequestParams params, int action, ResponseListener listener) {
		// Read on every call, so a change made on the environment screen applies from the next
		// request.
		String outside = SharedPrefs.getString(KEY_OUTSIDE_URL, "");
		// A path without a scheme is relative to the base URL. A full URL outside the base URL,
		// when an outside prefix is stored, loses its scheme and is appended to the prefix: a URL
		// with host h and path p becomes the prefix followed by h and p.
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			path = getBaseUrl() + path;
		} else if (!outside.isEmpty() && !path.startsWith(getBaseUrl())) {
			path = outside + path.replaceFirst("^https?://", "");
		}
		// The caller's params object is used as is, so the token below is put into it; null params
		// get a fresh empty set.
		RequestParams sent = params == null ? new RequestParams() : params;
		String token = LiziApplication.getInstance().getSavedToken();
		// Only requests that end up on the base URL carry the login token, so outside services and
		// rewritten URLs do not receive it; without a saved token nothing is added.
		if (token != null && path.startsWith(getBaseUrl())) {
			sent.put("token", token);
		}
		client.post(path, sent, new Handler(action, listener));
	}

	public static void submit(String path, RequestParams params, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void sendRequest(String path, RequestParams params, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void simpleRequest(String path, RequestParams params, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void requestDefault(String path, RequestParams params, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void get(String path, RequestParams params, boolean flag, int action, ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void requestWithFlag(String path, RequestParams params, boolean flag, int action,
			ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void requestWithToken(String path, RequestParams params, boolean flag, int action,
			ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void requestList(String path, RequestParams params, boolean flag, int action,
			ResponseListener listener) {
		request(path, params, action, listener);
	}

	public static void requestWithOption(String path, RequestParams params, boolean flag, int action,
			ResponseListener listener) {
		request(path, params, action, listener);
	}

	/** A request to a full URL of another server. */
	public static void requestWithOptions(String url, RequestParams params, boolean flag, boolean cache, int action,
			ResponseListener listener, Object tag) {
		send(url, params, action, listener);
	}

	public static void request(String url, RequestParams params, boolean flag, boolean cache, int action,
			ResponseListener listener, Object tag) {
		send(url, params, action, listener);
	}

	public static void sendExternal(String url, RequestParams params, boolean flag, boolean cache, int action,
			ResponseListener listener, Object tag) {
		send(url, params, action, listener);
	}

	private static final class Handler extends TextHttpResponseHandler {
		private final int action;
		private final ResponseListener listener;

		Handler(int action, ResponseListener listener) {
			super("UTF-8");
			this.action = action;
			this.listener = listener;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String body) {
			if (listener != null) {
				listener.onRequestResult(new ApiResponse(body), action);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
			if (listener != null) {
				ApiResponse response = new ApiResponse(body);
				if (response.isUnanswered()) {
					response = ApiResponse.failure(error == null ? "HTTP " + statusCode : String.valueOf(error.getMessage()));
				}
				listener.onRequestResult(response, action);
			}
		}
	}
}
