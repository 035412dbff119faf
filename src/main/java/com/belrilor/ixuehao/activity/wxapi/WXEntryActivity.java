/*
 * Reuses the social library's WeChat callback activity as is, only adding a fixed log line under
 * the TEST tag once super.onCreate has run.
 */
package com.belrilor.ixuehao.activity.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Log.i("TEST", ".....");
	}

}
