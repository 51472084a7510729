/*
 * Both constructors end in the two-argument one, which turns on oval mode in the RoundedImageView
 * parent.
 */
package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;

/** An image clipped to a circle. */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOval(true);
	}
}
