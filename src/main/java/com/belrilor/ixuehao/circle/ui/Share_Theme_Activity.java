/*
 * Lets the signed-in user pick people they follow from a paged pull-to-refresh list and send each
 * of them a chat message about a topic in a circle. The topic, circle id and zone title come from
 * the launching intent's extras. getattennume seeds the shared selection map hashMap with false
 * entries, and getMyatten pages followed users into friendLists. Row taps record checked positions
 * in hashMap. The confirm button turns those positions into phones in userList and starts
 * SendMessage on a background thread, which reports back through handler. The header row instead
 * forwards the same extras to Share_Theme_group_Activity.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.OncreateGroupAdapter;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share_Theme_Activity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Points at the most recently initialised instance; it is assigned in initView.
	 */
	public static Share_Theme_Activity activityInstance = null;
	public View view;
	/**
	 * Paging cursor sent with the follows request. The value 0 tells getMyatten to build and
	 * attach the adapter; after each non-empty page it is replaced by the server's "cursor".
	 */
	private int cursor = 0;
	private int page_size = 10;
	private SQuser sqUser;
	private TextView addpersonal_title, addpersonal_back, addpersonal_nume;
	private PullToRefreshListView pullListView;
	private ListView myListView;
	/**
	 * friendList holds only the latest parsed page and is reassigned on every response.
	 * friendLists accumulates all pages and backs the adapter, so its indexes are the keys used in
	 * hashMap.
	 */
	private List<SearchFriendEntity> friendList, friendLists;
	private OncreateGroupAdapter adatper;
	/**
	 * 成员的个数,和check
	 */
	private int checkNum;
	RelativeLayout invite_head_group;
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	/**
	 * Created while the activity is built, so the messages SendMessage posts are handled on that
	 * thread. Code 2 closes the progress dialog and the screen; code 3 closes only the dialog, so
	 * the selection stays on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast("您不是群主，不能添加群成员");
			} else if (msg.what == 2) {
				showToast("邀请成功");
				cp.dismiss();
				Share_Theme_Activity.this.finish();
			} else if (msg.what == 3) {
				showToast("邀请失败");
				cp.dismiss();
			}
		} 

	};
	/**
	 * Maps adapter position to checked state. It is handed to OncreateGroupAdapter through
	 * setIsSelected, so the adapter and the click handler read and write the same map.
	 */
	HashMap<Integer, Boolean> hashMap; 
	/**
	 * alreadyList starts with the current user's phone and is passed to the adapter; userList is
	 * rebuilt from hashMap on each confirm.
	 */
	private List<String> userList,alreadyList;// 存在选择的成员
	private TopicsEntity topicsEntity;
	private int circleID;
	private String zoneTitle;
	private ColaProgress cp;
	UserDaoImpl userDao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpersonal);
		initView();
	}

	private void initView() {
		activityInstance = this;
		sqUser = new SQuser(this);
		userDao=new UserDaoImpl(this);
		alreadyList=new ArrayList<String>();
		alreadyList.add(sqUser.selectString("phone"));
		Intent comeIntent = getIntent();
		Bundle bundle = comeIntent.getExtras();
		zoneTitle = bundle.getString("zoneTitle");
		topicsEntity = (TopicsEntity) bundle.getSerializable("topicsEntity");
		circleID = bundle.getInt("circleID");
		friendList = new ArrayList<SearchFriendEntity>();
		friendLists = new ArrayList<SearchFriendEntity>();
		userList = new ArrayList<String>();
		hashMap = new HashMap<Integer, Boolean>();
	// The request is asynchronous, so hashMap is filled whenever its response arrives, possibly
	// after the first page of follows.
	getattennume();
		addpersonal_title = (TextView) this.findViewById(R.id.addpersonal_title);
		invite_head_group = (RelativeLayout) this
				.findViewById(R.id.invite_head_group);
		addpersonal_back = (TextView) this.findViewById(R.id.addpersonal_back);
		addpersonal_nume = (TextView) this.findViewById(R.id.addpersonal_nume);
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.add_pulllistview);
		myListView = pullListView.getRefreshableView();
		// Both pull directions are enabled: a pull-down only closes the indicator, and a pull-up
		// loads the next page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		registerForContextMenu(myListView);
		getMyatten();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				OncreateGroupAdapter.ViewHolder holder = (OncreateGroupAdapter.ViewHolder) arg1.getTag();
				// The checkbox is toggled first and its new state decides whether checkNum goes up
				// or down, so checkNum tracks the rows currently checked.
				holder.oncreate_item_checkbox.toggle();
				if (holder.oncreate_item_checkbox.isChecked()) {
					checkNum = checkNum + 1;
					// The position is shifted down by one, so tapping list position 3 stores key
					// 2, the index of that friend in friendLists.
					hashMap.put(arg2 - 1, true);
				} else {
					checkNum = checkNum - 1;
					hashMap.put(arg2 - 1, false);
				}
				if (checkNum == 0) {
					addpersonal_nume.setText("确定");
				} else {
					addpersonal_nume.setText("确定(" + checkNum + "人)");
				}

			}
		});
		addpersonal_nume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing checked, only a toast is shown and no dialog or thread is started.
				if (checkNum != 0) {
					// 确定
					cp = ColaProgress.show(Share_Theme_Activity.this, "正在邀请",
							true, false, null);
					// Walks every key in hashMap, whose indexes line up with friendLists. Each
					// checked index contributes that friend's phone to userList.
					userList.clear();
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i))) {
							userList.add(friendLists.get(i).phone);
						}
					}
					// Without a network the dialog is dismissed and nothing is sent, although
					// userList has already been rebuilt.
					if (NetWorkUtil.isNetworkAvailable(Share_Theme_Activity.this)) {
						new SendMessage().start();
					} else {
						cp.dismiss();
					}
				} else {
					// 点击了确定
					showToast("您还没有邀请用户");
				}
			}
		});
		addpersonal_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share_Theme_Activity.this.finish();
			}
		});
		invite_head_group.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Share_Theme_Activity.this,
						Share_Theme_group_Activity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("topicsEntity", topicsEntity);
				bundle.putInt("circleID", circleID);
				bundle.putString("zoneTitle", zoneTitle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Requests one page of the current user's follows with cursor and page_size. A null response
	 * or a failed response only stops the refresh indicator, and the failure also shows the
	 * server's error. A successful response is parsed and appended.
	 */
	private void getMyatten() {
		RequestParams params = new RequestParams();
		params.put("cursor", cursor);
		params.put("page_size", page_size);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + sqUser.selectString("phone")
				+ "/follows?", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (null == response) {
					pullListView.onRefreshComplete();
				} else if (JsonLoginRegiste.isSuccess(response)) {
					friendList.clear();
					// A null parse result is treated as an empty page, which shows "no more data"
					// and leaves friendLists unchanged.
					friendList = JsonFriend.getAttend(response,
							Share_Theme_Activity.this);
					if (friendList == null) {
						friendList = new ArrayList<SearchFriendEntity>();
					}
					if (friendList.size() == 0) {
						showToast("没有更多数据");
						pullListView.onRefreshComplete();
					} else {
						friendLists.addAll(friendList);
						// Only the first page creates the adapter; later pages reuse it and only
						// notify it after the append.
						if (cursor == 0) {
							adatper = new OncreateGroupAdapter(friendLists,
									Share_Theme_Activity.this,alreadyList);
							OncreateGroupAdapter.setIsSelected(hashMap);
							myListView.setAdapter(adatper);
						}
						try {
							// If the response has no "cursor", the exception is logged and the old
							// value stays, so the next pull-up sends the same cursor again.
							cursor = response.getInt("cursor");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adatper.notifyDataSetChanged();
						// The shared map is re-registered with the adapter before the final
						// refresh, so existing check marks carry over after a page is appended.
						OncreateGroupAdapter.setIsSelected(hashMap);
						adatper.notifyDataSetChanged();
						pullListView.onRefreshComplete();
					}
				} else {
					pullListView.onRefreshComplete();
					showToast(JsonLoginRegiste.getError(response));
				}
			}
		});
	}


	/**
	 * Fetches the current user's profile and adds a false entry to hashMap for each element of
	 * "interest_people"; for example, three elements give keys 0, 1 and 2. A null response is
	 * ignored, and an error response shows a toast.
	 */
	public void getattennume() {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + sqUser.selectString("phone"),

		new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (JsonLoginRegiste.isSuccess(response)) {
						JSONArray array;
						try {
							array = response.getJSONArray("interest_people");
							for (int i = 0; i < array.length(); i++) {
								hashMap.put(i, false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						showToast(JsonLoginRegiste.getError(response));
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload any data; it just closes the indicator after 500 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up fetches the next page using the cursor stored from the previous response.
		getMyatten();
	}
	/**
	 * Sends one private message per phone in userList, in order. Each message carries the topic
	 * title, topic id, circle id, zone title and the sender's icon and nickname. The first
	 * EaseMobException stops the loop, and any recipients after it are not messaged.
	 */
	class SendMessage extends Thread{
		@Override
		public void run() {
			super.run();
			Boolean isTotal=true;
			for(int i=0;i<userList.size();i++){
				try {
					SendMessageEntity sendMessageEntity=new SendMessageEntity();
					sendMessageEntity.setGroup(false);
					sendMessageEntity.setMessageBoby("点击链接跟我一起围观话题:"+topicsEntity.getTitle());
					sendMessageEntity.setTopicsID(topicsEntity.getId());
					sendMessageEntity.setCircleID(circleID);
					sendMessageEntity.setActivity(true);
					sendMessageEntity.setInvitetype(3);
					sendMessageEntity.setUsericon(sqUser.selectString("icon"));
					sendMessageEntity.setUsername(sqUser.selectString("nickname"));
					sendMessageEntity.setZoneTitle(zoneTitle);
					// The topic icon is the URL of the first picture when the topic has any,
					// otherwise an empty string.
					if(topicsEntity.getPics()!=null&&topicsEntity.getPics().length>0){
					sendMessageEntity.setTopicsicon(topicsEntity.getPics()[0].getUrl());
					}else{
						sendMessageEntity.setTopicsicon("");
					}
					// The receiver is whatever MD5Util.getmd5 returns for the selected phone, not
					// the raw phone number.
					sendMessageEntity.setReceuser(MD5Util.getmd5(userList.get(i)));
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					isTotal=false;
					e.printStackTrace();
					break;
				}
			}
			// Posts code 2 when every send succeeded and code 3 after a failure, so the UI work
			// happens back on the handler's thread.
			if(isTotal){
				handler.sendEmptyMessage(2);
			}else{
				handler.sendEmptyMessage(3);
			}
		}
	}
}
