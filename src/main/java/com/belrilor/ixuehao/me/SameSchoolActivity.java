/*
 * Pages through users of the logged-in user's school: each pull-up requests the next page of 20
 * from the school's user search with an empty key and appends every user except oneself to the
 * shared list. page_num moves forward only after a non-empty page, so reaching the end makes later
 * pulls ask for the same page again. Tapping a row opens AttentionActivity for that user's phone.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.SameSchoolAdapter;
import com.belrilor.ixuehao.me.entity.SearchUserEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 同校人：我所在学校的用户（学校内用户搜索，关键字为空），上拉加载下一页，点击进入其主页
 */
public class SameSchoolActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private TextView mBack;
	private PullToRefreshListView mListView;
	/**
	 * Shared with the adapter by reference, so appending to it and calling notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private List<SearchUserEntity> list = new ArrayList<SearchUserEntity>();
	private SameSchoolAdapter adapter;
	/**
	 * Next page to request, starting at 1.
	 */
	private int page_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_same_school);
		mBack = (TextView) findViewById(R.id.same_school_back);
		mListView = (PullToRefreshListView) findViewById(R.id.same_school_listview);
		// Only pull-up is enabled, which is why onPullDownToRefresh is empty.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new SameSchoolAdapter(list, this);
		mListView.getRefreshableView().setAdapter(adapter);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(this);
		mBack.setOnClickListener(this);
		getData();
	}

	private void getData() {
		// The school name is URI-encoded because it forms part of the path; the key is sent empty.
		String url = AppContacts.url("http://203.0.113.10:8888//school/") + Uri.encode(UserUtils.getInstance(this).getSchool())
				+ "/search/v2?key=&type=user&page_size=20&page_num=" + page_num;
		HttpUtils.get(url, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Replies with an errno field or without a users array are dropped, and page_num
				// stays the same.
				if (response == null || response.has("errno") || response.optJSONArray("users") == null) {
					return;
				}
				List<SearchUserEntity> users = JSON.parseArray(response.optJSONArray("users").toString(), SearchUserEntity.class);
				String myPhone = UserUtils.getInstance(SameSchoolActivity.this).getPhone();
				int added = 0;
				for (SearchUserEntity user : users) {
					// Users without a phone and the current user are skipped; a page of 20 that
					// includes oneself adds 19 rows.
					if (user.getPhone() != null && !user.getPhone().equals(myPhone)) {
						list.add(user);
						added++;
					}
				}
				// Based on the raw page size, not on rows added, so a page holding only oneself
				// still advances page_num.
				if (users.isEmpty()) {
					showToast("暂无更多数据");
				} else {
					page_num++;
				}
				// The adapter is refreshed only when at least one row was added.
				if (added > 0) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the pull-up spinner always stops.
				mListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带一个下拉头，数据从 position 1 开始
		int index = position - mListView.getRefreshableView().getHeaderViewsCount();
		// Taps on the header, the footer or outside the list do nothing.
		if (index < 0 || index >= list.size()) {
			return;
		}
		Intent intent = new Intent(this, AttentionActivity.class);
		Bundle bundle = new Bundle();
		// The tapped user's phone goes under the key otherPhone.
		bundle.putString("otherPhone", list.get(index).getPhone());
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
