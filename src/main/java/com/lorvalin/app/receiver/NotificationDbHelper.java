/*
 * Creates the single-table SQLite store kept in notification.db.
 */
package com.lorvalin.app.receiver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The database of the shown push notifications: one "notification" table, a row each. */
public class NotificationDbHelper extends SQLiteOpenHelper {

	public NotificationDbHelper(Context context) {
		super(context, "notification.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the database file is first created; AUTOINCREMENT makes id grow on
		// each insert, and the value is never reused.
		db.execSQL("CREATE TABLE notification (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
				+ " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
