/*
 * Binds a phone number to the account. The user requests an SMS code (user/phoneCheck, id 1),
 * waits out a 60-second countdown, then submits phone and code to user/bindedPhone (id 2), adding
 * a password when needSetPassword is set. Intent extras choose the title, whether the password row
 * shows, whether a confirm-password overlay must be passed first, and whether binding is forced.
 * In forced mode a successful bind fetches user/home (id 4) to build the signed-in account and
 * close LoginActivity; if the screen closes before that, onDestroy clears login info. The bind
 * button is disabled during a request and restored by resetBindButton on every bind result.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.json.JsonObjectWrapper;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.views.PhoneTextWatcher;

public class BindingPhoneActivity extends BaseActivity {

    private EditText phoneEdit = null;
    private Button sendCodeButton = null;
    private Button bindButton = null;
    private EditText codeEdit = null;
    private SendCodeTimer countDownTimer = null;
    private LinearLayout sendLayout = null;
    private TextView countdownText;
    private boolean needSetPassword = false;
    private EditText passwordEdit;
    private LinearLayout passwordLayout;
    private boolean forceBindPhone = false;//是否为强制绑定用户手机
    private boolean needConfirmPwd = true;//是否需要确认密码
    private View popLayout;
    private EditText confirmPwdEdit;
    private boolean isThirdLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_phone);
        initViews();
    }

    void initViews() {
        initTitleBar();
        String bindPhoneTitle = getIntent().getStringExtra("bindPhoneTitle");
        if (TextUtils.isEmpty(bindPhoneTitle)) {
            titleText.setText(R.string.binding_phone);
        } else {
            titleText.setText(bindPhoneTitle);
        }
        phoneEdit = (EditText) findViewById(R.id.phone_edittext);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        codeEdit = (EditText) findViewById(R.id.validate_code_edittext);
        bindButton = (Button) findViewById(R.id.binding_button);
        bindButton.setOnClickListener(this);
        sendLayout = (LinearLayout) findViewById(R.id.layout_showsend);
        sendCodeButton = (Button) findViewById(R.id.send_sms_code_button);
        sendCodeButton.setText(R.string.send_code);
        sendCodeButton.setOnClickListener(this);
        // 60 seconds in one-second ticks; the same timer is restarted after each successful send
        // and cancelled on errors.
        countDownTimer = new SendCodeTimer(60 * 1000, 1 * 1000);
        needSetPassword = getIntent().getBooleanExtra("needSetPassWord", false);
        forceBindPhone = getIntent().getBooleanExtra("forceBindPhone", false);
        // Defaults to true, so the confirm overlay shows unless the caller passes false.
        needConfirmPwd = getIntent().getBooleanExtra("needConfirmPwd", true);
        isThirdLogin = getIntent().getBooleanExtra("isThirdLogin", false);
        passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        countdownText = (TextView) findViewById(R.id.count_timer_tv);

        if (needSetPassword) {
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            passwordLayout.setVisibility(View.GONE);
        }

        popLayout = findViewById(R.id.pop_layout);
        if (needConfirmPwd) {
            popLayout.setVisibility(View.VISIBLE);
            initConfirmPassword();
        } else {
            popLayout.setVisibility(View.GONE);
        }

    }

    private void initConfirmPassword() {
        View confirmPwdBtn = findViewById(R.id.confirm_btn);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd);
        confirmPwdEdit.requestFocus();
        confirmPwdBtn.setOnClickListener(this);
        // A clickable overlay takes the touches, so the form underneath cannot be used until the
        // password is confirmed.
        popLayout.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.send_sms_code_button:
                onSendCodeClick();
                break;
            case R.id.binding_button:
                submitBinding(v);
                break;
            case R.id.confirm_btn:
                String pwd = confirmPwdEdit.getText().toString();
                // The overlay hides only when the entry matches the saved last password; a wrong
                // entry clears the field and keeps the overlay up.
                if (LiziApplication.getInstance().checkLastPassword(pwd)) {
                    popLayout.setVisibility(View.GONE);

                } else {
                    showMessage("密码错误");
                    confirmPwdEdit.setText("");
                }
                break;

            default:
                break;
        }

    }

    /**
     * Checks the network, the phone format and a non-empty code. When the password row is shown it
     * also needs a trimmed length from 6 to 12, so a 5-character password is rejected before any
     * request.
     */
    private void submitBinding(View v) {
        if (!NetworkUtils.checkNetwork(true)) {
            return;
        }
        if (!validatePhone()) {
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast(R.string.please_input_validate_code);
        } else {
            // 检验密码长度
            if (passwordLayout.getVisibility() == View.VISIBLE) {
                String pwd = passwordEdit.getText().toString().trim();
                int length = pwd.length();
                if (length < 6 || length > 12) {
                    showToast(R.string.password_length_short);
                    return;
                }
            }
            showLoading();
            // The button is both made unclickable and stripped of its listener so a second tap
            // cannot send a duplicate bind; resetBindButton restores both.
            bindButton.setClickable(false);
            bindButton.setOnClickListener(null);
            RequestParams params = new RequestParams();
            // Spaces in the typed number are removed before sending, as requestSendCode also does.
            String phoneNum = phoneEdit.getText().toString().replace(" ", "");
            params.put("phone", phoneNum);
            params.put("code", code);
            if (needSetPassword) {
                params.put("password", passwordEdit.getText().toString());
            }
            ApiClient.post("user/bindedPhone", params,
                    2, this);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int id) {
        if (null == this || isFinishing()) {
            return;
        }
        super.onRequestResult(response, id);
        // Ids match the posts in this class: 1 sends the code, 2 binds, and 4 loads the user home
        // after a forced bind.
        switch (id) {
            case 2:// 绑定手机

                if (response.hasError()) {
                    onBindError(response);
                } else {
                    onBindSuccess(response);
                }
                break;
            case 1:// 获取验证码
                if (response.hasError()) {
                    onSendCodeError(response);
                } else {
                    startCountdown(response);
                }
                break;
            case 4:
                if (response.getData() != null) {
                    handleLoginSuccess(response.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理登录成功
     */
    private void handleLoginSuccess(JsonObjectWrapper wrapper) {
        // The account starts from the username and token saved in SharedPrefs, and the user/home
        // data is then applied over them.
        LiziApplication application = LiziApplication.getInstance();
        UserAccount account = new UserAccount();
        account.setUsername(SharedPrefs.getString("j_username", ""));
        account.setToken(SharedPrefs.getString("j_token", ""));
        account.updateFromJson(wrapper);
        application.setUser(account);
        application.setUser(account);
        showToast(R.string.login_success);
        finishLoginActivity();
        // Reset before finish so onDestroy does not clear the login that was just set.
        forceBindPhone = false;
        finish();
    }

    /**
     * 成功发送验证码
     */
    private void startCountdown(ApiResponse response) {
        sendLayout.setVisibility(View.VISIBLE);
        showToast(R.string.send_receive);
        // The text is null here, but the button is hidden in favour of the countdown text two
        // lines below.
        setSendButtonState(0, null);
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        countDownTimer.start();
    }

    /**
     * 发送验证码失败
     */
    private void onSendCodeError(ApiResponse response) {
        // Every error except -4 re-enables the button as send again and stops the countdown; -4
        // opens login instead and leaves the button as it is.
        switch (response.getCode()) {
            case -500:// 获取验证码失败
                showToast(R.string.get_code_failed_try_again_later);
                setSendButtonState(1, getString(R.string.send_again));
                countDownTimer.cancel();
                break;
            case -200:
                showToast(R.string.network_error);
                setSendButtonState(1, getString(R.string.send_again));
                countDownTimer.cancel();
                break;
            case -11:
                showToast(R.string.status_f11);
                setSendButtonState(1, getString(R.string.send_again));
                countDownTimer.cancel();
                break;
            case -10:
                showToast(R.string.status_f10);
                setSendButtonState(1, getString(R.string.send_again));
                countDownTimer.cancel();
                break;
            case -4:
                showToast(R.string.status_f4);
                startLogin();
                break;
            default:
                showMessage(response.getMessage());
                setSendButtonState(1, getString(R.string.send_again));
                countDownTimer.cancel();
                break;
        }
    }

    /**
     * 绑定手机成功
     */
    private void onBindSuccess(ApiResponse response) {

        // resetBindButton also cancels the countdown and brings the send button back.
        resetBindButton();
        showToast(R.string.binding_success);
        LiziApplication application = (LiziApplication) getApplication();
        UserAccount user = application.getUserAccount();
        if (null != user) {
            user.setBindedMobile(true);
        }
        if (needSetPassword) {
            application.saveLastPassword(passwordEdit.getText().toString());
        }
        // A forced bind is not complete until the user home loads; otherwise the screen simply
        // closes.
        if (forceBindPhone) {
            fetchUserHome();
        } else {
            finish();
        }

    }

    /**
     * Finishes the LoginActivity found by class name in ActivityStack, since the forced bind
     * completes the login.
     */
    private void finishLoginActivity() {
        ActivityStack.finishActivity(LoginActivity.class.getName());
    }

    /**
     * 绑定失败，处理各种错误
     */
    private void onBindError(ApiResponse response) {
        // Restoring the button first leaves the form usable after every error code, -4 included.
        resetBindButton();
        switch (response.getCode()) {
            case -500:// 绑定手机失败
                showToast(R.string.binding_failed);
                break;
            case -200:
                showToast(R.string.network_error);
                break;
            case -12:
                showToast(R.string.status_f12);
                break;
            case -11:
                showToast(R.string.status_f11);
                break;
            case -10:
                showToast(R.string.status_f10);
                break;
            case -4:
                showToast(R.string.status_f4);
                startLogin();
                break;
            default:
                showMessage(response.getMessage());
                break;
        }
    }

    // 矫正按钮状态
    public void resetBindButton() {
        bindButton.setClickable(true);
        bindButton.setOnClickListener(this);
        // Stopping the timer and swapping the countdown back for the button lets the user request
        // a new code at once.
        countDownTimer.cancel();
        countdownText.setVisibility(View.GONE);
        sendCodeButton.setVisibility(View.VISIBLE);
        setSendButtonState(1, getString(R.string.send_again));
    }

    private void onSendCodeClick() {
        if (!validatePhone()) {
            return;
        }
        requestSendCode();
    }

    private void requestSendCode() {
        String phoneNum = phoneEdit.getText().toString().replace(" ", "");
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("type", "2");
        ApiClient.post("user/phoneCheck", params,
                1, this);
        setSendButtonState(0, "发送中");
    }

    /**
     * State 0 disables the button and sets its text, state 1 sets the text and enables it; any
     * other state throws IllegalArgumentException.
     */
    private void setSendButtonState(int state, String str) {
        switch (state) {
            case 0:
                sendCodeButton.setClickable(false);
                sendCodeButton.setText(str);
                break;
            case 1:
                sendCodeButton.setText(str);
                sendCodeButton.setClickable(true);
                break;
            default:
                throw new IllegalArgumentException("flag must is 0 or 1.");
        }

    }

    @Override
    protected void onDestroy() {
        // If a forced bind never completed, login info is cleared when the screen closes.
        if (forceBindPhone) {
            LiziApplication.getInstance().clearLoginInfo();
        }
        // Cancelling stops pending ticks from touching views after the activity is destroyed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Empty input and input rejected by ValidationUtils.isPhoneNumber each show their own toast
     * and return false.
     */
    private boolean validatePhone() {
        String phoneNumber = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.please_input_phone);
            return false;
        } else if (ValidationUtils.isPhoneNumber(phoneNumber)) {
            return true;
        } else {
            showToast(R.string.phone_num_error);
            return false;
        }
    }

    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division shows whole seconds left, so 59500 ms shows 59.
            countdownText.setText(millisUntilFinished / 1000 + "");
        }

        @Override
        public void onFinish() {
            // When time runs out, the countdown hides and the send button comes back clickable.
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
            setSendButtonState(1, "重新发送");
        }

    }

    /**
     * Posts the saved token; the reply comes back as id 4 and is used only when it carries data.
     */
    public void fetchUserHome() {
        if (!NetworkUtils.checkNetwork(true)) {
            return;
        }

        LiziApplication application = LiziApplication.getInstance();
        RequestParams params = new RequestParams();
        params.put("token", application.getSavedToken());
        ApiClient.post("user/home", params,
                4, this);
    }
}
