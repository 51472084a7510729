package com.lorvalin.app.auth.provider;

import com.lorvalin.app.R;

/** Alipay sign-in on its web authorization page, which returns to the redirect address with auth_code. */
public class AlipayAuthProvider extends AuthProvider {

	private static final String REDIRECT_URL = "https://m.shop.example/oauth/alipay";

	@Override
	public String getType() {
		return "alipay";
	}

	@Override
	public int getNameRes() {
		return R.string.login_by_alipay;
	}

	@Override
	public String getAuthorizeUrl() {
		// redirect_uri is REDIRECT_URL, the value getRedirectUrl returns, so the two must change
		// together.
		return "https://auth.pay.example/oauth/authorize?app_id=ALIPAY_APP_ID_PLACEHOLDER&scope=auth_user&redirect_uri="
				+ REDIRECT_URL;
	}

	@Override
	public String getRedirectUrl() {
		return REDIRECT_URL;
	}
}
