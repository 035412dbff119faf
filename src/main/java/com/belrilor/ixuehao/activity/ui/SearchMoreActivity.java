/*
 * Shows a paged, pull-to-refresh list of activities loaded from the URL passed in the "url" extra,
 * with the page number appended directly to that URL. Pulling down clears the list and reloads
 * page 1. Pulling up asks for the next page until an empty page marks the end. Error or failed
 * responses step the page number back so the same page is asked for again. A list of interest ids,
 * fetched once, is shared with the adapter, and tapping a row opens its details by id.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.utils.InterestLoader;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMoreActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mMoreActivityLv = null;// 更多活动列表
	private ListView mChildMoreActivityLv = null;// pull中的的子listview
	private ImageButton mMoreActivityBackBtn = null;// 更多活动的返回按钮控件
	private List<ActivityDetailsFastBean> mSiteSearchActivityList = null;// 用来封装数据
	/**
	 * The page number is concatenated straight onto this string, so a URL ending in "page=" with
	 * page_num 2 requests "page=2".
	 */
	private String mDataUrl = null;
	private String title = null;
	/**
	 * One-based page counter. Pull-up advances it before the request and rollBackPage undoes that
	 * on failure.
	 */
	private int page_num = 1;

	private ActivityAdapter mMoreActivityAdapter = null;
	/**
	 * True once a page comes back empty. It stops further pull-up loads until a pull-down resets
	 * it.
	 */
	private boolean loaded = false;
	private TextView mMoreActivitisTitle = null;

	// 感兴趣的活动
	private List<Integer> mInterestList; // 感兴趣的列表
	private boolean isAddInterest = false; // 感兴趣的数据是否加过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_activity);
		// With no intent, no views are set up and nothing loads.
		if (getIntent() != null) {
			mDataUrl = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
			initView();
		}
	}

	private void initView() {
		mInterestList = new ArrayList<Integer>();
		mMoreActivityLv = (PullToRefreshListView) findViewById(R.id.activity_more_activitis_lv);
		mMoreActivitisTitle = (TextView) findViewById(R.id.activity_more_activitis_title);
		// BOTH turns on pull-down for refresh and pull-up for the next page.
		mMoreActivityLv.setMode(PullToRefreshBase.Mode.BOTH);
		mMoreActivityBackBtn = (ImageButton) findViewById(R.id.activity_more_activitis_back);
		mChildMoreActivityLv = mMoreActivityLv.getRefreshableView();
		mChildMoreActivityLv.setDividerHeight(0);
		setAdapter();
	}

	private void setAdapter() {
		if (title != null) {
			mMoreActivitisTitle.setText(title);
		}
		mSiteSearchActivityList = new ArrayList<ActivityDetailsFastBean>();
		mMoreActivityAdapter = new ActivityAdapter(this,
				mSiteSearchActivityList, mInterestList);
		mChildMoreActivityLv.setAdapter(mMoreActivityAdapter);
		mChildMoreActivityLv.setOnItemClickListener(this);
		mMoreActivityLv.setOnRefreshListener(this);
		mMoreActivityBackBtn.setOnClickListener(this);
		initData();
	}

	private void initData() {
		HttpUtils.get(mDataUrl + page_num, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode,
					Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				// A body containing "errno" counts as a failure, so the page number is rolled back
				// just as on a network error.
				if (response == null || response.has("errno")) {
					rollBackPage();
					return;
				}

				try {
					// If "results" is missing, getJSONArray throws and the catch only logs it, so
					// the page number is not rolled back.
					List<ActivityDetailsFastBean> tempList = com.alibaba.fastjson.JSONObject
							.parseArray(
									response.getJSONArray("results").toString(),
									ActivityDetailsFastBean.class);
					// An empty page marks the end of the data, and this page number stays
					// advanced.
					if (tempList == null || tempList.size() == 0) {
						loaded = true;
						showToast("暂无更多数据");
						return;
					}
					mSiteSearchActivityList.addAll(tempList);
					mMoreActivityAdapter.notifyDataSetChanged();
					
					// Interests are fetched once, on the first non-empty page. The flag is set
					// before the callback arrives, so later pages never refetch them. The list is
					// redrawn again once the interests have been added.
					if (!isAddInterest) {
						// 加载感兴趣的活动，再刷新UI
						InterestLoader.loadInterest(SearchMoreActivity.this,
								new InterestLoader.InterestListener() {
									@Override
									public void OnCompleted(
											List<ActivityDetailsFastBean> list) {
										if (list != null) {
											for (ActivityDetailsFastBean item : list) {
												mInterestList.add(item.getId());
											}
										}
										mMoreActivityAdapter
												.notifyDataSetChanged();
									}
								});
						isAddInterest = true;
					} else {
						mMoreActivityAdapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				rollBackPage();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				rollBackPage();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				rollBackPage();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the pull indicator always stops.
				mMoreActivityLv.onRefreshComplete();
			}
		});

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clears the rows before page 1 is requested, so a failed refresh leaves the list empty.
		mSiteSearchActivityList.clear();
		mMoreActivityAdapter.notifyDataSetChanged();
		page_num = 1;
		loaded = false;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loaded) {
			showToast("暂无更多数据");
		} else {
			// Example: with page_num 2, a pull-up asks for page 3; if it fails, rollBackPage
			// brings it back to 2. It never goes below 1.
			page_num++;
			initData();
		}
	}

	private void rollBackPage() {
		if (page_num > 1) {
			page_num--;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, NewActivityDetails.class);
		// Subtracts one from the clicked position to index the data list, so row 1 opens item 0.
		intent.putExtra("id", mSiteSearchActivityList.get(position - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mMoreActivityBackBtn.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}
}
