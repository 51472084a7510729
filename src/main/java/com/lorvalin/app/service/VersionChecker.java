package com.lorvalin.app.service;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;

/**
 * Asks the server whether a release newer than this app's version is out: the application keeps the
 * answer (hasNewVersion) and the download URL (the session key slot the settings screen reads).
 */
public final class VersionChecker implements ResponseListener {

	public static void check(Context context) {
		// Sends this app's versionName, or an empty string when it can't be read. Request action 0
		// is ignored by onRequestResult.
		ApiClient.request("version/check", new RequestParams("version", NetworkUtils.getVersionName(context)), 0,
				new VersionChecker());
	}

	@Override
	public void onRequestResult(ApiResponse response, int requestAction) {
		if (response.isSuccess()) {
			LiziApplication app = LiziApplication.getInstance();
			app.hasNewVersion = response.getData().optBoolean("hasNew");
			// optBoolean gives false and optString gives "" when the answer lacks the field. So a
			// successful reply without a url clears the stored URL.
			app.setSessionKey(response.getData().optString("url"));
		}
	}
}
