/*
 * Lists social circles one category at a time: a left column of category names and a
 * pull-to-refresh list of circles. Each load runs MyTask, which fetches one page of up to ten
 * circles for the current type and cursor and parses it into list. initListview then appends list
 * to lists, the data the item adapter draws. The cursor the server returns is kept for the next
 * pull-up. Pull-down and picking a category reset the cursor to 0 and empty both lists before
 * loading. launchThread cancels any earlier task before starting a new one.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.AllCircleGroupAdapter;
import com.belrilor.ixuehao.circle.adapter.AllCircleItemAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCircleActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * 标题的返回按钮
	 */
	private TextView mAllCircleBack;
	/**
	 * 通过字符串数组来显示活动类型的左表栏
	 */
	String[] group = new String[] { "学习", "旅行", "运动", "星座", "八卦", "美容",
			"招聘", "二手", "游戏", "饮食", "情感", "其他" };
    /**
     * 支持下拉和上拉的列表
     */
	PullToRefreshListView pull_allcircle_item;
    /**
     * 活动类型的适配器
     */
	AllCircleGroupAdapter groupAdapter;
    /**
     * 带图片，活动数，活动名字的item适配器
     */
	AllCircleItemAdapter itemAdapter;
	/**
	 * 数据的集合
	 */
	ArrayList<CircleDetailsEntity> list = new ArrayList<CircleDetailsEntity>();
	/**
	 * 存放所有数据的集合
	 */
	ArrayList<CircleDetailsEntity> lists = new ArrayList<CircleDetailsEntity>();
	/**
	 * 活动类型的listview
	 */
	private ListView groupList;

	public View view;
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;

	/**
	 * 活动类型的listview的item的位置
	 */
	private int last_item=-1;
	/**
	 * This is the paging position sent with each request: 0 asks for the first page, and each
	 * successful response replaces it with the server's "cursor" value.
	 */
	private long cursor = 0;
	/**
	 * The category string is sent as the type query value; it starts at the first entry of group,
	 * matching row 0, which is highlighted at startup.
	 */
	private String type = "学习";

	/**
	 * 下拉和上啦的listview
	 */
	private ListView allCircleListView;

	/**
	 * 是为了获取个人信息的
	 */
	private SQuser sqUser;
	/**
	 * This is kept so launchThread can cancel the previous request when a new load starts.
	 */
	private MyTask myTask;
	/**
	 * 主线程的Handler
	 */
	private Handler handler;
	int nexus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_circle);
		initView();
	}

	private void initView() {
		// 初始化handler
		handler = new Handler();
		sqUser = new SQuser(this);
		groupAdapter = new AllCircleGroupAdapter(this, group, last_item);
		// 活动类型适配器初始化
		groupList = (ListView) findViewById(R.id.circle_type);
		groupList.setAdapter(groupAdapter);
		groupAdapter.setSelectedPosition(0);
		//返回按钮初始化
		mAllCircleBack = (TextView) findViewById(R.id.activity_circle_all_circle_back);
		mAllCircleBack.setOnClickListener(this);
		

		
		// ListView
		pull_allcircle_item = (PullToRefreshListView) findViewById(R.id.pull_allcircle_item);
		// 得到pullrefreshListView包含的listview
		allCircleListView = pull_allcircle_item.getRefreshableView();
		registerForContextMenu(allCircleListView);
		// 设置pull_allcircle_item支持上拉和下拉效果
		pull_allcircle_item.setMode(PullToRefreshBase.Mode.BOTH);
		// 设置pull_allcircle_item支持监听下来效果
		pull_allcircle_item.setOnRefreshListener(this);
		// The first load starts before itemAdapter exists, because results are only handled in
		// onPostExecute, which runs on the main thread after initView has returned.
		launchThread(type, cursor);
		// The adapter is bound to lists, so appending to lists and calling notifyDataSetChanged is
		// how each new page appears.
		itemAdapter = new AllCircleItemAdapter(this, lists, 0);
		allCircleListView.setAdapter(itemAdapter);

		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Picking a category highlights its row, empties both lists and the visible list,
				// then loads the first page of the new type from cursor 0.
				groupAdapter.setSelectedPosition(arg2);
				groupAdapter.notifyDataSetInvalidated();
				if (null != list || list.size() > 0) {
					list.clear();
				}

				if (null != lists || list.size() > 0) {
					lists.clear();
				}
				itemAdapter.notifyDataSetChanged();

				type = group[arg2];
				cursor = 0;
				launchThread(type, cursor);
			}
		});

	}
	/**
	 * The request carries the type, the cursor and a fixed page size of 10. A task cancelled
	 * before it finishes does not run onPostExecute, so its page is not appended after a newer
	 * request has started.
	 */
	private void launchThread(String type,long cursor){
		if (myTask != null) {
			myTask.cancel(true);
		}
		myTask=new MyTask();
		myTask.execute(AppContacts.url("http://203.0.113.10:8888//social_circle/all?type=")+type+"&cursor="+cursor+"&page_size=10");
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_circle_all_circle_back:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化listview
	 */
	private void initListview() {
		// Appends the page just parsed to the accumulated data, refreshes the adapter and ends the
		// pull indicator.
		if (null != list) {
			lists.addAll(list);
		}
		itemAdapter.notifyDataSetChanged();
		// 下拉结束之后刷新视图
		pull_allcircle_item.onRefreshComplete();
	}

	private class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... urls) {
			// Returns the body only for HTTP 200; any other status, or a protocol or I/O failure,
			// returns null. The connection manager is shut down in finally on every path.
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urls[0]);
			httpGet.addHeader("Content-Type", "application/json");
			HttpResponse httpResponse;
			try {
				httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String string = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					return string;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject json;
			try {
                // A null result, from a non-200 status or a network failure, only ends the refresh
                // indicator; nothing is added.
                if(result==null){
                    pull_allcircle_item.onRefreshComplete();
                }else{
					json = new JSONObject(result);

					if (JsonLoginRegiste.isSuccess(json)) {

						// The cursor is stored before the results are read, so the next pull-up
						// continues where this page ended.
						cursor = json.getLong("cursor");
						JSONArray jsonArray = json.getJSONArray("results");
						for (int i = 0; i < jsonArray.length(); i++) {
							CircleDetailsEntity circleDetailsEntity = new CircleDetailsEntity();
							// Each result must have id, icon, name, member_count, topic_count and
							// type; a missing key throws JSONException, caught below, and
							// initListview is not reached for this page.
							JSONObject jsonObject = (JSONObject) jsonArray.get(i);
							circleDetailsEntity.setId(jsonObject.getInt("id"));
							circleDetailsEntity.setIcon(jsonObject
									.getString("icon"));
							circleDetailsEntity.setName(jsonObject
									.getString("name"));
							circleDetailsEntity.setMember_count(jsonObject
									.getInt("member_count"));
							circleDetailsEntity.setTopic_count(jsonObject
									.getInt("topic_count"));
							circleDetailsEntity.setType(jsonObject
									.getString("type"));

							list.add(circleDetailsEntity);
						}
						// An empty page, for example past the last circle of a type, shows a
						// toast; initListview still runs so the refresh indicator stops.
						if (list.size() == 0) {
							// 没有更多数据时给出提示
							showToast("没有更多的数据了");
						}
						initListview();
					} else {
						// A response that JsonLoginRegiste does not report as a success shows its
						// error text and ends the refresh without touching the lists.
						showToast(JsonLoginRegiste.getError(json));
						pull_allcircle_item.onRefreshComplete();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				pull_allcircle_item.onRefreshComplete();
			}

		}

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down starts over from the first page: both lists are emptied and the view updated
		// before the cursor is reset to 0.
		if (list != null) {
			list.clear();
		}
		if (lists != null) {
			lists.clear();
		}
		itemAdapter.notifyDataSetChanged();
		cursor = 0;
		launchThread(type, cursor);
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up clears only the per-page list and keeps lists, so the page fetched at the stored
		// cursor is appended below what is already shown.
		if (list != null) {
			list.clear();
		}
		launchThread(type, cursor);
		
	}

}
