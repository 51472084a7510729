package com.lorvalin.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The growth bar of the me tab: how far the user's growth value has come towards the next level,
 * with the two levels and the values, e.g. "V1 120/300 V2".
 */
public class UpgradeProgressView extends LinearLayout {

	private final ProgressBar bar;
	private final TextView label;

	public UpgradeProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		label = new TextView(context);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(label);
	}

	public void setProgress(int growth, int nextGrowth, int nextLevel, int level) {
		bar.setMax(nextGrowth);
		bar.setProgress(Math.min(growth, nextGrowth));
		label.setText("V" + level + " " + growth + "/" + nextGrowth + " V" + nextLevel);
	}
}
