/*
 * Dialog for editing a nickname: it fills an edit box with the current value, opens the soft
 * keyboard, and on confirm checks the input before handing it to the listener. Cancel closes the
 * dialog and calls onCancel2. Empty or invalid input shows a toast and keeps the dialog open.
 */
package com.lorvalin.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.util.ValidationUtils;

public class NickNameDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView titleView = null;
	private EditText editText = null;
	private String nickname = "";
	private Context context = null;
	public NickNameListener listener;

	public NickNameDialog(Context context, String nickname) {
		super(context, R.style.LiziDialog);
		this.nickname = nickname;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		setContentView(R.layout.layout_nickname_edit);
		editText = (EditText) findViewById(R.id.editText_nickname);
		if (TextUtils.isEmpty(nickname)) {
			nickname = "";
		}
		editText.setText(nickname);
		// The cursor goes to the end but no later than index 12, so a 15-character nickname puts
		// it at 12.
		editText.setSelection(nickname.length() > 12 ? 12 : nickname.length());
		editText.setFocusableInTouchMode(true);
		// The context passed to the constructor must be an Activity, or this cast fails.
		NetworkUtils.showSoftInput((Activity) context);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_confrim).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// listener is not null-checked, so it must be set before either button is tapped.
			this.close();
			listener.onCancel2();
			break;
		case R.id.btn_confrim:
			String nickname_s = editText.getText().toString();
			if (TextUtils.isEmpty(nickname_s)) {
				NetworkUtils.showToast("您还未输入昵称");
				return;
			}
			if(!ValidationUtils.isValidText(nickname_s)){
				NetworkUtils.showToast("昵称包含非法字符");
				return;
			}
			// Closes before the callback, so the listener sees the dialog already dismissed.
			this.close();
			listener.onNickNameSubmit(nickname_s);
			break;
		}

	}

	public void close() {
		dismiss();
	}

	public void setOnNickNameListener(NickNameListener listener) {
		this.listener = listener;
	}

	public interface NickNameListener {

		public void onNickNameSubmit(String nickname);
		
		public void onCancel2();

	}

}
