/*
 * Shows a school's pinned topics in a list that cannot be pulled to refresh, and opens the tapped
 * one. onCreate reads the "school" extra and then calls initView, which finds the views and
 * switches off pull modes. setAdapter builds the request URL from the school and binds an empty
 * list to the adapter. initData then fills that same list from the response. Because the adapter
 * and this activity share mDataList, rows only appear once notifyDataSetChanged runs after the
 * data arrives.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolManagerHeaderAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 查看校方管理哟更多帖子
 * </P>
 */
public class SchoolManagerMorePostsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private PullToRefreshListView mManagerTopLv = null; // 返回的列表
	private ListView mChildManagerTopLv = null; // 返回的子列表
	private ImageButton mManagerTopBackBtn = null; // 返回按钮
	private List<PostsDetailsEntity> mDataList = null;
	private SchoolManagerHeaderAdapter mSchoolManagerHeaderAdapter = null;
	private String mDataUrl = null; // 数据链接
	private String school = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_school_manager_top); // 引入相应的布局文件
	    if(getIntent() != null) {
	    	// The school has to be read before initView, because setAdapter appends it to the
	    	// request URL; the whole view setup runs only inside this branch.
	    	school = getIntent().getStringExtra("school");
	    	initView(); // 初始化view
	    }
	}

	private void initView() {
		mManagerTopLv = (PullToRefreshListView) findViewById(R.id.activity_school_manager_top_lv); // 绑定布局文件中的ListView列表
		mManagerTopBackBtn = (ImageButton) findViewById(R.id.activity_school_manager_top_back_btn); // 初始化返回按钮
		
		mManagerTopLv.setMode(PullToRefreshBase.Mode.DISABLED); // 设置为禁止刷新和加载
		// The adapter and item listener are attached to this inner ListView, not to the
		// pull-to-refresh wrapper.
		mChildManagerTopLv = mManagerTopLv.getRefreshableView(); // 从ListView里面得到其内部的子ListView
		mChildManagerTopLv.setFooterDividersEnabled(false);
		mChildManagerTopLv.setHeaderDividersEnabled(false);
		
		setAdapter(); // 设置适配器
	}
	
	private void setAdapter() {
		// The URL is the base from AppContacts.url, then the school, then "/topics/tops"; a null
		// school is appended as the text "null".
		mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics/tops";
		
		// The list starts empty and is handed to the adapter; initData mutates this same instance,
		// so replacing mDataList later would leave the adapter showing the old list.
		mDataList = new ArrayList<PostsDetailsEntity>();
		mSchoolManagerHeaderAdapter = new SchoolManagerHeaderAdapter(this ,mDataList);
		mChildManagerTopLv.setAdapter(mSchoolManagerHeaderAdapter); // 设置适配器
		mChildManagerTopLv.setOnItemClickListener(this); // 设置监听事件
		mManagerTopBackBtn.setOnClickListener(this); //设置监听事件
		initData(); // 初始化数据
	}
	
	private void initData() {
		HttpUtils.get(mDataUrl, new JsonHttpResponseHandler("UTF-8"){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response carrying an "errno" key is treated as an error and leaves the list
				// unchanged; otherwise the "results" array is re-serialised and parsed by fastjson
				// into entities.
				if(response != null && !response.has("errno")) {
					try {
						List<PostsDetailsEntity> tempList = JSON.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class);
						if(tempList != null) {
							// Rows are appended rather than replaced, so calling initData again
							// would add the same topics a second time.
							mDataList.addAll(tempList); // 把请求到的数据填充到适配器中
							mSchoolManagerHeaderAdapter.notifyDataSetChanged(); // 更新列表
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId(); // 得到控件的ID
		if(id == mManagerTopBackBtn.getId()) { // 返回按钮
			AppManager.getAppManager().finishActivity(); // 结束当前的Activity
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(SchoolManagerMorePostsActivity.this, PostsActivity.class);
		// The click position is shifted down by one before indexing, so position 1 opens
		// mDataList.get(0); the post id goes to PostsActivity as the "id" extra.
		intent.putExtra("id", mDataList.get(position - 1).getId());
		startActivity(intent); 
	}

}
