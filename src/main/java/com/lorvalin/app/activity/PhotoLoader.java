/*
 * Queries the media store for the file path of every external image, newest added first, and wraps
 * each path in a SelectableItem. On the loader thread it stores the list on the pick screen and
 * then signals the screen's handler with message 0.
 */
package com.lorvalin.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lorvalin.app.bean.SelectableItem;

import java.util.ArrayList;

/** Reads the phone's photos, newest first, off the main thread; the handler then shows them. */
final class PhotoLoader implements Runnable {

	final PhotoPickActivity activity;

	PhotoLoader(PhotoPickActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The list is assigned before the message is sent, so the handler reads the new list.
		activity.photoItems = query(activity);
		activity.handler.sendEmptyMessage(0);
	}

	static ArrayList<SelectableItem> query(Context context) {
		ArrayList<SelectableItem> items = new ArrayList<SelectableItem>();
		// Only the DATA column is requested, so getString(0) reads the file path.
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the list empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				SelectableItem item = new SelectableItem();
				item.setName(cursor.getString(0));
				items.add(item);
			}
			cursor.close();
		}
		return items;
	}
}
