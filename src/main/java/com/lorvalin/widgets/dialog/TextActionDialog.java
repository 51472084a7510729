package com.lorvalin.widgets.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lorvalin.app.dialog.ClipPopupHelper;

/** The copy popup over a long-pressed text, under the name the sixty-second screen uses. */
public class TextActionDialog extends ClipPopupHelper {

	public TextActionDialog(Context context, TextView targetView) {
		super(context, targetView);
	}

	/**
	 * This is the name callers use. It only forwards to show2.
	 */
	public void showDialog() {
		show2();
	}
}
