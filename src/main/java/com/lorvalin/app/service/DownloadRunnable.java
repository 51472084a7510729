package com.lorvalin.app.service;

/** Downloads the new version off the main thread. */
final class DownloadRunnable implements Runnable {

	final UpdateService service;
	final String url;

	DownloadRunnable(UpdateService service, String url) {
		this.service = service;
		this.url = url;
	}

	@Override
	public void run() {
		// The download runs on the thread that runs this runnable. No result is kept here.
		service.downloadFile(url);
	}
}
