package com.lorvalin.app.util;

import android.content.Context;

/** Sizes on the screen in pixels. */
public final class ScreenUtils {

	private ScreenUtils() {
	}

	public static int dip2px(Context context, float dp) {
		// The 0.5 rounds a positive size to the nearest pixel: 3dp at density 1.5 is 4.5, which
		// gives 5. Negative sizes are cut toward zero instead.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dp2px(Context context, float dp) {
		return dip2px(context, dp);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/** The system's status bar height, 0 where the system names none. */
	public static int getStatusBarHeight(Context context) {
		// Looked up by name in the system's resources; id 0 means there is none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/** A banner page indicator dot, 8dp across. */
	public static int getDotSize(Context context) {
		return dip2px(context, 8);
	}
}
