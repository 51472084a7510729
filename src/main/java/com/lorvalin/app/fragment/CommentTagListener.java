/*
 * Opens one comment's detail screen from a tap in the comments list, and copies the hosting
 * activity's extras across so the detail screen keeps the goods it came from.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.lorvalin.app.R;
import com.lorvalin.app.activity.CommentDetailActivityForOne;
import com.lorvalin.app.bean.Comment;
import com.lorvalin.app.mode.CommentInfo;

/** A comment tapped in the list: its detail opens, for the goods the list is of. */
class CommentTagListener implements CommentDetailFragment.OnTagSelectListener {

	private final CommentDetailFragment fragment;

	CommentTagListener(CommentDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTagSelected(int position) {
		Activity activity = fragment.getActivity();
		ListView list = (ListView) fragment.getView().findViewById(R.id.comments_listview);
		// The position counts from the first comment, so the list's header count is added to reach
		// the adapter item; with one header, position 0 reads item 1.
		Comment comment = (Comment) list.getItemAtPosition(position + list.getHeaderViewsCount());
		Intent intent = new Intent(activity, CommentDetailActivityForOne.class);
		if (activity.getIntent().getExtras() != null) {
			intent.putExtras(activity.getIntent().getExtras());
		}
		intent.putExtra("comment", new CommentInfo(comment));
		activity.startActivity(intent);
	}
}
