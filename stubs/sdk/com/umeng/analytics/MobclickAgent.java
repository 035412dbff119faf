/*
 * Stand-in for Umeng analytics (com.umeng.analytics), an analytics service that no registry serves:
 * a plain replacement that lets the app run; page and session calls record nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
