/*
 * Opens the chat screen on one fixed single-chat target named after the app, and hides the remove
 * container.
 */
package com.belrilor.ixuehao.message;

import android.os.Bundle;
import android.view.View;

import com.belrilor.ixuehao.R;

/**
 * 官方号"ixuehao"的会话：与单聊相同（可回复），没有聊天设置。
 */
public class IxuehaoActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras go in before super.onCreate runs the parent setup.
		getIntent().putExtra("chatType", CHATTYPE_SINGLE);
		getIntent().putExtra("userId", "ixuehao");
		getIntent().putExtra("nickname", getString(R.string.app_name) + "官方");
		super.onCreate(savedInstanceState);
		findViewById(R.id.container_remove).setVisibility(View.GONE);
	}
}
