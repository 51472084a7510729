package com.lorvalin.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** Dialogs shown by the editing screens. */
public final class DialogUtils {

	/**
	 * Holds static helpers only.
	 */
	private DialogUtils() {
	}

	/** The image source picker (0 gallery, 1 camera), telling the choice to the listener. */
	public static AlertDialog showImageSourceDialog(Context context, final ChoiceDialogListener listener, String title) {
		// The row index passes through unchanged. Cancelling calls no listener.
		return PickerDialog.show(context, new OptionClickListener() {
			@Override
			public void onOptionClick(int which) {
				listener.onChoice(which);
			}
		}, title);
	}
}
