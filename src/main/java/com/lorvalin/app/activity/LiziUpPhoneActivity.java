package com.lorvalin.app.activity;

import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Base of the refund forms: the photo upload of {@link BaseUploadPhotoActivity} under the names these
 * forms use (slots set up by initViews), and the steps that set up their views, which they fill in.
 */
public class LiziUpPhoneActivity extends BaseUploadPhotoActivity {

	protected ImageView[] imageViews;
	protected ImageView[] itemLayouts;
	/**
	 * These point at the base lists, not copies: a change through either name shows in both.
	 */
	protected ArrayList<String> imageUrls = uploadedFileNames;
	protected ArrayList<String> imageTitles = localPaths;

	void initViews() {
		// Runs first so the slot arrays are taken after it.
		initPhotoViews();
		imageViews = photoViews;
		itemLayouts = deleteViews;
	}

	void setupViews() {
	}
}
