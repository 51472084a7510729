package com.lorvalin.app.adapter;

import android.content.Context;

/** The footprint screen's name for {@link HistoryAdapter}. */
public class FootprintAdapter extends HistoryAdapter {

	/**
	 * Same arguments as HistoryAdapter; a limit of 0 or less lists all goods.
	 */
	public FootprintAdapter(Context context, int titleLines, int limit, boolean showPrice) {
		super(context, titleLines, limit, showPrice);
	}
}
