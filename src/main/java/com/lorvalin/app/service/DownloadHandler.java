/*
 * Switches the update service's progress notification to its finished state, using the remote
 * views, manager, id and notification that the service owns.
 */
package com.lorvalin.app.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorvalin.app.R;

/** Message 1: the download is complete; the notification says so at 100%. */
final class DownloadHandler extends Handler {

	final UpdateService service;

	DownloadHandler(UpdateService service) {
		// Bound to the main looper, so the handling runs on the main thread whichever thread sends
		// the message.
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			service.notificationView.setTextViewText(R.id.notificationTitle, service.getString(R.string.me_update_done));
			service.notificationView.setTextViewText(R.id.notificationPercent, "100%");
			service.notificationView.setProgressBar(R.id.notificationProgress, 100, 100, false);
			// Posting again under the same id replaces the progress notification instead of adding
			// a second one.
			service.notificationManager.notify(service.notificationId, service.notification);
		}
	}
}
