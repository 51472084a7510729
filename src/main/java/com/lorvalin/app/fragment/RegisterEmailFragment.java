/*
 * Registers an account by email address and password. Tapping register hides the keyboard and
 * checks the inputs in order: the email format, then a non-empty password, a trimmed length of 6
 * to 20, and a match with the confirmation. Only then does loadData run. loadData checks the
 * network and calls sendRequest, which posts the email, password and device IMEI to the
 * email-register endpoint. The phone link swaps this fragment for the phone registration one.
 */
package com.lorvalin.app.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.ResponseListener;

public class RegisterEmailFragment extends BaseFragment {

	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private String emailRegisterUrl = "user/emailRegister";
	private ResponseListener emailRegisterListener = new RegisterEmailListener(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View registerView = inflater.inflate(R.layout.fragment_register_email, null);
		emailEdit = (EditText) registerView.findViewById(R.id.email_address_edittext);
		passwordEdit = (EditText) registerView.findViewById(R.id.password_edittext);
		confirmEdit = (EditText) registerView.findViewById(R.id.password_confirm_edittext);

		TextView phoneTextview = (TextView) registerView.findViewById(R.id.phone_textView);
		// Underlines the link-style text and keeps anti-aliasing on; setFlags replaces the paint's
		// existing flags.
		phoneTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		phoneTextview.setOnClickListener(this);

		registerView.findViewById(R.id.register_right_now_button).setOnClickListener(this);
		return registerView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_textView:// change to RegisterFragment
			replaceFragment(new RegisterFragment(), null);
			break;
		case R.id.register_right_now_button:// do register operation
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			String email = emailEdit.getText().toString();
			boolean isEmailAddress = ValidationUtils.isEmail(email);
			// Each failed check shows its own toast and returns, so at most one message appears
			// and no request is sent.
			if (!isEmailAddress) {
				showToast(R.string.email_address_error);
				return;
			}

			String password = passwordEdit.getText().toString();
			String confirmPassword = confirmEdit.getText().toString();
			if (TextUtils.isEmpty(password)) {
				showToast(R.string.please_input_password);
				return;
			}

			// The length is measured after trimming. For example, "  abc12 " trims to five
			// characters and is rejected; "abcdef" (6) passes.
			password = password.trim();
			int pwLength = password.length();
			if (pwLength < 6 || pwLength > 20) {
				showToast(R.string.password_length_short);
				return;
			}

			// The confirmation is compared with the trimmed password, so a confirmation with
			// leading or trailing spaces fails even when the password field matches it as typed.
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

		String email = emailEdit.getText().toString();
		// The confirm field is sent as the password. onClick has already required it to equal the
		// trimmed password.
		String password = confirmEdit.getText().toString();

		RequestParams params = createRequestParams();
		params.put("email", email);
		params.put("pwd", password);
		params.put("imei", ((LiziApplication) hostActivity.getApplication()).getImei());
		RequestSender.post(emailRegisterUrl, params, emailRegisterListener);
	}
}
