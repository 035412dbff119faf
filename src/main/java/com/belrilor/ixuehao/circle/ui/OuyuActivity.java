/*
 * An activity that runs only the base class setup and sets no layout of its own.
 */
package com.belrilor.ixuehao.circle.ui;

import android.os.Bundle;

import com.belrilor.ixuehao.base.BaseActivity;

public class OuyuActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
