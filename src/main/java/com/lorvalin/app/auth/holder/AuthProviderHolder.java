package com.lorvalin.app.auth.holder;

import com.lorvalin.app.auth.provider.AuthProvider;

/**
 * Hands state to the next screen: the sign-in provider chosen on the login screen, and the screen a payment was
 * started from (115 order list/detail, 116 order confirm), read by the pay result screen.
 */
public final class AuthProviderHolder {

	/**
	 * Static fields last only as long as the process, and each new choice overwrites the last.
	 */
	public static AuthProvider provider;
	public static int fromType;

	private AuthProviderHolder() {
	}
}
