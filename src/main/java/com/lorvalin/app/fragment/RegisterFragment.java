/*
 * First step of phone registration: it requests an SMS code for the entered number and checks the
 * code the user types. Sending a code disables the send button and starts countDownHelper before
 * the phone-check request is posted. onCreateView restores the button from the helper's state when
 * the view is rebuilt. When the typed code matches validateCode, the countdown stops and
 * RegisterSetPwdFragment takes over, with the phone number and code in its arguments. The email
 * link switches to RegisterEmailFragment.
 */
package com.lorvalin.app.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.R;
import com.lorvalin.app.util.ValidationUtils;
import com.lorvalin.app.net.RequestSender;
import com.lorvalin.app.net.ResponseListener;
import com.lorvalin.app.views.PhoneTextWatcher;

import java.util.Timer;

public class RegisterFragment extends BaseFragment {

	private EditText phoneEdit;
	private EditText validateCodeEdit;
	Button sendCodeButton;

	private String phoneCheckUrl = "user/phoneCheck";
	private ResponseListener phoneCheckListener = new PhoneCheckListener(this);
	/**
	 * Kept across view rebuilds so a running countdown survives returning to this fragment. Set to
	 * null once the code is accepted.
	 */
	CountDownHelper countDownHelper;

	/**
	 * The expected code, compared with the user's input in onClick. This field is not set in this
	 * class.
	 */
	String validateCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// DelayedInitTask runs once on a Timer thread about 100 ms after creation, not on the main
		// thread.
		new Timer().schedule(new DelayedInitTask(this), 100L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View registerView = inflater.inflate(R.layout.fragment_register, null);
		phoneEdit = (EditText) registerView.findViewById(R.id.phone_edittext);
		// A watcher is attached to the phone field; the number is sent with its spaces removed.
		phoneEdit.addTextChangedListener(new PhoneTextWatcher());
		validateCodeEdit = (EditText) registerView.findViewById(R.id.validate_code_edittext);

		sendCodeButton = (Button) registerView.findViewById(R.id.send_sms_code_button);
		sendCodeButton.setOnClickListener(this);

		registerView.findViewById(R.id.next_button).setOnClickListener(this);

		TextView emailTextview = (TextView) registerView.findViewById(R.id.youxiang_textView);
		emailTextview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		emailTextview.setOnClickListener(this);

		// 1.countDownHelper is null,if never instantiated before;
		// 2.countDownHelper.finished is false,if count down time not finished yet
		// 3.countDownHelper.finished is true,if count down time is finished
		if (countDownHelper == null) {
			Log.d("RegisterFragment", "create new time count");
			countDownHelper = new CountDownHelper(this);// new count down
			setSendCodeState(1, getString(R.string.sendcode));
		} else if (countDownHelper.finished) {// count down time has finished,then show send code state
			setSendCodeState(1, getString(R.string.sendcode));
		} else {// count down is on going
			setSendCodeState(0, null);
		}

		return registerView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_sms_code_button:// send validate code
			String phoneNumber = phoneEdit.getText().toString();
			boolean isPhoneNum = ValidationUtils.isPhoneNumber(phoneNumber);
			Log.d("RegisterFragment", "phoneNumber = " + phoneNumber + "; isPhoneNum = " + isPhoneNum);
			// An invalid number shows a toast and sends nothing; a valid one goes through
			// loadData, which also starts the countdown.
			if (isPhoneNum) {
				loadData();
			} else {
				showToast(R.string.phone_num_error);
				return;
			}
			break;
		case R.id.next_button: // start register right now----->
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}

			if (!ValidationUtils.isPhoneNumber(phoneEdit.getText().toString())) {
				showToast(R.string.phone_num_error);
				return;
			}

			// This local variable hides the field of the same name; the comparison below uses
			// this.validateCode for the expected value.
			String validateCode = validateCodeEdit.getText().toString();
			Log.d("RegisterFragment", "check validate code");
			if (TextUtils.isEmpty(validateCode)) {
				showToast(R.string.please_input_validate_code);
				return;
			}

			// The comparison ignores case and trims only the input. If no expected code is stored,
			// it never matches and the error toast is shown.
			if (validateCode.trim().equalsIgnoreCase(this.validateCode)) {
				countDownHelper.stopCountDown();
				countDownHelper = null;
				Bundle values = new Bundle();
				// The keys "phone" and "validateCode" are the ones RegisterSetPwdFragment reads in
				// sendRequest. For example, "123 4567 8901" is passed as "12345678901".
				values.putString("phone", phoneEdit.getText().toString()
						.replace(" ", ""));
				values.putString("validateCode", validateCodeEdit.getText()
						.toString());
				replaceFragment(new RegisterSetPwdFragment(), values);
			} else {
				showToast(R.string.validate_intput_error);
			}
			break;
		case R.id.youxiang_textView: // change to fragment of email
			replaceFragment(new RegisterEmailFragment(), null);
			break;
		}
	}

	@Override
	public final void loadData() {
		super.loadData();
		// When offline, the method returns before the button is disabled or the countdown starts,
		// so the user can tap again.
		if (!application.isNetworkAvailable()) {
			showToast(R.string.no_available_network);
			return;
		}
		showProgressDialog();
		// The button is locked and the countdown started before the request is posted, so the lock
		// does not wait for the server's reply.
		setSendCodeState(0, null);
		countDownHelper.startCountDown();

		sendRequest();
	}

	@Override
	public final void sendRequest() {

		RequestParams params = createRequestParams();
		params.put("phone", phoneEdit.getText().toString().replace(" ", ""));
		RequestSender.post(phoneCheckUrl, params, phoneCheckListener);
	}

	/**
	 * Flag 1 enables the button with the given text and the normal background; flag 0 disables it
	 * and keeps its current text; any other value throws.
	 */
	private void setSendCodeState(int flag, String text) {
		switch (flag) {
		case 1:// count down time has finished
			sendCodeButton.setText(text);
			sendCodeButton.setClickable(true);
			sendCodeButton.setBackgroundResource(R.drawable.code_btn_states);
			break;
		case 0:// count down time is going on
			sendCodeButton.setClickable(false);
			sendCodeButton.setBackgroundResource(R.drawable.icodebutton_pressed);
			break;
		default:
			throw new IllegalArgumentException("flag must is 0 or 1.");
		}

	}
}
