/*
 * Runs the email registration screen. The register button checks that the email is present and
 * well formed, that the trimmed password is 6 to 20 characters long and that it equals the
 * confirmation text, and only then posts "user/emailRegister". A success, or an error with code -2
 * or 0, finishes this screen together with the phone and set-password screens; any other error
 * leaves the form open. The phone link starts nothing; it closes the set-password screen and this
 * one.
 */
package com.lorvalin.app.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;

/**
 *
 * 注册界面
 */
public class RegisterEmailActivity extends BaseActivity {

    private EditText emailEdit;

    private EditText passwordEdit;

    private EditText confirmPasswordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        NetworkUtils.setupActivity(this);
        initViews();
    }

    void initViews() {
        initTopBar();
        titleText.setText("邮箱注册");
        emailEdit = (EditText) findViewById(R.id.email_address_edittext);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_confirm_edittext);
        TextView phoneLinkView = (TextView) findViewById(R.id.phone_textView);
        // setFlags replaces all existing paint flags with underline plus anti-aliasing, which
        // draws the phone link as underlined text.
        phoneLinkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        phoneLinkView.setOnClickListener(this);
        findViewById(R.id.register_right_now_button).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // No activity is started here; any RegisterSetPasswordActivity and this screen are
            // finished.
            case R.id.phone_textView: //跳转到手机注册界面
                ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
                finish();
                break;
            case R.id.register_right_now_button: //如果点击注册按钮
                registerWithEmail(v);
                break;

            default:
                break;
        }
    }
    /**
     * 如果邮箱地址和密码有效，如果检查密码和确认密码相同，发送邮箱注册请求
     * @param v
     */
    private void registerWithEmail(View v) {
        NetworkUtils.hideSoftInput(this);
        String emailString = emailEdit.getText().toString();
        // Empty input is checked before the format check so it gets its own please_input_email
        // message.
        if (TextUtils.isEmpty(emailString)) {
            showToast(R.string.please_input_email);
            return;
        }
        boolean emailVaild = ValidationUtils.isEmail(emailString);
        if (!emailVaild) {
            showToast(R.string.email_address_error);

            return;
        }
        String passwordString = passwordEdit.getText().toString();
        String confirmPasswordString = confirmPasswordEdit.getText().toString();
        // 检查密码
        if (TextUtils.isEmpty(passwordString)) {
            showToast(R.string.please_input_password);
            return;
        }
        // The length rule is checked on the trimmed password: 6 to 20 characters inclusive, with
        // one message for both too short and too long.
        passwordString = passwordString.trim();
        int length = passwordString.length();
        if (length < 6 || length > 20) {
            showToast(R.string.password_length_short);
            return;
        }

        // equals is an exact, case-sensitive match against the confirmation field.
        if (!passwordString.equals(confirmPasswordString)) {
            showToast(R.string.password_is_not_same);
            return;
        }
        submitEmail();
    }

    private void submitEmail() {
        checkNetworkAndSubmit();
    }

    /**
     * 提交邮箱注册
     */
    @Override
    public void checkNetworkAndSubmit() {
        super.checkNetworkAndSubmit();
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }
        showProgressDialog();
        // The progress dialog is shown before the request and only after the network check passes.
        sendRequest();
    }

    @Override
    public void sendRequest() {
        String emailString = emailEdit.getText().toString();
        // The confirmation field's text is sent as the password; validation has already required
        // it to equal the trimmed password.
        String passwordString = confirmPasswordEdit.getText().toString();
        RequestParams params = new RequestParams();
        params.put("email", emailString);
        params.put("pwd", passwordString);
        params.put("imei", ((LiziApplication) getApplication()).getImei());
        // This screen makes only this request, so onRequestResult does not branch on the code.
        ApiClient.request("user/emailRegister", params, 0, this);
    }

    @Override
    public void onRequestResult(ApiResponse apiResponse, int method) {
        // Replies that arrive after finish() are ignored.
        if (this == null || this.isFinishing()) {
            // Activity已经销毁则不再处理
            return;
        }

        super.onRequestResult(apiResponse, method);

        if (apiResponse.hasError()) {
            showMessage(apiResponse.getMessage());
            // Only error codes -2 and 0 close the flow; other errors keep the form open for a
            // retry.
            if (apiResponse.getCode() == -2 || apiResponse.getCode() == 0) {
                closeRegisterFlow();
            }
        } else {
            // 注册成功
            showToast(R.string.register_success_login);
            // Unlike phone registration, success here just closes the screens and does not open
            // the login screen.
            closeRegisterFlow();
        }


    }

    /**
     * 销毁本页面和短信注册页
     */
    public void closeRegisterFlow() {
        // Finishes any RegisterSetPasswordActivity and RegisterActivity kept by ActivityStack,
        // then this screen.
        ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
        ActivityStack.finishActivity(RegisterActivity.class.getName());
        finish();
    }

}
