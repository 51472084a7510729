/*
 * Drives the settings screen. initViews binds the views and click targets once from onCreate.
 * onResume refreshes whatever may have changed while the screen was away: the login-dependent exit
 * button and password row, the version line, the push checkbox and the cache size. onClick
 * dispatches each row by view id; a row may start another activity, toggle push registration,
 * clear the cache on a background thread or log out. Login state read in onResume is cached in
 * isLoggedIn for later clicks, and the push choice is kept in step across acceptPush, the checkbox
 * and SharedPrefs.
 */
package com.lorvalin.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.service.UpdateService;
import com.lorvalin.app.service.VersionChecker;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.SignUtils;
import com.lorvalin.app.util.StorageUtils;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class SettingsActivity extends BaseActivity {

    private Button exitButton;
    private CheckBox pushCheckBox;
    private TextView versionText;
    private TextView cacheSizeText;
    private View modifyPwdView;
    private TextView bindedPhoneText;
    private RelativeLayout newVersionLayout;
    /**
     * Guards clearCache so a second CacheClearTask thread is not started while it is true; within
     * this class it is only ever set to true, and volatile makes a change from another thread
     * visible to the UI thread.
     */
    volatile boolean isClearing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        VersionChecker.check(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LiziApplication app = (LiziApplication) getApplication();
        // Login state is worked out again from the saved token on every resume, so a login or
        // logout done in another activity shows up here; the cached isLoggedIn later decides what
        // the phone-binding row does.
        isLoggedIn = app.getSavedToken() != null;
        // exit button and modify pwd;
        if (isLoggedIn) {
            exitButton.setVisibility(View.VISIBLE);
            // The listener is attached only while logged in and removed otherwise, so a hidden
            // exit button can never trigger logout.
            exitButton.setOnClickListener(this);
            modifyPwdView.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
            exitButton.setOnClickListener(null);
            modifyPwdView.setVisibility(View.GONE);
        }
        // cur version
        if (app.hasNewVersion) {
            versionText.setText(getString(R.string.cur_version) + " "
                    + NetworkUtils.getVersionName(context)
                    + "  " + getString(R.string.can_update));
        } else {
            versionText.setText(getString(R.string.cur_version) + " "
                    + NetworkUtils.getVersionName(context));
        }
        // Re-registering on every resume is harmless because setOnClickListener replaces the
        // previous listener.
        newVersionLayout.setOnClickListener(this);
        // share push
        acceptPush = SharedPrefs.getBoolean("receive_push_message",
                true);
        pushCheckBox.setChecked(acceptPush);
        refreshCacheSize();
    }

    /**
     * Returns the current user's mobile number for display, or "" when there is no user or no
     * number.
     */
    private String getMaskedPhone() {
        String phone = "";
        UserAccount user = LiziApplication.getInstance().getUserAccount();
        if (user != null && user.getMobile() != null) {
            phone = user.getMobile();
        }
        // Only 11-character numbers are masked, keeping the first three and last four; for example
        // "12345678901" becomes "123****8901". Any other length is returned unchanged.
        if (phone.length() == 11) {
            phone = phone.substring(0, 3) + "****"
                    + phone.substring(7, 11);
        }
        return phone;
    }

    /**
     * Runs once from onCreate, before the first onResume, so every field that onResume touches is
     * already assigned. The bound phone text is set only here and is not refreshed on resume.
     */
    void initViews() {
        setupTitleBar();
        titleView.setText(R.string.setting_title);
        // exit button
        exitButton = (Button) findViewById(R.id.exit_button);
        // binded phone
        bindedPhoneText = (TextView) findViewById(R.id.setting_binded_phone);
        bindedPhoneText.setText(getMaskedPhone());
        // cur version
        versionText = (TextView) findViewById(R.id.cur_version_tv);
        newVersionLayout = (RelativeLayout) findViewById(R.id.setting_new_version_layout);
        // accept push
        pushCheckBox = (CheckBox) findViewById(R.id.accept_push_cb);
        // cache size
        cacheSizeText = (TextView) findViewById(R.id.cache_size_tv);
        // clear cache
        findViewById(R.id.setting_clear_cache_layout).setOnClickListener(this);
        // accept push
        findViewById(R.id.setting_accept_push_layout).setOnClickListener(this);
        // about
        findViewById(R.id.setting_about_layout).setOnClickListener(this);
        // environment
        findViewById(R.id.setting_hj_layout).setOnClickListener(this);
        // feedback
        findViewById(R.id.my_feedback_layout).setOnClickListener(this);
        // user guide
        findViewById(R.id.setting_guide_layout).setOnClickListener(this);

        // user info layout
        findViewById(R.id.setting_userinfo_layout).setOnClickListener(this);
        // modify password
        modifyPwdView = findViewById(R.id.my_modify_pwd);
        // The listener is set unconditionally, but onResume hides the row when logged out, which
        // keeps it unreachable then.
        modifyPwdView.setOnClickListener(this);

        // These two rows still have click listeners from above but are hidden, so their onClick
        // cases cannot be reached from the screen.
        findViewById(R.id.setting_hj_layout).setVisibility(View.GONE);
        findViewById(R.id.setting_guide_layout).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent loginIntent = null;
        switch (v.getId()) {
            case R.id.setting_new_version_layout:
                LiziApplication app = LiziApplication.getInstance();
                if (app.hasNewVersion) {
                    showUpdateDialog();
                } else {
                    showToast(R.string.cur_version_is_latest);
                }
                break;
            case R.id.setting_clear_cache_layout:
                MobclickAgent.onEvent(context, "设置_清除缓存点击");
                clearCache();
                break;
            case R.id.setting_userinfo_layout:
                // Reads the token directly instead of the cached isLoggedIn, so this check
                // reflects the state at the moment of the click.
                boolean hasToken = LiziApplication.getInstance().getSavedToken() != null;
                MobclickAgent.onEvent(context, "设置_个人信息点击");
                if (!hasToken) {
                    loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.putExtra("is_need_result", true);
                    // Request code 409 pairs with onActivityResult, which opens UserEditActivity
                    // when login returns RESULT_OK. The return skips the direct start below.
                    startActivityForResult(loginIntent, 409);
                    showToast(R.string.please_login);
                    return;
                }
                Intent intent = new Intent(this, UserEditActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_accept_push_layout:
                toggleAcceptPush();
                break;
            // bind phone
            case R.id.my_feedback_layout:
                // When logged in but no UserAccount is loaded, only a toast is shown. The login
                // started in the else branch expects no result, so after logging in the user must
                // tap the row again.
                if (isLoggedIn) {
                    MobclickAgent.onEvent(context, "设置_更换手机点击");
                    UserAccount user = ((LiziApplication) getApplication())
                            .getUserAccount();
                    if (user == null) {
                        showToast(R.string.no_use_info);
                        return;
                    }
                    Intent bindIntent = new Intent(this, BindingPhoneActivity.class);
                    startActivity(bindIntent);
                } else {
                    Intent loginI = new Intent(this, LoginActivity.class);
                    startActivity(loginI);
                    showToast(R.string.please_login);
                }
                break;
            case R.id.my_modify_pwd:
                MobclickAgent.onEvent(context, "设置_修改密码点击");
                Intent modifyPwdIntent = new Intent(this, ModifyPwdActivity.class);
                startActivity(modifyPwdIntent);
                break;
            case R.id.setting_about_layout:
                openAbout();
                break;
            // environment
            case R.id.setting_hj_layout:
                Intent hjIntent = new Intent(this, HuanJingActivity.class);
                startActivity(hjIntent);
                break;
            // user guide
            case R.id.setting_guide_layout:
                Intent guideIntent = new Intent(this, GuideActivity.class);
                startActivity(guideIntent);
                break;
            // logout
            case R.id.exit_button:
                MobclickAgent.onEvent(context, "设置_退出按钮点击");
                // logout sends the request and clears local state, then the screen closes at once
                // without waiting for the server reply.
                logout();
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent intent = null;
        // Only OK results act; any other request code falls through the switch and nothing
        // happens.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 409:
                    intent = new Intent(context, UserEditActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Builds the About page URL and opens it in WebViewActivity. The base comes from the stored
     * "http_url_methon" preference, with a built-in default when that value is empty;
     * "aboutLizi/index" and a sign query parameter from SignUtils.sign are then appended.
     */
    private void openAbout() {
        String url_api = SharedPrefs.getString(
                "http_url_methon", "");
        String url = TextUtils.isEmpty(url_api) ? "https://api.shop.example/0.7/" : url_api;
        // 76 is only the initial buffer capacity; StringBuffer grows if the URL is longer.
        StringBuffer url_sb = new StringBuffer(76).append(url)
                .append("aboutLizi/index").append("?sign=")
                .append(SignUtils.sign("YOUR_SIGN_SECRET"));
        Intent intent = new Intent(SettingsActivity.this, WebViewActivity.class);
        intent.putExtra("name", getString(R.string.about_us));
        intent.putExtra("load_type", 3);
        intent.putExtra("url", url_sb.toString());
        startActivity(intent);
    }

    private boolean acceptPush = false;// allow
    boolean isLoggedIn = false;

    /**
     * Flips push based on the cached acceptPush rather than the checkbox. Both push SDKs are
     * switched and the choice is stored under the same key that onResume reads. The field and
     * checkbox are then updated together so they stay in step.
     */
    private void toggleAcceptPush() {
        LiziApplication app = ((LiziApplication) getApplication());
        if (acceptPush) {
            XGPushManager.unregisterPush(app);
            //关闭友盟推送
            PushAgent.getInstance(this).disable();
            // onAppStart is called right after disable, in that order, in the turn-off branch
            // only.
            PushAgent.getInstance(this).onAppStart();

            SharedPrefs.putBoolean("receive_push_message", false);
        } else {
            XGPushManager.registerPush(app);
            SharedPrefs.putBoolean("receive_push_message", true);
            PushAgent.getInstance(this).enable();
        }
        acceptPush = !acceptPush;
        pushCheckBox.setChecked(acceptPush);
    }

    /**
     * Starts at most one clearing thread while isClearing is true. The success toast and hiding of
     * the size label run on every tap, whether or not a new thread was started.
     */
    private void clearCache() {
        if (!isClearing) {
            isClearing = true;
            new Thread(new CacheClearTask(this)).start();
        }
        showToast(R.string.delete_success);
        cacheSizeText.setVisibility(View.GONE);
    }

    private void refreshCacheSize() {
        // Measures the parent of the image loader's individual cache directory, so the size covers
        // that whole parent folder.
        String cacheSize = StorageUtils.formatDirSize(com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(this).getParentFile());
        // An empty formatted size hides the label rather than showing a blank value.
        if (!TextUtils.isEmpty(cacheSize)) {
            cacheSizeText.setVisibility(View.VISIBLE);
            cacheSizeText.setText(cacheSize);
        } else {
            cacheSizeText.setVisibility(View.GONE);
        }
    }

    /**
     * logout and clear badge
     */
    private void logout() {
        // request api and logout
        LiziApplication app = (LiziApplication) getApplication();
        // The badge is reset before anything else, so it is cleared even when offline.
        app.setBadgeCount(0);

        // With a network, the logout API is called with this activity as callback and
        // onRequestResult later hides the exit button; offline, the button is hidden directly.
        if (NetworkUtils.isNetworkAvailable()) {
            showLoadingDialog();
            ApiClient.request("logout", null, true, 0,
                    this);
        } else
            exitButton.setVisibility(View.GONE);

        // Local logout runs right after the request is issued, in both branches, without waiting
        // for the server's answer.
        app.logout();
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestUrl) {
        super.onRequestResult(response, requestUrl);
        // Hides the exit button for every request result, whatever its content.
        exitButton.setVisibility(View.GONE);
    }

    private void showUpdateDialog() {
        // show() is called before the text and listeners are set; both listeners receive this
        // activity and the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setTitleText(getString(R.string.lz_str_get_new_app))
                .setMessageText(getString(R.string.lz_str_new_app_msg))
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftClickListener(
                        new UpdateCancelListener(this, dialog))
                .setRightButtonText(getString(R.string.confirm))
                .setRightClickListener(new UpdateConfirmListener(this, dialog));
    }

    final void openDownloadUrl() {
        // The download URL comes from getSessionKey; an empty value makes this a no-op.
        // UpdateService downloads it and opens it for installing.
        String url = ((LiziApplication) getApplication()).getSessionKey();
        if (!TextUtils.isEmpty(url)) {
            // The URL travels to UpdateService as the "down_url" extra.
            startService(new Intent(this, UpdateService.class).putExtra("down_url", url));
        }
    }


}
