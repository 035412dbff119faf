/*
 * Shows one user's posts as a timeline grouped by calendar day, with the user's avatar in a list
 * header. onCreate reads school, phone, icon and name from the launching intent and builds the
 * page URL; initView then wires the pull-to-refresh list, and setAdapter issues the first load.
 * Each initData call requests the page at the current cursor, groups the posts by day through
 * toData and changeData, appends the groups to the list shared with TimeLineAdapter, and stores
 * the next cursor. Pulling up from the end loads the next page, and messages to the handler open
 * single posts.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.TimeLineAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private PullToRefreshListView mTimeLineLv = null;
	private ListView mChildTimeLineLv = null;
	private ImageButton mTimeLineBackBtn = null;
	private TextView mTimeLineNameTv = null;

	/**
	 * Paging position sent with each request; it starts at 0 and is replaced by the cursor of each
	 * non-empty response.
	 */
	private int cursor = 0;
	/**
	 * Request URL ending in cursor=, so the current cursor is appended on each call.
	 */
	private String mDataUlr = null;
	private TimeLineAdapter mTimeLineAdapter = null;
	/**
	 * One inner list per day group; shared with mTimeLineAdapter and only ever appended to.
	 */
	private List<List<PostsDetailsEntity>> mPostsDetailsList = null;

	private String school = null;
	private String phone = null;
	private String icon = null;
	private String name = null;
	private YuanImageView mHead = null;
	private View header = null;
	private ImageButton mTimeLineMore = null;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Messages whose what equals TimeLineAdapter.WHAT carry a post id in arg1 and open
			// that post's detail screen.
			if (message.what == TimeLineAdapter.WHAT) {// 点击子苏帖子进入贴子详情
				Intent intent = new Intent(TimeLineActivity.this, PostsActivity.class);
				intent.putExtra("id", message.arg1);
				TimeLineActivity.this.startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_line);
		// Views are set up only when an intent is present; otherwise no listeners are attached and
		// no data loads.
		if (getIntent() != null) {
			school = getIntent().getStringExtra("school");
			phone = getIntent().getStringExtra("phone");
			icon = getIntent().getStringExtra("icon");
			name = getIntent().getStringExtra("name");
			mDataUlr = AppContacts.url("http://203.0.113.22:8888//school/") + school + "/topics/" + phone + "/create?cursor=";
			initView();
		}
	}

	private void initView() {
		mTimeLineLv = (PullToRefreshListView) findViewById(R.id.activity_time_line_lv);
		mTimeLineBackBtn = (ImageButton) findViewById(R.id.activity_time_line_back);
		mTimeLineNameTv = (TextView) findViewById(R.id.activity_time_line_name);
		mTimeLineMore = (ImageButton) findViewById(R.id.activity_time_line_more);
		mChildTimeLineLv = mTimeLineLv.getRefreshableView();
		// Only pulling from the end triggers refreshes, so onPullUpToRefresh is the paging path.
		mTimeLineLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		mChildTimeLineLv.setDividerHeight(0);
		// headerView must run before the listeners below, because it is where mHead gets assigned.
		mChildTimeLineLv.addHeaderView(headerView());
		mChildTimeLineLv.setOnItemClickListener(this);
		mTimeLineLv.setOnRefreshListener(this);

		mTimeLineBackBtn.setOnClickListener(this);
		mHead.setOnClickListener(this);
		mTimeLineMore.setOnClickListener(this);
		setAdapter();
	}

	private void setAdapter() {
		// An absent or empty name extra falls back to the signed-in user's nickname.
		if (name == null || name.isEmpty()) {
			mTimeLineNameTv.setText(UserUtils.getInstance(this).getNickName());
		} else {
			mTimeLineNameTv.setText(name);
		}
		mPostsDetailsList = new ArrayList<List<PostsDetailsEntity>>();
		mTimeLineAdapter = new TimeLineAdapter(this, mPostsDetailsList);
		mChildTimeLineLv.setAdapter(mTimeLineAdapter);
		ImageLoader.getInstance().displayImage(icon, mHead, Config.headOptions);
		initData();
	}

	private void initData() {
		HttpUtils.get(mDataUlr + cursor, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response is used only with status 200 and no errno key; anything else changes
				// nothing, though onFinish still completes the refresh.
				if (statusCode == 200 && response != null && !response.has("errno")) {
					try {
						List<PostsDetailsEntity> temp = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results")
								.toString(), PostsDetailsEntity.class);

						// An empty page shows a toast and keeps the cursor, so the next pull asks
						// for the same page again.
						if (temp == null || temp.size() == 0) {
							showToast("暂无更多数据");
						} else {
							// Position passed to setNotify: -1 on the first page, otherwise the
							// index where the new groups start, e.g. 3 existing groups gives 3.
							int i = mPostsDetailsList.size() == 0 ? -1 : mPostsDetailsList.size();
							List<List<PostsDetailsEntity>> data = toData(temp);
							mPostsDetailsList.addAll(data);
							// Groups from a new page are appended unmerged, so a day that spans
							// two pages appears as two groups.
							mTimeLineAdapter.setNotify(changeData(temp.get(0).getCreated_at()), i);
							cursor = response.getInt("cursor");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the pull indicator always stops.
				mTimeLineLv.onRefreshComplete();
			}
		});
	}

	private View headerView() {
		// Inflated against the list with attachToRoot false, so it gets list layout params without
		// being attached twice.
		header = LayoutInflater.from(this).inflate(R.layout.activity_time_line_header, mChildTimeLineLv, false);
		mHead = (YuanImageView) header.findViewById(R.id.activity_time_line_head);
		if (null != icon) {
			ImageLoader.getInstance().displayImage(icon, mHead, Config.headOptions);
		}
		return header;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		initData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == mTimeLineBackBtn.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == mHead.getId()) {
			Intent intent = new Intent(this, AttentionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("otherPhone", phone);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (mTimeLineMore.getId() == id) {// 跳转我的消息
			Intent intent = new Intent(this, SchoolMessageListActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Splits a non-empty page into runs of consecutive posts from the same day: days A, A, B give
	 * [[A, A], [B]], because at i=2 the day changes, [A, A] is closed, and [B] is started and,
	 * being last, added. Same-day posts that are not adjacent land in separate groups. An empty
	 * list throws at get(0).
	 */
	private List<List<PostsDetailsEntity>> toData(List<PostsDetailsEntity> list) {
		List<List<PostsDetailsEntity>> mDatasList = new ArrayList<List<PostsDetailsEntity>>();
		List<PostsDetailsEntity> temp = new ArrayList<PostsDetailsEntity>();
		String mPreDate = changeData(list.get(0).getCreated_at());
		for (int i = 0; i < list.size(); ++i) {
			if (changeData(list.get(i).getCreated_at()).equals(mPreDate)) {
				temp.add(list.get(i));
				if (i == list.size() - 1) {
					mDatasList.add(temp);
				}

			} else {
				mPreDate = changeData(list.get(i).getCreated_at());
				mDatasList.add(temp);
				temp = new ArrayList<PostsDetailsEntity>();
				temp.add(list.get(i));
				if (i == list.size() - 1) {
					mDatasList.add(temp);
				}
			}
		}
		return mDatasList;
	}

	/**
	 * 将时间戳转成日期字符串 (yyyyMMdd)
	 */
	private String changeData(String dateStr) {
		// dateStr must be epoch milliseconds as decimal text, or parseLong throws
		// NumberFormatException; the day is formatted in the device's default time zone.
		long sl = Long.parseLong(dateStr);
		Date d = new java.util.Date(sl);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		SimpleDateFormat s = new SimpleDateFormat();

		s.applyPattern("yyyyMMdd");
		return s.format(c.getTime());

	}
}
