package com.lorvalin.app.activity;

import com.lorvalin.app.util.StorageUtils;

/** Deletes the image cache: the whole directory above the loader's cache directory, as measured. */
final class CacheClearTask implements Runnable {

	final SettingsActivity activity;

	CacheClearTask(SettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		StorageUtils.deleteDirectory(com.nostra13.universalimageloader.utils.StorageUtils.getIndividualCacheDirectory(activity).getParentFile());
		activity.isClearing = false;
	}
}
