/*
 * Final step of phone registration: it sets the password for a number already confirmed by SMS
 * code. It expects arguments holding "phone" and "validateCode", as put by RegisterFragment.
 * onClick checks for a non-empty password, a trimmed length of 6 to 20 and a matching
 * confirmation, then calls loadData. loadData checks the network, and sendRequest posts the phone,
 * code, password and IMEI to the phone-register endpoint.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.ResponseListener;

public class RegisterSetPwdFragment extends BaseFragment {

	private String phoneRegisterUrl = "user/phoneRegister";
	/**
	 * The listener gets this fragment, so the register response can act on this screen.
	 */
	private ResponseListener registerListener = new RegisterSetPwdListener(this);

	private EditText passwordEdit;
	private EditText confirmEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View registerView = inflater.inflate(R.layout.fragment_register_setpwd, null);
		passwordEdit = (EditText) registerView.findViewById(R.id.password_edittext);
		confirmEdit = (EditText) registerView.findViewById(R.id.password_confirm_edittext);
		registerView.findViewById(R.id.register_right_now_button).setOnClickListener(this);
		return registerView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_right_now_button:// do register operation
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			String password = passwordEdit.getText().toString();
			String confirmPassword = confirmEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				showToast(R.string.please_input_password);
				return;
			}
			// The range is checked on the trimmed text. For example, a 21-character password is
			// rejected, and " 123456 " becomes "123456" (6) and passes the length check.
			password = password.trim();
			int pwLength = password.length();
			if (pwLength < 6 || pwLength > 20) {// 密码过短,最少6位，最大20位
				showToast(R.string.password_length_short);
				return;
			}
			// The untrimmed confirmation must equal the trimmed password, so surrounding spaces in
			// the confirm field make the match fail.
			if (!password.equals(confirmPassword)) {
				showToast(R.string.password_is_not_same);
				return;
			}
			loadData();
			break;
		}
	}

	@Override
	public final void loadData() {
		super.loadData();
		if (!application.isNetworkAvailable()) {
			showToast(R.string.no_available_network);
		} else {
			showProgressDialog();
			sendRequest();
		}
	}

	@Override
	public final void sendRequest() {

		// The phone number and code come only from the fragment arguments, so this fragment must
		// be created with the bundle that RegisterFragment builds.
		Bundle values = getArguments();
		String phoneNumber = (String) values.get("phone");
		String validateCode = (String) values.get("validateCode");
		// The confirm field is sent because validation already proved it equals the trimmed
		// password.
		String password = confirmEdit.getText().toString();
		RequestParams params = createRequestParams();
		params.put("phone", phoneNumber);
		params.put("code", validateCode);
		params.put("pwd", password);
		params.put("imei", ((LiziApplication) hostActivity.getApplication()).getImei());
		RequestSender.post(phoneRegisterUrl, params, registerListener);
	}
}
