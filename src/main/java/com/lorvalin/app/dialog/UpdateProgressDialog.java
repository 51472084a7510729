/*
 * Two-button dialog with a message, used to confirm an update. Cancel calls the optional cancel
 * listener and then dismisses. Ensure only calls the ensure listener, so that listener or the
 * caller must dismiss the dialog.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvalin.app.R;

public class UpdateProgressDialog extends Dialog implements View.OnClickListener {

	public UpdateProgressDialog(Context context) {
		super(context);
	}

	/**
	 * contentText and the two buttons are found in onCreate; setContent, setCancelText and
	 * setEnsureText dereference them, so call those after show().
	 */
	private TextView contentText;

	private Button cancelButton;

	private Button ensureButton;
	
	private OnProgressEnsureListener ensureListener;
	
	/**
	 * Plain click listener, called with the cancel button as its view.
	 */
	private View.OnClickListener cancelListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// An outside touch closes the dialog without calling cancelListener, which only the cancel
		// button triggers.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.layout_update_progress_dialog);
		initViews();
	}
	
	public void setEnsureListener(OnProgressEnsureListener ensureListener) {
		this.ensureListener = ensureListener;
	}

	private void initViews() {
		contentText = (TextView) findViewById(R.id.content_textView);

		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		ensureButton = (Button) findViewById(R.id.ensure_button);
		ensureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			if(cancelListener != null){
				cancelListener.onClick(v);
			}
			dismiss();
			break;
			
		case R.id.ensure_button:
			if(ensureListener != null){
				ensureListener.onEnsure();
			}
			break;
		}
	}
	
	public void setContent(String content) {
		contentText.setText(content);
	}
	
	/**
	 * Takes a string resource id, not text.
	 */
	public void setCancelText(int resid) {
		cancelButton.setText(resid);
	}
	
	public void setEnsureText(int resid) {
		ensureButton.setText(resid);
	}

	
	public void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	public interface OnProgressEnsureListener {
		
		public void onEnsure();
	}
	

}
