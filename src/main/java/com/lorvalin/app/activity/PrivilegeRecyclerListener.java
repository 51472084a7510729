/*
 * Called as the list moves a row to its scrap heap. Clearing the drawable drops the row's picture
 * reference until the row is bound again.
 */
package com.lorvalin.app.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.lorvalin.app.R;

/** Lets go of a scrapped row's picture. */
final class PrivilegeRecyclerListener implements AbsListView.RecyclerListener {

	final MyPrivilegeActivity activity;

	PrivilegeRecyclerListener(MyPrivilegeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		ImageView image = (ImageView) view.findViewById(R.id.privilege_image);
		// Rows without this image view are skipped.
		if (image != null) {
			image.setImageDrawable(null);
		}
	}
}
