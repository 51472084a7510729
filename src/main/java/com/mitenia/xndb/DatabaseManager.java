package com.mitenia.xndb;

import android.database.sqlite.SQLiteDatabase;

/** 全进程共用的消息库连接，取最近一次给出的 helper */
public class DatabaseManager {
	private static DatabaseManager instance;
	private final ContrastedDbHelper helper;

	private DatabaseManager(ContrastedDbHelper helper) {
		this.helper = helper;
	}

	/**
	 * Each call replaces the shared instance. getInstance returns null until the first call.
	 */
	public static synchronized void initializeInstance(ContrastedDbHelper helper) {
		instance = new DatabaseManager(helper);
	}

	public static synchronized DatabaseManager getInstance() {
		return instance;
	}

	public SQLiteDatabase openDatabase() {
		// Both methods open through the same helper, which caches the database it opened.
		return helper.getWritableDatabase();
	}

	public SQLiteDatabase readDatabase() {
		return helper.getReadableDatabase();
	}
}
