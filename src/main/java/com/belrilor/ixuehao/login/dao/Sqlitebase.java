package com.belrilor.ixuehao.login.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for users.db, holding the user table and the resume table.
 */
public class Sqlitebase extends SQLiteOpenHelper {

	private static final String DB_NAME = "users.db";

	// 保存用户的表
	public static final String DB_TABLE = "userble";
	public static final String DB_ID = "_id";// 主键
	public static final String DB_TOKEN = "token";// 令牌
	public static final String DB_PHONE = "phone";// 手机号
	public static final String DB_ICON = "icon";// 头像
	public static final String DB_SCHOOL = "school";// 学校
	public static final String DB_SEX = "sex";// 性别
	public static final String DB_NICKNAME = "nickname";// 昵称
	public static final String DB_UserName = "username";//用户名称

	// 专业
	public static final String DB_MAJOR = "major";
	// 年级
	public static final String DB_GRADE = "grade";
	/**
	 * 学会号
	 */
	public static final String DB_IXUEHAO = "ixuehao";

	/**
	 * The _id of the first user row. updataString and updataint pick the last row instead, since
	 * a login after a logout gives the user row a higher _id.
	 */
	public static final String DB_User_ID = "1";

	public static Sqlitebase mInstance = null;

	// 保存用户简历信息的表
	public static final String DB_TABLE_RESUME = "resume";

	// 用户的真实姓名
	public static final String DB_REALNAME = "realname";

	// 用户的最高学历
	public static final String DB_EDUCATION = "education";

	// 用户的现住址
	public static final String DB_HOMEADDRESS = "residence";

	// 手机号码
	public static final String DB_PHONENUM = "phone";

	// 电子邮箱
	public static final String DB_EMAILADDRESS = "email";

	// 兴趣及爱好
	public static final String DB_INTERESTING = "interesting";

	// 编外生活
	public static final String DB_ARRANGMENT = "arrangement";

	private static final String SQL_table = "create table " + DB_TABLE + "("
			+ DB_ID + " Integer primary key autoincrement," + DB_TOKEN
			+ " text," + DB_PHONE + " text," + DB_ICON + " text," + DB_SCHOOL
			+ " text," + DB_SEX + " interger," + DB_NICKNAME + " text,"
			+ DB_IXUEHAO + " text," + DB_UserName + " text," + DB_MAJOR + " text,"+ DB_GRADE + " text)";

	/**
	 * SQuser.getResumeEntity reads this table by column position, so new columns belong at the
	 * end.
	 */
	private static final String SQL_resumetable = "create table "
			+ DB_TABLE_RESUME + " (_id Integer primary key autoincrement,"
			+ DB_REALNAME + " text," + DB_MAJOR + " text,"
			+ DB_GRADE + " text," + DB_EDUCATION + " text,"
			+ DB_HOMEADDRESS + " text," + DB_PHONENUM + " text,"
			+ DB_EMAILADDRESS + " text," + DB_INTERESTING + " text,"
			+ DB_ARRANGMENT + " text)";

	public Sqlitebase(Context context) {
		// Schema version 5. Raising it makes existing installs run onUpgrade.
		super(context, DB_NAME, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// New installs get both tables at the current schema, and onUpgrade does not run.
		db.execSQL(SQL_table);
		db.execSQL(SQL_resumetable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Adds the username, major and grade columns, then moves on to version 4. For example, 1, 2
		// and 3 become 4, so the resume table below is created in the same pass.
		if (oldVersion <= 3) {
			db.execSQL("alter table " + DB_TABLE + " add " + DB_UserName
					+ " text");
			db.execSQL("alter table " + DB_TABLE + " add " + DB_MAJOR + " text");
			db.execSQL("alter table " + DB_TABLE + " add " + DB_GRADE + " text");
			oldVersion = 4;
		}

		// Databases at version 4 have no resume table yet.
		if (oldVersion == 4) {
			db.execSQL(SQL_resumetable);
		}
	}

	/**
	 * 单例模式实现类
	 */
	public static Sqlitebase getInstance(Context context, SQLiteDatabase.CursorFactory factory) {
		// Only the first call creates the helper. Later calls return it and ignore their context
		// and factory.
		if (mInstance == null) {
			mInstance = new Sqlitebase(context);
		}
		return mInstance;
	}
}
