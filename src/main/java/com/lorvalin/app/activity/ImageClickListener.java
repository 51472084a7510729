package com.lorvalin.app.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/** A tap on a refund picture shows the pictures full size from the tapped one (its index is the view's tag). */
class ImageClickListener implements View.OnClickListener {

	private final Context context;
	private final String[] urls;

	ImageClickListener(Context context, String[] urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public void onClick(View v) {
		// The tag must hold the picture's Integer index into urls; the pager opens at that
		// picture.
		context.startActivity(new Intent(context, ImagePagerActivity.class).putExtra("images", urls)
				.putExtra("position", (Integer) v.getTag()));
	}
}
