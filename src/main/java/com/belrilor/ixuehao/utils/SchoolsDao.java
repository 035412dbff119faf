/*
 * Gives shared access to the database opened by SchoolsHelper and bulk-loads school names from a
 * JSON array into its schools table in one transaction. As in SQLiteDao, the context, helper and
 * connection are static, getInstance builds one instance and then opens the connection, and
 * getDatabaseConn creates a fee table there if it is missing.
 */
package com.belrilor.ixuehao.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belrilor.ixuehao.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolsDao {
	private static Context mContext = null;
	private static SchoolsHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	private static volatile SchoolsDao instance = null;
	
	/**
	 * Overwrites the static context and helper for every instance but opens no connection.
	 */
	public SchoolsDao(Context context) {
		mContext = context;
		dbHelper = new SchoolsHelper(context);
	}

	private SchoolsDao() {
		mContext = BaseApplication.getInstance();
		dbHelper = new SchoolsHelper(BaseApplication.getInstance());
	}
	
	/**
	 * 取得SchoolsDao实例
	 */
	public static SchoolsDao getInstance() {
		if (instance == null) {
			// Locks SQLiteDao.class, the same monitor SQLiteDao.getInstance uses, so first-time
			// creation of the two DAOs is serialized.
			synchronized (SQLiteDao.class) {
				if (instance == null) {
					SchoolsDao created = new SchoolsDao();
					getDatabaseConn();
					instance = created;
				}
			}
		}
		return instance;
	}
	
	/**
	 * 取得数据库连接 在dao实例化时，检测数据表是否存在，没有则创建数据表
	 */
	public static synchronized void getDatabaseConn() {
		if (dbHelper == null)
			dbHelper = new SchoolsHelper(mContext);
		db = dbHelper.getWritableDatabase();

		// добавляем если не создана
		String checkTable = "select count(*) as count from sqlite_master where type='table' and name='fee'";
		Map<String, String> isFirstCreate = queryBySql(checkTable, null);
		int tableCount = Integer.parseInt(isFirstCreate.get("count").toString()); // 如果是第一次创建数据库，创建数据表
		if (tableCount == 0) {

			String create_table_sql = "create table fee(_id integer primary key autoincrement,id varchar(64),face integer,clicks integer,displays integer)";
			db.execSQL(create_table_sql);
		}

	}
	
	/**
	 * 通用sql语句查询，sql中可以带参数，参数用?标识。
	 * 
	 * @param sqlStr
	 *            String
	 * @param whereArgs
	 *            String[]
	 * @return Map(Obj)
	 */
	public static synchronized Map<String, String> queryBySql(String sqlStr, String[] whereArgs) {
		Map<String, String> returnMap = new HashMap<String, String>();
		// All rows write one map, so the last row wins; NULL becomes "".
		Cursor cur = db.rawQuery(sqlStr, whereArgs);
		int columnCount = cur.getColumnCount();
		while (cur.moveToNext()) {
			for (int i = 0; i < columnCount; i++) {
				String columnName = cur.getColumnName(i);
				String str = cur.getString(cur.getColumnIndex(columnName));
				if (str == null)
					str = "";
				returnMap.put(columnName, str); // 将数据组装成map，一次取出
			}
		}
		cur.close();
		return returnMap;

	}
	
	public synchronized void putSchools(JSONArray jsonArray) throws JSONException{

        String sql="insert into schools(name,province) values(?,?)";
        SQLiteStatement stat = db.compileStatement(sql);
        db.beginTransaction();  //手动设置开始事务
        for (int i = 0; i < jsonArray.length(); i++) {
			// Each array element is bound to the name parameter only; the unbound province
			// parameter is inserted as NULL.
			stat.bindString(1, jsonArray.getString(i));
	        stat.executeInsert();
		}
        // Marked successful only after the loop, so endTransaction commits all inserts together.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closes the shared static connection and reopens it through getDatabaseConn so this DAO
        // stays usable.
        db.close();
        getDatabaseConn();
    }
	
}
