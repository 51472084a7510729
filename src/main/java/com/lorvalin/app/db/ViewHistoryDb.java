/*
 * Stores a browsing history of goods in the lookoff table of history.db, capped at 30 rows.
 * addItem inserts a row or refreshes an existing one by itemId. getItems reads the rows back
 * newest first, and clearItems empties the table. Each method opens a writable handle and closes
 * it before returning.
 */
package com.lorvalin.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorvalin.app.bean.GoodsItem;

import java.util.ArrayList;

public class ViewHistoryDb extends SQLiteOpenHelper {
	public ViewHistoryDb(Context context) {
		super(context, "history.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(" CREATE TABLE IF NOT EXISTS lookoff(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"itemId TEXT, title TEXT, picURL TEXT, " +
				"price TEXT, " +
				"goodsnum TEXT, " +
				"seeTime LONG) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, so stored history is lost.
		db.execSQL(" DROP TABLE IF EXISTS lookoff");
		onCreate(db);
	}
	
	/**
	 * 添加记录，如果记录已经存在就更新；记录满30条时删除最早的一条
	 */
	public void addItem(GoodsItem item){
		SQLiteDatabase database = getWritableDatabase();
		Cursor cursor = null;
		Cursor countCursor=null;
		try {
			database.beginTransaction();
			// The existence check, the trim and the insert run in one transaction, so they commit
			// together.
			cursor=database.query("lookoff", null, "itemId=? ", new String[]{item.getItemId()}, null, null, null);
			// For an existing itemId only seeTime, price and sales volume are refreshed; title and
			// picURL keep their first values.
			if (cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("seeTime", System.currentTimeMillis());
				values.put("price", item.getPrice());
				values.put("goodsnum", String.valueOf(item.getSalesVolume()));
				database.update("lookoff", values, "itemId=?", new String[]{item.getItemId()});
			}else {
				countCursor=database.rawQuery("SELECT COUNT(*) FROM lookoff", null);
				countCursor.moveToFirst();
				int count = countCursor.getInt(0);
				// With 30 rows, a new item first deletes the row with the smallest seeTime,
				// leaving 30 after the insert; every row tied at that minimum is deleted.
				if (count>=30) {
					database.execSQL(" DELETE FROM lookoff WHERE seeTime = (SELECT MIN(seeTime) FROM lookoff) ");
				}
				database.insert("lookoff", null, toValues(item));
			}
			database.setTransactionSuccessful();
		} finally{
			// Cursors are closed before the transaction ends, and the handle is closed last.
			if (countCursor!=null&&!countCursor.isClosed()) {
				countCursor.close();
			}
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
			database.endTransaction();
			database.close();
		}
	}
	
	public ArrayList<GoodsItem> getItems(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = null;
		ArrayList<GoodsItem> array;
		try {
			cursor=db.query("lookoff", null, null, null, null, null, "seeTime DESC");
			// Sized from the row count; ordering by seeTime DESC puts the last viewed item first.
			array = new ArrayList<GoodsItem>(cursor.getCount());
			while (cursor.moveToNext()) {
				GoodsItem item = new GoodsItem();
				item.setItemId(cursor.getString(cursor.getColumnIndex("itemId")));
				item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				item.setPicUrl(cursor.getString(cursor.getColumnIndex("picURL")));
				item.setPrice(cursor.getString(cursor.getColumnIndex("price")));
				try {
					// goodsnum is stored as text; a null or non-numeric value, e.g. "abc", falls
					// back to 0.
					item.setSalesVolume(Integer.parseInt(cursor.getString(cursor.getColumnIndex("goodsnum"))));
				} catch (Exception e) {
					item.setSalesVolume(Integer.parseInt("0"));
				}
				array.add(item);
			}
		} finally{
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
			db.close();
		}
		return array;
	}

	private ContentValues toValues(GoodsItem item){
		ContentValues values = new ContentValues();
		values.put("itemId", item.getItemId());
		values.put("title", item.getTitle());
		values.put("picURL", item.getPicUrl());
		values.put("price", item.getPrice());
		// New rows are stamped with the current time, which drives both the ordering and which row
		// is trimmed.
		values.put("seeTime", System.currentTimeMillis());
		values.put("goodsnum",String.valueOf(item.getSalesVolume()));
		return values;
	}
	
	public void clearItems(){
		SQLiteDatabase sd = getWritableDatabase();
		try {
			sd.beginTransaction();
			sd.execSQL("DELETE FROM lookoff");
			sd.setTransactionSuccessful();
		}finally{
			sd.endTransaction();
			sd.close();
		}
	}
}
