package com.lorvalin.app.activity;

import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.fragment.LoginFragment;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

/**
 * Hosts LoginFragment and sends its login. On success the token, the username and the password are kept, the user
 * is set, and the screen closes; a caller that asked with "is_need_result" gets RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    /** The plain password of the login in flight, set by LoginFragment. */
    public String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        titleText.setText(R.string.login);
        // Only on first creation; after a restore the fragment manager brings the fragment back,
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_content, new LoginFragment()).commit();
        }
    }

    public void submitLogin(String path, RequestParams params, boolean flag) {
        showLoading();
        // Request action 1; onRequestResult does not look at it.
        ApiClient.request(path, params, flag, 1, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestAction) {
        // An answer that comes after the screen closed is dropped.
        if (isFinishing()) {
            return;
        }
        super.onRequestResult(response, requestAction);
        hideLoading();
        if (response.hasError()) {
            showMessage(response.getMessage());
            return;
        }
        // The token and user are kept first, then the password of this attempt.
        saveLogin(response.getData());
        LiziApplication.getInstance().saveLastPassword(password);
        showToast(R.string.login_success);
        // Only callers that asked get RESULT_OK; the others get the default cancelled result.
        if (getIntent().getBooleanExtra("is_need_result", false)) {
            setResult(RESULT_OK);
        }
        finish();
    }

    /** Keeps a login answer's token and username and sets its user. */
    static void saveLogin(ApiJsonObject data) {
        LiziApplication app = LiziApplication.getInstance();
        String token = data.optString("token");
        app.saveLogin(data.optString("username"), token, false);
        UserAccount user = new UserAccount();
        user.setUsername(data.optString("username"));
        user.setToken(token);
        user.updateFromJson(data);
        app.setUser(user);
    }
}
