/*
 * Lets the user change their password. It checks three fields locally, posts them to
 * "user/editPwd" under request code 6, and on success stores the new password in the application
 * object and closes the screen.
 */
package com.lorvalin.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;

public class ModifyPwdActivity extends BaseActivity {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    private Button submitButton;
    private View cancelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_retrieve_pswd);
        initViews();

    }

    private void initViews() {

        oldPasswordEdit = (EditText) findViewById(R.id.login_old_pswd_et);
        newPasswordEdit = (EditText) findViewById(R.id.login_new_pswd_et);
        confirmPasswordEdit = (EditText) findViewById(R.id.login_confirm_pswd_et);

        submitButton = (Button) findViewById(R.id.login_submit_btn);
        cancelView = findViewById(R.id.beauty_from_cancel_btn);

        submitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });
        cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }

    /*
     * 提交新密码
     */
    final void onSubmitClick() {
        // Checks run in order and stop at the first failure: empty old password, then mismatch,
        // then length. So "12345" typed twice passes the match check and fails on length.
        String oldPwd = oldPasswordEdit.getText().toString();
        String newPwd = newPasswordEdit.getText().toString();
        String confirmPwd = confirmPasswordEdit.getText().toString();

        /* 检查用户输入的旧密码是否是空 */
        if (oldPwd.length() == 0) {
            showToast("请输入原密码");
            oldPasswordEdit.requestFocus();
        } else if (!newPwd.equals(confirmPwd)) {
            /* 检查新密码与确认密码是否匹配 */
            showToast(R.string.input_password_miss_match);
            // On a mismatch both new-password fields are cleared and focus returns to the first
            // one, so the user types the pair again.
            newPasswordEdit.setText("");
            confirmPasswordEdit.setText("");
            newPasswordEdit.requestFocus();
        } else if (newPwd.length() < 6 || newPwd.length() > 12) {
            /* 检查密码长度 */
            showToast(R.string.input_password_length_11);
        } else {
            // This is reached only when the new password is 6 to 12 characters long, limits
            // included.
            requestChangePassword(oldPwd, newPwd);
        }
    }

    private void requestChangePassword(String oldPwd, String newPwd) {
        showLoadingDialog();
        RequestParams params = new RequestParams();
        params.put("oldPassword", oldPwd);
        params.put("newPassword", newPwd);
        // Sending newPwd as the confirmation is valid because onSubmitClick only gets here when
        // both fields are equal.
        params.put("confirmPassword", newPwd);

        ApiClient.request("user/editPwd", params, 6, this);
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestCode) {
        super.onRequestResult(response, requestCode);
        switch (requestCode) {
        case 6:
            // Closes the dialog opened in requestChangePassword, whatever the result.
            dismissLoadingDialog();
            if (response.hasError()) {
                showToast(response.getErrorMessage());
            } else {
                showToast("密码修改成功");
                LiziApplication app = LiziApplication.getInstance();
                // The confirm field holds the same text as the new password, since the match check
                // passed.
                app.setPassword(confirmPasswordEdit.getText().toString());
                finish();
            }
            break;
        }
    }
}
