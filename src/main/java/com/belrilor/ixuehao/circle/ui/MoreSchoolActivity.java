/*
 * Shows a list of schools in one of two modes chosen from the launching intent: a paged keyword
 * search within a given school, or a single fetch of hot schools for the user's own school.
 * onCreate builds the request address and picks the mode. initView prepares the list. setAdapter
 * attaches the adapter and listeners, then initData sends the first request. Each response is
 * parsed into the list for the current mode and its adapter is notified. In search mode, a pull-up
 * calls initData for the next page until the loaded flag stops further requests. Tapping a row
 * opens CampusActivity with the chosen school's name.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.MoreHotSchoolAdapter;
import com.belrilor.ixuehao.circle.adapter.MoreSchoolAdapter;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchSchoolsEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多学校
 * 
 */
public class MoreSchoolActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView mMoreSchoolLv = null;
	// 刷新控件内ListView
	private ListView mChildMoreSchoolLv = null;
	// 搜索学校返回学校集合
	private List<SiteSearchSchoolsEntity> mSiteSearchSchoolList = null;
	// 更多学校适配器
	private MoreSchoolAdapter mMoreSchoolAdapter = null;
	// 更多热门学校适配器
	private MoreHotSchoolAdapter mMoreHotSchoolAdapter = null;
	// 页数
	private int page_num = 1;
	// 数据全部加载完毕标志
	private boolean loaded = false;

	// 更多学校返回按钮
	private ImageButton mMoreSchoolBackBtn = null;

	// 学校名称
	private String school = null;
	// 搜索关键字
	private String key = null;

	// 地址
	private String url;

	// 判断走搜索还是获取热门
	private int type;
	// 热门学校实体集合
	private List<SchoolDetailsEntity> mSchoolDataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_school);
		if (getIntent() != null) {
			school = getIntent().getStringExtra("school");
			key = getIntent().getStringExtra("key");
			// A non-empty school extra selects search mode (type 1). The address ends in
			// "page_num=" so initData can append the page number; for example, page 1 gives
			// "...&page_num=1". Uri.encode percent-encodes the keyword before it goes into the
			// query.
			if (school != null && !school.isEmpty()) {
				url = AppContacts.url("http://203.0.113.1:8888/school/") + school
						+ "/search?key=" + Uri.encode(key)
						+ "&type=school&page_num=";
				type = 1;
			} else {
				// Without a school extra, the user's stored school is used and the hot-schools
				// address takes no page number (type 2).
				school = UserUtils.getInstance(this).getSchool();
				url = AppContacts.url("http://203.0.113.1:8888/school/") + school
						+ "/hotschools";

				type = 2;
			}
			initView();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mMoreSchoolLv = (PullToRefreshListView) findViewById(R.id.activity_more_school_lv);
		mMoreSchoolBackBtn = (ImageButton) findViewById(R.id.activity_more_school_back);
		// 获取到刷新控件内ListView
		mChildMoreSchoolLv = mMoreSchoolLv.getRefreshableView();
		// 更多学校ListView去分割线
		mChildMoreSchoolLv.setDivider(new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		// 分割线高度
		mChildMoreSchoolLv.setDividerHeight(0);

		setAdapter();
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// Both lists and both adapters are created whatever the mode, but only the one matching
		// type is attached to the list. initData appends to these same list fields before
		// notifying the matching adapter.
		mSchoolDataList = new ArrayList<SchoolDetailsEntity>();
		mSiteSearchSchoolList = new ArrayList<SiteSearchSchoolsEntity>();
		// 更多学校适配器实例化
		mMoreSchoolAdapter = new MoreSchoolAdapter(MoreSchoolActivity.this,
				mSiteSearchSchoolList);
		mMoreHotSchoolAdapter = new MoreHotSchoolAdapter(
				MoreSchoolActivity.this, mSchoolDataList);
		if (type == 1) {
			// ListView添加适配器
			mChildMoreSchoolLv.setAdapter(mMoreSchoolAdapter);
			// PullToRefreshListView设置上拉加载
			mMoreSchoolLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else if (type == 2) {
			mChildMoreSchoolLv.setAdapter(mMoreHotSchoolAdapter);
			// Hot mode fetches everything in one request, so pulling is turned off.
			mMoreSchoolLv.setMode(PullToRefreshBase.Mode.DISABLED);
		}
		// ListView设置条目点击事件
		mChildMoreSchoolLv.setOnItemClickListener(MoreSchoolActivity.this);
		// 控件设置点击事件
		mMoreSchoolBackBtn.setOnClickListener(MoreSchoolActivity.this);
		// PullToRefreshListView设置刷新监听
		mMoreSchoolLv.setOnRefreshListener(MoreSchoolActivity.this);
		// The first request goes out only after the click and refresh listeners are attached.
		initData();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		String mUrl = null;
		// Search mode appends the current page_num; hot mode always requests the bare address.
		if (type == 1) {
			mUrl = url + page_num;
		} else if (type == 2) {
			mUrl = url;
		}
		HttpUtils.get(mUrl,
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A null response, or one carrying an errno key, is treated as the end of
						// data: loaded is set and a toast is shown.
						if (response != null && !response.has("errno")) {
							try {
								if (type == 1) {
									List<SiteSearchSchoolsEntity> temp = JSON
											.parseArray(response.getJSONArray(
													"schools").toString(),
													SiteSearchSchoolsEntity.class);
									// In search mode an empty page adds nothing and sets loaded,
									// so a later pull-up sends no further request.
									if (temp != null && temp.size() != 0) {
										mSiteSearchSchoolList.addAll(temp);
										mMoreSchoolAdapter
												.notifyDataSetChanged();
										// The page counter advances only after a non-empty page,
										// so a failed request leaves the next pull asking for the
										// same page number.
										page_num++;
									} else {
										loaded = true;
										showToast("暂无更多数据");
									}
								} else if (type == 2) {
									// 热门学校实体集合
									List<SchoolDetailsEntity> tempList = JSON
											.parseArray(response.getJSONArray(
													"schools").toString(),
													SchoolDetailsEntity.class);
									// A non-empty hot list is appended once and marks loading as
									// finished.
									if (tempList != null && tempList.size() != 0) {
										mSchoolDataList.addAll(tempList);
										mMoreHotSchoolAdapter
												.notifyDataSetChanged();
										loaded = true;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							loaded = true;
							showToast("暂无更多数据");
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs once the request completes, whether it succeeded or not,
						// so the pull indicator is closed here in every outcome.
						mMoreSchoolLv.onRefreshComplete();
					}
				});
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Once loaded is set no request is sent. onRefreshComplete is still needed to close the
		// pull indicator that triggered this callback.
		if (loaded) {
			showToast("暂无更多数据");
			mMoreSchoolLv.onRefreshComplete();
		} else {
			initData();
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 返回键
		if (id == mMoreSchoolBackBtn.getId()) {
			// 返回
			AppManager.getAppManager().finishActivity();
		}
	}

	/**
	 * ListView Item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(MoreSchoolActivity.this,
				CampusActivity.class);
		intent.putExtra("type", 3);
		if (type == 1) {
			// The list index used is position minus one, so the row at position 1 maps to element
			// 0 of the current mode's list.
			intent.putExtra("school", mSiteSearchSchoolList.get(position - 1)
					.getSchool().getName());
		} else if (type == 2) {
			intent.putExtra("school", mSchoolDataList.get(position - 1)
					.getName());
		}
		startActivity(intent);
	}

}
