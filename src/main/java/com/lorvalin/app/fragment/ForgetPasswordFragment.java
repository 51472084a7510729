/*
 * Drives a two-request password reset from one click handler. Both buttons first need a valid
 * phone with spaces removed. The send-code button disables itself and sends action 1. The other
 * button checks the code, the password length and the confirmation, then sends action 2. Answers
 * are told apart by action; an error from either one re-enables the send-code button.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.views.PhoneTextWatcher;

/**
 * Sets a new password for the account of a phone: an SMS code is sent to the phone (phoneCheck type 1), then the
 * phone, the code and the new password are sent; on success the phone is kept as the login name and the screen closes.
 */
public class ForgetPasswordFragment extends BaseFragment {

    private EditText phoneEdit, codeEdit, passwordEdit, confirmEdit;
    private Button sendCodeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, unlike the other fragments' inflate calls.
        View view = inflater.inflate(R.layout.fragment_forget_password, null);
        phoneEdit = (EditText) view.findViewById(R.id.phone_edittext);
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
        codeEdit = (EditText) view.findViewById(R.id.validate_code_edittext);
        passwordEdit = (EditText) view.findViewById(R.id.password_edittext);
        confirmEdit = (EditText) view.findViewById(R.id.password_confirm_edittext);
        sendCodeButton = (Button) view.findViewById(R.id.send_sms_code_button);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.next_button).setOnClickListener(this);
        return view;
    }

    /**
     * Spaces are stripped each time the phone is read, so spaces in the field never reach the
     * check or the request.
     */
    private String phone() {
        return phoneEdit.getText().toString().replace(" ", "");
    }

    @Override
    public void onClick(View v) {
        // This check guards both buttons, so neither request goes out for an invalid phone.
        if (!ValidationUtils.isPhoneNumber(phone())) {
            showToast(R.string.phone_num_error);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("phone", phone());
        if (v.getId() == R.id.send_sms_code_button) {
            // The button stays disabled after a successful send; only an error answer re-enables
            // it.
            sendCodeButton.setEnabled(false);
            params.put("type", "1");
            ApiClient.request("user/phoneCheck", params, 1, this);
            return;
        }
        // The trimmed password is length-checked and sent, but the confirmation is compared
        // untrimmed. For example, "abcdef " typed in both fields gives the mismatch toast.
        String password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(codeEdit.getText())) {
            showToast(R.string.please_input_validate_code);
        } else if (password.length() < 6 || password.length() > 20) {
            showToast(R.string.password_length_short);
        } else if (!password.equals(confirmEdit.getText().toString())) {
            showToast(R.string.password_is_not_same);
        } else {
            params.put("code", codeEdit.getText().toString());
            params.put("pwd", password);
            ApiClient.request("user/resetPwd", params, 2, this);
        }
    }

    @Override
    public void onRequestResult(ApiResponse response, int requestAction) {
        if (getActivity() == null) {
            return;
        }
        // Any failed answer shows the server's message, whichever request it was for.
        if (response.hasError()) {
            showToast(response.getMessage());
            sendCodeButton.setEnabled(true);
        } else if (requestAction == 1) {
            showToast(R.string.send_receive);
        } else {
            showToast(R.string.password_reset_success);
            // phone() reads the field when the answer arrives, so what it holds then is stored.
            SharedPrefs.putString("j_username", phone());
            getActivity().finish();
        }
    }
}
