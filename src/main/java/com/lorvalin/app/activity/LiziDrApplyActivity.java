/*
 * Shows the user's Dr application status fetched from the server, or shows the application form
 * straight away, and switches the title action and back handling between these two modes. onCreate
 * reads the isNeedRequestDrStatus extra. When it is true, which is the default, it sends the
 * status request, and the reply reaches onRequestResult and then showDrStatus. When it is false,
 * it hides the status layout and mounts the form fragment at once. Whether applyLayout is visible
 * decides the mode: while it is hidden, both the title back button and the hardware back key open
 * an exit confirmation instead of leaving. drDetail is filled from the status reply and handed to
 * the form fragment when the user chooses to apply again.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.bean.DrInfo;
import com.lorvalin.app.fragment.LiziDrApplyFragment;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.dialog.ConfirmDialog;

public class LiziDrApplyActivity extends BaseActivity {

    private View applyLayout;

    private TextView statusText;
    private Button applyButton;
    private Button actionButton;
    private Button finishButton;
    private TextView detailText;
    private TextView helpText; //提交按钮
    /**
     * Parsed from the drDetail object of the status reply. It stays null when the reply lacks that
     * object, and then the apply button skips setDrInfo.
     */
    private DrInfo drDetail;

    /**
     * Created in initViews with the nickName argument. After recreation it is replaced by the
     * instance the fragment manager restored, so submit() reaches the fragment that is actually on
     * screen.
     */
    private LiziDrApplyFragment applyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lizi_dr_apply);
        initViews();

        if (getIntent().getBooleanExtra("isNeedRequestDrStatus", true)) { // 请求达人状态
            checkDrStatus();
            helpText.setVisibility(View.GONE);
        } else {    // 直接显示达人资料填写
            applyLayout.setVisibility(View.GONE);
            helpText.setVisibility(View.VISIBLE);
            // After recreation the fragment manager has already re-added the form, so the restored
            // instance is reused and adding the new one is skipped.
            Object restored = getSupportFragmentManager().findFragmentById(R.id.apply_fragment);
            if (restored instanceof LiziDrApplyFragment) {
                applyFragment = (LiziDrApplyFragment) restored;
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.apply_fragment, applyFragment).commit();
            }
        }
    }

    void initViews() {
        initializeTitle();
        titleText.setText(R.string.dr_title);

        helpText =(TextView) findViewById(R.id.title_action2_text);
        helpText.setText(R.string.btn_submit);
        helpText.setOnClickListener(this);

        applyLayout = findViewById(R.id.apply_layout);
        statusText = (TextView) findViewById(R.id.apply_status_text);
        applyButton = (Button) findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);

        actionButton = (Button)findViewById(R.id.action_btn);
        actionButton.setOnClickListener(this);

        finishButton = (Button) findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);

        detailText = (TextView) findViewById(R.id.dr_detail_text);

        // The arguments are set here, before any transaction adds the fragment. nickName is null
        // when the caller did not put that extra.
        applyFragment = new LiziDrApplyFragment();
        String nickName = getIntent().getStringExtra("nickName");
        Bundle args = new Bundle();
        args.putString("nickName", nickName);
        applyFragment.setArguments(args);
    }

    @Override
    public void onClick(View v) {
        // Checked before super.onClick so that, while the form is showing, the base class's back
        // handling does not run and the user is asked to confirm leaving instead.
        if (v.getId() == R.id.title_back && applyLayout.getVisibility() != View.VISIBLE) { // 针对提交按钮的返回点击事件处理
            showExitConfirm();
            return;
        }

        super.onClick(v);
        switch (v.getId()) {
            case R.id.apply_btn:
                // Switches from status mode to form mode. From here on, back presses trigger the
                // exit confirmation, and this button can't be pressed again because its layout is
                // hidden.
                applyLayout.setVisibility(View.GONE);
                helpText.setVisibility(View.VISIBLE);
                if (drDetail != null) {
                    applyFragment.setDrInfo(drDetail);
                }
                // The apply button is visible only for the NOPASS and STOP statuses, so the form
                // is added only from those states or from the direct-form path in onCreate.
                getSupportFragmentManager().beginTransaction().add(R.id.apply_fragment, applyFragment).commit();
                break;
            case R.id.action_btn:
                startLogin();
                break;
            case R.id.finish_btn:
                finish();
                break;
            case R.id.title_action2_text:
                // Submission is delegated entirely to the form fragment.
                applyFragment.submit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title back check, so both ways of leaving behave the same while the form is
        // showing.
        if (keyCode == KeyEvent.KEYCODE_BACK && applyLayout.getVisibility() != View.VISIBLE) { // 针对提交按钮的返回点击事件处理
            showExitConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkDrStatus() {
        // Without a network, status mode has nothing to show, so the screen closes at once.
        if (!NetworkUtils.checkNetwork(true)) {
            finish();
            return;
        }

        showLoading();
        // Sent with request code 0. The reply comes back through onRequestResult.
        ApiClient.request("community/drStatus", new RequestParams(), 0, this);
    }

    @Override
    public void onRequestResult(ApiResponse results, int requestCode) {
        if (this == null || isFinishing()) {
            return;
        }

        super.onRequestResult(results, requestCode);

        switch (results.getCode()) {
            // Code 100001 carries the status object under data.model.
            case 100001:
                showDrStatus(results.getData().getObject("model"));
                break;

            // Code 400403 keeps the screen open. It swaps the apply button for the action button,
            // whose click calls startLogin, and asks the application to reload user info.
            case 400403:
                showToast(R.string.toast_access_token);
                ((LiziApplication) getApplication()).requestUserInfo();
                actionButton.setVisibility(View.VISIBLE);
                applyButton.setVisibility(View.GONE);
                statusText.setText(R.string.dr_status_blank);
                break;

            // Any other code shows the server message and closes the screen.
            default:
                showToast(results.getMessage());
                finish();
                break;
        }
    }

    /**
     * Maps the status to buttons and text. IN shows neither button. PASS shows neither button but
     * reveals the detail text. NOPASS and STOP reveal the apply button and the detail text, and
     * NOPASS formats reason into its string. Any other status, including a missing one (optString
     * returns empty), leaves the views unchanged. drDetail is cached whatever the status is.
     */
    protected void showDrStatus(ApiJsonObject drObj) {
        String status = drObj.optString("status");
        String reason = drObj.optString("reason");
        if (TextUtils.equals("IN", status)) { //正在审核中
            actionButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            statusText.setText(R.string.dr_status_in);
        } else if (TextUtils.equals("PASS", status)) { // 审核通过
            actionButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.GONE);
            statusText.setText(R.string.dr_status_accept);
            detailText.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("NOPASS", status)) { // 审核失败
            actionButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.dr_status_unpass, reason));
            detailText.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("STOP", status)) { // 停止服务
            actionButton.setVisibility(View.GONE);
            applyButton.setVisibility(View.VISIBLE);
            statusText.setText(R.string.dr_status_forbidden);
            detailText.setVisibility(View.VISIBLE);
        }

        if (drObj.has("drDetail")) {
            ApiJsonObject detailObj = drObj.getObject("drDetail");
            drDetail = new DrInfo(detailObj);
        }
    }

    private void showExitConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.show();
        dialog.setMessage(getString(R.string.apply_fast_edit_desc))
                .setCancelText(getString(R.string.confirm_cancel_txt))
                .setConfirmText(getString(R.string.confirm_ok_txt))
                .setConfirmListener(new ConfirmOkListener(this, dialog))
                .setCancelListener(new ConfirmCancelListener(this, dialog));
    }
}
