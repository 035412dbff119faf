/*
 * Process-wide access to the game table, which holds times and duration values per id. getInstance
 * builds the single instance, opens a writable connection through GameDBHelper and creates the
 * game table if sqlite_master lacks it, all before the instance is published. The generic helpers
 * turn cursor rows into maps of column name to string, and getAllGameInfo, getGameInfo and
 * setGameInfo build on them or on direct inserts and updates. Only these three typed methods are
 * synchronized, on the instance.
 */
package com.belrilor.ixuehao.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;

import com.belrilor.ixuehao.activity.bean.GameRequestBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSQLiteDao {
	/**
	 * volatile lets the unlocked first check in getInstance see a fully built instance.
	 */
	private static volatile GameSQLiteDao instance = null;
	private Context mContext = null;
	private GameDBHelper dbHelper = null;
	private SQLiteDatabase db = null;

	private GameSQLiteDao(Context context) {
		mContext = context;
		dbHelper = new GameDBHelper(mContext);
	}

	/**
	 * 取得GameSQLiteDao实例
	 * 
	 * @param context
	 */
	public static GameSQLiteDao getInstance(Context context) {
		if (instance == null) {
			synchronized (GameSQLiteDao.class) {
				if (instance == null) {
					// The connection is opened before instance is assigned, so no caller gets a
					// DAO whose db is still null; the context from the first call is kept and
					// later contexts are ignored.
					GameSQLiteDao dao = new GameSQLiteDao(context);
					dao.getDatabaseConn();
					instance = dao;
				}
			}
		}
		return instance;
	}

	/**
	 * 取得数据库连接 在dao实例化时，检测数据表是否存在，没有则创建数据表
	 */
	public void getDatabaseConn() {
		db = dbHelper.getWritableDatabase();
		// добавляем если не создана
		String checkTable = "select count(*) as count from sqlite_master where type='table' and name='game'";
		// count(*) yields one row, so the map holds "count" as "0" or "1".
		Map<String, String> isFirstCreate = queryBySql(checkTable, null);
		int tableCount = Integer.parseInt(isFirstCreate.get("count").toString()); // 如果是第一次创建数据库，创建数据表
		if (tableCount == 0) {
			// times and duration are stored as text and read back through Long.parseLong.
			String create_table_sql = "create table game(_id integer primary key autoincrement,id varchar(64),times varchar(64),duration varchar(64))";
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
	public boolean updateBySql(String sqlStr, Object[] whereArgs) {
		boolean b = true;
		try {
			// Null or empty args use the plain execSQL overload.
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
	public Map<String, String> queryBySql(String sqlStr, String[] whereArgs) {
		Map<String, String> returnMap = new HashMap<String, String>();
		Cursor cur = db.rawQuery(sqlStr, whereArgs);
		int columnCount = cur.getColumnCount();
		// All rows write into the same map, so with several rows the last row's values win; no
		// rows yields an empty map.
		while (cur.moveToNext()) {
			for (int i = 0; i < columnCount; i++) {
				String columnName = cur.getColumnName(i);
				String str = cur.getString(cur.getColumnIndex(columnName));
				// SQL NULL becomes an empty string, so callers cannot tell NULL from "".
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
	public List<Map<String, String>> queryMulti(String sqlStr, String[] whereArgs) {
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

	public boolean insert(String table, String nullColumnHack,
			ContentValues values) {
		boolean b = true;
		long rowId = db.insert(table, nullColumnHack, values);
		// SQLiteDatabase.insert returns -1 on failure, so any non-positive row id counts as
		// failure.
		if (rowId <= 0) { // 插入失败
			b = false;
		}

		return b;

	}

	public boolean update(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		boolean b = true;
		int direction = db.update(table, values, whereClause, whereArgs);
		// Zero affected rows gives false, the same result as no matching row.
		if (direction <= 0) { // 更新无记录
			b = false;
		}
		return b;

	}

	public boolean delete(String table, String whereClase, String[] whereArgs) {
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

		// The cursor is handed back open; the caller must close it.
		return db.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit,
				cancellationSignal);
	}

	/**
	 * 获取全部id的时间信息
	 * @return
	 */
	public synchronized List<GameRequestBean> getAllGameInfo() {
		// sql语句
		String sql = "select * from game";

		List<GameRequestBean> data = new ArrayList<GameRequestBean>();

		List<Map<String, String>> queryMulti = queryMulti(sql, null);
		if (queryMulti != null) {
			for(Map<String, String> map : queryMulti){
				// Each row becomes one bean; a NULL times or duration arrives as "" and makes
				// Long.parseLong throw NumberFormatException.
				GameRequestBean temp = new GameRequestBean(map.get("id"), Long.parseLong(map.get("times")), Long.parseLong(map.get("duration")));
				data.add(temp);
			}
			return data;	
		} else {
			return data;
		}
	}
	
	/**
	 * 获取id的时间信息
	 * 
	 * @param id
	 * @return
	 */
	public synchronized GameRequestBean getGameInfo(String id) {
		String sql = "select * from game where id = ?";
		String args[] = { String.valueOf(id) };
		Map<String, String> queryBySql = queryBySql(sql, args);
		GameRequestBean gameRequestBean = new GameRequestBean();
		// With no match the bean is returned unfilled rather than null; if several rows share the
		// id, the last row's values are used.
		if (queryBySql.size() != 0) {
			gameRequestBean.setId(id);
			gameRequestBean.setTimes(Long.parseLong(queryBySql.get("times")));
			gameRequestBean.setDuration(Long.parseLong(queryBySql.get("duration")));
		}
		return gameRequestBean;
	}

	/**
	 * 存储id对应的信息
	 * @param id
	 * @param times
	 * @param duration
	 * @return
	 */
	public synchronized boolean setGameInfo(String id, long times, long duration) {
		ContentValues cv = new ContentValues();
		cv.put("id", id);
		cv.put("times", times);
		cv.put("duration", duration);
		
		// 修改后返回
		int i = db.update("game", cv, "id=?", new String[] { id });
		if (i > 0) {
			return true;
		}
		// 插入
		long insert = db.insert("game", null, cv);
		return insert > 0 ? true : false;
	}

	
}
