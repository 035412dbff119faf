/*
 * Singleton over the chat_top table of ChatTopHelper's database, keeping a list of usernames that
 * can be read, added, removed and checked.
 */
package com.belrilor.ixuehao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TopListUtils {

	private ChatTopHelper helper;
	private SQLiteDatabase db;
	private static TopListUtils instance;
	
	private TopListUtils(Context context){
		helper = new ChatTopHelper(context);
		// One writable connection is opened in the constructor and kept for the instance's
		// lifetime.
		db = helper.getWritableDatabase();
	}
	
	public static TopListUtils getInstance(Context context) {
		if (instance == null) {
			synchronized (TopListUtils.class) {
				if(instance==null)
					instance = new TopListUtils(context);
			}
		}
		return instance;
	}
	
	public List<String> getTopList(){
		List<String> result = new ArrayList<String>();
		// Every column of every row is added, not only username, with NULL as an empty string.
		Cursor cursor = db.rawQuery("select * from chat_top", null);
		while (cursor.moveToNext()) {
			int count = cursor.getColumnCount();
			for (int i=0;i<count;i++) {
				String username = cursor.getString(cursor.getColumnIndex(cursor.getColumnName(i)));
				if (username == null)
					username = "";
				result.add(username);
			}
		}
		cursor.close();
		return result;
	}
	
	public void insert(String username){
		ContentValues values = new ContentValues();
		values.put("username", username);
		// There is no duplicate check and the insert result is ignored; contain can be called
		// first to avoid repeats.
		db.insert("chat_top", null, values);
	}
	
	public void delete(String username){
		// Removes every row with this username.
		db.delete("chat_top","username=?", new String[]{username});
	}
	
	public boolean contain(String username){
		// Rereads the whole table on each call.
		List<String> list = getTopList();
		return list.contains(username);
	}

}
