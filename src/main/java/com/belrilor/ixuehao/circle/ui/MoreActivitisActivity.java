/*
 * Lists the activities found for a keyword at one school, one page at a time. Pulling down reloads
 * from page one, and pulling up fetches the next page. Each page is appended to
 * mSiteSearchActivityList, which the adapter reads together with mInterestList; the interest list
 * is filled once, after the first page that returns results. page_num and loaded carry the paging
 * state between requests, and a tap opens the activity's detail screen.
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

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.utils.InterestLoader;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.SiteSearchEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 
 *  更多相关活动界面
 *
 */
public class MoreActivitisActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mMoreActivityLv = null;// 活动Listview
	private ListView mChildMoreActivityLv = null;// 活动子Listview
	private ImageButton mMoreActivityBackBtn = null;// 返回按钮
	private List<ActivityDetailsFastBean> mSiteSearchActivityList = null;// 相关活动集合
	private String mDataUrl = null;// 请求更多活动的url
	/**
	 * Incremented by a pull-up, reset to 1 by a pull-down, and stepped back by a failed request.
	 */
	private int page_num = 1;// 页码
	private ActivityAdapter mMoreActivityAdapter = null;// 更多活动Adapter
	/**
	 * Set when a page comes back empty. While it is true, a pull-up only shows a toast and sends
	 * no request, until a pull-down resets it.
	 */
	private boolean loaded = false;// 是否加载完毕
	private String school = null;// 所属学校
	private String key = null;// 活动关键词
	private List<Integer> mInterestList;// 兴趣集合
	private boolean isAddInterest = false;// 是否已加载兴趣

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_activity);
		if (getIntent() != null) {
			school = getIntent().getStringExtra("school");
			key = getIntent().getStringExtra("key");
			// The page number is left off so initData can append page_num to this prefix. The
			// keyword is URI-encoded so characters such as spaces or & do not break the query.
			mDataUrl = AppContacts.url("http://203.0.113.20:8888/school/")
					+ school + "/search?key=" + Uri.encode(key)
					+ "&type=activity&page_num=";
			initView();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mInterestList = new ArrayList<Integer>();
		mMoreActivityLv = (PullToRefreshListView) findViewById(R.id.activity_more_activitis_lv);
		// BOTH enables both pull directions, which reach onPullDownToRefresh and
		// onPullUpToRefresh.
		mMoreActivityLv.setMode(PullToRefreshBase.Mode.BOTH);
		mMoreActivityBackBtn = (ImageButton) findViewById(R.id.activity_more_activitis_back);
		mChildMoreActivityLv = mMoreActivityLv.getRefreshableView();
		mChildMoreActivityLv.setDividerHeight(0);
		setAdapter();
	}

	/**
	 * 设置Adapter
	 */
	private void setAdapter() {
		mSiteSearchActivityList = new ArrayList<ActivityDetailsFastBean>();
		mMoreActivityAdapter = new ActivityAdapter(this,
				mSiteSearchActivityList, mInterestList);
		mChildMoreActivityLv.setAdapter(mMoreActivityAdapter);
		mChildMoreActivityLv.setOnItemClickListener(this);
		mMoreActivityLv.setOnRefreshListener(this);
		mMoreActivityBackBtn.setOnClickListener(this);
		initData();
	}

	/**
	 * 根据相关活动请求相关数据
	 */
	private void initData() {
		HttpUtils.get(mDataUrl + page_num,
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// A response with an errno key is skipped without changing loaded, so
							// the next pull-up still moves on to the following page.
							if (!response.has("errno")) {
								SiteSearchEntity siteSearchEntity = com.alibaba.fastjson.JSONObject
										.parseObject(response.toString(),
												SiteSearchEntity.class);
								List<ActivityDetailsFastBean> tempList = siteSearchEntity
										.getActivitys();
								if (tempList != null && tempList.size() != 0) {
									mSiteSearchActivityList.addAll(tempList);
									// Interest ids are loaded only once. isAddInterest is set
									// right after the load is started, so later pages just refresh
									// the adapter.
									if (!isAddInterest) {
										InterestLoader
												.loadInterest(
														MoreActivitisActivity.this,
														new InterestLoader.InterestListener() {
															@Override
															public void OnCompleted(
																	List<ActivityDetailsFastBean> mSimilarInterestList) {
																if (mSimilarInterestList != null) {
																	for (ActivityDetailsFastBean activityDetailsBean : mSimilarInterestList) {
																		mInterestList
																				.add(activityDetailsBean
																						.getId());
																	}
																}
																mMoreActivityAdapter
																		.notifyDataSetChanged();
															}
														});
										isAddInterest = true;
									} else {
										mMoreActivityAdapter
												.notifyDataSetChanged();
									}
								} else {
									// An empty or missing page marks the results as finished, for
									// example page 3 returning nothing after two full pages.
									loaded = true;
									showToast("暂无更多数据");
								}
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// 请求失败时回退页码，下次上拉重新请求该页
						if (page_num > 1) {
							page_num--;
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish follows both success and failure, so the pull indicator always
						// stops.
						mMoreActivityLv.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing first means the list shows empty until page 1 arrives, and loaded is reset so
		// pull-up works again.
		mSiteSearchActivityList.clear();
		mMoreActivityAdapter.notifyDataSetChanged();
		page_num = 1;
		loaded = false;
		initData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (loaded) {// 以前加载完毕
			mMoreActivityLv.onRefreshComplete();
			showToast("暂无更多数据");
		} else {
			page_num++;
			initData();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 去活动详情页面
		Intent intent = new Intent(this, NewActivityDetails.class);
		// Click positions are one ahead of the data list, so the first activity row arrives as
		// position 1 and maps to index 0.
		intent.putExtra("id", mSiteSearchActivityList.get(position - 1)
				.getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mMoreActivityBackBtn.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}
}
