package com.lorvalin.widgets.dialog;

/** Told which choice of the image source dialog was made (0 gallery, 1 camera). */
public interface ChoiceDialogListener {
	/**
	 * index is the tapped row. Cancel calls nothing.
	 */
	void onChoice(int index);
}
