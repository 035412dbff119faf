/*
 * Shows a paged list of the school's reports, ten per request, in a list that refreshes when
 * pulled either way. launchThread starts a ReportContentThread, which fetches a page in the
 * background. onPostExecute parses it into ReportContentEntity objects in list and stores the
 * server's next cursor, then initListview appends list to lists, which the adapter displays.
 * Pulling down empties both lists and starts again from cursor 0, and pulling up asks for the page
 * after the stored cursor. The cursor field is shared by the refresh handlers and the task, so
 * each request uses the value the previous response left.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.ReportContentAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.ReportContentEntity;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportContentActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private ReportContentAdapter adapter;
	private TextView reportcontent_back;
	private PullToRefreshListView reportcontent_pulllist;
	private ListView reportListview;
	/**
	 * Holds only the page just parsed and is cleared before each fetch.
	 */
	private List<ReportContentEntity> list;
	/**
	 * The adapter's data, which collects every page loaded since the last pull-down.
	 */
	private List<ReportContentEntity> lists;
	ReportContentThread reportTask;
	/**
	 * 0 asks for the first page. After each response it holds the server's "cursor" value for the
	 * next request.
	 */
	private int cursor = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reportcontent);
		initView();
	}

	private void initView() {
		list = new ArrayList<ReportContentEntity>();
		lists = new ArrayList<ReportContentEntity>();
		reportcontent_back = (TextView) findViewById(R.id.reportcontent_back);
		reportcontent_back.setOnClickListener(this);
		reportcontent_pulllist = (PullToRefreshListView) findViewById(R.id.reportcontent_pulllist);
		reportListview = reportcontent_pulllist.getRefreshableView();
		registerForContextMenu(reportListview);
		reportcontent_pulllist.setMode(PullToRefreshBase.Mode.BOTH);
		reportcontent_pulllist.setOnRefreshListener(this);
		// onPostExecute is delivered on the main thread after onCreate returns, so the adapter set
		// below exists by the time initListview uses it.
		launchThread(cursor);

		adapter = new ReportContentAdapter(this, lists);
		reportListview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reportcontent_back:
			AppManager.getAppManager().finishActivity();
			break;

		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (null != list || list.size() != 0) {
			list.clear();
		}
		if (null != lists || lists.size() != 0) {
			lists.clear();
			adapter.notifyDataSetChanged();
		}
		// Going back to 0 restarts paging at the first page. lists was emptied above, so old rows
		// are not kept.
		cursor = 0;
		launchThread(cursor);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Only the page buffer is cleared, and lists keeps earlier pages so the next page goes
		// after them.
		if (null != list) {
			list.clear();
		}
		launchThread(cursor);
	}

	public void initListview() {
		// 把新加载的数据加入数据源
		if (null != list && list.size() > 0) {
			lists.addAll(list);
		}
		adapter.notifyDataSetChanged();
		// Stops the spinner of whichever pull started this request.
		reportcontent_pulllist.onRefreshComplete();
	}

	/**
	 * Receives the cursor field's value. With cursor 20 the query ends "?cursor=20&page_size=10".
	 */
	private void launchThread(long cursor) {
		reportTask = new ReportContentThread();
		String url = AppContacts.url("http://203.0.113.10:8888//school/")
				+ UserUtils.getInstance(this).getSchool() + "/topics/reports?"
				+ "cursor=" + cursor + "&page_size=10";
		reportTask.execute(url);
	}

	class ReportContentThread extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
				// Only status 200 returns a body. Any other status or an I/O error returns null.
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whether or not the request succeeded, so the client's connections are
				// released each time.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (null != result) {
				try {
					Log.i("result", result);
					JSONObject jsonobject = new JSONObject(result);
					// The cursor is stored before the results are read, so it still advances if a
					// later field fails to parse.
					cursor = jsonobject.getInt("cursor");
					JSONArray jsonArray = jsonobject.getJSONArray("results");
					for (int i = 0; i < jsonArray.length(); i++) {
						ReportContentEntity rce = new ReportContentEntity();
						JSONObject json = jsonArray.getJSONObject(i);
						rce.setId(json.getInt("id"));
						rce.setTopic_id(json.getInt("topic_id"));
						// The "phone" key holds a user object whose phone, icon, sex and nickname
						// go into a SearchFriendEntity.
						JSONObject friendJson = json.getJSONObject("phone");
						SearchFriendEntity sfe = new SearchFriendEntity();
						sfe.setPhone(friendJson.getString("phone"));
						sfe.setIcon(friendJson.getString("icon"));
						sfe.setSex(friendJson.getInt("sex"));
						sfe.setNickname(friendJson.getString("nickname"));
						rce.setFriend(sfe);
						rce.setReason(json.getString("reason"));
						rce.setCreated_at(json.getString("created_at"));
						rce.setUpdated_at(json.getString("updated_at"));
						rce.setProcessed(json.getBoolean("processed"));

						PostsDetailsEntity pde = new PostsDetailsEntity();
						// Only the post's id and nickname are kept from the nested "topic" object.
						JSONObject postsJson = json.getJSONObject("topic");
						pde.setId(postsJson.getInt("id"));
						pde.setNickname(postsJson.getString("nickname"));
						rce.setPosts(pde);
						list.add(rce);
					}
					initListview();

				} catch (JSONException e) {
					e.printStackTrace();
					// Rows parsed before the bad field are still in list, so they are shown and
					// the refresh ends.
					initListview();
				}
			} else {
				// With no body nothing is added, and only the pull spinner is stopped.
				reportcontent_pulllist.onRefreshComplete();
			}
		}
	}

}
