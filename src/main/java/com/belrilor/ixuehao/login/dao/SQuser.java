/*
 * Reads and writes the local user table and the resume table through one SQLiteDatabase held in a
 * static field, which each new instance replaces with the writable database of the Sqlitebase
 * singleton. addUser stores a user row, the select methods read a column from the last row, and
 * the updata methods change either the highest _id row or every row with a given phone. Resume
 * rows are keyed by phone: addResume creates one, updateResume fills it and getResumeEntity reads
 * it back.
 */
package com.belrilor.ixuehao.login.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;

public class SQuser {
	/**
	 * Static, so every instance uses whichever database the latest constructor opened; it stays
	 * null until one SQuser has been built.
	 */
	public static SQLiteDatabase db = null;

	public SQuser(Context context) {
		super();
		Sqlitebase sqlitebase = Sqlitebase.getInstance(context, null);
		db = sqlitebase.getWritableDatabase();
	}

	/**
	 * 添加用户信息到数据库
	 */
	public void addUser(String token, String phone, String icon, String school,
			int sex, String nickname, String ixuehao) {
		ContentValues cv = new ContentValues();
		cv.put("token", token);
		cv.put("phone", phone);
		cv.put("icon", icon);
		cv.put("school", school);
		cv.put("sex", sex);
		cv.put("nickname", nickname);
		cv.put("ixuehao", ixuehao);
		db.insert(Sqlitebase.DB_TABLE, Sqlitebase.DB_ID, cv);
	}

	/**
	 * Walks every row and overwrites the result each time, so the value comes from the last row;
	 * an empty table or a column not in the table gives null.
	 */
	public synchronized String selectString(String targetKey) {
		String sql = "select * from " + Sqlitebase.DB_TABLE;

		String userKey = null;
		Cursor c = db.rawQuery(sql, null);

		try {
			while (c.moveToNext()) {
				int columnIndex = c.getColumnIndex(targetKey);

				if (columnIndex != -1) {
					userKey = c.getString(c.getColumnIndex(targetKey));
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return userKey;
	}

	/**
	 * Same last-row rule as selectString; an empty table or a failed query gives 0.
	 */
	public synchronized int selectint(String targetKey) {
		String sql = "select * from " + Sqlitebase.DB_TABLE;

		int userKey = 0;
		Cursor c = null;

		try {
			c = db.rawQuery(sql, null);

			while (c.moveToNext()) {
				userKey = c.getInt(c.getColumnIndex(targetKey));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}

		}
		return userKey;
	}

	/**
	 * 删除整条表的用户信息
	 */
	public synchronized void delete() {
		// Removes every user row but keeps the table, so later addUser calls insert into an empty
		// table.
		String sql = "delete from userble";
		db.execSQL(sql);
	}

	/**
	 * 更新某一条用户信息(str)
	 */
	public synchronized void updataString(String targetkey, String values) {
		ContentValues cv = new ContentValues();
		cv.put(targetkey, values);
		// Changes only the last user row, the one the readers above return.
		db.update(Sqlitebase.DB_TABLE, cv, "_id=(select max(_id) from " + Sqlitebase.DB_TABLE + ")", null);

	}
	/**
	 * 根据手机号修改用户信息
	 */
	public synchronized void updataPhoneString(String targetkey, String values,String userphone) {
		// targetkey is joined into the SQL text, so it must be a column name; value and phone are
		// bound, and every row with that phone changes.
		String sql = "update " + Sqlitebase.DB_TABLE + " set " + targetkey + "=?"
				+ " where phone = ?";
		db.execSQL(sql, new Object[] { String.valueOf(values), userphone });

	}

	/**
	 * 更新某一条用户信息(int)
	 */

	public synchronized void updataint(String targetkey, int values) {
		// values is an int, so it becomes a numeric literal. For example, "sex" and 1 give "update
		// userble set sex= 1 where _id = (select max(_id) from userble)", the last user row.
		String sql = "update " + Sqlitebase.DB_TABLE + " set " + targetkey + "= " + values
				+ " where _id = (select max(_id) from " + Sqlitebase.DB_TABLE + ")";
		db.execSQL(sql);
	}
	
	/**
	 * 通过phone更新数据
	 */
	public void updataPhoneint(String targetkey, int values,String userphone) {
		// Like updataPhoneString, but the int is written into the SQL as a numeric literal.
		String sql = "update " + Sqlitebase.DB_TABLE + " set " + targetkey + "= " + values
				+ " where phone = ?";
		db.execSQL(sql, new Object[] { userphone });
	}
	/**
	 * 通过手机号修改用户信息
	 */
	public void updataByPhone(ContentValues cv, String phone) {
		db.update(Sqlitebase.DB_TABLE, cv, "phone=?", new String[] {phone});
	}
	
	/**
	 * Updates only an existing resume row matched by entity.phoneNum, so addResume must have
	 * inserted it first.
	 */
	public void updateResume(UserResumeEntity entity){
		
		ContentValues cv = new ContentValues();
		cv.put(Sqlitebase.DB_REALNAME, entity.realName);
		cv.put(Sqlitebase.DB_MAJOR, entity.major);
		cv.put(Sqlitebase.DB_GRADE, entity.grade);
		cv.put(Sqlitebase.DB_EDUCATION, entity.eduction);
		cv.put(Sqlitebase.DB_HOMEADDRESS, entity.homeAddress);
		cv.put(Sqlitebase.DB_PHONENUM, entity.phoneNum);
		cv.put(Sqlitebase.DB_EMAILADDRESS, entity.emailAddress);
		cv.put(Sqlitebase.DB_INTERESTING, entity.interesting);
		cv.put(Sqlitebase.DB_ARRANGMENT, entity.arrangment);
		
		db.update(Sqlitebase.DB_TABLE_RESUME, cv, "phone=?", new String[] {entity.phoneNum});

	}
	
	public UserResumeEntity getResumeEntity(String phone){
		
		String sql = "select * from " + Sqlitebase.DB_TABLE_RESUME+ " where phone = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
		UserResumeEntity entity = null;
		// Null when no row matches; with several matches only the first is read.
		if(cursor != null && cursor.getCount() > 0){
			
			cursor.moveToFirst();
			entity = new UserResumeEntity();
			// Columns are read by position in create-table order: 1 realname to 5 residence, 6
			// phone skipped in favour of the argument, then 7 email, 8 interesting, 9 arrangement.
			entity.realName = cursor.getString(1);
			entity.major = cursor.getString(2);
			entity.grade = cursor.getString(3);
			entity.eduction = cursor.getString(4);
			entity.homeAddress = cursor.getString(5);
			entity.phoneNum = phone;
			entity.emailAddress = cursor.getString(7);
			entity.interesting = cursor.getString(8);
			entity.arrangment = cursor.getString(9);
			
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return entity;
		
	}
	
	public void addResume(String phone){
		
		String sql = "select * from " + Sqlitebase.DB_TABLE_RESUME+ " where phone = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(phone) });
		// Inserts a row holding only the phone when none exists, so repeated calls leave one such
		// row.
		if(cursor == null || cursor.getCount() == 0){
			
			ContentValues cv = new ContentValues();
			cv.put(Sqlitebase.DB_PHONENUM, phone);
			
			db.insert(Sqlitebase.DB_TABLE_RESUME, Sqlitebase.DB_ID, cv);
			
		}
		if (cursor != null) {
			cursor.close();
		}
		
	}

}
