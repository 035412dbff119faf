/*
 * Gives the app one entry point to the logged-in user's data: each getter reads one column through
 * SQuser, and each update writes to the row matched by phone number. getInstance caches one
 * instance built on the application context, so callers share one SQuser no matter which Activity
 * or other context they pass. Being logged in is judged only by a non-empty stored phone.
 */
package com.belrilor.ixuehao.utils;

import android.content.ContentValues;
import android.content.Context;

import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.dao.Sqlitebase;

/**
 * 当前登录用户的信息（users.db 的 userble 最后一行与 resume 表），读写都交给 SQuser。
 */
public class UserUtils {

	private static UserUtils instance;
	private static Context instanceContext;
	private final SQuser sqUser;

	private UserUtils(Context context) {
		sqUser = new SQuser(context);
	}

	public static synchronized UserUtils getInstance(Context context) {
		// 界面字段初始化时 Activity 还没有 base context，先用 Application
		Context app = BaseApplication.applicationContext != null ? BaseApplication.applicationContext
				: context.getApplicationContext();
		// The cache is rebuilt only when the resolved context is a different object, for example
		// when BaseApplication.applicationContext becomes set after an earlier call fell back to
		// getApplicationContext() and the two differ.
		if (instance == null || instanceContext != app) {
			instance = new UserUtils(app);
			instanceContext = app;
		}
		return instance;
	}

	public boolean isLogin() {
		String phone = getPhone();
		// Both null and empty phone mean logged out.
		return phone != null && phone.length() > 0;
	}

	public String getPhone() {
		return sqUser.selectString(Sqlitebase.DB_PHONE);
	}

	public String getSchool() {
		return sqUser.selectString(Sqlitebase.DB_SCHOOL);
	}

	public String getNickName() {
		return sqUser.selectString(Sqlitebase.DB_NICKNAME);
	}

	public String getIcon() {
		return sqUser.selectString(Sqlitebase.DB_ICON);
	}

	public String getIxuehao() {
		return sqUser.selectString(Sqlitebase.DB_IXUEHAO);
	}

	public String getUsername() {
		return sqUser.selectString(Sqlitebase.DB_UserName);
	}

	public String getGrade() {
		return sqUser.selectString(Sqlitebase.DB_GRADE);
	}

	public String getMajor() {
		return sqUser.selectString(Sqlitebase.DB_MAJOR);
	}

	public int getSex() {
		// Sex is the only value read as an int; every other getter returns a string column.
		return sqUser.selectint(Sqlitebase.DB_SEX);
	}

	/**
	 * Overloads pick the string or int write by the value's type; column names come from the
	 * Sqlitebase constants.
	 */
	public void updateUserByPhone(String column, String value, String phone) {
		sqUser.updataPhoneString(column, value, phone);
	}

	public void updateUserByPhone(String column, int value, String phone) {
		sqUser.updataPhoneint(column, value, phone);
	}

	/**
	 * Writes username, major and grade in one update of the row matching phone instead of three
	 * single-column calls.
	 */
	public void updateByPhone(String username, String major, String grade, String phone) {
		ContentValues cv = new ContentValues();
		cv.put(Sqlitebase.DB_UserName, username);
		cv.put(Sqlitebase.DB_MAJOR, major);
		cv.put(Sqlitebase.DB_GRADE, grade);
		sqUser.updataByPhone(cv, phone);
	}

	public void updateResume(UserResumeEntity entity) {
		sqUser.updateResume(entity);
	}

	public void addResume(String phone) {
		sqUser.addResume(phone);
	}

	public UserResumeEntity getResumeEntityByPhone(String phone) {
		return sqUser.getResumeEntity(phone);
	}

	public void delete() {
		sqUser.delete();
	}
}
