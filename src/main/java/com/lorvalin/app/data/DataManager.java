package com.lorvalin.app.data;

import android.content.Context;

import com.lorvalin.app.db.ViewHistoryDb;

/** The footprints (goods viewed) as the footprint screen calls them: the browsing history database. */
public class DataManager extends ViewHistoryDb {

	/**
	 * Adds nothing to ViewHistoryDb; this is the name the footprint screen uses.
	 */
	public DataManager(Context context) {
		super(context);
	}
}
