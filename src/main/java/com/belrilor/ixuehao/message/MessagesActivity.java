/*
 * Shows the user's chat conversations. On creation it collects each chat-manager conversation that
 * holds at least one message and sorts them newest first. It hands that list and a map of display
 * details to a MessagesAdapter. A background thread then fetches sender and recipient profiles
 * over HTTP for each conversation and fills the shared map, keyed by the sender of the last
 * message. The list is rebuilt on resume and on two refresh broadcasts, but only while a phone
 * number is stored; otherwise it is hidden and a login dialog appears.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.dao.impl.MessageDaoImpl;
import com.belrilor.ixuehao.me.model.MessageSqlEntity;
import com.belrilor.ixuehao.message.adapter.MessagesAdapter;
import com.belrilor.ixuehao.netstate.ConnectionChangeReceiver;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.NetWorkView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息界面
 * 
 */
public class MessagesActivity extends BaseActivity {
	private ListView messagelistView;
	private MessagesAdapter adapter;
	/**
	 * Filled asynchronously by getUser and getGroupuser and handed to every new adapter, so
	 * fetched details show up only on a refresh that runs after the responses arrive.
	 */
	private HashMap<String, MessageSqlEntity> hashMap;
	/**
	 * Built once in initView; refresh reuses this same list object, so it redraws these
	 * conversations rather than reloading them from the chat manager.
	 */
	private List<EMConversation> emList;
	MessageDaoImpl messageDao;

	private ConnectionChangeReceiver myReceiver;

	private NetWorkView netview;
	private TextView message_me_people;

	private IntentFilter filter;
	private RefershReceive receive;
	/**
	 * Action string RefershReceive listens for; a sender must broadcast exactly this value to
	 * trigger a refresh.
	 */
	private final String FILER = "MESSAGEREFERSH";

	private IntentFilter blackFilter;
	private BlackRefershReceive blackReceive;
	/**
	 * Action string for the blacklist-related refresh; BlackRefershReceive does the same login
	 * check and refresh as RefershReceive.
	 */
	private final String BLACKFILTER = "BLACKMESSAGEREFERSH";

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				refresh();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		filter = new IntentFilter(FILER);
		receive = new RefershReceive();
		this.registerReceiver(receive, filter);

		blackFilter = new IntentFilter(BLACKFILTER);
		blackReceive = new BlackRefershReceive();
		this.registerReceiver(blackReceive, blackFilter);
		initView();

