package com.lorvalin.app.views;

import android.text.style.LeadingMarginSpan;

/**
 * Indents the first line of a text by a width in pixels (room for an icon drawn over its start).
 */
public class IndentSpan extends LeadingMarginSpan.Standard {

	public IndentSpan(int firstLineIndent) {
		// The second value is 0, so only the first line is indented.
		super(firstLineIndent, 0);
	}
}
