package com.lorvalin.app.net;

import com.lorvalin.app.net.api.ApiResponse;

/** Receives the answer of a request on the main thread, with the action number the request was sent with. */
public interface ResponseListener {

	/**
	 * requestAction is the number given when sending. Failures arrive here too, as a response
	 * whose isSuccess is false.
	 */
	void onRequestResult(ApiResponse response, int requestAction);
}
