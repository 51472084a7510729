/*
 * Runs the phone registration screen, where the user enters a phone number, an SMS code and a
 * password. The send-code button checks the number locally, then posts "user/phoneCheck" with
 * request code 0. On success a 60-second countdown replaces the button; on failure the button is
 * enabled again. The register button checks all three fields and posts "user/phoneRegister" with
 * request code 1023, so onRequestResult tells the two replies apart by code. The countDownTimer
 * and the visibility of countTimerText and sendCodeButton are shared by the click handlers, the
 * reply handler and the timer callbacks.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.CartManager;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.views.PhoneTextWatcher;
import com.umeng.analytics.MobclickAgent;

public class RegisterActivity extends BaseActivity {

    private EditText phoneEdit;

    private EditText validateCodeEdit;

    private Button sendCodeButton;

    /**
     * 倒计时控件
     */
    private TextView countTimerText;

    /**
     * Built once in initViews as a 60 000 ms timer ticking every 1 000 ms; its finished flag is
     * used to restore the button state, and onDestroy cancels it and sets it to null.
     */
    private SmsCountDownTimer countDownTimer;

    /** hint for get validate code */
    private TextView hintText = null;

    private EditText passwordEdit;

    private ImageView lookPwdButton;

    /** 密码是否可见 */
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        NetworkUtils.setupActivity(this);
        initViews();
    }

    void initViews() {
        findViewById(R.id.top_bar_layout).setBackgroundColor(Color.TRANSPARENT);
        initTopBar();
        phoneEdit = (EditText) findViewById(R.id.phone_edittext);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        validateCodeEdit = (EditText) findViewById(R.id.validate_code_edittext);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        sendCodeButton = (Button) findViewById(R.id.send_sms_code_button);
        sendCodeButton.setOnClickListener(this);

        countTimerText = (TextView) findViewById(R.id.count_timer_tv);

        lookPwdButton = (ImageView) findViewById(R.id.login_lookpwdbtn);
        findViewById(R.id.layout_look).setOnClickListener(this);
        findViewById(R.id.next_button).setOnClickListener(this);
        findViewById(R.id.goto_login).setOnClickListener(this);
        findViewById(R.id.lizi_protocol).setOnClickListener(this);
        // A fresh instance has no timer yet, so one is built here and the button starts enabled
        // with the send_code label.
        if (countDownTimer == null) {
            countDownTimer = new SmsCountDownTimer(60 * 1000, 1 * 1000);
            setSendButtonState(1, getString(R.string.send_code));
        } else {
            if (countDownTimer.finished) {
                setSendButtonState(1, getString(R.string.send_code));
            } else {
                // With a countdown still running, the button stays disabled and its text is
                // cleared.
                setSendButtonState(0, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.send_sms_code_button:
                validatePhoneAndSend();
                break;
            case R.id.layout_look:
                // setInputType replaces the whole type, so TYPE_CLASS_TEXT has to be combined with
                // the password variation to mask the text again.
                if (passwordVisible) {
                    // 密码可见
                    lookPwdButton.setImageResource(R.drawable.img_login_nolook);
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    lookPwdButton.setImageResource(R.drawable.register_eye_not);
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // The flag is flipped after either branch, so the next click takes the other
                // branch.
                passwordVisible = !passwordVisible;
                break;

            case R.id.next_button:
                // 点击注册
                MobclickAgent.onEvent(context, "注册_注册点击");
                registerUser();
                break;
            case R.id.lizi_protocol:
                Intent intent = new Intent(this, WebViewActivity.class);
                // Opens the registration agreement in WebViewActivity, passing the page through
                // the "url" extra and the title through "name".
                intent.putExtra("url", "https://m.shop.example/active/Agreement.html?from=android");
                intent.putExtra("name", "商城注册协议");
                startActivity(intent);
                break;

            case R.id.goto_login:
                // Only finishes this screen; no login screen is started here.
                finish();
                break;

            case R.id.text_menu:
                // Besides finishing this screen, this also closes any RegisterSetPasswordActivity
                // kept by ActivityStack.
                ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
                finish();
                break;

            default:
                break;
        }
    }

    // 发送短信之前先检查手机号有效性，如果可用就发送短信，不可用提示
    private void validatePhoneAndSend() {
        // 检查手机号是否有效
        String phoneNumber = phoneEdit.getText().toString();
        // Spaces are removed only for the emptiness check, so a field holding only spaces counts
        // as empty; isPhoneNumber still receives the text exactly as typed.
        if (TextUtils.isEmpty(phoneNumber.replace(" ", ""))) {
            showToast(R.string.please_input_phone);
            return;
        }
        boolean valid = ValidationUtils.isPhoneNumber(phoneNumber);
        if (valid) {
            sendSmsCode();
        } else {
            showToast(R.string.phone_num_error);
        }
    }

    // 点击注册
    private void registerUser() {
        // Each check returns early after showing one message, so the order is network, then phone,
        // then code, then password.
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }
        NetworkUtils.hideSoftInput(this);
        // 检查手机号是否有效
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber.replace(" ", ""))) {
            showToast(R.string.please_input_phone);
            return;
        }
        boolean valid = ValidationUtils.isPhoneNumber(phoneNumber);
        if (!valid) {
            showToast(R.string.phone_num_error);
            return;
        }
        // 检查验证码
        String code = validateCodeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.please_input_validate_code);
            return;
        }

        // 检查密码
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.please_input_password);
            return;
        }

        // The empty check runs before the trim, so "      " passes it, trims to length 0 and gets
        // the length message. "  abc123  " trims to length 6 and passes, and the trimmed value is
        // what gets sent.
        password = password.trim();
        int length = password.length();
        // The accepted range is 6 to 20 characters inclusive; too short and too long both show
        // password_length_short.
        if (length < 6 || length > 20) {
            showToast(R.string.password_length_short);
            return;
        }


        showProgressDialog();
        RequestParams params = new RequestParams();
        // The phone is sent as typed, with any spaces, while sendRequest strips spaces before
        // "user/phoneCheck".
        params.put("phone", phoneNumber);
        params.put("code", code);
        params.put("pwd", password);
        params.put("imei", ((LiziApplication) getApplication()).getImei());
        // Request code 1023 sends the reply to the registration branch of onRequestResult.
        ApiClient.request("user/phoneRegister", params, 1023, this);
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        checkNetworkAndSubmit();
    }

    /**
     * 提交手机号码
     */
    @Override
    public void checkNetworkAndSubmit() {
        super.checkNetworkAndSubmit();
        if (!NetworkUtils.isNetworkAvailable(true)) {
            return;
        }
        // The button is disabled with the "发送中" label before the request, so further taps do
        // nothing until the reply re-enables it or the countdown takes over.
        showProgressDialog();
        // 更改按钮状态为发送中
        setSendButtonState(0, "发送中");
        // 提交手机号
        sendRequest();
    }

    /**
     * 验证手机号是否可注册
     */
    @Override
    public void sendRequest() {
        RequestParams params = new RequestParams();
        params.put("phone", phoneEdit.getText().toString()
                .replace(" ", ""));
        params.put("type", "0");
        // Request code 0 sends the reply to the phone-check branch of onRequestResult.
        ApiClient.request("user/phoneCheck", params, 0, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        // Replies that arrive after finish() are dropped, so the views of a closing screen are
        // never touched.
        if (this == null || this.isFinishing()) {
            // Activity已经销毁则不再处理
            return;
        }
        super.onRequestResult(response, requestCode);
        if (requestCode == 1023) {
            // 注册失败
            if (response.hasError()) {
                showMessage(response.getMessage());
                // Only error codes -2 and 0 close the registration screens; any other error leaves
                // the form open for a retry.
                if (response.getCode() == -2 || response.getCode() == 0) {
                    closeRegisterFlow();
                }
            } else {
                // 注册成功
                showToast(R.string.register_success_login);
                // On success the steps run in order: toast, cart notification, then the switch to
                // the login screen.
                notifyRegisterSuccess();
                loginAfterRegister();
            }
        } else if (requestCode == 0) {
            // 检测注册接口
            if (response.hasError()) {
                showMessage(response.getMessage());
                // 不能注册，取消短信倒计时，按钮回复可点击状态
                countDownTimer.stopTimer();
                setSendButtonState(1, getString(R.string.send_again));

            } else {
                // 进入验证码发送等待时间
                countTimerText.setVisibility(View.VISIBLE);
                sendCodeButton.setVisibility(View.GONE);
                countDownTimer.startTimer();
                showToast(R.string.send_receive);
            }
        }
    }

    /**
     * 设置获取验证码按钮的状态
     *
     * @param flag 0，不可点击；1，可点击
     * @param text 显示文本
     */
    private void setSendButtonState(int flag, String text) {
        // Both branches set the text; only clickability differs, and any flag other than 0 or 1
        // throws.
        if (flag == 0) {
            // 设置按钮文本
            sendCodeButton.setText(text);
            // 设置为不可点击
            sendCodeButton.setClickable(false);
        } else if (flag == 1) {
            // 设置按钮文本
            sendCodeButton.setText(text);
            // 设置为可点击
            sendCodeButton.setClickable(true);
        } else {
            throw new IllegalArgumentException("flag must is 0 or 1.");
        }
    }

    /**
     * An inner class, so its callbacks update the outer activity's countTimerText and
     * sendCodeButton. finished starts true, so a timer that never started reads as finished.
     */
    private class SmsCountDownTimer extends CountDownTimer {
        /** 是否定时器运行结束标志 */
        private boolean finished = true;

        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 开始计时
         */
        public void startTimer() {
            start();
            finished = false;
        }

        /**
         * 结束计时
         */
        public void stopTimer() {
            cancel();
            finished = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59 400 ms left shows "59".
            countTimerText.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button comes back enabled with the "重新发送" label.
            finished = true;
            countTimerText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
            setSendButtonState(1, "重新发送");
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further onTick and onFinish calls from reaching views of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    public void closeRegisterFlow() {
        // 销毁本页面和邮箱注册页
        ActivityStack.finishActivity(RegisterActivity.class.getName());
        ActivityStack.finishActivity(RegisterEmailActivity.class.getName());
        finish();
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
     * 注册成功后登录动作
     */
    private void loginAfterRegister() {
        // Closes any open LoginActivity and this screen, saves the typed phone (spaces included)
        // as "j_username", and starts a fresh LoginActivity with the password field's text in the
        // "password" extra. It then closes the set-password screen and sets the "RegisterSuccess"
        // preference.
        ActivityStack.finishActivity(LoginActivity.class.getName());
        ActivityStack.finishActivity(RegisterActivity.class.getName());
        SharedPrefs.putString("j_username", phoneEdit.getText()
                .toString());
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("password", passwordEdit.getText().toString());
        context.startActivity(intent);
        ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
        SharedPrefs.putBoolean("RegisterSuccess", true);
    }

}
