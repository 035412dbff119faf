/*
 * Shows paged results of a user search within a school and opens a user's page when a row is
 * tapped. onCreate builds a base URL from the key and school extras that ends in page_num=.
 * initView and setAdapter then bind an empty list to the adapter and call initData for the first
 * page. Each pull-up calls initData again: a non-empty page is appended, the adapter is refreshed
 * and page_num advances, so the shared list and the counter grow together. onFinish ends the
 * refresh animation whether the request succeeded or not.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.UserListAdapter;
import com.belrilor.ixuehao.circle.entity.SiteSearchEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户列表
 */
public class UserListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,View.OnClickListener{

	private ImageButton mSchoolUserBackBtn = null;
	private PullToRefreshListView mSchoolUserLv = null;
	private ListView mChildSchoolUserLv = null;
	
	private UserListAdapter mUserListAdapter = null;
	private List<SiteSearchUsersEntity> mSiteSearchUserList = null;
	
	/**
	 * Next page to request; it advances only after a page with users arrives, so a failed or empty
	 * request repeats the same page next time.
	 */
	private int page_num = 1;
	private String mDataUrl = null;
	private String key=null;
	private String school=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_user);
		if (getIntent() != null) {
			key = getIntent().getStringExtra("key");
			school = getIntent().getStringExtra("school");
			// The key is URL-encoded and the page size is fixed at 20; the page number is appended
			// per request, e.g. base + 1, then base + 2.
			mDataUrl = AppContacts.url("http://203.0.113.10:8888//school/")+school+"/search/v2?key="+Uri.encode(key)+"&type=user&page_size="+20+"&page_num=";
			//----------------------调用初始化方法----------------------
			initView();
		}
	}

	private void initView() {
		mSchoolUserBackBtn = (ImageButton) findViewById(R.id.activity_school_user_back);
		mSchoolUserLv = (PullToRefreshListView) findViewById(R.id.activity_school_user_lv);
		mChildSchoolUserLv = mSchoolUserLv.getRefreshableView();
		// Only pulling from the end triggers a load, which is how further pages are requested;
		// onPullDownToRefresh is left empty.
		mSchoolUserLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mChildSchoolUserLv.setDividerHeight(0);
		
		setAdapter();
	}

	private void setAdapter() {
		mSiteSearchUserList = new ArrayList<SiteSearchUsersEntity>();
		mUserListAdapter = new UserListAdapter(this, mSiteSearchUserList);
		mChildSchoolUserLv.setAdapter(mUserListAdapter);
		
		mChildSchoolUserLv.setOnItemClickListener(this);
		mSchoolUserLv.setOnRefreshListener(this);
		mSchoolUserBackBtn.setOnClickListener(this);
		
		initData();
	}

	private void initData() {
		HttpUtils.get(mDataUrl + page_num, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response carrying an errno field is treated as an error and ignored.
				if (response != null  && !response.has("errno")) {
					SiteSearchEntity searchEntity = JSON.parseObject(response.toString(), SiteSearchEntity.class);
					List<SiteSearchUsersEntity> tempList = searchEntity.getUsers();
					if (tempList == null || tempList.size() == 0) {
						showToast("暂无更多数据");
					} else {
						mSiteSearchUserList.addAll(tempList);
						mUserListAdapter.notifyDataSetChanged();
						page_num++;
										
					}	

				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				mSchoolUserLv.onRefreshComplete();
			}
			
		});
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initData();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mSchoolUserBackBtn.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,AttentionActivity.class);
		Bundle bundle = new Bundle();
		// The tapped position is reduced by one before indexing, so row position 1 maps to the
		// first search result; its phone is passed as otherPhone.
		bundle.putString("otherPhone", mSiteSearchUserList.get(position-1).getPhone());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
