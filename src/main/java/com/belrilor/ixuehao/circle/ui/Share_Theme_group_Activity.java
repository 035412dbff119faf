/*
 * Lists the user's chat groups from the messaging server and sends an invitation to a topic to
 * each group the user ticks. initView reads the topic and circle from the intent and starts
 * Mythread, whose result reaches handler as message 1 and fills the list. The confirm button
 * gathers the ticked group ids into groupList and starts SendMessage, which stores each group
 * locally, sends it the invite and reports back as message 2 or 3. The threads, the handler and
 * the listeners share grouplist, hashMap, checkNum and the progress dialog cp.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.TopicsEntity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.me.adapter.InviteGroupAdapter;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请群组页面
 */
public class Share_Theme_group_Activity extends BaseActivity {
	private TextView invitegroup_back;
	private TextView invitegroup_nume;
	private ListView invitegroup_listview;
	private InviteGroupAdapter adapter;
	/**
	 * Every group returned by the server, in list order; positions in hashMap index into it.
	 */
	private List<EMGroup> grouplist;
	/**
	 * Number of rows currently ticked; it drives the confirm button's label.
	 */
	private int checkNum;
	/**
	 * Maps list position to ticked state; after loading it is the adapter's own selection map.
	 */
	HashMap<Integer, Boolean> hashMap;
	private TopicsEntity topicsEntity;
	private String zoneTitle;
	private int circleID;
	private ColaProgress cp;
	private SQuser sqUser;
	UserDaoImpl userDao;
	/**
	 * Ids of the ticked groups, rebuilt on each confirm and read by SendMessage.
	 */
	private List<String> groupList;
	private GroupDaoImpl groupDao;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitegroup);
		initView();
	}

	private void initView() {
		sqUser = new SQuser(this);
		userDao = new UserDaoImpl(this);
		groupDao = new GroupDaoImpl(this);
		// The launching intent must carry zoneTitle, circleID and topicsEntity; SendMessage reads
		// the topic for every message.
		zoneTitle = getIntent().getExtras().getString("zoneTitle");
		circleID = getIntent().getExtras().getInt("circleID");
		topicsEntity = (TopicsEntity) getIntent().getExtras().getSerializable("topicsEntity");
		cp = ColaProgress.show(this, "正在加载群聊信息", true, false, null);
		hashMap = new HashMap<Integer, Boolean>();
		groupList = new ArrayList<String>();
		invitegroup_back = (TextView) findViewById(R.id.invitegroup_back);
		invitegroup_nume = (TextView) findViewById(R.id.invitegroup_nume);
		invitegroup_listview = (ListView) findViewById(R.id.invitegroup_listview);
		// Without a network the dialog closes and the list stays empty, with no adapter set.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			new Mythread().start();
		} else {
			cp.dismiss();
		}
		invitegroup_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row's tag holds the adapter's ViewHolder; its checkbox is toggled here and
				// its new state is stored under position arg2.
				InviteGroupAdapter.ViewHolder holder = (InviteGroupAdapter.ViewHolder) arg1.getTag();
				holder.invitegroup_item_checkbox.toggle();
				if (holder.invitegroup_item_checkbox.isChecked()) {
					checkNum++;
					hashMap.put(arg2, true);
				} else {
					checkNum--;
					hashMap.put(arg2, false);
				}
				// For example, after two rows are ticked the label reads "确定(2个)"; unticking both
				// restores "确定".
				if (checkNum == 0) {
					invitegroup_nume.setText("确定");
				} else {
					invitegroup_nume.setText("确定(" + checkNum + "个)");
				}
			}
		});

		// 确定
		invitegroup_nume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkNum != 0) {
					cp = ColaProgress.show(Share_Theme_group_Activity.this, "正在邀请", true, false, null);
					groupList.clear();
					// Loops over positions 0 to size-1, so it relies on the map having an entry
					// for every position up to its size.
					for (int i = 0; i < hashMap.size(); i++) {
						if (hashMap.get(i)) {
							groupList.add(grouplist.get(i).getGroupId());
						}
					}
					if (NetWorkUtil.isNetworkAvailable(Share_Theme_group_Activity.this)) {
						new SendMessage().start();
					} else {
						cp.dismiss();
					}
				} else {
					showToast("您还没有邀请群聊");
				}
			}
		});
		// 返回
		invitegroup_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	/**
	 * Runs on the main thread: 1 means groups loaded, 2 means every invite was sent, 3 means a
	 * send failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter = new InviteGroupAdapter(grouplist, Share_Theme_group_Activity.this);
				invitegroup_listview.setAdapter(adapter);
				hashMap.clear();
				// From here on, the click listener writes into the adapter's map, so the list and
				// this activity share one selection state.
				hashMap = InviteGroupAdapter.getIsSelected();
				cp.dismiss();
			} else if (msg.what == 2) {
				showToast("邀请成功");
				cp.dismiss();
				// On success this closes the share screen through its static instance, then this
				// screen.
				Share_Theme_Activity.activityInstance.finish();
				AppManager.getAppManager().finishActivity();
			} else if (msg.what == 3) {
				showToast("邀请失败");
				cp.dismiss();
			}
		}
	};

	/**
	 * The groups are fetched off the main thread. The handler then builds the adapter on the main
	 * thread. On failure the error is logged, no message is posted and the loading dialog is closed.
	 */
	class Mythread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				grouplist = EMGroupManager.getInstance().getGroupsFromServer();
				handler.sendEmptyMessage(1);
			} catch (EaseMobException e) {
				e.printStackTrace();
				cp.dismiss();
			}
		}
	}

	/**
	 * Handles the ticked groups in order: it syncs each one into the local group table, then sends
	 * the topic invite to it.
	 */
	class SendMessage extends Thread {
		@Override
		public void run() {
			super.run();
			// Stays true unless a send throws; it chooses between message 2 and message 3.
			boolean isTotal = true;
			for (int i = 0; i < groupList.size(); i++) {
				//从服务器获取群组并更新本地群名
				try {
					// If fetching the group fails, the error is only logged and the invite below
					// is still sent.
					EMGroup emGroup = EMGroupManager.getInstance().getGroupFromServer(groupList.get(i));
					if (emGroup != null) {
						List<GroupSqlEntity> lists = groupDao.find(new String[] { "id", "name", "groupid",
								"activityid", "groupimage", "grouptype" }, " groupid = ? ",
								new String[] { emGroup.getGroupId() }, null, null, null, null);
						// A known group only has its name refreshed; an unknown one gets a new
						// row.
						if (lists != null && lists.size() > 0) {
							GroupSqlEntity entity = lists.get(0);
							entity.setName(emGroup.getGroupName());
							groupDao.update(entity);
						}else{
							GroupSqlEntity groupsql = new GroupSqlEntity();
							groupsql.setName(emGroup.getGroupName());
							groupsql.setGroupid(emGroup.getGroupId());
							groupsql.setGrouptype("");
							groupsql.setActivityid("");
							String emDesc = emGroup.getDescription();
							// 描述格式为 "类型|活动id"，否则按活动id向服务器查询类型
							if (emDesc != null && !"".equals(emDesc) && !"0000".equals(emDesc)) {
								// For example, "2|15" gives grouptype "2" and activityid "15"; the
								// row is inserted at once, and in the lookup case the type is left
								// empty for GroupTask to fill.
								if (emDesc.contains("|")) {
									String grouptype = emDesc.substring(0, emDesc.indexOf("|"));
									groupsql.setGrouptype(grouptype);
									String activityid = emDesc.substring(emDesc.indexOf("|") + 1, emDesc.length());
									groupsql.setActivityid(activityid);
								} else {
									String url = AppContacts.url("http://203.0.113.10:8888/activity/") + emGroup.getDescription();
									new GroupTask(emGroup).execute(new String[] { url });
								}
							}
							groupDao.insert(groupsql);
						}
					}
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
				//群组插入或者更新完成
				SendMessageEntity sendEntity = new SendMessageEntity();
				sendEntity.setGroup(true);
				// The message carries the topic title, id, first picture and circle id plus the
				// sender's icon and nickname, addressed to the group id.
				sendEntity.setMessageBoby("点击链接跟我一起围观话题:" + topicsEntity.getTitle());
				sendEntity.setTopicsID(topicsEntity.getId());
				sendEntity.setCircleID(circleID);
				sendEntity.setActivity(true);
				sendEntity.setInvitetype(3);
				if(topicsEntity.getPics() != null && topicsEntity.getPics().length > 0){
					// Uses the topic's first picture as the icon, or an empty string when it has
					// none.
					sendEntity.setTopicsicon(topicsEntity.getPics()[0].getUrl());
				}else{
					sendEntity.setTopicsicon("");
				}
				sendEntity.setUsericon(sqUser.selectString("icon"));
				sendEntity.setUsername(sqUser.selectString("nickname"));
				sendEntity.setZoneTitle(zoneTitle);
				sendEntity.setReceuser(groupList.get(i));
				try {
					SendMessageUtils.sendMessage(sendEntity);
				} catch (EaseMobException e) {
					isTotal = false;
					e.printStackTrace();
					// Stops at the first failed send, so the remaining groups receive nothing and
					// message 3 is posted.
					break;
				}
			}
			if (isTotal) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Looks up an activity by URL and writes its "type" into the local row for emGroup.
	 */
	class GroupTask extends AsyncTask<String, Void, String> {
		EMGroup emGroup;

		public GroupTask(EMGroup emGroup) {
			this.emGroup = emGroup;
		}

		@Override
		protected String doInBackground(String... params) {
			// Returns the UTF-8 body only for status 200; any other status or an I/O error gives
			// null.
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
			// A null result, from a failed request, leaves the row untouched.
			if (result == null) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				List<GroupSqlEntity> lists = groupDao.find(
						new String[] { "id", "name", "groupid", "activityid",
								"groupimage", "grouptype" }, " groupid = ? ",
						new String[] { emGroup.getGroupId() }, null, null,
						null, null);
				// Updates only a row that already exists; if no row has this groupid, nothing is
				// written.
				if (lists != null && lists.size() > 0) {
					try {
						GroupSqlEntity entity = lists.get(0);
						entity.setName(emGroup.getGroupName());
						entity.setGrouptype(jsonObject.getString("type"));
						groupDao.update(entity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
