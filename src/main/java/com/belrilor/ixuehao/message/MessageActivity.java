/*
 * Shows the signed-in user's chat conversations from the EaseMob SDK in a list, with pinned
 * conversations first, and swaps in an empty placeholder when the list is empty. onCreate
 * registers the event bus and broadcast receivers, then initView builds the adapter over emList
 * and the two name lookup maps. Every later refresh clears and refills those same collections
 * through loadConversationsWithRecentChat, then notifies the adapter. Refreshes come from
 * onResume, an UpdateMessageEvent, a what==1 handler message and three custom broadcast actions.
 * Most of these show a login dialog instead when no phone number is stored.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.MyandOtherAttenActivity;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.message.adapter.MessageAdapter;
import com.belrilor.ixuehao.netstate.ConnectionChangeReceiver;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.TopListUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.NetWorkView;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity {

	private TextView message_me_people;

	private NetWorkView netview;
	private ConnectionChangeReceiver myReceiver;

	private ListView messagelistView;

	private String phone;

	/**
	 * The adapter holds this same list instance, so refresh clears and refills it rather than
	 * replacing it.
	 */
	private List<EMConversation> emList;

	private UserDaoImpl userDao;
	private GroupDaoImpl groupDao;
	/**
	 * Keyed by conversation user name and filled from the local user table during each load;
	 * refresh does not clear it, so entries from earlier loads remain.
	 */
	private HashMap<String, UserSqlEntity> hashMap;// 单聊对象用户合集
	/**
	 * Each group conversation id maps to itself, whether or not a matching row exists in the local
	 * group table.
	 */
	private HashMap<String, String> groupmap;// 群对象用户合集
	private MessageAdapter adapter;

	private LinearLayout emptyView;

	private RefershReceive receive;
	private IntentFilter filter;

	private BlackRefershReceive blackReceive;
	private IntentFilter blackFilter;

	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and shows the exit
	 * toast.
	 */
	private long mExitTime = 0;

	// 排序时比较的两个时间
	private long l;
	/**
	 * Both fields are written by the comparator in sortConversationByLastChatTime, which runs on a
	 * worker thread.
	 */
	private long r;
	
	/**
	 * Broadcast actions handled by RefershReceive and BlackRefershReceive respectively.
	 */
	private final String FILER = "MESSAGEREFERSH";
	private final String BLACKFILTER = "BLACKMESSAGEREFERSH";

	/**
	 * Rebuilt on every load; holds the pinned conversations before they are put back at the head
	 * of the result.
	 */
	private List<EMConversation> tempTopList = null;

	/**
	 * Created on the UI thread during construction, so it binds to the main looper and refresh
	 * runs there.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refresh();
			}
		}

	};
	public BroadcastReceiver refershReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Set in onCreate and passed to the adapter so it can reach this activity.
	 */
	private MessageActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Every receiver registered here and in registerReceiver() is unregistered in onDestroy,
		// so the two lists must stay in step.
		EventBus.getDefault().register(this);
		instance = this;
		filter = new IntentFilter(FILER);
		receive = new RefershReceive();
		registerReceiver(receive, filter);

		blackFilter = new IntentFilter(BLACKFILTER);
		blackReceive = new BlackRefershReceive();
		registerReceiver(blackReceive, blackFilter);

		initView();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		unregisterReceiver(receive);
		unregisterReceiver(blackReceive);
		unregisterReceiver(myReceiver);
		unregisterReceiver(refershReceiver);
		super.onDestroy();
	}

	private void initView() {
		
		netview = (NetWorkView) findViewById(R.id.views);
		registerReceiver();
		userDao = new UserDaoImpl(this);
		groupDao = new GroupDaoImpl(this);
		hashMap = new HashMap<String, UserSqlEntity>();
		groupmap = new HashMap<String, String>();
		// Read once; onResume, the event and RefershReceive check this cached value, while
		// BlackRefershReceive reads the phone again.
		phone = UserUtils.getInstance(this).getPhone();
		message_me_people = (TextView) findViewById(R.id.message_me_people);
		emptyView = (LinearLayout) findViewById(R.id.message_empty_view);

		message_me_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageActivity.this,
						MyandOtherAttenActivity.class);
				intent.putExtra("myPhone", phone);
				intent.putExtra("type", 3);
				startActivity(intent);

			}
		});

		messagelistView = (ListView) findViewById(R.id.message_listView);

		// Must run after the DAOs and both maps are created, because loading fills the maps from
		// the DAOs.
		emList = loadConversationsWithRecentChat();

		adapter = new MessageAdapter(this, 1, emList, hashMap, groupmap,
				groupDao, userDao, instance);

		messagelistView.setAdapter(adapter);

		if (emList.size() == 0) {
			messagelistView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			messagelistView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取所有会话
	 * 
	 * @return 置顶会话在前的会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		// 过滤掉messages size为0的conversation
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		// Conversations with no messages are dropped before sorting.
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0)
				conversationList.add(conversation);
		}
		// 排序
		sortConversationByLastChatTime(conversationList);
		// The same index is reused by the pinned-conversation loop further down.
		int i = 0;

		if (conversationList != null) {
			for (i = 0; i < conversationList.size(); i++) {
				if (!conversationList.get(i).isGroup()) {

					// 非群对象处理
					List<UserSqlEntity> lists = userDao.find(new String[] {
							"id", "nickname", "userimage", "usermd" },
							" usermd = ? ", new String[] { conversationList
									.get(i).getUserName() }, null, null, null,
							null);
					// Only the first matching user row is kept for each conversation.
					if (lists != null && lists.size() > 0) {
						hashMap.put(conversationList.get(i).getUserName(),
								lists.get(0));
						L.i("user=="
								+ conversationList.get(i).getUserName()
								+ ",=="
								+ (lists.get(0)));
					}
				} else {
					// 群对象处理
					List<GroupSqlEntity> groupList = groupDao
							.find(new String[] { "id", "name", "groupid",
									"activityid", "groupimage", "grouptype" },
									" groupid = ? ", new String[] { conversationList
											.get(i).getUserName() }, null,
									null, null, null);
					if (groupList != null && groupList.size() > 0) {
						groupmap.put(conversationList.get(i).getUserName(),
								conversationList.get(i).getUserName());

					} else {
						groupmap.put(conversationList.get(i).getUserName(),
								conversationList.get(i).getUserName());
					}
				}
			}

		}

		// 从本地取出置顶状态数据
		tempTopList = new ArrayList<EMConversation>();
		// Pinned conversation names stored locally; their order decides the order of tempTopList
		// before it is sorted.
		List<String> topList = TopListUtils.getInstance(MessageActivity.this)
				.getTopList();

		// 把置顶的会话移到临时置顶列表
		for (i = 0; i < topList.size(); i++) {
			for (int j = 0; j < conversationList.size(); j++) {
				if (topList.get(i).equals(conversationList.get(j).getUserName())) {
					tempTopList.add(conversationList.get(j));
					// Removing at j shifts later items left; the break stops the inner loop right
					// away, so at most one conversation moves for each pinned name.
					conversationList.remove(j);
					break;
				}
			}

		}

		// 按置顶时间排序非置顶列表
		Collections.sort(conversationList, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l, r;
				if(lhs.isGroup()){
					l = (Long) SPUtils.get(MessageActivity.this, lhs.getUserName() + Config.TOP_TIME, 0L);
				}else{
					l = (Long) SPUtils.get(MessageActivity.this,
							lhs.getLastMessage().getUserName() + Config.TOP_TIME, 0L);
				}
				if(rhs.isGroup()){
					r=(Long) SPUtils.get(MessageActivity.this, rhs.getUserName() + Config.TOP_TIME, 0L);
				}else{
					r = (Long) SPUtils.get(MessageActivity.this,
							rhs.getLastMessage().getUserName() + Config.TOP_TIME,
							0L);
				}
				return l == r ? 0 : (l > r ? -1 : 1);

			}
		});

		// 对临时置顶列表重新排序
		Collections.sort(tempTopList, new Comparator<EMConversation>() {

			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l, r;
				if(lhs.isGroup()){
					l = (Long) SPUtils.get(MessageActivity.this, lhs.getUserName() + Config.TOP_TIME, 0L);
				}else{
					l = (Long) SPUtils.get(MessageActivity.this,
							lhs.getLastMessage().getUserName() + Config.TOP_TIME, 0L);
				}
				if(rhs.isGroup()){
					r=(Long) SPUtils.get(MessageActivity.this, rhs.getUserName() + Config.TOP_TIME, 0L);
				}else{
					r = (Long) SPUtils.get(MessageActivity.this,
							rhs.getLastMessage().getUserName() + Config.TOP_TIME,
							0L);
				}
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});

		// Pinned conversations go back in front of the rest, keeping the order from their own
		// sort.
		conversationList.addAll(0, tempTopList);
		return conversationList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(
			final List<EMConversation> conversationList) {
		// The caller joins the worker thread, so the list is sorted when this method returns; an
		// interrupt while waiting is only printed.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Collections.sort(conversationList,
						new Comparator<EMConversation>() {

							@Override
							public int compare(EMConversation con1,
									EMConversation con2) {

								if (con1.isGroup()) {
									Object o1 = SPUtils.get(
											MessageActivity.this,
											con1.getUserName() + Config.TOP_TIME,
											0l);
									// A nonzero stored TOP_TIME replaces the last message time as
									// the sort key. For example, stored 0 with message time 1000
									// gives 1000, while stored 2000 gives 2000.
									l = (Long) o1 == 0l ? con1.getLastMessage()
											.getMsgTime() : (Long) o1;
								} else {
									Object o1 = SPUtils.get(
											MessageActivity.this,
											con1.getLastMessage().getUserName()
													+ Config.TOP_TIME, 0l);
									l = (Long) o1 == 0l ? con1.getLastMessage()
											.getMsgTime() : (Long) o1;
								}

								if (con2.isGroup()) {
									Object o2 = SPUtils.get(
											MessageActivity.this,
											con2.getUserName() + Config.TOP_TIME,
											0l);
									r = (Long) o2 == 0l ? con2.getLastMessage()
											.getMsgTime() : (Long) o2;
								} else {
									Object o2 = SPUtils.get(
											MessageActivity.this,
											con2.getLastMessage().getUserName()
													+ Config.TOP_TIME, 0l);
									r = (Long) o2 == 0l ? con2.getLastMessage()
											.getMsgTime() : (Long) o2;
								}
								// On each comparison it stores the current time under a key built
								// from each conversation's last message time plus TOP_TIME.
								SPUtils.put(MessageActivity.this, con1
										.getLastMessage().getMsgTime()
										+ Config.TOP_TIME, System
										.currentTimeMillis());
								SPUtils.put(MessageActivity.this, con2
										.getLastMessage().getMsgTime()
										+ Config.TOP_TIME, System
										.currentTimeMillis());
								// Compares r to l, so larger keys sort first: l=1000, r=2000
								// returns 1 and con2 comes before con1.
								return r == l ? 0 : (r > l ? 1 : -1);
							}
						});

			}
		});

		thread.start();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 刷新页面
	 */
	public void refresh() {
		
		// The group map is cleared before reloading, but the user map keeps its old entries.
		emList.clear();
		groupmap.clear();
		emList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();

		if (emList.size() == 0) {
			messagelistView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			messagelistView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a stored phone number the list is hidden and the login dialog is shown instead
		// of loading.
		if (phone != null && !phone.equals("")) {
			messagelistView.setVisibility(View.VISIBLE);
			refresh();
		} else {
			messagelistView.setVisibility(View.GONE);
			DialogUtils.showLoginDialog(this);
		}

	}

	/**
	 * EventBus delivers events to this method on the main thread, so it can touch views directly.
	 */
	public void onEventMainThread(Event.UpdateMessageEvent event) {

		if (phone != null && !phone.equals("")) {
			messagelistView.setVisibility(View.VISIBLE);
			refresh();
		} else {
			messagelistView.setVisibility(View.GONE);
			DialogUtils.showLoginDialog(this);
		}
	}

	class RefershReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (phone != null && !phone.equals("")) {
				messagelistView.setVisibility(View.VISIBLE);
				refresh();
			} else {
				messagelistView.setVisibility(View.GONE);
				DialogUtils.showLoginDialog(MessageActivity.this);
			}

		}

	}

	/**
	 * 列表对象
	 * 
	 */
	public class GroupBean {
		private String groupname;
		private String msggroupname;

		public String getGroupname() {
			return groupname;
		}

		public void setGroupname(String groupname) {
			this.groupname = groupname;
		}

		public String getMsggroupname() {
			return msggroupname;
		}

		public void setMsggroupname(String msggroupname) {
			this.msggroupname = msggroupname;
		}
	}

	class BlackRefershReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the phone number again instead of using the cached field, so a login made
			// since onCreate is seen here.
			if (UserUtils.getInstance(MessageActivity.this).getPhone() != null
					&& !UserUtils.getInstance(MessageActivity.this).getPhone()
							.equals("")) {
				messagelistView.setVisibility(View.VISIBLE);
				refresh();
			} else {
				messagelistView.setVisibility(View.GONE);
				DialogUtils.showLoginDialog(MessageActivity.this);
			}

		}

	}

	/**
	 * 根据md5，从网络获取用户详情 并且存储到本地数据库
	 * 
	 * @param md5
	 */
	public void getSetsql1(final String md5) {
		// Fetches the user by md5 and saves the result to the local user table; a failed request
		// changes nothing, because only onSuccess is overridden.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + md5, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				List<UserSqlEntity> lists = userDao.find(new String[] { "id",
						"nickname", "userimage", "usermd" }, " usermd = ? ",
						new String[] { md5 }, null, null, null, null);

				// An existing row gets only its nickname updated; a new row also stores the icon
				// as its image.
				if (lists != null && lists.size() > 0) {
					// 数据库存在，更新
					try {
						UserSqlEntity user = lists.get(0);
						// If the response has no nickname, the exception is caught and the row is
						// left unchanged.
						user.setNickname(response.getString("nickname"));
						userDao.update(user);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// 数据库不存在，新增
					UserSqlEntity users = new UserSqlEntity();
					users.setUsermd(md5);
					try {
						users.setNickname(response.getString("nickname"));
						users.setUserimage(response.getString("icon"));
						userDao.insert(users);

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}

	/**
	 * 返回键：连按两次退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// An open fastview is closed first, and that press does not count toward exiting.
			if (MainActivity.fastview.isShow) {
				MainActivity.fastview.dismiss();
			} else {
				// Two presses within 2000 ms close every activity. For example, presses at t and
				// t+1500 exit, while a second press at t+2500 shows the toast again and resets the
				// timer.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					showToast("再按一次退出程序");
					mExitTime = System.currentTimeMillis();
				} else {
					AppManager.getAppManager().finishAllActivity();
				}
			}
			// The back key is always consumed here, so the default finish of this activity never
			// runs.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Registers the connectivity receiver, which is given netview, and the "refersh_message"
	 * receiver that calls refresh; onDestroy unregisters both.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver(netview);
		registerReceiver(myReceiver, intentFilter);

		IntentFilter refershIntentFilter = new IntentFilter("refersh_message");
		registerReceiver(refershReceiver, refershIntentFilter);
	}

}
