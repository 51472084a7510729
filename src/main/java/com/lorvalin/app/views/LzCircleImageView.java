package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;

/** The circle image, under the name the shop detail screen uses. */
public class LzCircleImageView extends CircleImageView {

	/**
	 * This class adds nothing, so layouts may name either class and get the same image.
	 */
	public LzCircleImageView(Context context) {
		super(context);
	}

	public LzCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
