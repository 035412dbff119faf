/*
 * Friend search screen: typed text is sent to a paged search endpoint and matching users fill a
 * pull-to-load list, and tapping a row opens AttentionActivity for that user's phone. The search
 * button resets friendlist and page_num and calls getSearchNew, and each pull-up fetches the next
 * page with the same text s. Parsed replies are merged into the shared friendlist, then reported
 * to handler as message 1003 (list changed) or 1004 (error or no data), which stops the progress
 * dialog and the pull indicator. A button opens ContactActivity, and the keyboard is raised
 * shortly after start.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.AddAttentionAdapter;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.OnLastItemVisibleListener;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddAttentionActivity extends BaseActivity implements OnClickListener,
															PullToRefreshBase.OnRefreshListener2<ListView> {

	private ListView addListview;
	private PullToRefreshListView addattention_pulllistview;
	private AddAttentionAdapter adapter;
	private EditText addattention_edittext;
	private TextView addattention_back, addattention_search;
	private List<SearchFriendEntity> friendlist;
	private InputMethodManager manager;
	/**
	 * Last search text; pull-up paging reuses it, and null means no search has been started yet.
	 */
	private String s;
	public LinearLayout pull_to_load_footer_content;
	public ProgressBar pull_to_load_footer_progressbar;
	public TextView pull_to_load_footer_hint_textview;
	public View view;
	/**
	 * Progress dialog of the current search; handler dismisses it on both result messages.
	 */
	private ColaProgress cp;
	/**
	 * Step counter for the chained getSearch requests: 1, then 2, then 3 reports the results.
	 */
	private int count = 1;
	/**
	 * Next page to request; reset to 1 on a new search and advanced after each parsed page.
	 */
	private int page_num = 1;
	private Button contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addattention);
		initView();
	}

	private void initView() {
		manager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		addattention_pulllistview = (PullToRefreshListView) findViewById(R.id.addattention_pulllistview);
		addattention_back = (TextView) findViewById(R.id.addattention_back);
		addattention_edittext = (EditText) findViewById(R.id.addattention_edittext);
		addattention_search = (TextView) findViewById(R.id.addattention_search);
		contact = (Button) findViewById(R.id.addattention_contact);

		// Only pull-up is enabled, so the pull gesture always means load the next page.
		addattention_pulllistview.setMode(Mode.PULL_FROM_END);
		addattention_pulllistview.setOnRefreshListener(this);
		addListview = addattention_pulllistview.getRefreshableView();
		registerForContextMenu(addListview);
		addattention_search.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				s = addattention_edittext.getText().toString();
				if (NetWorkUtil.isNetworkAvailable(AddAttentionActivity.this)) {
					if (s != null && !s.equals("")) {
						cp = ColaProgress.show(AddAttentionActivity.this,
								"加载中", true, false, null);
						// The list is cleared and redrawn before the request so rows of an earlier
						// search don't mix with the new ones.
						friendlist.clear();
						adapter.notifyDataSetChanged();
						page_num = 1;
						// The key is URL-encoded so spaces and non-ASCII text survive in the query
						// string.
						getSearchNew(AppContacts.url("http://203.0.113.10:8888/user/search/v3?key=")+ Uri.encode(s) + "&page_num=" + page_num);
					} else {
						Toast.makeText(AddAttentionActivity.this, "请输入", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					showToast("请检查您的网络");
				}
			}
		});
		contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAttentionActivity.this, ContactActivity.class);
				startActivity(intent);
			}
		});
		friendlist = new ArrayList<SearchFriendEntity>();
		adapter = new AddAttentionAdapter(friendlist, this);
		addListview.setAdapter(adapter);
		addListview.setOnItemClickListener(listtener);
		addattention_back.setOnClickListener(this);
		addattention_edittext.requestFocus();
		// The keyboard is requested 500 ms later, once the window is showing; the task cancels its
		// own Timer so the timer thread ends after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) addattention_edittext
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(addattention_edittext, 0);
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * 隐藏虚拟键盘
	 */
	private void hideKeyboard() {
		// Hides only when the window isn't already in the hidden soft-input state and some view
		// has focus, since the window token comes from that view.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Runs on the thread that created it, the main thread, so list and dialog updates happen on
	 * the UI thread; 1003 means friendlist changed, 1004 means an error or empty reply.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1003) {
				cp.dismiss();
				addattention_pulllistview.onRefreshComplete();
				// A 1003 that leaves friendlist empty, such as a first page holding only the
				// user's own entry, is reported to the user like a 1004.
				if (friendlist.size() != 0 && friendlist != null) {
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(AddAttentionActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 1004) {
				cp.dismiss();
				addattention_pulllistview.onRefreshComplete();
				Toast.makeText(AddAttentionActivity.this, "没有更多数据！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Fetches one page from the given URL (the parameter shadows the field s) and merges it into
	 * friendlist.
	 */
	private void getSearchNew(String s) {
		HttpUtils.get(s, new JsonHttpResponseHandler("UTF-8") {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (statusCode == 200) {
					if (response != null) {
						// A reply carrying errno is treated as no more data.
						if (response.has("errno")) {
							handler.sendEmptyMessage(1004);
						} else {
							JSONArray userArray;
							try {
								userArray = response.getJSONArray("results");
								List<SearchFriendEntity> tempList = com.alibaba.fastjson.JSONArray
										.parseArray(userArray.toString(),
												SearchFriendEntity.class);
								// Drops the signed-in user's own entry, matched by phone; breaking
								// right after the removal avoids a ConcurrentModificationException
								// from the for-each iterator.
								for (SearchFriendEntity friendEntity : tempList) {
									if (friendEntity.getPhone().equals(
													UserUtils.getInstance(AddAttentionActivity.this)
															.getPhone())) {
										tempList.remove(friendEntity);
										break;
									}
								}
								friendlist.addAll(tempList);
								// page_num advances only after a page parses, so a page whose
								// parsing fails is requested again on the next pull.
								page_num++;
								// Removes later duplicates by phone and keeps the first: phones
								// A,B,A,C,B become A,B,C, as j=0 drops index 2 and j=1 drops the
								// last B. The inner index runs downward so a removal never shifts
								// rows not yet checked.
								for (int j = 0; j < friendlist.size(); j++) {
									for (int i = friendlist.size() - 1; i > j; i--) {
										if (friendlist
												.get(j)
												.getPhone()
												.equals(friendlist.get(i)
														.getPhone())) {
											friendlist.remove(i);
										}
									}
								}
								handler.sendEmptyMessage(1003);
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1004);
							}
						}
					}
				}
			}

			// Both failure variants send 1004 so the dialog and the pull indicator still stop.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				handler.sendEmptyMessage(1004);
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				handler.sendEmptyMessage(1004);
			}
		});
	}

	/**
	 * Three-step search: each success merges and de-duplicates results as getSearchNew does, then
	 * count picks what follows: after the first reply a nickname query, after the second a key
	 * query, and after the third a 1003 message. A reply with errno sends 1004 and starts no
	 * further request.
	 */
	private void getSearch(String url) {
		HttpUtils.get(url, new JsonHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				hideKeyboard();
				if (response.has("errno")) {
					handler.sendEmptyMessage(1004);
				} else {
					JSONArray userArray;
					try {
						userArray = response.getJSONArray("results");
						List<SearchFriendEntity> tempList = com.alibaba.fastjson.JSONArray
								.parseArray(userArray.toString(),
										SearchFriendEntity.class);
						friendlist.addAll(tempList);
						for (int j = 0; j < friendlist.size(); j++) {
							for (int i = friendlist.size() - 1; i > j; i--) {
								if (friendlist.get(j).getPhone()
										.equals(friendlist.get(i).getPhone())) {
									friendlist.remove(i);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (count == 1) {
						count++;
						getSearch(AppContacts.url("http://203.0.113.10:8888/user/search?nickname=")
								+ s + "&page_num=" + page_num);
					} else if (count == 2) {
						count++;
						getSearch(AppContacts.url("http://203.0.113.10:8888/user/search?key=")
								+ s + "&page_num=" + page_num);
					} else if (count == 3) {
						handler.sendEmptyMessage(1003);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private OnItemClickListener listtener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(AddAttentionActivity.this,AttentionActivity.class);
			Bundle bundle = new Bundle();
			// The code treats position 0 as a header row, so row 1 maps to friendlist index 0.
			bundle.putString("otherPhone", friendlist.get(position - 1).phone);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * Shows the load footer and hides it again 2 s later through handler, on the main thread.
	 */
	private OnLastItemVisibleListener onLastItemVisibleListener = new OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			pull_to_load_footer_content.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					pull_to_load_footer_content.setVisibility(View.GONE);
				}
			}, 2000);
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == addattention_back.getId()){
			AppManager appManager = AppManager.getAppManager();   
    		appManager.finishActivity();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Without a started search there is nothing to page; completion is posted rather than
		// called directly so it runs after the view has entered its refreshing state.
		if (s == null || cp == null) {
			refreshView.post(new Runnable() {
				@Override
				public void run() {
					addattention_pulllistview.onRefreshComplete();
				}
			});
			return;
		}
		// Uses page_num as left by the last parsed page, so this requests the following page.
		getSearchNew(AppContacts.url("http://203.0.113.10:8888/user/search/v3?key=")+ Uri.encode(s) + "&page_num=" + page_num);
	}
}
