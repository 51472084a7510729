/*
 * The target file in the app's files directory is named at construction. doInBackground downloads
 * the first URL into it off the main thread. onPostExecute then runs on the main thread, closes
 * the progress dialog, and either toasts the failure or returns the video's extras with RESULT_OK
 * and finishes the picker.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.AsyncTask;

import com.lorvalin.app.R;
import com.lorvalin.app.net.ApiJsonObject;
import com.lorvalin.app.util.BitmapUtils;

import java.io.File;

/**
 * Downloads the picked video's thumbnail, then hands the video back to the editor: its id, its JSON, its link and
 * the thumbnail's file.
 */
class ThumbnailLoadTask extends AsyncTask<String, Integer, Boolean> {
	final LiziVideoPickActivity activity;
	private final File file;

	ThumbnailLoadTask(LiziVideoPickActivity activity) {
		this.activity = activity;
		file = new File(activity.getFilesDir(), BitmapUtils.createFileName());
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		// Only urls[0] is read, so execute must be given at least one URL.
		return BitmapUtils.download(urls[0], file);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		activity.dismissProgressDialog();
		// On failure the picker stays open and no result is set.
		if (!done) {
			activity.showToast(R.string.video_pick_broken);
			return;
		}
		Intent data = new Intent();
		data.putExtra("YK_id", activity.videoId);
		data.putExtra("YK_json", activity.videoJson);
		// If videoJson does not parse, YK_link is left out and the other extras are still
		// returned.
		try {
			data.putExtra("YK_link", new ApiJsonObject(activity.videoJson).optString("link"));
		} catch (Exception e) {
		}
		data.putExtra("YK_file", file.getPath());
		activity.setResult(LiziVideoPickActivity.RESULT_OK, data);
		activity.finish();
	}
}
