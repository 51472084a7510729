package com.lorvalin.app.activity;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.api.ApiClient;

/** Signs in again with the saved token; the splash takes the answer as request 0. */
class LoginCheckRunnable implements Runnable {

	final LiziSplash splash;

	LoginCheckRunnable(LiziSplash splash) {
		this.splash = splash;
	}

	@Override
	public void run() {
		RequestParams params = new RequestParams("token", LiziApplication.getInstance().getSavedToken());
		// Only the saved token is posted; request action 0 tells the splash this answer is the
		// token check.
		ApiClient.post("user/home", params, 0, splash);
	}
}
