package com.lorvalin.app.listener;

/** A tap on a privilege gift's receive button, by its position in the list. */
public interface OnPrivilegeClickListener {

	/**
	 * index is a list position, so it must match the adapter's data at the time of the tap.
	 */
	void onPrivilegeClick(int index);
}
