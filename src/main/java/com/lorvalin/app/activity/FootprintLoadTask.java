/*
 * Fetches the footprint items from the activity's data manager on a background thread. Back on the
 * main thread, it stores them on the activity, hands them to setData and sets whether the clear
 * text is shown.
 */
package com.lorvalin.app.activity;

import android.os.AsyncTask;
import android.view.View;

import com.lorvalin.app.bean.GoodsItem;

import java.util.ArrayList;

/** Reads the footprints off the main thread and lists them, newest first. */
class FootprintLoadTask extends AsyncTask<Void, Void, ArrayList<GoodsItem>> {

	private final LookOffActivity activity;

	FootprintLoadTask(LookOffActivity activity) {
		this.activity = activity;
	}

	@Override
	protected ArrayList<GoodsItem> doInBackground(Void... params) {
		return activity.getDataManager().getItems();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(ArrayList<GoodsItem> items) {
		// The result is dropped once the activity is finishing, so the closing screen's dialog and
		// views are left untouched.
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.footprints = items;
		activity.setData(items);
		// The clear text is visible only while the list holds items.
		activity.clearText.setVisibility(activity.isListEmpty() ? View.GONE : View.VISIBLE);
	}
}
