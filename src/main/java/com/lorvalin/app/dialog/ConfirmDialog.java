/*
 * Confirm dialog with a title, message, subtitle, explanation and either two buttons or one. Its
 * views are looked up in onCreate, which Dialog runs on the first show(), so text and listener
 * setters take effect only after that. The confirm and cancel setters map onto the physical
 * buttons through confirmButton and cancelButton. The setPositive, setNegative and setOn variants
 * all forward to those setters, and every setter returns the dialog for chaining.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorvalin.app.R;

public class ConfirmDialog extends Dialog {

	private TextView titleView;
	private TextView textView;
	private TextView leftButton;
	private TextView rightButton;
	private TextView subtitleView;
	private TextView explainView;
	/**
	 * Chooses the layout in initContent; in single mode rightButton stays null.
	 */
	private boolean singleButton = false;

	public ConfirmDialog(Context context) {
		super(context, R.style.LiziDialog);
		initDialog();
	}

	/**
	 * 单按钮dialog
	 * 
	 * @param context
	 * @param singleButton
	 */
	public ConfirmDialog(Context context, boolean singleButton) {
		super(context, R.style.LiziDialog);

		this.singleButton = singleButton;
		initDialog();
	}

	private void initDialog() {

		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContent();
	}

	/**
	 * Init content view and content elements.
	 */
	private void initContent() {

		// In single-button mode the one button is stored in leftButton, so the left-button setters
		// address it.
		if (singleButton) {
			setContentView(R.layout.dialog_select_single_confirm);
			leftButton = (TextView) findViewById(R.id.dialog_single_btn);
		} else {
			setContentView(R.layout.dialog_select_confirm);
			leftButton = (TextView) findViewById(R.id.dialog_left_btn);
			rightButton = (TextView) findViewById(R.id.dialog_right_btn);
		}
		// setTitleText, setMessageText, setSubtitleText and setExplainText use these fields
		// without a null check, so they must be called after onCreate has run.
		titleView = (TextView) findViewById(R.id.dialog_title);
		textView = (TextView) findViewById(R.id.dialog_text);
		subtitleView = (TextView) findViewById(R.id.dialog_subtitle);
		explainView = (TextView) findViewById(R.id.dialog_explain);

	}

	public ConfirmDialog setTitleText(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);

			// The title is shown only when it has text.
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		return this;
	}

	public ConfirmDialog setMessageText(String message) {
		textView.setText(message);
		return this;
	}

	public ConfirmDialog setLeftButtonText(String value) {
		// Before onCreate the button is still null and the call is silently skipped.
		if (leftButton != null) {
			leftButton.setText(value);
		}

		return this;
	}

	public ConfirmDialog setRightButtonText(String value) {

		// Null in single-button mode, so the right-button setters do nothing there.
		if (rightButton != null) {
			rightButton.setText(value);
		}
		return this;
	}

	public ConfirmDialog setLeftClickListener(
			android.view.View.OnClickListener click) {

		if (leftButton != null) {
			leftButton.setOnClickListener(click);
		}

		return this;
	}

	public ConfirmDialog setRightClickListener(
			android.view.View.OnClickListener click) {

		if (rightButton != null) {
			rightButton.setOnClickListener(click);
		}

		return this;
	}

	/** Click callback of the confirm and cancel buttons. */
	public interface ButtonCallBack {
		void onClick();
	}

	/** The button that confirms: the right one, or the only one in single-button mode. */
	private TextView confirmButton() {
		return singleButton ? leftButton : rightButton;
	}

	/** The button that cancels: the left one; a single-button dialog has none. */
	private TextView cancelButton() {
		return singleButton ? null : leftButton;
	}

	/**
	 * A null text or click leaves that property unchanged, so text and listener can be set
	 * independently.
	 */
	private ConfirmDialog setButton(TextView button, String text, View.OnClickListener click) {
		if (button != null) {
			if (text != null) {
				button.setText(text);
			}
			if (click != null) {
				button.setOnClickListener(click);
			}
		}
		return this;
	}

	/**
	 * Wraps a ButtonCallBack; the callback is called on each click and must not be null at that
	 * point.
	 */
	private static View.OnClickListener toClick(final ButtonCallBack callBack) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callBack.onClick();
			}
		};
	}

	public ConfirmDialog setMessage(String message) {
		return setMessageText(message);
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence): a String argument resolves here and fills the
	 * layout's title view rather than the window title.
	 */
	public ConfirmDialog setTitle(String title) {
		return setTitleText(title);
	}

	public ConfirmDialog setSubtitleText(String subtitle) {
		subtitleView.setText(subtitle);
		// Empty or null text hides the subtitle; the same rule applies to the explanation below.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		return this;
	}

	public ConfirmDialog setExplainText(String explain) {
		explainView.setText(explain);
		explainView.setVisibility(TextUtils.isEmpty(explain) ? View.GONE : View.VISIBLE);
		return this;
	}

	public ConfirmDialog setConfirmText(String value) {
		return setButton(confirmButton(), value, null);
	}

	public ConfirmDialog setCancelText(String value) {
		// cancelButton() is null in single-button mode, so cancel text and cancel listeners are
		// ignored there.
		return setButton(cancelButton(), value, null);
	}

	public ConfirmDialog setPositiveText(String value) {
		return setConfirmText(value);
	}

	public ConfirmDialog setNegativeText(String value) {
		return setCancelText(value);
	}

	public ConfirmDialog setConfirmListener(View.OnClickListener click) {
		return setButton(confirmButton(), null, click);
	}

	public ConfirmDialog setConfirmListener(ButtonCallBack callBack) {
		return setConfirmListener(toClick(callBack));
	}

	public ConfirmDialog setCancelListener(View.OnClickListener click) {
		return setButton(cancelButton(), null, click);
	}

	public ConfirmDialog setCancelListener(ButtonCallBack callBack) {
		return setCancelListener(toClick(callBack));
	}

	public ConfirmDialog setConfirmClickListener(View.OnClickListener click) {
		return setConfirmListener(click);
	}

	public ConfirmDialog setCancelClickListener(View.OnClickListener click) {
		return setCancelListener(click);
	}

	public ConfirmDialog setPositiveListener(View.OnClickListener click) {
		return setConfirmListener(click);
	}

	public ConfirmDialog setNegativeListener(View.OnClickListener click) {
		return setCancelListener(click);
	}

	public ConfirmDialog setOnConfirmListener(View.OnClickListener click) {
		return setConfirmListener(click);
	}

	/**
	 * Overloads Dialog.setOnCancelListener(DialogInterface.OnCancelListener); this one attaches a
	 * click listener to the cancel button, not a cancel callback.
	 */
	public ConfirmDialog setOnCancelListener(View.OnClickListener click) {
		return setCancelListener(click);
	}

	/**
	 * Only calls dismiss(); no animation code runs here.
	 */
	public void dismissWithAnimation() {
		dismiss();
	}

}
