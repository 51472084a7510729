package com.lorvalin.app;

/** Attribute sets of the app's own views, read by index in the order they are declared. */
public final class StyleableAttrs {

	/** 0 max width, 1 typeface, 2 line spacing, 3 text size, 4 text colour. */
	public static final int[] CYTextView = R.styleable.CYTextView;

	/**
	 * No instances; only the attribute array is exposed.
	 */
	private StyleableAttrs() {
	}
}
