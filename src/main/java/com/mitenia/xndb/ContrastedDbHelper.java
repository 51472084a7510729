package com.mitenia.xndb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 客服消息库：消息 listChat、客服组 listGroup（含未读数 total）、接入数据 listInfoIn */
public class ContrastedDbHelper extends SQLiteOpenHelper {

	public ContrastedDbHelper(Context context) {
		// Version 1 with an empty onUpgrade. Raising the version keeps the existing tables
		// unchanged unless onUpgrade adds the changes.
		super(context, "xnchat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is text, including total and mdate, so counts and dates are compared as
		// strings unless converted.
		db.execSQL("create table listChat(_id integer primary key autoincrement, siteid text, sellerid text,"
				+ " customerid text, csid text, msgtype text, settingid text, sessionid text, url text, sourceurl text,"
				+ " format text, voiceurl text, length text, remark text, msgid text, sendstatus text, csname text,"
				+ " csgroup text, mdate text, text text, isComMeg text, localfile text, total text, extension text,"
				+ " customername text, usericon text, islook text)");
		db.execSQL("create table listGroup(_id integer primary key autoincrement, siteid text, sellerid text, csid text,"
				+ " msgtype text, settingid text, url text, csgroup text, customerid text, imageurl text, currency text,"
				+ " price text, stock text, category text, name text, csname text, total text, groupname text,"
				+ " customername text, itemparam text, erpparam text, customercontent text, targetname text, nowstatus text)");
		db.execSQL("create table listInfoIn(_id integer primary key autoincrement, siteid text, sellerid text,"
				+ " settingid text, groupname text, customerid text, customername text, itemparam text, erpparam text,"
				+ " customercontent text, targetname text, total integer, nowstatus text, pcid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
