package com.lorvalin.app.net;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.net.api.ApiClient;

/** Sends a request whose answer goes to a listener of its own (action 0). */
public final class RequestSender {

	private RequestSender() {
	}

	public static void post(String path, RequestParams params, ResponseListener listener) {
		// The action is always 0, so a listener used here cannot tell its requests apart by
		// action.
		ApiClient.post(path, params, 0, listener);
	}
}
