/*
 * Launches the system package installer for the downloaded file, then stops the update service.
 */
package com.lorvalin.app.service;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Opens the downloaded package for installing, and ends the update service. */
final class InstallRunnable implements Runnable {

	final UpdateService service;
	final File file;

	InstallRunnable(UpdateService service, File file) {
		this.service = service;
		this.file = file;
	}

	@Override
	public void run() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// A service has no activity task of its own, so starting an activity from it requires a
		// new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
		service.stopSelf();
	}
}
