/*
 * Shows the circles the stored user owns in a pull-to-refresh list, using the same page flow as
 * the joined-circles list: a loading dialog, a background MyTask, a success check, a
 * server-supplied cursor and a page buffer appended to the displayed list. In addition, a
 * broadcast receiver listens for the FILTER action and reloads from the first page when it
 * arrives. The receiver is registered in each onCreateView and unregistered in each onDestroyView,
 * so the two calls pair up over every view lifecycle. Tapping a row opens EnterCircleActivity with
 * the circle id.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.adapter.LaunchCircleAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.widget.ColaProgress;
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

public class LaunchCircleFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private View rootView;
	/**
	 * Starts at 0, is reset to 0 by pull-down and by the broadcast, and is otherwise replaced by
	 * the "cursor" from each successful response.
	 */
	private long cursor = 0;
	private IntentFilter filter;
	private MyReceive receive;
	/**
	 * Intent action this fragment's receiver is registered for. Any broadcast with this action
	 * triggers a full reload.
	 */
	private String FILTER = "LISTEN_CIRCLE_HOME_REFERSH";

	private List<CircleDetailsEntity> circleList;
	private List<CircleDetailsEntity> circleLists;
	private ListView circleListview;
	private LaunchCircleAdapter adapter;
	private PullToRefreshListView pullListview;

	public View view;
	public LinearLayout pull_to_load_footer_content;
	public ProgressBar pull_to_load_footer_progressbar;
	public TextView pull_to_load_footer_hint_textview;

	private SQuser sqUser;
	private MyTask myTask;
	private Handler handler;
ColaProgress cp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Registration happens on every onCreateView, even when the cached rootView is reused, and
		// is balanced by the unregister call in onDestroyView.
		filter = new IntentFilter(FILTER);
		receive = new MyReceive();
		getActivity().registerReceiver(receive, filter);

		if (rootView == null) {
			rootView = inflater.inflate(
					R.layout.activity_launchcircle_fragment, null);
			initView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the registration made in onCreateView, so each created view leaves exactly one
		// receiver registered while it exists.
		getActivity().unregisterReceiver(receive);
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		cp=ColaProgress.show(getActivity(), "正在加载", true, false,null);
		sqUser = new SQuser(getActivity());
		handler = new Handler();

		circleList = new ArrayList<CircleDetailsEntity>();
		circleLists = new ArrayList<CircleDetailsEntity>();

		pullListview = (PullToRefreshListView) view
				.findViewById(R.id.launch_circle_listview);
		circleListview = pullListview.getRefreshableView();
		registerForContextMenu(circleListview);
		pullListview.setMode(PullToRefreshBase.Mode.BOTH);
		pullListview.setOnRefreshListener(this);
		// The first page is requested before the adapter is created. The response is handled on
		// the main thread only after initView returns, so the adapter is already set.
		launchThread(cursor);

		adapter = new LaunchCircleAdapter(getActivity(), circleLists);
		circleListview.setAdapter(adapter);
		circleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position - 1 skips the pull-to-refresh header row
				Intent intent = new Intent(getActivity(),
						EnterCircleActivity.class);
				intent.putExtra("circleID", circleLists.get(position - 1).getId());
				startActivity(intent);
			}
		});

	}

	/**
	 * Adds the buffered page to the displayed rows, then refreshes the adapter and stops the pull
	 * indicator.
	 */
	private void initListview() {
		if (circleList != null && circleList.size() > 0) {
			circleLists.addAll(circleList);

		}
		adapter.notifyDataSetChanged();
		pullListview.onRefreshComplete();
	}

	private void launchThread(long cursor) {
		myTask = new MyTask();
		// Same request shape as the other lists but on the own path, with page size 10 and the
		// current cursor.
		String path = AppContacts.url("http://203.0.113.10:8888//social_circle/mine/")
				+ sqUser.selectString("phone") + "/own?cursor=" + cursor
				+ "&page_size=10";
		myTask.execute(path);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (circleList != null || circleList.size() != 0) {
			circleList.clear();
		}
		if (circleLists != null || circleLists.size() != 0) {
			circleLists.clear();
			adapter.notifyDataSetChanged();
		}
		// Cleared lists plus cursor 0 make the next response replace all rows.
		cursor = 0;
		launchThread(cursor);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (circleList != null) {
			circleList.clear();
		}
		// Uses the cursor returned by the last successful response. A failed request leaves it
		// unchanged, so the same page is asked for again.
		launchThread(cursor);
	}

	private class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = httpClient.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down whether the request succeeded or threw. The
				// String result has already been read.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			cp.dismiss();
			// The indicator is stopped before parsing here, so it ends even when the body is null
			// or not valid JSON. On success initListview stops it once more.
			pullListview.onRefreshComplete();

			if (result != null) {
				try {
					JSONObject jo = new JSONObject(result);
					if (JsonLoginRegiste.isSuccess(jo)) {

						// The server's next cursor is saved before the rows are read.
						cursor = jo.getLong("cursor");
						JSONArray jsonarray = jo.getJSONArray("results");
						for (int i = 0; i < jsonarray.length(); i++) {

							CircleDetailsEntity entity = new CircleDetailsEntity();
							JSONObject jso = (JSONObject) jsonarray.get(i);
							entity.setCreator_icon(jso.getString("icon"));
							entity.setName(jso.getString("name"));
							entity.setType(jso.getString("type"));
							entity.setMember_count(jso.getInt("member_count"));
							entity.setTopic_count(jso.getInt("topic_count"));
							entity.setId(jso.getInt("id"));
							circleList.add(entity);
						}
						if (circleList.size() == 0) {
							Toast.makeText(getActivity(), "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
						initListview();
					} else {
						Toast.makeText(getActivity(),
								JsonLoginRegiste.getError(jo),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A parse error is only printed. No message is shown, and the displayed rows
					// stay as they were.
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * On each broadcast this resets the cursor to 0, empties both lists, refreshes the adapter so
	 * the old rows disappear, and starts a new first-page request. The result is a reload without
	 * a pull gesture.
	 */
	class MyReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			cursor = 0;
			if (circleList != null) {
				circleList.clear();
			}
			if (circleLists != null) {
				circleLists.clear();
			}
			adapter.notifyDataSetChanged();
			launchThread(cursor);
		}

	}

}
