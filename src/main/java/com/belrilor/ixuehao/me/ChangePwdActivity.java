/*
 * Shows the password change screen by inflating its layout, with no behavior attached.
 */
package com.belrilor.ixuehao.me;

import android.os.Bundle;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;

/**
 *@修改密码
 */
public class ChangePwdActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
	}
}
