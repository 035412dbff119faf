/*
 * Stand-in for Umeng share (com.umeng.socialize), a share service that no registry serves: a plain
 * replacement that lets the app run. No share app is reached: postShare reports the outcome to the
 * given listener on the main thread (200 when share content was set, 40000 when none was).
 * The screen WeChat calls back into after a share or sign-in; with no WeChat there is nothing to
 * hand on, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
