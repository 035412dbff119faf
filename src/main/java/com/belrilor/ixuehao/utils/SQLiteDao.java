/*
 * Shared access to the fee table in fee.db, holding face, clicks and displays counts per id.
 * Context, helper and connection are static fields, so every instance uses the same connection;
 * getInstance creates one instance from the BaseApplication context and then opens the connection
 * with getDatabaseConn. Generic helpers run SQL and convert cursor rows into string maps, and
 * getAllFeeInfo, getFeeInfo and setFeeInfo apply them to fee rows. Static synchronized methods
 * lock the class while the instance methods lock the instance, so the two groups do not exclude
 * each other.
 */
package com.belrilor.ixuehao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.base.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SQLiteDao {
	/**
	 * Static, so constructing any SQLiteDao replaces the context and helper seen by all instances.
	 */
	private static Context mContext = null;
	private static DBHelper dbHelper = null;
	private static SQLiteDatabase db = null;
	private static volatile SQLiteDao instance = null;

	/**
	 * This constructor opens no connection; db stays whatever the last getDatabaseConn set, or
	 * null if it never ran.
	 */
	public SQLiteDao(Context context) {
		mContext = context;
		dbHelper = new DBHelper(context);
	}

	private SQLiteDao() {
		mContext = BaseApplication.getInstance();
		dbHelper = new DBHelper(BaseApplication.getInstance());
	}

	/**
	 * 取得SQLiteDao实例
	 */
	public static SQLiteDao getInstance() {
		if (instance == null) {
			synchronized (SQLiteDao.class) {
				if (instance == null) {
					SQLiteDao dao = new SQLiteDao();
					// Runs before the new instance is published and uses the helper that
					// constructor just stored.
					getDatabaseConn();
					instance = dao;
				}
			}
		}
		return instance;
	}

	/**
	 * 取得数据库连接 在dao实例化时，检测数据表是否存在，没有则创建数据表
	 */
	public static synchronized void getDatabaseConn() {
		// Falls back to building a helper from mContext when no constructor has run.
		if (dbHelper == null)
			dbHelper = new DBHelper(mContext);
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
	 * 执行sql语句，whereArgs为sql中?对应的参数
	 * 
	 * @param sqlStr
	 *            String sql语句
	 * @param whereArgs
	 *            Object[] sql语句对应的参数列表
	 * @return boolean 执行成功返回true，抛出异常返回false
	 */
	public synchronized boolean updateBySql(String sqlStr, Object[] whereArgs) {
		boolean b = true;
		try {
			// Null or empty args use the plain execSQL overload; any exception becomes false.
			if (whereArgs == null || whereArgs.length == 0) {
				db.execSQL(sqlStr);
			} else {
				db.execSQL(sqlStr, whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		return b;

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
		Cursor cur = db.rawQuery(sqlStr, whereArgs);
		int columnCount = cur.getColumnCount();
		// Rows share one map, so the last row wins; no rows gives an empty map, and NULLs become
		// "".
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

	/**
	 * 执行sql语句并返回查询到的结果集（多条数据）。
	 * 
	 * @param sqlStr
	 *            String
	 * @param whereArgs
	 *            String[]
	 * @return List(obj)
	 */
	public synchronized List<Map<String, String>> queryMulti(String sqlStr, String[] whereArgs) {
		List<Map<String, String>> returnList = new ArrayList<Map<String, String>>();
		Cursor cur = db.rawQuery(sqlStr, whereArgs);
		int columnCount = cur.getColumnCount();
		while (cur.moveToNext()) {
			Map<String, String> returnMap = new HashMap<String, String>();
			for (int i = 0; i < columnCount; i++) {
				String columnName = cur.getColumnName(i);
				String str = cur.getString(cur.getColumnIndex(columnName));
				if (str == null)
					str = "";
				returnMap.put(columnName, str); // 将返回的结果集保存到map对象中，一个map对象对应一行数据，一次迭代将该map取出添加至list中
			}
			returnList.add(returnMap);
		}
		cur.close();
		return returnList;

	}

	public synchronized boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		boolean b = true;
		long rowId = db.insert(table, nullColumnHack, values);
		// A -1 row id from a failed insert, or any non-positive id, is reported as false.
		if (rowId <= 0) { // 插入失败
			b = false;
		}

		return b;

	}

	public synchronized boolean update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		boolean b = true;
		int direction = db.update(table, values, whereClause, whereArgs);
		// Zero affected rows gives false.
		if (direction <= 0) { // 更新无记录
			b = false;
		}
		return b;

	}

	public synchronized boolean delete(String table, String whereClase,
			String[] whereArgs) {
		boolean b = true;
		int direction = db.delete(table, whereClase, whereArgs);
		if (direction <= 0) { // 删除无记录
			b = false;
		}
		return b;

	}

	public Cursor query(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit,
			CancellationSignal cancellationSignal) {

		// The open cursor goes back to the caller, who must close it.
		return db.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit,
				cancellationSignal);
	}

	/**
	 * Returns each fee row as a map of column name to string, including _id.
	 */
	public synchronized List<Map<String, String>> getAllFeeInfo() {
		// sql语句
		String sql = "select * from fee";
//		查询结果
		List<Map<String,String>> queryMulti = queryMulti(sql, null);
//		返回结果
		return queryMulti;
	}
	
	/**
	 * 获取id的Fee信息
	 * @param id
	 * @return
	 */
	public synchronized FeeBean getFeeInfo(int id) {
		// sql语句
		String sql = "select * from fee where id = ?";
		// The int id is bound as text, matching the text id that setFeeInfo writes: setFeeInfo(5,
		// ...) stores "5", and getFeeInfo(5) binds "5".
		String args[] = { String.valueOf(id) };
		Map<String, String> queryBySql = queryBySql(sql, args);
		FeeBean feeBean = new FeeBean();
		// No match leaves the bean at its defaults instead of returning null; NULL counts arrive
		// as "" and make Integer.parseInt throw.
		if (queryBySql.size() != 0) {
			feeBean.setId(id);
			feeBean.setFace(Integer.parseInt(queryBySql.get("face")));
			feeBean.setClicks(Integer.parseInt(queryBySql.get("clicks")));
			feeBean.setDisplays(Integer.parseInt(queryBySql.get("displays")));
		}
		return feeBean;

	}

	/**
	 * 存储id的Fee信息
	 * @param id
	 * @param cardface
	 * @param cardclick
	 * @param carddisplay
	 * @return
	 */
	public synchronized boolean setFeeInfo(long id, int cardface, int cardclick, int carddisplay) {
		ContentValues cv = new ContentValues();
		cv.put("id", id+"");
		cv.put("face", cardface);
		cv.put("clicks", cardclick);
		cv.put("displays", carddisplay);

		// 修改后返回
		int i = db.update("fee", cv, "id=?", new String[] { String.valueOf(id) });
		if (i > 0) {
			return true;
		}
		// 插入
		long insert = db.insert("fee", null, cv);
		return insert > 0 ? true : false;
	}

}
