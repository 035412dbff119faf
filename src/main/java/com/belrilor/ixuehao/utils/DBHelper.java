/*
 * Opens or creates the fee.db SQLite database at version 1 and creates the fee table when the file
 * is first made.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "fee.db"; // 数据库名

	private final static int VERSION = 1; // 数据库版本号

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Runs only when fee.db does not yet exist; "if not exists" keeps it harmless if the table
		// is already present.
		String fee = "create table if not exists fee(_id integer primary key autoincrement,id varchar(64),face integer,clicks integer,displays integer)";
		db.execSQL(fee);
		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
