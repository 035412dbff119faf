/*
 * Shows a paged list of topics fetched from the server for the user whose phone value is stored in
 * SQuser, inside a pull-to-refresh list that can be pulled at either end. The fragment's view is
 * built once: initView starts the first request with cursor 0 and binds EnterCircleAdapters to
 * `lists`. Each MyTask fetches one page off the main thread, then parses it into `list` on the UI
 * thread, and initListview appends that page to `lists` and ends the refresh animation. Pull-down
 * clears both lists and restarts at cursor 0, while pull-up clears only the page buffer and
 * requests the next cursor. Tapping a row opens ThemeDetailActivity with that topic's id and
 * circle id.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.belrilor.ixuehao.circle.adapter.EnterCircleAdapters;
import com.belrilor.ixuehao.circle.entity.PicsEntity;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.circle.ui.ThemeDetailActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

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

public class IxuehaoCircleFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private View rootView;
	public View headView;
	private ArrayList<String> titles;

	DisplayImageOptions options;
	DisplayMetrics dm;

	/**
	 * Holds only the page parsed from the latest response. It is emptied before each new request,
	 * so initListview appends just that page.
	 */
	ArrayList<TopicsEntity> list = new ArrayList<TopicsEntity>();
	/**
	 * Holds every row on screen. The adapter was built on this same list, so it has to be changed
	 * in place and followed by notifyDataSetChanged.
	 */
	ArrayList<TopicsEntity> lists = new ArrayList<TopicsEntity>();

	private ListView enterCircleListview;
	private EnterCircleAdapters adapter;
	private PullToRefreshListView pullListview;

	MyTask myTask;
	/**
	 * Page index sent as the cursor query parameter. It starts at 0 for the first page and goes up
	 * by one on each pull-up. The response never sets it.
	 */
	long cursor = 0;

	public View view;
	public LinearLayout pull_to_load_footer_content;
	public ProgressBar pull_to_load_footer_progressbar;
	public TextView pull_to_load_footer_hint_textview;
	private SQuser sqUser;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

		};

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view outlives view recreation, so initView runs once per fragment instance. On
		// later calls the existing view is detached from its old parent before being returned,
		// because a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_launchcircle_fragment,
					null);
			initView(rootView);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		return rootView;
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		sqUser = new SQuser(getActivity());
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		pullListview = (PullToRefreshListView) view
				.findViewById(R.id.launch_circle_listview);
		enterCircleListview = pullListview.getRefreshableView();
		registerForContextMenu(enterCircleListview);
		pullListview.setMode(PullToRefreshBase.Mode.BOTH);
		pullListview.setOnRefreshListener(this);
		// The request starts before the adapter exists. This works because onPostExecute is posted
		// to the main thread, which is busy running initView, so the response cannot be handled
		// before the adapter is assigned.
		launchThread(cursor);

		adapter = new EnterCircleAdapters(lists, getActivity());

		enterCircleListview.setAdapter(adapter);
		enterCircleListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// position - 1 skips the pull-to-refresh header row
				Intent intent = new Intent(getActivity(),
						ThemeDetailActivity.class);
				// Both ids come from `lists`, the same list the adapter displays, so the row index
				// and the data line up.
				intent.putExtra("topicsID", lists.get(position - 1).getId());
				intent.putExtra("circleID", lists.get(position - 1).getCircle_id());
				startActivity(intent);
			}
		});

	}

	/**
	 * Called after a page parses successfully. For example, with 10 rows shown and a page of 10
	 * parsed, the adapter then shows 20 and the pull indicator stops. An empty page adds nothing
	 * but still stops the indicator.
	 */
	private void initListview() {
		if (list != null && list.size() > 0) {
			lists.addAll(list);

		}
		adapter.notifyDataSetChanged();
		pullListview.onRefreshComplete();
	}

	private void launchThread(long cursor) {
		myTask = new MyTask();
		// Builds the request from the AppContacts base, the stored phone value, the topics path,
		// the cursor and a fixed page size of 10. For example, cursor 2 gives
		// "...topics?cursor=2&page_size=10".
		String path = AppContacts.url("http://203.0.113.10:8888//social_circle/mine/")
				+ sqUser.selectString("phone") + "/topics?cursor=" + cursor
				+ "&page_size=10";
		// A new MyTask is made on every call because an AsyncTask instance can be executed only
		// once.
		myTask.execute(path);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// Copies menu visibility onto the root view: GONE when hidden and VISIBLE when shown. It
		// does nothing before the view exists.
		if (this.getView() != null)
			this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (list != null || list.size() != 0) {
			list.clear();
		}
		if (lists != null || lists.size() != 0) {
			lists.clear();
			adapter.notifyDataSetChanged();
		}
		// The cursor is reset after both lists are cleared, so the first page replaces the old
		// rows instead of being appended to them.
		cursor = 0;
		launchThread(cursor);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (list != null || list.size() != 0) {
			list.clear();
		}
		// Requests the next page. After the initial load at 0, the first pull-up asks for cursor=1
		// and the next for cursor=2.
		cursor = cursor + 1;
		launchThread(cursor);
	}

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Returns the body as UTF-8 text only for HTTP 200. Any other status, or a protocol or
			// I/O exception, yields null, which onPostExecute treats as a failed load.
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
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the request ran. getActivity is then null,
			// so the method returns before touching views or showing a Toast.
			if (getActivity() == null) {
				return;
			}
			if (result != null) {
				Log.i("result", result);
				try {
					JSONObject jo = new JSONObject(result);
					JSONArray jsonarray = jo.getJSONArray("results");

					// Each element of "results" becomes one TopicsEntity. A missing or mistyped
					// key throws JSONException, which skips initListview, so rows already added to
					// `list` are not shown.
					for (int i = 0; i < jsonarray.length(); i++) {
						TopicsEntity entity = new TopicsEntity();
						JSONObject jso = jsonarray.getJSONObject(i);
						entity.setId(jso.getInt("id"));
						entity.setCircle_id(jso.getInt("circle_id"));
						entity.setTitle(jso.getString("title"));
						entity.setUpdated_at(jso.getString("updated_at"));
						entity.setSex(jso.getInt("sex"));
						entity.setCreator(jso.getString("creator"));
						entity.setLikes(jso.getInt("likes_count"));
						entity.setDigest(jso.getInt("digest"));
						entity.setSettop(jso.getInt("settop"));
						entity.setReplys_count(jso.getInt("replys_count"));
						JSONArray pjs = jso.getJSONArray("pics");
						// The array is sized from the JSON "pics" array, so an empty array gives a
						// zero-length PicsEntity array rather than null.
						PicsEntity[] picarray = new PicsEntity[pjs.length()];
						for (int j = 0; j < pjs.length(); j++) {
							JSONObject pjo = pjs.getJSONObject(j);
							PicsEntity picentity = new PicsEntity();
							picentity.setId(pjo.getInt("id"));
							picentity.setUrl(pjo.getString("url"));
							picarray[j] = picentity;
						}
						entity.setPics(picarray);
						list.add(entity);
					}
					// An empty page shows a "no more data" toast, but initListview is still called
					// so the refresh indicator stops.
					if (list.size() == 0) {
						Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
								.show();
					}
					initListview();
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse failure, and in the null-result branch below, only the pull
					// indicator is stopped. The rows already shown stay as they were.
					pullListview.onRefreshComplete();
				}
			} else {
				pullListview.onRefreshComplete();
			}
		}

	}
}
