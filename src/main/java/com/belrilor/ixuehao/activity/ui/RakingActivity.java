/*
 * Shows a paged ranking list for one schedule inside a pull-to-refresh list, under a header that
 * describes the activity passed in the extras. schedule_id comes from the intent, and a value of
 * -1 means no request is ever sent. Each pull from the end calls initNetData again, which requests
 * page page_num + 1 and appends the parsed results to the shared list behind ActivityHomeAdapter.
 * The header is filled from a serialized ActivityDetailsBean, and tapping a row opens
 * ActivityDetails for that entry's id.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ActivityHomeAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行页面
 */
public class RakingActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageButton mRakingBack; // 返回退出
	private PullToRefreshListView mRakingListView; // 排行榜
	private ListView mChildRakingListView;
	private ActivityHomeAdapter mRakingAdapter; // 排行榜适配器
	private List<ActivityDetailsFastBean> mActivityDetailsBeanList; // 排名列表
	/**
	 * Counts pages that returned data; each request asks for page_num + 1, so the first request is
	 * for page 1.
	 */
	private int page_num = 0; // 列表页数
	private ColaProgress cp; // 动画条
	private RelativeLayout raking_layout; // 空白布局
	private int schedule_id; // 活动ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_raking);
		initView();
		initData();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRakingListView = (PullToRefreshListView) this
				.findViewById(R.id.activity_raking_listview);
		// The header and the adapter are attached to the inner ListView, not to the
		// pull-to-refresh wrapper.
		mChildRakingListView = mRakingListView.getRefreshableView();
		mRakingBack = (ImageButton) this.findViewById(R.id.activity_raking_back);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mActivityDetailsBeanList = new ArrayList<ActivityDetailsFastBean>();
		mRakingAdapter = new ActivityHomeAdapter(this, mActivityDetailsBeanList);
		// Only a pull from the end triggers onRefresh, which loads the next page.
		mRakingListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mRakingListView.setOnRefreshListener(this);
		mRakingBack.setOnClickListener(this);
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mChildRakingListView.addHeaderView(addHeaderView());
		mChildRakingListView.setAdapter(mRakingAdapter);
		mChildRakingListView.setOnItemClickListener(this);
		schedule_id = getIntent().getIntExtra("schedule_id", -1);
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initNetData();
		} else {
			showToast("请检查您的网络");
		}

	}

	/**
	 * 网络请求
	 */
	private void initNetData() {
		// Without a schedule id, no request is sent and no loading dialog appears.
		if (schedule_id != -1) {
			cp = ColaProgress.show(this, "加载中", true, false, null);
			String url = AppContacts.url("http://203.0.113.1:8888/activity/") + schedule_id
					+ "/top?page_num=" + (page_num + 1);
			HttpUtils.get(url, new JsonHttpResponseHandler("utf-8") {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// A response without results adds nothing, but onFinish still closes the
					// dialog and the refresh state.
					if (response.has("results")) {
						List<ActivityDetailsFastBean> tempList = new ArrayList<ActivityDetailsFastBean>();
						JSONArray array;
						try {
							array = response.getJSONArray("results");
							tempList = JSON
									.parseArray(array.toString(),
											ActivityDetailsFastBean.class);
							if (tempList != null) {
								mActivityDetailsBeanList.addAll(tempList);
								// The page counter moves only on a non-empty page; for example,
								// with page_num 2, a page 3 holding items sets it to 3, while an
								// empty page 3 keeps it at 2 so page 3 is requested again next
								// time.
								if (!tempList.isEmpty()) {
									page_num++;
								}
								mRakingAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}

				@Override
				public void onFinish() {
					super.onFinish();
					mRakingListView.onRefreshComplete();
					cp.dismiss();
				}
			});
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		initNetData();
	}

	/**
	 * 头布局
	 */
	public View addHeaderView() {
		// Inflated against the list with attachToRoot false so it receives the list's layout
		// params without being added twice.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.activity_raking_header, mChildRakingListView, false);
		raking_layout = (RelativeLayout) headerView
				.findViewById(R.id.raking_layout);
		// Tapping the header's blank layout closes this screen.
		raking_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
		TextView name = (TextView) headerView
				.findViewById(R.id.activity_raking_header_name);
		TextView university = (TextView) headerView
				.findViewById(R.id.activity_raking_header_university);
		TextView joinNumber = (TextView) headerView
				.findViewById(R.id.activity_raking_header_join_number);
		TextView number = (TextView) headerView
				.findViewById(R.id.activity_raking_header_number);
		ImageView poster = (ImageView) headerView
				.findViewById(R.id.activity_raking_header_poster);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			ActivityDetailsBean mActivityDetailsBean = (ActivityDetailsBean) bundle
					.getSerializable("raking");
			if (mActivityDetailsBean != null) {
				name.setText(mActivityDetailsBean.getName().toString()
						.trim());
				university.setText(mActivityDetailsBean.getSchool());
				// The joined count is participants plus ambassadors plus one; for example, 5
				// participants and 2 ambassadors show 8.
				joinNumber
						.setText(mActivityDetailsBean.getParticipants().length
								+ mActivityDetailsBean.getAmbassadors().length + 1
								+ "");
				number.setText(mActivityDetailsBean.getRank() + "");
				// An empty poster url shows the built-in placeholder image instead.
				if (!TextUtils.isEmpty(mActivityDetailsBean.getPoster())) {
					ImageLoader.getInstance().displayImage(
							mActivityDetailsBean.getPoster(), poster,
							Config.options);
				} else {
					poster.setImageResource(R.drawable.poster_no);
				}
			}
		}
		return headerView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_raking_back) {
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getId() == mChildRakingListView.getId()) {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				Intent intent = new Intent(RakingActivity.this,
						ActivityDetails.class);
				// Two is subtracted from the row position to index the bean list, so position 2
				// maps to the first bean.
				intent.putExtra("id", mActivityDetailsBeanList.get(position - 2)
						.getId());
				startActivity(intent);
			} else {
				showToast("请检查您的网络");
			}
		}
	}
}
