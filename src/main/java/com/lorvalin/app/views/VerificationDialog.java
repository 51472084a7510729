/*
 * Inflates the dialog's layout in the constructor, keeps its message view for setMessage and
 * getMessageView, and dismisses itself when the OK view is clicked.
 */
package com.lorvalin.app.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;

/** The flash-sale result dialog: a message and an OK button that closes it. */
public class VerificationDialog extends Dialog implements View.OnClickListener {

	private final TextView messageView;

	public VerificationDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_verification);
		// Looked up once after setContentView; the OK id must be in that layout, or setting its
		// listener throws.
		messageView = (TextView) findViewById(R.id.verification_message);
		findViewById(R.id.verification_ok).setOnClickListener(this);
	}

	public TextView getMessageView() {
		return messageView;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
