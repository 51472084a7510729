/*
 * Keeps search strings in a SearchHistory table of coll.db, version 2. The db field caches one
 * open handle. The read, clear and lookup methods open it lazily. close() releases it and sets it
 * to null, so the next call reopens one.
 */
package com.lorvalin.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索历史
 * 
 * 
 */
public class SearchHistoryDb extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	public SearchHistoryDb(Context context) {
		super(context, "coll.db" , null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db=db;
		db.execSQL(" CREATE TABLE IF NOT EXISTS  SearchHistory(_id integer primary key autoincrement,content text) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {

	}
	
	public void addRecord(ContentValues values){
		SQLiteDatabase databs = getWritableDatabase();
		try {
			databs.beginTransaction();
			databs.insert("SearchHistory", null, values);
			databs.setTransactionSuccessful();
		}finally{
			databs.endTransaction();
			close();
		}
	}
	
	/**
	 * Returns an open cursor over every row that the caller must close; it reads through the
	 * cached handle, so close() must not run before the rows are read.
	 */
	public Cursor getAllRecords() {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.query("SearchHistory", null, null, null, null, null, "");
    }
	
	public void clearRecords(){
		if (db == null) {
			db = getWritableDatabase();
		}
		try {
			db.beginTransaction();
			db.delete("SearchHistory", null, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			close();
		}
	}
	
	/**
	 * Only the cached handle is closed and cleared; the helper's own close is not called.
	 */
	@Override
	public void close() {
		if (db != null && db.isOpen()) {
			db.close();
			db = null;
		}
	}
	
	
	/**
	 * Exact match on content; args must hold exactly one value for the single placeholder.
	 */
	public Cursor queryByContent(String[] args){
		if (db == null) {
			db = getWritableDatabase();
		}
		return db.query("SearchHistory", null, "content=?", args, null, null, "");
	}
}
