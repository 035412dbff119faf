/*
 * Opens schools.db at version 1 and creates the schools table with an autoincrement id, name and
 * province on first use.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 学校数据库，表 schools(name, province)
 */
public class SchoolsHelper extends SQLiteOpenHelper {

	private final static String DB_NAME = "schools.db";

	private final static int VERSION = 1;

	public SchoolsHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The if-not-exists guard keeps creation from failing when the table is already there.
		db.execSQL("create table if not exists schools(_id integer primary key autoincrement,name text,province text)");
	}

	/**
	 * No upgrade steps run, so raising VERSION leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
