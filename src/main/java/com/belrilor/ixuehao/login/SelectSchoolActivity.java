/*
 * Shows a list of provinces beside a panel that holds an AllSchoolFragment for the selected
 * province and the user's school name. The provinces come from a string array resource. On start,
 * the first province's fragment is shown. Tapping a row moves the adapter's selection there and
 * replaces the fragment with a new one for that province. The school name arrives as the school
 * intent extra.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 所有学校
 *
 */
public class SelectSchoolActivity  extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private List<String> mAllProvinceList;
	// 根据学校名称获取该学校的所有省份数据的URL
	private String mAllProvinceUrl;
	// 当前用户的学校名
	private String mSchoolName;
	// 所有省份数据的组件
	private ListView mAllProviceLv = null;
	// 所有学校数据的组件
	private FrameLayout mAllSchoolLayout = null;
	// 所有学校界面的返回按钮
	private ImageButton mAllSchoolBackBtn = null;
	// 所有省份的适配器
	private AllProvinceAdapter mAllProvinceAdapter = null;
	// 所有学校的碎片
	private AllSchoolFragment mAllSchoolFragment;
	private ColaProgress cp = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_all_school);
		// 初始化控件
		initView();
	}

	/**
	 * The listener and province list are set up only when an intent is present; the school name is
	 * null if the school extra was not sent.
	 */
	private void initView() {
		mAllProvinceList = new ArrayList<String>();
		mAllProviceLv = (ListView) findViewById(R.id.select_all_school_provice);
		mAllSchoolLayout = (FrameLayout) findViewById(R.id.select_all_school_school_layout);
		mAllSchoolBackBtn = (ImageButton) findViewById(R.id.school_return_btn);
		// 得到当前用户的学校信息
		if (getIntent() != null) {
			mSchoolName = getIntent().getStringExtra("school");
			// The provinces URL is built by appending the school name as given, followed by
			// /provinces.
			mAllProvinceUrl = AppContacts.url("http://203.0.113.10:8888/school/")
					+ mSchoolName + "/provinces";
			// 设置监听
			mAllSchoolBackBtn.setOnClickListener(this);
			// 设置默认的数据
			setAdapter();
		}

	}

	private void setAdapter(){
		String[] provinceData = getResources().getStringArray(R.array.provinces);
		mAllProvinceList.addAll(Arrays.asList(provinceData));
		// With an empty province array the method stops here, leaving no adapter, no item click
		// listener and no fragment.
		if(mAllProvinceList == null || mAllProvinceList.size() == 0)
			return;
		
		mAllProvinceAdapter = new AllProvinceAdapter(this, mAllProvinceList);
		mAllProviceLv.setAdapter(mAllProvinceAdapter);
		mAllProviceLv.setOnItemClickListener(this);
		//显示默认的第一个省份的数据
		mAllSchoolFragment = new AllSchoolFragment(mSchoolName, mAllProvinceList.get(0));
		// replace swaps out whatever fragment the panel holds, so only one AllSchoolFragment is
		// attached at a time.
		getSupportFragmentManager().beginTransaction().replace(mAllSchoolLayout.getId(), mAllSchoolFragment).commit();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.school_return_btn:
			// 退出该界面
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}

	}

	/**
	 * Each tap builds a new fragment, even for the province already shown, and it replaces the
	 * previous one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//改变选择的位置
		mAllProvinceAdapter.setPosition(position);
		//替换数据
		mAllSchoolFragment = new AllSchoolFragment(mSchoolName, mAllProvinceList.get(position));
		getSupportFragmentManager().beginTransaction().replace(mAllSchoolLayout.getId(), mAllSchoolFragment).commit();
		
	}

	

}
