/*
 * Empty activity that only runs the base class's onCreate and sets no layout.
 */
package com.belrilor.ixuehao.activity.ui;

import android.os.Bundle;

import com.belrilor.ixuehao.base.BaseActivity;

public class PromotersSelectPhotoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
}
