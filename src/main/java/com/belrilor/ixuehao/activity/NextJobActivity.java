/*
 * Screen that only shows the next_job_activity layout and has no logic of its own.
 */
package com.belrilor.ixuehao.activity;

import android.os.Bundle;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;

public class NextJobActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.next_job_activity);
	}

}
