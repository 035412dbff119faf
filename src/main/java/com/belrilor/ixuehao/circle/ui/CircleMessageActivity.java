/*
 * Shows the current user's circle notifications: new topics, replies to topics, replies to replies
 * and likes, loaded one page at a time with a server cursor. MyTask fetches a page and posts the
 * JSON to handler. The handler flattens the four arrays into the entity lists and the shared
 * update list of maps, sorts each page newest first, and starts UploadTask to post the newest
 * timestamp back. The adapter reads these same list instances, so they are only ever cleared and
 * appended, never replaced. Tapping an item opens an action sheet leading to a detail screen or a
 * fast reply. For replies to replies, Task, HttpUtils.get and PhoneTask run one after another
 * before ReplyActivity opens.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.CircleMessageAdapter;
import com.belrilor.ixuehao.circle.entity.CircleMessageEntity;
import com.belrilor.ixuehao.circle.entity.LastUpdateEntity;
import com.belrilor.ixuehao.circle.entity.LikesEntity;
import com.belrilor.ixuehao.circle.entity.NewReplyReplyEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicReplyEntity;
import com.belrilor.ixuehao.circle.entity.PicsEntity;
import com.belrilor.ixuehao.circle.entity.ReplysEntity;
import com.belrilor.ixuehao.circle.entity.TopicLikesEntity;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMessageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener,AdapterView.OnItemClickListener {
	/**
	 * What code for a successfully parsed page. The other codes are literals in this class: 100002
	 * for a failed load, 1003 for a failed clear, 1004 for a finished clear and 1006 for no more
	 * pages.
	 */
	private static final int SUCCESS = 1001;
	/**
	 * Written only by TopicTask, which rebuilds it from each response before passing it to
	 * ReplyActivity.
	 */
	private ReplysEntity topicsEntity;
	private PullToRefreshListView mPullToRefreshListView;
	private ImageButton mCircleMessageBack;
	private Button mCircleMessageClear;
	private List<CircleMessageEntity> mCircleMessageEntityList;
	private ListView mChildListView;
	private CircleMessageAdapter mCircleMessageAdapter;
	private RelativeLayout mCircleMessageNoLayout;
	private List<NewTopicEntity> mNewTopicEntityList;
	private List<NewTopicReplyEntity> mNewTopicReplyEntityList;
	private List<NewReplyReplyEntity> mNewReplyReplyEntityList;
	/**
	 * Paging position sent as the query parameter. A value of 0 makes handler replace the lists
	 * instead of appending to them. After each good page it takes the server's returned cursor. A
	 * response cursor of -1 goes to code 1006 and leaves this field unchanged.
	 */
	private int cursor=0;
	private List<TopicLikesEntity> mTopicLikesEntityList;
	/**
	 * One field shared by MyTask and the clear flow, so each show replaces the reference that the
	 * later dismiss calls use.
	 */
	private ColaProgress cp;
	/**
	 * One map per message across all four kinds. Each page is sorted newest first and appended.
	 * Keys: "type" ("0" new topic, "1" topic reply, "2" reply to reply, "3" like), "update" as
	 * epoch milliseconds, "position" as the index within its own array on that page, plus ids.
	 */
	private List<Map<String, Object>> update;
	/**
	 * True when the last handled page was the first one (cursor 0). Passed to the adapter through
	 * setNotify.
	 */
	private boolean isTop=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_message);
		initView();
	}

	private void initView() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.activity_circle_message_list);
		mCircleMessageBack = (ImageButton) findViewById(R.id.activity_circle_message_back);
		mCircleMessageClear = (Button) findViewById(R.id.activity_circle_message_clear);
		mCircleMessageNoLayout = (RelativeLayout) findViewById(R.id.activity_circle_message_no_layout);
		// Only the pull from the end of the list is enabled, so paging normally comes through
		// onPullUpToRefresh.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullToRefreshListView.setOnRefreshListener(this);
		mChildListView = mPullToRefreshListView.getRefreshableView();
		mCircleMessageEntityList = new ArrayList<CircleMessageEntity>();
		mNewTopicEntityList = new ArrayList<NewTopicEntity>();
		mNewTopicReplyEntityList = new ArrayList<NewTopicReplyEntity>();
		mNewReplyReplyEntityList = new ArrayList<NewReplyReplyEntity>();
		mTopicLikesEntityList=new ArrayList<TopicLikesEntity>();
		update = new ArrayList<Map<String,Object>>();
		// The adapter is given the list objects themselves. The handler therefore clears and
		// appends them in place, so the adapter always sees the current data.
		mCircleMessageAdapter = new CircleMessageAdapter(CircleMessageActivity.this,mNewTopicEntityList,mNewTopicReplyEntityList,mNewReplyReplyEntityList,mTopicLikesEntityList,update);
		mChildListView.setAdapter(mCircleMessageAdapter);
		mChildListView.setOnItemClickListener(this);
		mCircleMessageBack.setOnClickListener(this);
		mCircleMessageClear.setOnClickListener(this);
		// Loads the first page straight away, since cursor starts at 0.
		initNetData();
	}
	@Override
	public void onClick(View v) {
		// Back closes the screen through AppManager. Clear only acts after the user confirms in a
		// dialog.
		if (v.getId() == mCircleMessageBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}else if (v.getId() == mCircleMessageClear.getId()) {
			new SweetAlertDialog(CircleMessageActivity.this, SweetAlertDialog.NORMAL_TYPE)
			.setTitleText("确定清空圈子消息").setCancelText("取消").setConfirmText("确定").showCancelButton(true)
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			})
			.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					// The progress dialog stays up until handler dismisses it under code 1003 or
					// 1004.
					cp = ColaProgress.show(CircleMessageActivity.this, "清空中", true, false, null);
					// The same per-user message path as initNetData, keyed by the user's phone,
					// but with no cursor parameter, so the DELETE covers the whole collection.
					String clearUrl=AppContacts.url("http://203.0.113.10:8888//social_circle/mine/")+UserUtils.getInstance(CircleMessageActivity.this).getPhone()+"/msg";
					Header[] headers = new Header[1];
					// A hand-built Content-Type header for HttpUtils.delete. Its getElements
					// returns null.
					headers[0] = new Header() {
						@Override
						public String getValue() {
							return "application/json";
						}

						@Override
						public String getName() {
							return "Content-Type";
						}

						@Override
						public HeaderElement[] getElements()
								throws ParseException {
							return null;
						}
					};
					// Only sendResponseMessage and sendFailureMessage do any work; every other
					// callback is an empty stub. Both report through handler and never touch views
					// directly.
					HttpUtils.delete(CircleMessageActivity.this, clearUrl, headers,new ResponseHandlerInterface() {
						@Override
						public void setUseSynchronousMode(boolean useSynchronousMode) {
						}
						@Override
						public void setRequestURI(URI requestURI) {
						}
						@Override
						public void setRequestHeaders(Header[] requestHeaders) {
						}
						@Override
						public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
						}
						@Override
						public void sendStartMessage() {
						}
						@Override
						public void sendRetryMessage(int retryNo) {
						}
						@Override
						public void sendResponseMessage(HttpResponse httpResponse)throws IOException {
							// Counts as cleared (1004) only when the status is 200 and the body
							// parses as JSON without an "errno" key. An errno body, a parse error,
							// a non-200 status or a transport failure all give 1003.
							if (httpResponse.getStatusLine().getStatusCode()==200) {
								String  response=EntityUtils.toString(httpResponse.getEntity(), "utf-8");
								try {
									JSONObject object=new JSONObject(response);
									if (object.has("errno")) {
										handler.sendEmptyMessage(1003);
									}else {
										handler.sendEmptyMessage(1004);
									}
								} catch (JSONException e) {
									handler.sendEmptyMessage(1003);
									e.printStackTrace();
								}
							}else {
								handler.sendEmptyMessage(1003);
							}
						}
						@Override
						public void sendProgressMessage(int bytesWritten,int totalSize) {
						}
						@Override
						public void sendFinishMessage() {
						}
						@Override
						public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							handler.sendEmptyMessage(1003);
						}
						@Override
						public void sendCancelMessage() {
						}
						@Override
						public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
						}
						@Override
						public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
						}
						@Override
						public boolean getUseSynchronousMode() {
							return false;
						}
						@Override
						public URI getRequestURI() {
							return null;
						}
						@Override
						public Header[] getRequestHeaders() {
							return null;
						}
					});
				}
			}).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Rows map to update at position-1, so the row at position 1 reads update.get(0).
		if (parent.getId()==mChildListView.getId()) {
			// Likes (type "3") carry no ids, so tapping them opens no action sheet.
			if (!update.get(position-1).get("type").toString().equals("3")) {
				// Button 0 opens the original item and button 2 opens fast reply. The sheet's
				// labels and colours are set through ActionSheet's static setters after showSheet
				// is called.
				ActionSheet.showSheet(CircleMessageActivity.this, new ActionSheet.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						//处理点击事件
						if(whichButton==0){
							//查看原文
							if (update.get(position-1).get("type").toString().equals("0")) {
								Intent intent=new Intent(CircleMessageActivity.this, ThemeDetailActivity.class);
								Bundle bundle=new Bundle();
								// Bundle extras and putExtra in the next branch store values under
								// the same keys, so ThemeDetailActivity reads both the same way.
								bundle.putInt("topicsID", (Integer) update.get(position-1).get("topic_id"));
								bundle.putInt("circleID", (Integer) update.get(position-1).get("circle_id"));
								intent.putExtras(bundle);
								startActivity(intent);
							}else if (update.get(position-1).get("type").toString().equals("1")) {
								Intent intent=new Intent(CircleMessageActivity.this, ThemeDetailActivity.class);
								intent.putExtra("topicsID", (Integer) update.get(position-1).get("topicsID"));
								intent.putExtra("circleID", (Integer) update.get(position-1).get("circle_id"));
								startActivity(intent);
							}else if (update.get(position-1).get("type").toString().equals("2")) {
								// For a reply to a reply, the original cannot open directly. Task
								// loads the reply by reply_id and then chains more requests.
								int topic=(Integer) update.get(position-1).get("reply_id");
								new Task(topic).execute(AppContacts.url("http://203.0.113.10:8888//social_circle/topics/replys/")+topic);
							}
						}else if (whichButton == 2) {
							//快速回复
							Intent intent=new Intent(CircleMessageActivity.this, FastReplyActivity.class);
							// Passes the map's topic_id key. For types "1" and "2" that key holds
							// the reply's own id (getId), not the topic's id.
							if (update.get(position-1).get("type").toString().equals("0")) {
								intent.putExtra("type", "0");
								intent.putExtra("topic_id", (Integer) update.get(position-1).get("topic_id"));
							}else if (update.get(position-1).get("type").toString().equals("1")) {
								intent.putExtra("type", "1");
								intent.putExtra("topic_id", (Integer) update.get(position-1).get("topic_id"));
							}else if (update.get(position-1).get("type").toString().equals("2")) {
								intent.putExtra("type", "2");
								intent.putExtra("topic_id", (Integer) update.get(position-1).get("topic_id"));
							}
							startActivity(intent);
						}
					}

				},new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// 按返回键取消
						dialog.dismiss();
					}
				});
				ActionSheet.settitle("快速回复");
				ActionSheet.setcontent("查看原文");
				ActionSheet.setCancel("取消");

				ActionSheet.setTitleColer("#ff7301");
				ActionSheet.setContentColer("#ff7301");
				ActionSheet.setCanleColer("#ff7301");

			}

		}
	}

	/**
	 * Builds the page URL from the current cursor, for example cursor 0 gives ".../msg?cursor=0".
	 */
	private void initNetData() {
		String url = AppContacts.url("http://203.0.113.10:8888//social_circle/mine/")
				+ UserUtils.getInstance(this).getPhone()
				+ "/msg?cursor="+cursor;
		new MyTask().execute(url);
	}

	/**
	 * Created during activity construction, so messages are handled on the main thread. That lets
	 * the network callbacks update views through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100002) {
				showToast("获取数据失败！");
				mPullToRefreshListView.onRefreshComplete();
			}else if (msg.what == SUCCESS) {
				JSONObject object = (JSONObject) msg.obj;
				// The first page resets every list, so a pull-down replaces the content. Later
				// pages append to it.
				if (cursor==0) {
					update.clear();
					mCircleMessageEntityList.clear();
					mNewTopicEntityList.clear();
					mNewTopicReplyEntityList.clear();
					mNewReplyReplyEntityList.clear();
					mTopicLikesEntityList.clear();
					isTop=true;
				}else {
					isTop=false;
				}
				// fastjson maps the four message arrays. The org.json object is still used to read
				// cursor.
				CircleMessageEntity temp = JSON.parseObject(object.toString(),CircleMessageEntity.class);
				if (temp != null) {
					try {
						// Taken before merging so the next pull-up asks for the following page. If
						// the key is missing, the old value stays.
						cursor=object.getInt("cursor");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCircleMessageNoLayout.setVisibility(View.GONE);
					mChildListView.setVisibility(View.VISIBLE);
					// Fixed-size views over the parsed arrays. They are only read and copied with
					// addAll.
					List<NewTopicEntity> tempNewTopicEntityList = Arrays.asList(temp.getNew_topics());
					List<NewTopicReplyEntity> tempTopicReplyEntityList=Arrays.asList(temp.getTopic_replys());
					List<NewReplyReplyEntity> tempReplyReplyEntityList=Arrays.asList(temp.getReply_replys());
					List<TopicLikesEntity> tempTopicLikesEntityList=Arrays.asList(temp.getTopic_likes());
					// Holds this page's messages only. Sorting happens here before they join the
					// already shown ones.
					List<Map<String, Object>> tempMap=new ArrayList<Map<String,Object>>();
					for (int i = 0; i < tempNewTopicEntityList.size(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("update", tempNewTopicEntityList.get(i).getUpdated_at());
						map.put("position", i);
						map.put("type", "0");
						map.put("topic_id", tempNewTopicEntityList.get(i).getTopic_id());
						map.put("circle_id", tempNewTopicEntityList.get(i).getCircle_id());
						tempMap.add(map);
					}
					for (int i = 0; i < tempTopicReplyEntityList.size(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						map.put("update", tempTopicReplyEntityList.get(i).getUpdated_at());
						map.put("position", i);
						map.put("type", "1");
						// For topic replies, topic_id is the reply's own id, while topicsID and id
						// hold the parent topic's id.
						map.put("topic_id", tempTopicReplyEntityList.get(i).getId());
						map.put("circle_id", tempTopicReplyEntityList.get(i).getCircle_id());
						map.put("topicsID", tempTopicReplyEntityList.get(i).getTopic_id());
						map.put("id",  tempTopicReplyEntityList.get(i).getTopic_id());
						map.put("creator", tempTopicReplyEntityList.get(i).getCreator());
						tempMap.add(map);
					}
					for (int i = 0; i < tempReplyReplyEntityList.size(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						// reply_id is stored only for type "2", because Task fetches that reply by
						// it.
						map.put("reply_id", tempReplyReplyEntityList.get(i).getReply_id());
						map.put("update", tempReplyReplyEntityList.get(i).getUpdated_at());
						map.put("position", i);
						map.put("type", "2");
						map.put("topic_id",tempReplyReplyEntityList.get(i).getId());
						map.put("circle_id", tempReplyReplyEntityList.get(i).getCircle_id());
						map.put("topicsID", tempReplyReplyEntityList.get(i).getTopic_id());
						map.put("id",  tempReplyReplyEntityList.get(i).getTopic_id());
						tempMap.add(map);
					}
					for (int i = 0; i < tempTopicLikesEntityList.size(); i++) {
						Map<String, Object> map=new HashMap<String, Object>();
						// Likes use created_at as their timestamp and carry no ids.
						map.put("update", tempTopicLikesEntityList.get(i).getCreated_at());
						map.put("position", i);
						map.put("type", "3");
						tempMap.add(map);
					}
					// sort all messages by time, newest first
					for (int i = 0; i < tempMap.size()-1; i++) {
						// A bubble sort that swaps neighbours when the earlier one is older. For
						// example, [100, 300, 200] becomes [300, 100, 200] and then [300, 200,
						// 100] in the first pass.
						for (int j = 0; j < tempMap.size()-i-1; j++) {
							// Timestamps must be numeric strings; Long.parseLong throws
							// NumberFormatException otherwise.
							if (Long.parseLong(tempMap.get(j).get("update").toString())<Long.parseLong(tempMap.get(j+1).get("update").toString())) {
								Map<String, Object> temps=new HashMap<String, Object>();
								temps=tempMap.get(j);
								tempMap.set(j, tempMap.get(j+1));
								tempMap.set(j+1, temps);
							}
						}
					}

					mNewTopicEntityList.addAll(tempNewTopicEntityList);
					mNewTopicReplyEntityList.addAll(tempTopicReplyEntityList);
					mNewReplyReplyEntityList.addAll(tempReplyReplyEntityList);
					mTopicLikesEntityList.addAll(tempTopicLikesEntityList);
					update.addAll(tempMap);
					// Tells the adapter whether this refresh was a reset (true) or an appended
					// page (false).
					mCircleMessageAdapter.setNotify(isTop);
					// Started only after update is filled, because UploadTask.onPreExecute reads
					// update.get(0) on the main thread.
					new UploadTask().execute(AppContacts.url("http://203.0.113.20:8888/common/object/")+UserUtils.getInstance(CircleMessageActivity.this).getPhone());
				}				

				// Shows the empty layout whenever all four lists are empty after the merge,
				// including when parsing gave null.
				if(mNewReplyReplyEntityList.size()==0 && mNewTopicReplyEntityList.size()==0 && mNewTopicEntityList.size()==0 && mTopicLikesEntityList.size()==0){
					mCircleMessageNoLayout.setVisibility(View.VISIBLE);
					mChildListView.setVisibility(View.GONE);
				}
				// Stops the pull indicator after a page is handled.
				mPullToRefreshListView.onRefreshComplete();
			}else if (msg.what == 1003) {
				showToast("清空失败!");
				cp.dismiss();
				mPullToRefreshListView.onRefreshComplete();
			}else if (msg.what == 1004) {
				// Mirrors the server clear locally: the lists are emptied in place and the adapter
				// is notified.
				mNewTopicEntityList.clear();
				mNewTopicReplyEntityList.clear();
				mNewReplyReplyEntityList.clear();
				mTopicLikesEntityList.clear();
				update.clear();
				mCircleMessageAdapter.notifyDataSetChanged();
				mCircleMessageNoLayout.setVisibility(View.VISIBLE);
				mChildListView.setVisibility(View.GONE);
				cp.dismiss();
				mPullToRefreshListView.onRefreshComplete();
			}else if (msg.what == 1006) {
				// Sent when the server's cursor is -1. The lists stay as they are and only the
				// indicator is stopped.
				showToast("没有更多信息");
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	
	};

	/**
	 * Reads epoch milliseconds from a string and formats it as month, day and hour:minute in the
	 * default time zone, using the pattern shown.
	 */
	private String changeDate(String dateStr) {
		Date date = new Date(Long.parseLong(dateStr));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
		return format.format(c.getTime());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting cursor makes the handler discard the old lists when the response arrives.
		cursor=0;
		initNetData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reuses the cursor the last page returned, so the next page is appended.
		initNetData();
	}

	/**
	 * Loads one page. The progress dialog is shown before the request and dismissed at the end of
	 * onPostExecute on every path.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cp=ColaProgress.show(CircleMessageActivity.this, "获取数据中", true, false, null);
		}
		@Override
		protected String doInBackground(String... params) {
			// doInBackground returns the body only on status 200 and null otherwise. The finally
			// block shuts the client's connections in both cases.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "utf-8");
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
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					// The cursor check comes first, so -1 wins even if errno is present. A missing
					// cursor key throws JSONException, which becomes code 100002. Only the errno
					// value "100002" is reported to handler.
					if (object.getInt("cursor")==-1) {
						handler.sendEmptyMessage(1006);
					}else if (object.has("errno")) {
						if (object.getString("errno").equals("100002")) {
							handler.sendEmptyMessage(100002);
						}
					}else {
						android.os.Message message = android.os.Message.obtain();
						message.obj = object;
						message.what = SUCCESS;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(100002);
					e.printStackTrace();
				}
			}else {
				handler.sendEmptyMessage(100002);
			}
			cp.dismiss();
		}
	}
	/**
	 * Last step of the reply-to-reply chain. It GETs a user record, adds its nickname to the given
	 * bundle under "nickename" and opens ReplyActivity. A null result opens nothing.
	 */
	class PhoneTask extends AsyncTask<String, Void, String> {
		private Bundle bundle;
		
		public PhoneTask(Bundle bundle) {
			this.bundle=bundle;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			if (result != null) {
				try {
					Intent intent = new Intent(CircleMessageActivity.this,
							ReplyActivity.class);
					JSONObject object=new JSONObject(result);
					String nickname=object.getString("nickname");
					// The key is spelled "nickename", the same as in TopicTask, so any reader must
					// use that spelling.
					bundle.putString("nickename", nickname);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * GETs an item whose JSON has topic_id and circle_id, and opens ThemeDetailActivity with them
	 * as topicsID and circleID.
	 */
	class ThemeTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			try {
				JSONObject object=new JSONObject(result);
				Intent intent=new Intent(CircleMessageActivity.this, ThemeDetailActivity.class);
				intent.putExtra("topicsID", object.getInt("topic_id"));
				intent.putExtra("circleID", object.getInt("circle_id"));
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a ReplysEntity from a topic's JSON and opens ReplyActivity with it. The user's own
	 * phone is used as both nickname and creator.
	 */
	class TopicTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			if (result != null) {
				Intent intent = new Intent(CircleMessageActivity.this,
						ReplyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("nickename",
						UserUtils.getInstance(CircleMessageActivity.this)
						.getPhone());
				bundle.putString("creator", UserUtils.getInstance(
						CircleMessageActivity.this).getPhone());
				// Overwritten on each run, so the field always holds the latest parsed topic.
				topicsEntity = new ReplysEntity();
				try {
					JSONObject object = new JSONObject(result);
					topicsEntity.setId(object.getInt("id"));
					topicsEntity.setCreator(object.getString("creator"));
					topicsEntity.setSex(object.getInt("sex"));
					topicsEntity.setIcon(object.getString("icon"));
					topicsEntity.setSchool(object.getString("school"));
					topicsEntity.setContent(object.getString("content"));
					topicsEntity.setReplys_count(object.getInt("replys_count"));
					topicsEntity.setCreated_at(object.getString("created_at"));
					topicsEntity.setUpdated_at(object.getString("updated_at"));
					// Each pics entry needs an integer id and a string url. A missing key throws
					// JSONException, and the screen then does not open.
					JSONArray array = object.getJSONArray("pics");
					PicsEntity[] pics = new PicsEntity[array.length()];
					for (int i = 0; i < array.length(); i++) {
						JSONObject j = array.getJSONObject(i);
						pics[i] = new PicsEntity();
						pics[i].setId(j.getInt("id"));
						pics[i].setUrl(j.getString("url"));
					}
					topicsEntity.setPics(pics);
					JSONArray jsonArray = object.getJSONArray("likes");
					LikesEntity[] likes = new LikesEntity[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject j = jsonArray.getJSONObject(i);
						likes[i] = new LikesEntity();
						likes[i].setCreator(j.getString("creator"));
						likes[i].setIcon(j.getString("icon"));
						likes[i].setSchool(j.getString("school"));
						likes[i].setSex(j.getInt("sex"));
					}
					bundle.putSerializable("reply", topicsEntity);
					intent.putExtras(bundle);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * First step of the reply-to-reply chain. It fetches the reply and builds a ReplysEntity. The
	 * topic request then supplies the topic's creator, and PhoneTask supplies the nickname before
	 * ReplyActivity opens. The stored reply_id is not read; the URL already contains it.
	 */
	class Task extends AsyncTask<String, Void, String> {
		private int reply_id;
		public Task() {
		}
		public Task(int reply_id) {
			this.reply_id=reply_id;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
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
			try {
				if (result != null) {
					final Bundle bundle=new Bundle();
					JSONObject object=new JSONObject(result);
					final ReplysEntity replysEntity=new ReplysEntity();
					replysEntity.setId(object.getInt("id"));
					replysEntity.setCircle_id(object.getInt("circle_id"));
					replysEntity.setTopic_id(object.getInt("topic_id"));
					replysEntity.setCreator(object.getString("creator"));
					replysEntity.setSex(object.getInt("sex"));
					replysEntity.setIcon(object.getString("icon"));
					replysEntity.setSchool(object.getString("school"));
					replysEntity.setContent(object.getString("content"));
					replysEntity.setReplys_count(object.getInt("replys_count"));
					replysEntity.setCreated_at(object.getString("created_at"));
					replysEntity.setUpdated_at(object.getString("updated_at"));
					replysEntity.setFloor(object.getInt("floor"));
					JSONArray arrayPic=object.getJSONArray("pics");
					// pics is set only when the array has entries; otherwise the entity keeps its
					// default.
					if (arrayPic.length()>0) {
						PicsEntity[] pics=new PicsEntity[arrayPic.length()];
						for (int j = 0; j < arrayPic.length(); j++) {
							pics[j]=new PicsEntity();
							JSONObject objectPic=arrayPic.getJSONObject(j);
							pics[j].setId(objectPic.getInt("id"));
							pics[j].setUrl(objectPic.getString("url"));
						}
						replysEntity.setPics(pics);
					}
					bundle.putSerializable("reply", replysEntity);

					// bundle and replysEntity are final so this callback can keep filling the same
					// bundle that PhoneTask later sends.
					HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//social_circle/topics/")+replysEntity.getTopic_id(),new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response!=null) {
								try {
									bundle.putString("creator", response.getString("creator"));
									// The user endpoint is keyed by the MD5 hash of the reply
									// creator's identifier.
									new PhoneTask(bundle).execute(AppContacts.url("http://203.0.113.20:8888/user/")+MD5Util.getmd5(replysEntity.getCreator()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					});


				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	// reports the time of the newest message to the server
	class UploadTask extends AsyncTask<String, Void, String> {
		/**
		 * Read in onPreExecute on the main thread, before doInBackground runs.
		 */
		private String updateTime;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (update.size()!=0) {
				// The first entry of update, which is the newest message of the first sorted page.
				// When the list is empty, the current time in milliseconds is used.
				updateTime=update.get(0).get("update").toString();
			}else {
				updateTime=System.currentTimeMillis()+"";
			}
		}
		@Override
		protected String doInBackground(String... params) {
			Header headers=new Header() {
				@Override
				public String getValue() {
					return "application/json";
				}
				@Override
				public String getName() {
					return "Content-Type";
				}
				@Override
				public HeaderElement[] getElements() throws ParseException {
					return null;
				}
			};
			LastUpdateEntity lastUpdateEntity=new LastUpdateEntity();
			lastUpdateEntity.setUpdate_time(updateTime);
			try {
				// The body is the fastjson form of LastUpdateEntity, posted with the hand-built
				// Content-Type header.
				StringEntity entity=new StringEntity(JSON.toJSONString(lastUpdateEntity).toString(),"utf-8");
				HttpClient client=new DefaultHttpClient();
				HttpPost post=new HttpPost(params[0]);
				post.setHeader(headers);
				post.setEntity(entity);
				HttpResponse response=client.execute(post);

				// Returns the body only on status 200. Any exception is printed and gives null.
				if (response.getStatusLine().getStatusCode()==200) {
					return EntityUtils.toString(response.getEntity(),"utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The response is not used, so a failed upload changes nothing on screen.
			super.onPostExecute(result);
		} 
	}
}
