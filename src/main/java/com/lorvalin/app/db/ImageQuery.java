/*
 * Lists the file paths of MediaStore images in external storage, newest first, wrapping each path
 * as the name of a SelectableItem.
 */
package com.lorvalin.app.db;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import com.lorvalin.app.bean.SelectableItem;

import java.util.ArrayList;

/**
 * 从数据库查询图片
 * 
 * 
 */
public class ImageQuery {
	private Context context;
	public ImageQuery(Context context) {
		this.context=context;
	}
	
	
	public ArrayList<SelectableItem> queryImages(){
		ArrayList<SelectableItem> array = null;
		Cursor cursor = null;
		try {
			// Only the DATA column is requested, so index 0 below is the path; zero-size rows and
			// GIF mime types are excluded.
			cursor=context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					new String[]{Media.DATA}, Media.SIZE+" > 0 AND mime_type!=?", new String[]{"image/gif"}, Media.DATE_ADDED+" DESC");
			if (cursor!=null) {
				array = new ArrayList<SelectableItem>(cursor.getColumnCount());
				while (cursor.moveToNext()) {
					SelectableItem item = new SelectableItem();
					item.setName(cursor.getString(0));
					array.add(item);
				}
			}
		} finally{
			if (cursor!=null) {
				cursor.close();
			}
		}
		// Null when the resolver gave no cursor, an empty list when no image matched.
		return array;
	}
}
