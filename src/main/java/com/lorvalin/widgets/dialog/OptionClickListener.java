package com.lorvalin.widgets.dialog;

/** Told which option of a PickerDialog was chosen (0 gallery, 1 camera). */
public interface OptionClickListener {
	/**
	 * which is the row position within base_b_image_sources.
	 */
	void onOptionClick(int which);
}
