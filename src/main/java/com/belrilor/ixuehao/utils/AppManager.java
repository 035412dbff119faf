/*
 * A process-wide singleton that holds a stack of open activities, plus lazily created shared
 * HttpRequestManager and SharePreferenceManager instances. Activities are tracked only after
 * addActivity; the finish methods pop or remove them and call finish(). Every instance method is
 * synchronized on the singleton.
 */
package com.belrilor.ixuehao.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import android.app.Activity;
import android.content.Context;

import com.belrilor.ixuehao.activity.job.HttpRequestManager;

/**
 * 应用的 Activity 栈管理：记录已打开的界面，关闭当前、指定或全部界面。
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();
	private HttpRequestManager httpRequestManager;
	private SharePreferenceManager shareManager;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Removing first keeps each activity in the stack only once and moves a re-added one to
		// the top.
		activityStack.remove(activity);
		activityStack.add(activity);
	}

	/** 关闭当前界面（最后加入、仍未关闭的那个） */
	public synchronized void finishActivity() {
		// Pops until it finds an activity that is not already finishing; any skipped ones are
		// dropped from the stack too. An empty stack does nothing.
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
				return;
			}
		}
	}

	/** 关闭指定界面，不在栈中也照样关闭 */
	public synchronized void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 关闭某个类的所有界面 */
	public synchronized void finishActivity(Class<?> cls) {
		// Matches are collected first because finishActivity(Activity) removes from the stack,
		// which would break iteration over it.
		List<Activity> found = new ArrayList<Activity>();
		for (Activity activity : activityStack) {
			// Exact class match, so subclasses of cls are not finished.
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			finishActivity(activity);
		}
	}

	/** 关闭全部界面 */
	public synchronized void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	public synchronized HttpRequestManager getHttpRequestManager() {
		if (httpRequestManager == null) {
			httpRequestManager = new HttpRequestManager();
		}
		return httpRequestManager;
	}

	public synchronized SharePreferenceManager getShareManager(Context context) {
		if (shareManager == null) {
			// Built from the application context on the first call only; the context given in
			// later calls is ignored.
			shareManager = new SharePreferenceManager(context.getApplicationContext());
		}
		return shareManager;
	}
}
