/*
 * An activity that only calls the base onCreate and sets no content view.
 */
package com.belrilor.ixuehao.me;

import android.os.Bundle;

import com.belrilor.ixuehao.base.BaseActivity;

public class FriendVerificaActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
