/*
 * A SQLiteOpenHelper for game.db at version 1 whose onCreate and onUpgrade are empty. Opening it
 * only creates the file, and raising VERSION changes no tables.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 小游戏统计数据库；表 game 由 GameSQLiteDao 在缺少时自己创建。
 */
public class GameDBHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "game.db";

	private final static int VERSION = 1;

	public GameDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
