/*
 * Signs in with a Weibo SsoHandler built for the activity and app key. On completion, the returned
 * Bundle's uid serves as the open id and its access_token as the token; cancel is reported as
 * cancelled.
 */
package com.lorvalin.app.auth.provider;

import android.app.Activity;
import android.os.Bundle;

import com.lorvalin.app.R;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/** Weibo sign-in through the Weibo SDK's SSO. */
public class SinaAuthProvider extends AuthProvider {

	private static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";

	@Override
	public String getType() {
		return "sina";
	}

	@Override
	public int getNameRes() {
		return R.string.login_by_sina;
	}

	@Override
	public void authorize(Activity activity, final Listener listener) {
		new SsoHandler(activity, APP_KEY).authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// Bundle.getString gives null for a missing key, so the listener may receive null.
				listener.onAuthorized(values.getString("uid"), values.getString("access_token"));
			}

			@Override
			public void onCancel() {
				listener.onCancelled();
			}
		});
	}
}
