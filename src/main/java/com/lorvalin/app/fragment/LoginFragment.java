/*
 * Runs the account login screen. It pre-fills the saved username, routes the layout's clickable
 * views through one onClick switch, and either checks and submits a username and password through
 * the hosting LoginActivity or starts a third-party sign-in. QQ, Sina and Alipay sign-ins open an
 * OAuth activity for result with request code 81. A matching RESULT_OK closes the registration and
 * password-recovery screens and then the host activity. WeChat sign-in starts no activity and
 * sends an auth request through the SDK instead, and a password passed in the launching intent
 * sets off an immediate login attempt.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.ForgetPasswordActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.OAuthActivity;
import com.lorvalin.app.activity.OAuthSsoActivity;
import com.lorvalin.app.activity.RegisterActivity;
import com.lorvalin.app.activity.RegisterEmailActivity;
import com.lorvalin.app.activity.RegisterSetPasswordActivity;
import com.lorvalin.app.auth.holder.AuthProviderHolder;
import com.lorvalin.app.auth.provider.AlipayAuthProvider;
import com.lorvalin.app.auth.provider.QqAuthProvider;
import com.lorvalin.app.auth.provider.SinaAuthProvider;
import com.lorvalin.app.manager.ActivityStack;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.NetworkUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class LoginFragment extends BaseFragment {

    private ImageView lookPwdButton = null;
    private EditText usernameEdit, passwordEdit;
    /**
     * Records whether the password field shows plain text; the layout_look click flips it and
     * initViews resets it to false.
     */
    private boolean passwordVisible = false;

    /**
     * Set only by registerWxApp and then read by sendWxAuthRequest, so it stays null until a
     * WeChat login has been tried.
     */
    private IWXAPI wxApi;

    /**
     * Request code for the OAuth activities; onActivityResult acts only on results carrying this
     * value.
     */
    private final int requestCode = 81;

    /**
     * Taken from the launching intent's from_wap extra and passed on to RegisterActivity.
     */
    private boolean fromWap = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_login, null);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        usernameEdit = (EditText) view.findViewById(R.id.zhanghao_edittext);
        passwordEdit = (EditText) view.findViewById(R.id.password_edittext);
        lookPwdButton = (ImageView) view.findViewById(R.id.laogin_lookpwdbtn);
        view.findViewById(R.id.only_consume_click).setOnClickListener(this);

        // Matches the newly inflated field, which starts masked; a leftover true would make the
        // first toggle re-mask an already masked field.
        passwordVisible = false;

        // Puts the cursor after the username last saved under j_username; an empty or missing
        // value leaves the field blank.
        String j_username = SharedPrefs.getString("j_username", "");
        if (!TextUtils.isEmpty(j_username)) {
            usernameEdit.setText(j_username);
            usernameEdit.setSelection(j_username.length());
        }

        view.findViewById(R.id.login_button).setOnClickListener(this);
        TextView forgetpw_text = ((TextView) view.findViewById(R.id.forgetpw_textView));
        forgetpw_text.setOnClickListener(this);
        view.findViewById(R.id.layout_look).setOnClickListener(this);
        view.findViewById(R.id.register_button).setOnClickListener(this);
        view.findViewById(R.id.login_by_qq).setOnClickListener(this);
        view.findViewById(R.id.login_by_sina).setOnClickListener(this);
        view.findViewById(R.id.login_by_alipay).setOnClickListener(this);
        view.findViewById(R.id.login_by_wx).setOnClickListener(this);

        fromWap = getActivity().getIntent().getBooleanExtra("from_wap", false);
        String password = getActivity().getIntent().getStringExtra("password");
        // A non-empty password extra fills the field and goes through the same click path as the
        // login button, so the network check and both empty-field checks still run before anything
        // is sent.
        if (password != null && password.length() > 0) {
            passwordEdit.setText(password);
            onClick(view.findViewById(R.id.login_button));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and RESULT_OK must match, so a cancelled OAuth leaves the login
        // screen open; on success the register, email, set-password and forgot-password screens
        // are finished before the host activity itself.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            ActivityStack.finishActivity(RegisterEmailActivity.class.getName());
            ActivityStack.finishActivity(ForgetPasswordActivity.class.getName());
            ActivityStack.finishActivity(RegisterActivity.class.getName());
            ActivityStack.finishActivity(RegisterSetPasswordActivity.class.getName());
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.layout_look:// 设置密码是否显示
                // Changing the input type moves the cursor, so each branch puts the selection back
                // at the end of the text.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    Editable content = passwordEdit.getText();
                    Selection.setSelection(content, content.length());
                    lookPwdButton.setBackgroundResource(R.drawable.img_login_nolook);
                } else {// 设置显示密码
                    passwordVisible = true;
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    Editable content = passwordEdit.getText();
                    Selection.setSelection(content, content.length());
                    lookPwdButton.setBackgroundResource(R.drawable.register_eye_not);
                }
                break;

            case R.id.forgetpw_textView:// 忘记密码
                if (!NetworkUtils.checkNetwork(true)) return;
                MobclickAgent.onEvent(context, "登录_忘记密码点击");
                startActivity(new Intent(context, ForgetPasswordActivity.class));
                break;

            case R.id.login_button:
                if (!NetworkUtils.checkNetwork(true)) return;
                MobclickAgent.onEvent(context, "登录_登录点击");
                attemptLogin(v);
                break;

            case R.id.register_button:// 注册
                MobclickAgent.onEvent(context, "登录_注册点击");
                Intent intent = new Intent(context, RegisterActivity.class);
                intent.putExtra("from_wap", fromWap);
                startActivity(intent);
                break;
            // These cases return instead of break and map each button to the code that
            // startOAuthLogin switches on: 101 QQ, 102 Sina, 104 WeChat, 103 Alipay.
            case R.id.login_by_qq:
                if (!NetworkUtils.checkNetwork(true)) return;
                startOAuthLogin(101);
                return;
            case R.id.login_by_sina:
                if (!NetworkUtils.checkNetwork(true)) return;
                startOAuthLogin(102);
                return;
            case R.id.login_by_wx:
                if (!NetworkUtils.checkNetwork(true)) return;
                startOAuthLogin(104);
                return;
            case R.id.login_by_alipay:
                if (!NetworkUtils.checkNetwork(true)) return;
                startOAuthLogin(103);
                return;
        }
    }

    /**
     * Stores the chosen provider in the static AuthProviderHolder.provider for the launched
     * activity to read. QQ and Sina open OAuthSsoActivity and Alipay opens OAuthActivity. Any
     * other code keeps the default OAuthSsoActivity intent and whatever provider is already held.
     */
    private void startOAuthLogin(int APP_LOGIN_TYPE) {
        Intent intent = new Intent(context, OAuthSsoActivity.class);
        switch (APP_LOGIN_TYPE) {
            case 101:
                AuthProviderHolder.provider = new QqAuthProvider();
                intent = new Intent(context, OAuthSsoActivity.class);
                break;
            case 102:
                AuthProviderHolder.provider = new SinaAuthProvider();
                intent = new Intent(context, OAuthSsoActivity.class);
                break;
            case 103:
                AuthProviderHolder.provider = new AlipayAuthProvider();
                intent = new Intent(context, OAuthActivity.class);
                break;
            case 104:
                // Registers with the SDK before the availability check and sends the request only
                // when WeChat is installed and supports the API; the return skips
                // startActivityForResult and markShown.
                registerWxApp();
                if (isWxAvailable()) {
                    if (!sendWxAuthRequest()) showToast(R.string.login_weixin_send_failed);
                } else showToast(R.string.wx_not_installed);
                return;
        }
        startActivityForResult(intent, requestCode);
        // Runs only after an OAuth activity has been launched, so the WeChat path never marks
        // j_photo.
        LiziApplication.getInstance().getDataProvider().markShown("j_photo");
    }

    private boolean isWxAvailable() {
        // Uses a local API instance, not the wxApi field; both the installed check and the API
        // support check must pass.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();//微信是否可用
    }

    private void registerWxApp() {
        wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");//注册appId
    }

    private boolean sendWxAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is "wx" followed by the current epoch milliseconds, so each request carries a
        // different value; sendReq's boolean decides whether the send-failed toast appears.
        req.state = "wx" + System.currentTimeMillis();
        return wxApi.sendReq(req);
    }

    private void attemptLogin(View sender) {
        // Hides the keyboard, then checks the username before the password, so only the first
        // empty field is reported. Whitespace-only input passes, because TextUtils.isEmpty does
        // not trim.
        NetworkUtils.hideSoftInput(context);
        if (TextUtils.isEmpty(usernameEdit.getText().toString())) {//必须填写用户名
            showToast(R.string.please_input_username);
        } else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {//必须填写密码
            showToast(R.string.please_input_pwd);
        } else login();
    }

    /**
     * Posts the raw field texts and the device IMEI as j_username, j_password and imei to
     * j_spring_security_check, and also stores the password on LoginActivity.password. Nothing is
     * sent when the fragment has no activity or its activity is finishing. The cast assumes the
     * host is a LoginActivity.
     */
    @Override
    public void login() {
        RequestParams params = new RequestParams();
        params.put("j_username", usernameEdit.getText().toString());
        params.put("j_password", passwordEdit.getText().toString());
        params.put("imei", LiziApplication.getInstance().getImei());
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            final LoginActivity la = ((LoginActivity) activity);
            la.password = passwordEdit.getText().toString();
            la.submitLogin("j_spring_security_check",
                    params, false);
        }
    }

}
