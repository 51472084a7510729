package com.lorvalin.app.activity;

import android.content.Intent;
import android.view.View;

import com.lorvalin.app.R;
import com.lorvalin.app.dialog.ConfirmDialog;
import com.lorvalin.app.dialog.UpdateProgressDialog;
import com.lorvalin.app.service.UpdateService;

/**
 * Starts the download of the new version and shows that it runs: the progress is in the
 * notification; the dialog can stop the download or leave it to go on.
 */
final class UpdateConfirmListener implements View.OnClickListener {

	final SettingsActivity activity;
	final ConfirmDialog dialog;

	UpdateConfirmListener(SettingsActivity activity, ConfirmDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The question closes first, so only the progress dialog stays on screen.
		dialog.dismiss();
		activity.openDownloadUrl();
		// The progress itself is in the notification; this dialog shows only text and two buttons.
		final UpdateProgressDialog progress = new UpdateProgressDialog(activity);
		progress.show();
		progress.setContent(activity.getString(R.string.me_update_downloading));
		progress.setCancelText(R.string.me_update_stop);
		progress.setEnsureText(R.string.me_update_background);
		progress.setCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stopping UpdateService ends the download.
				activity.stopService(new Intent(activity, UpdateService.class));
			}
		});
		progress.setEnsureListener(new UpdateProgressDialog.OnProgressEnsureListener() {
			@Override
			public void onEnsure() {
				// Only the dialog closes; the service keeps running, so the download goes on with
				// its notification.
				progress.dismiss();
			}
		});
	}
}
