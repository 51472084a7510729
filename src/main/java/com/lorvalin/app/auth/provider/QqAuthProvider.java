/*
 * Signs in by creating a Tencent instance for the app id and calling its login for the
 * get_user_info scope. The SDK answers through the IUiListener: completion passes the openid and
 * access token on, and cancel is reported as cancelled.
 */
package com.lorvalin.app.auth.provider;

import android.app.Activity;

import com.lorvalin.app.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/** QQ sign-in through the QQ SDK's SSO. */
public class QqAuthProvider extends AuthProvider {

	private static final String APP_ID = "QQ_APP_ID_PLACEHOLDER";

	@Override
	public String getType() {
		return "qq";
	}

	@Override
	public int getNameRes() {
		return R.string.login_by_qq;
	}

	@Override
	public void authorize(Activity activity, final Listener listener) {
		Tencent.createInstance(APP_ID, activity).login(activity, "get_user_info", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				// optString gives an empty string for a missing key, so the listener gets ""
				// rather than null.
				listener.onAuthorized(json.optString("openid"), json.optString("access_token"));
			}

			@Override
			public void onCancel() {
				listener.onCancelled();
			}
		});
	}
}
