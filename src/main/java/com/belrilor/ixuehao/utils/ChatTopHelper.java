/*
 * A SQLiteOpenHelper for chat_top.db at version 1. onCreate builds one table of usernames keyed by
 * an autoincrement id. onUpgrade does nothing, so raising VERSION leaves the schema unchanged.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 置顶聊天数据库，表 chat_top(username)
 */
public class ChatTopHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "chat_top.db";

	private final static int VERSION = 1;

	public ChatTopHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// username has no unique constraint, so the same name can be stored more than once.
		db.execSQL("create table if not exists chat_top(_id integer primary key autoincrement,username text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
