package com.lorvalin.app.activity;

import android.os.AsyncTask;

/** Reads the region table off the main thread; an address being edited is then loaded from the server. */
class AreaLoadTask extends AsyncTask<Void, Void, Boolean> {

	private final EditReceivingActivity activity;

	AreaLoadTask(EditReceivingActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			activity.loadAreaData();
			// Null provinces mean the table did not load, and the address fetch is skipped.
			return activity.provinces != null;
		} catch (RuntimeException e) {
			// onLoadFailed runs on the background thread here.
			activity.onLoadFailed();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean loaded) {
		// Only an address being edited is fetched; a new address needs no fetch.
		if (loaded && activity.addressInfo != null) {
			activity.fetchAddress();
		}
	}
}
