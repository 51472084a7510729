package com.lorvalin.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lorvalin.app.R;

/**
 * List dialog offering the image sources (0 gallery, 1 camera); a tap tells the listener and
 * closes it.
 */
public final class PickerDialog {

	private PickerDialog() {
	}

	/** @param title shown above the options; null for none */
	public static AlertDialog show(Context context, final OptionClickListener listener, String title) {
		// Built and shown here. The dialog is returned so callers can dismiss it.
		return new AlertDialog.Builder(context).setTitle(title)
				.setItems(R.array.base_b_image_sources, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index in base_b_image_sources. A list tap also closes
						// the dialog.
						listener.onOptionClick(which);
					}
				}).setNegativeButton(R.string.base_b_cancel, null).show();
	}
}
