/*
 * Persists shown notifications into the "notification" table through NotificationDbHelper. Callers
 * normally reach it as one lazily created shared instance through getInstance.
 */
package com.lorvalin.app.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class NotificationStore {
    private NotificationDbHelper dbHelper;

    /**
     * Shared instance. The public constructor can still create separate ones.
     */
    private static NotificationStore instance = null;

    public NotificationStore(Context context) {
        dbHelper = new NotificationDbHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Only the first caller's
     * context is used; later contexts are ignored.
     */
    public static synchronized NotificationStore getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationStore(context);
        }
        return instance;
    }


    public void saveNotification(NotificationData n) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msg_id", n.getMsgId());
        values.put("title", n.getTitle());
        values.put("content", n.getContent());
        values.put("activity", n.getActivity());
        values.put("notificationActionType", n.getActionType());
        values.put("update_time", n.getUpdateTime());
        // The row id returned by insert is discarded. SQLiteDatabase.insert returns -1 on failure
        // instead of throwing, so a failed save goes unreported.
        db.insert("notification", null, values);
    }

}
