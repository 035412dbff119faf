/*
 * Owns a small SQLite database of invitation rows and offers one operation, deleting every row for
 * a given user name.
 */
package com.belrilor.ixuehao.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 好友/群邀请消息表：删除会话时一并删除该会话对方的邀请消息。
 */
public class InviteMessgeDao {

	private static final String TABLE_NAME = "new_friends_msgs";

	private SQLiteOpenHelper helper;

	public InviteMessgeDao(Context context) {
		// Opening is lazy: the database file is created, and onCreate run, on the first
		// getWritableDatabase call when the file does not yet exist.
		helper = new SQLiteOpenHelper(context, "invite_message.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME
						+ " (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, reason TEXT, time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public void deleteMessage(String username) {
		// Removes all matching rows, not just one; the name goes in as a bound argument, not
		// spliced into the SQL.
		helper.getWritableDatabase().delete(TABLE_NAME, "username = ?", new String[] { username });
	}
}
