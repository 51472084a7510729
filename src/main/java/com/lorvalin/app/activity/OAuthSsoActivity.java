package com.lorvalin.app.activity;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.auth.provider.AuthProvider;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

/**
 * Third-party sign-in with the provider the login screen put in AuthProviderHolder: the provider's SDK signs in,
 * the server logs in the account kept under the provider's id, and the screen returns RESULT_OK. A cancelled
 * sign-in just closes it.
 */
public class OAuthSsoActivity extends BaseActivity implements AuthProvider.Listener {

    /**
     * Set from AuthProviderHolder in onCreate; it must be filled before this screen starts, or
     * getNameRes() throws a NullPointerException.
     */
    protected AuthProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oauth);
        // The holder is read once, so a provider swapped in later does not affect a sign-in
        // already under way.
        provider = AuthProviderHolder.provider;
        titleText.setText(provider.getNameRes());
        authorize();
    }

    protected void authorize() {
        provider.authorize(this, this);
    }

    /**
     * The server finds the account by type plus openId; the accessToken goes along with them.
     */
    @Override
    public void onAuthorized(String openId, String accessToken) {
        showLoading();
        RequestParams params = new RequestParams();
        params.put("type", provider.getType());
        params.put("openId", openId);
        params.put("accessToken", accessToken);
        // The answer comes back to onRequestResult with action 1.
        ApiClient.request("user/oauthLogin", params, 1, this);
    }

    @Override
    public void onCancelled() {
        showToast(R.string.oauth_cancelled);
        finish();
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestAction) {
        // An answer that arrives after the screen began closing is dropped before the base
        // handling and hideLoading run.
        if (isFinishing()) {
            return;
        }
        super.onRequestResult(response, requestAction);
        hideLoading();
        if (response.hasError()) {
            showMessage(response.getMessage());
        } else {
            LoginActivity.saveLogin(response.getData());
            showToast(R.string.login_success);
            // Only success sets RESULT_OK; an error finishes with the default RESULT_CANCELED.
            setResult(RESULT_OK);
        }
        finish();
    }
}
