/*
 * Runs a password-setting step for phone registration. The phone and SMS code come from the
 * "phone" and "validateCode" intent extras, and only the password and its confirmation are typed
 * here. After the same length and match checks used on the other registration screens, it posts
 * "user/phoneRegister" with request code 0. On success it notifies the cart and, only when the
 * "from_wap" extra is true, switches to the login screen; errors with code -2 or 0 close the
 * registration screens.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.NetworkUtils;

/**
 *
 * 注册界面
 */
public class RegisterSetPasswordActivity extends BaseActivity {

    private EditText passwordEdit;

    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_set_password);
        initViews();
    }

    void initViews() {
        initTopBar();
        titleText.setText("设置密码");
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edittext);
        findViewById(R.id.register_right_now_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register_right_now_button: //如果点击注册按钮
                registerWithPassword(v);
                break;
            default:
                break;
        }
    }
    /**
     * 检查密码和确认密码相同，发送手机号注册请求
     * @param v
     */
    private void registerWithPassword(View v) {
        NetworkUtils.hideSoftInput(this);
        String passwordString = passwordEdit.getText().toString();
        String confirmPasswordString = confirmPasswordEdit.getText().toString();
        // 检查密码
        if (TextUtils.isEmpty(passwordString)) {
            showToast(R.string.please_input_password);
            return;
        }
        // The password is trimmed before the length check, so "  abc123  " counts as 6 characters
        // and passes the 6 to 20 rule.
        passwordString = passwordString.trim();
        int length = passwordString.length();
        if (length < 6 || length > 20) {
            showToast(R.string.password_length_short);
            return;
        }

        // The trimmed password must equal the confirmation text exactly.
        if (!passwordString.equals(confirmPasswordString)) {
            showToast(R.string.password_is_not_same);
            return;
        }
        submitPassword();
    }

    private void submitPassword() {
        checkNetworkAndSubmit();
    }

    /**
     * 提交手机号注册
     */
    @Override
    public void checkNetworkAndSubmit() {
        super.checkNetworkAndSubmit();
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }
        // The progress dialog is shown only after the network check passes.
        showProgressDialog();
        sendRequest();
    }

    @Override
    public void sendRequest() {
        Intent intent = getIntent();
        // The phone and code are taken from the intent extras, not from any input on this screen.
        String phoneNumber = intent.getStringExtra("phone");
        String verifyCode = intent.getStringExtra("validateCode");
        // The confirmation text is sent; validation has already required it to equal the trimmed
        // password.
        String passwordString = confirmPasswordEdit.getText().toString();
        RequestParams params = new RequestParams();
        params.put("phone", phoneNumber);
        params.put("code", verifyCode);
        params.put("pwd", passwordString);
        params.put("imei", ((LiziApplication) getApplication()).getImei());
        ApiClient.request("user/phoneRegister", params, 0, this);
    }

    /**
     * {@inheritDoc}
     * <p>
     * 处理各个返回值
     * </p>
     */
    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        // Replies that arrive after finish() are ignored.
        if (this.isFinishing()) {
            // Activity已经销毁则不再处理
            return;
        }
        super.onRequestResult(response, requestCode);

        if (requestCode == 0) {
            if (response.hasError()) {
                showMessage(response.getMessage());
                // Only error codes -2 and 0 close the registration screens, this one included.
                if (response.getCode() == -2 || response.getCode() == 0) {
                    closeRegisterFlow();
                }
            } else {
                // 注册成功
                showToast(R.string.register_success_login);
                notifyRegisterSuccess();
                // When "from_wap" is absent or false, loginFromWap does nothing and this screen
                // stays open after the success toast.
                loginFromWap();
            }

        }

    }

    private void loginFromWap() {
        // The flag defaults to false when the extra is missing.
        boolean from_wap = getIntent().getBooleanExtra("from_wap", false);
        if (from_wap) {
            ActivityStack.finishActivity(LoginActivity.class.getName());
            ActivityStack.finishActivity(RegisterActivity.class.getName());
            // The username saved is the "phone" extra, and the login screen gets the password
            // field's text in its "password" extra.
            SharedPrefs.putString("j_username", getIntent().getStringExtra(
                    "phone"));
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("password", passwordEdit.getText().toString());
            context.startActivity(intent);
            // This screen is closed through ActivityStack here rather than with finish().
            ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
        }
    }

    /**
     * 注册成功后发送通知
     */
    private void notifyRegisterSuccess() {
        // Notifies only when CartManager is already initialized; the event id 2853 is passed as
        // given.
        if (CartManager.isInitialized()) {
            CartManager.getInstance().notifyEvent(null, 2853, null);
        }
    }

    /**
     * 销毁本页面和注册相关页面
     */
    public void closeRegisterFlow() {
        // Finishes the phone and email registration screens through ActivityStack, then this
        // screen.
        ActivityStack.finishActivity(RegisterActivity.class.getName());
        ActivityStack.finishActivity(RegisterEmailActivity.class.getName());
        finish();
    }

}
