package com.lorvalin.app.auth.provider;

import android.app.Activity;

/**
 * A third-party sign-in. An SSO provider signs in through its SDK in authorize; a web provider names the page
 * to sign in on and the address that page returns to with the authorization code.
 */
public abstract class AuthProvider {

	public interface Listener {
		void onAuthorized(String openId, String accessToken);

		void onCancelled();
	}

	/** The type the server keeps the account under. */
	public abstract String getType();

	public abstract int getNameRes();

	/**
	 * Providers without an SSO flow report cancelled at once; they sign in through getAuthorizeUrl
	 * instead.
	 */
	public void authorize(Activity activity, Listener listener) {
		listener.onCancelled();
	}

	/**
	 * Null for providers that have no web page to sign in on.
	 */
	public String getAuthorizeUrl() {
		return null;
	}

	public String getRedirectUrl() {
		return null;
	}
}
