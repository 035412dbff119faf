/*
 * Hosts one timeline fragment chosen by the "type" extra, titles the screen to match and handles
 * the back button. onCreate opens an SQLiteDao and passes it, along with a mode string, to
 * SchoolInsideFragment for types 0 and 1, or adds MeetFragment for type 2. Any click on the
 * registered button finishes the activity.
 */
package com.belrilor.ixuehao.circle.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.fragment.MeetFragment;
import com.belrilor.ixuehao.circle.fragment.SchoolInsideFragment;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SQLiteDao;

/**
 * <p>
 * 学校外面的时间轴
 * </P>
 */
public class SchoolOutsideActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mLayout = null; // 布局
	private ImageButton mReturnBtn = null; // 返回按钮
	private TextView mNameTv = null; // 标题文字
	private SQLiteDao dao = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_layout);
		
		mLayout = (RelativeLayout)findViewById(R.id.activity_school_layout); // 初始化布局
		mReturnBtn	= (ImageButton) findViewById(R.id.activity_school_return_btn); // 初始化返回按钮
		mNameTv = (TextView) findViewById(R.id.activity_school_name_tv);
		// The dao is created before the fragment transactions below, because the
		// SchoolInsideFragment variants receive it in their constructors.
		dao = new SQLiteDao(this);
		SQLiteDao.getDatabaseConn();
		// The "type" extra defaults to -1. Type 0 shows the outside timeline, 1 the schoolmate
		// one, 2 the random meet. Any other value leaves the screen empty.
		if(this.getIntent().getIntExtra("type", -1) == 0) {
			// Types 0 and 1 both use SchoolInsideFragment, differing only in the mode string; the
			// fragment is added into mLayout's container.
			getSupportFragmentManager().beginTransaction().add(mLayout.getId(), new SchoolInsideFragment("OUTSIDE",dao)).commit(); // 添加Fragment
			mNameTv.setText("校外");
		} else if(this.getIntent().getIntExtra("type", -1) == 1) {
			getSupportFragmentManager().beginTransaction().add(mLayout.getId(), new SchoolInsideFragment("SCHOOLMATE",dao)).commit(); // 添加Fragment
			mNameTv.setText("同学圈");
		} else if(this.getIntent().getIntExtra("type", -1) == 2) {
			getSupportFragmentManager().beginTransaction().add(mLayout.getId(), MeetFragment.getInstance(true)).commit();
			mNameTv.setText("偶遇");
		}
		
		
		mReturnBtn.setOnClickListener(this); // 返回按钮监听事件
	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on mReturnBtn, so every click here means going back.
		AppManager.getAppManager().finishActivity(); // 结束当前的Activity
	}
	
	
}