		// Must run after initView, because the connectivity receiver is built with netview and
		// would otherwise get null.
		registerReceiver();
	}

	/**
	 * 加载控件
	 */
	private void initView() {
		messageDao = new MessageDaoImpl(this);
		hashMap = new HashMap<String, MessageSqlEntity>();
		netview = (NetWorkView) findViewById(R.id.views);
		message_me_people = (TextView) findViewById(R.id.message_me_people);
		message_me_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		messagelistView = (ListView) findViewById(R.id.message_listView);
		// Starts the background profile lookups as a side effect, so hashMap is still empty when
		// the first adapter is created.
		emList = loadConversationsWithRecentChat();
		adapter = new MessagesAdapter(this, emList, hashMap);
		messagelistView.setAdapter(adapter);
	}

	/**
	 * 获取有消息的会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			// Skipping empty conversations guarantees getLastMessage has a message, which the sort
			// comparator and the lookups rely on.
			if (conversation.getAllMessages().size() != 0) {
				conversationList.add(conversation);
			}
		}
		// Sorts in place, before the lookup thread starts, so the thread and the adapter see the
		// same order.
		sortConversationByLastChatTime(conversationList);
		if (conversationList != null) {
			new Mythread(conversationList).start();
		}
		return conversationList;
	}

	/**
	 * Walks the list once and sends each conversation to getGroupuser or getUser. Both are
	 * synchronized on the activity, but each holds the lock only while issuing its first request;
	 * responses arrive later on the HTTP callbacks.
	 */
	class Mythread extends Thread {
		public List<EMConversation> conversationList;

		public Mythread(List<EMConversation> conversationList) {
			this.conversationList = conversationList;
		}

		@Override
		public void run() {
			super.run();
			for (int i = 0; i < conversationList.size(); i++) {
				if (conversationList.get(i).isGroup()) {
					getGroupuser(conversationList.get(i));
				} else {
					getUser(conversationList.get(i));
				}

			}
		}
	}

	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Orders by descending last-message time. With times 100 and 200, con2 = 200 is greater,
		// so compare returns 1 and con2 sorts first; equal times return 0 and keep their relative
		// order.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}

	/**
	 * 获得聊天用户信息
	 * 
	 * @param emConversation
	 */
	public synchronized void getUser(final EMConversation emConversation) {
		// Appends the last message's sender id to the user path. Only after that succeeds does a
		// second request fetch the recipient by the last message's to id, so an entity is stored
		// only when both lookups return.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + emConversation.getLastMessage().getFrom(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					final MessageSqlEntity messageSqlEntity = new MessageSqlEntity();
					try {
						messageSqlEntity.setFromname(response.getString("nickname"));
						messageSqlEntity.setFromimage(response.getString("icon"));
						messageSqlEntity.setFrommd(emConversation.getLastMessage().getFrom());

						HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + emConversation.getLastMessage().getTo(), new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									messageSqlEntity.setToimage(response.getString("icon"));
									messageSqlEntity.setTomd(emConversation.getLastMessage().getTo());
									messageSqlEntity.setToname(response.getString("nickname"));
									// Keyed by sender id; a later response for the same sender
									// replaces the earlier entity.
									hashMap.put(emConversation.getLastMessage().getFrom(), messageSqlEntity);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 根据综合用户信息组成会话信息
	 * 
	 * @param emConversation
	 */
	public synchronized void getGroupuser(final EMConversation emConversation) {
		// Fetches the sender profile over HTTP, then loads the group from the server using the
		// last message's to id as the group id.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + emConversation.getLastMessage().getFrom(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					final MessageSqlEntity messageSqlEntity = new MessageSqlEntity();
					try {
						messageSqlEntity.setFromname(response.getString("nickname"));
						messageSqlEntity.setFrommd(emConversation.getLastMessage().getFrom());
						// Runs inside the response callback; any exception here or below is caught
						// by the broad catch, and no map entry is written.
						EMGroup group = EMGroupManager.getInstance().getGroupFromServer(emConversation.getLastMessage().getTo());
						messageSqlEntity.setToname(group.getGroupName());
						messageSqlEntity.setTomd(group.getGroupId());
						String ftype = group.getDescription();
						// The group image is the description text before the first "|". It is set
						// only when the description is non-empty, is not the literal "0000", and
						// contains "|"; for example "a.png|x" yields "a.png".
						if (ftype != null && !"".equals(ftype) && !"0000".equals(ftype)) {
							if (ftype.contains("|")) {
								String picSqlGroup = ftype.substring(0, ftype.indexOf("|"));
								messageSqlEntity.setToimage(picSqlGroup);
							}
						}

						hashMap.put(emConversation.getLastMessage().getFrom(), messageSqlEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 刷新消息列表
	 */
	public void refresh() {
		// Replaces the adapter instead of updating the old one, so the list picks up whatever
		// hashMap holds at this moment.
		adapter = new MessagesAdapter(this, emList, hashMap);
		messagelistView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 接收广播刷新消息 .
	 */
	class RefershReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Treats the user as logged in when the stored phone is non-null and non-empty; the
			// same test appears in BlackRefershReceive and onResume.
			if (UserUtils.getInstance(MessagesActivity.this).getPhone() != null && !UserUtils.getInstance(MessagesActivity.this).getPhone().equals("")) {
				messagelistView.setVisibility(View.VISIBLE);
				refresh();
			} else {
				messagelistView.setVisibility(View.GONE);
				DialogUtils.showLoginDialog(MessagesActivity.this);
			}
		}
	}

	/**
	 * 接收广播刷新消息，(拉黑)
	 */
	class BlackRefershReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UserUtils.getInstance(MessagesActivity.this).getPhone() != null && !UserUtils.getInstance(MessagesActivity.this).getPhone().equals("")) {
				messagelistView.setVisibility(View.VISIBLE);
				refresh();
			} else {
				messagelistView.setVisibility(View.GONE);
				DialogUtils.showLoginDialog(MessagesActivity.this);

			}
		}
	}

	/**
	 * 判断是否刷新消息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so details fetched while the activity was paused are
		// shown here.
		if (UserUtils.getInstance(MessagesActivity.this).getPhone() != null && !UserUtils.getInstance(MessagesActivity.this).getPhone().equals("")) {
			messagelistView.setVisibility(View.VISIBLE);
			refresh();
		} else {
			messagelistView.setVisibility(View.GONE);
			DialogUtils.showLoginDialog(MessagesActivity.this);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters all three receivers from onCreate; each must have been registered, or
		// unregisterReceiver throws IllegalArgumentException.
		unregisterReceiver(receive);
		unregisterReceiver(blackReceive);
		unregisterReceiver(myReceiver);
		super.onDestroy();
	}

	/**
	 * 双击退出判断
	 */
	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second back press within 2000 ms closes all activities. A press at 10000 stores
			// that time; a press at 11500 gives 1500 ≤ 2000 and exits. Because mExitTime starts at
			// 0, the first press always shows the toast.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				showToast("再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
			// Consumes the back key on both branches, so the default back action never finishes
			// this activity by itself.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册网络监听事件
	 */
	private void registerReceiver() {
		// Listens for system connectivity changes; ConnectionChangeReceiver receives netview so it
		// can reflect the network state.
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver(netview);
		registerReceiver(myReceiver, filter);
	}

}
