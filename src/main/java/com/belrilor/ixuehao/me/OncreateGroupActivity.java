/*
 * Lets the user tick people they follow in a paged pull-to-refresh list and then, depending on the
 * intent's type, either create a new private chat group (type 2) or add the ticked people to an
 * existing group (type 1); types 3 and 4 only change the title and read activity extras. Row
 * clicks record ticks in a position-keyed map that is also handed to the list adapter. The confirm
 * button turns the ticked rows into hashed phone numbers and nicknames. A background thread then
 * calls the group manager, sends a joined-the-group message, and opens the next screen itself or
 * signals the handler to do so on the main thread.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.OncreateGroupAdapter;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.GroupPeopleSet;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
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

/**
 * Activity:创建群聊和邀请联系人群聊
 */
public class OncreateGroupActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	/** 标题 **/
	private TextView oncreate_group_title;
	/** 返回 **/
	private TextView oncreate_group_back;
	/** 确定 **/
	private TextView oncreate_group_nume;
	/**
	 * Pull-to-refresh wrapper around myListView; pulling up loads the next page of followed users.
	 */
	private PullToRefreshListView pullListView;
	private ListView myListView;
	/** 参数传递type=1邀请群聊，type=2发起群聊 **/
	private int type;
	/** 群ID **/
	private String groupID;
	/** 进度条Dialog **/
	private ColaProgress cp;
	/** 包装内容的集合 **/
	private List<SearchFriendEntity> friendList;
	/** 包装内容总集合 **/
	private List<SearchFriendEntity> friendLists;
	/** 邀请好友的集合 **/
	private List<String> userList;
	/** 邀请好朋友用户名的集合 **/
	private List<String> usernameList;
	/**
	 * Starts with the user's own phone number and is passed to the adapter together with the list.
	 */
	private List<String> alreadyList;
	private OncreateGroupAdapter adatper;
	/**
	 * Raised and lowered by row clicks; the confirm handlers need at least 2 for a new group and
	 * at least 1 for an invitation.
	 */
	private int checkNum;// 选中用户的数量
	/**
	 * Set by OncreateGroup once the server creates the group and read by the handler to open the
	 * chat, so message 2 may only be sent after it is set.
	 */
	private EMGroup emGroup;
	private EMGroup group;
	/** 用来存放checkbox选择状态的的集合 **/
	HashMap<Integer, Boolean> hashMap;
	/**
	 * activityid, poster and activityname are read from the intent only when type is 3 or 4.
	 */
	private int activityid;
	private String poster;
	private String activityname;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_oncreate_group);
		initView();
	}
	/**
	 * Local group store; OncreateGroup inserts each newly created group here.
	 */
	GroupDaoImpl groupDao;
	private void initView() {
		groupDao=new GroupDaoImpl(this);
		userList = new ArrayList<String>();//用户的md5形式
		hashMap = new HashMap<Integer, Boolean>();
		usernameList = new ArrayList<String>();//用户的名字
		alreadyList=new ArrayList<String>();
		//自己的信息
		alreadyList.add(UserUtils.getInstance(this).getPhone());
		// Seeds hashMap with one unticked entry per followed person; it runs alongside getMyatten,
		// so its callback may land before or after the first page.
		getattennume();
		// The starting intent must carry extras; only types 1 and 2 give the confirm button a
		// click handler.
		type = this.getIntent().getExtras().getInt("type");
		if(type==2){ 
			// The creator's nickname sits first so the joined message names them too; the confirm
			// handler keeps this entry and rebuilds the rest.
			usernameList.add(UserUtils.getInstance(this).getNickName());
		}
		oncreate_group_title = (TextView) this
				.findViewById(R.id.oncreate_group_title);
		if (type == 1) {
			groupID = this.getIntent().getExtras().getString("groupID");
			oncreate_group_title.setText("群聊邀请");
		}else if(type==3){
			oncreate_group_title.setText("活动邀请");
			poster = this.getIntent().getExtras().getString("poster");	
			activityid = this.getIntent().getExtras().getInt("activityid");
			activityname = this.getIntent().getExtras().getString("activityname");
		}else if(type==4){
			oncreate_group_title.setText("活动邀请");	
			poster = this.getIntent().getExtras().getString("poster");		
			activityid = this.getIntent().getExtras().getInt("activityid");
			activityname = this.getIntent().getExtras().getString("activityname");
		} 
		else {
			oncreate_group_title.setText("发起群聊");
		}
		/** 返回 **/
		oncreate_group_back = (TextView) this
				.findViewById(R.id.oncreate_group_back);
		/** 确定 **/
		oncreate_group_nume = (TextView) this
				.findViewById(R.id.oncreate_group_nume);
		/** ListView **/
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.oncreate_pulllistview);

		friendList = new ArrayList<SearchFriendEntity>();
		friendLists = new ArrayList<SearchFriendEntity>();
		myListView = pullListView.getRefreshableView();

		// Mode BOTH enables both gestures: pull-down only closes the indicator, pull-up fetches
		// the next page.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		registerForContextMenu(myListView); 
		getMyatten();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicking anywhere on a row flips the checkbox held in the adapter's view holder.
				OncreateGroupAdapter.ViewHolder holder = (OncreateGroupAdapter.ViewHolder) view
						.getTag();
				holder.oncreate_item_checkbox.toggle();
				if (holder.oncreate_item_checkbox.isChecked() == true) {
					checkNum = checkNum + 1;
					// Keys are stored as position minus one and later used directly as friendLists
					// indexes, so list position 1 maps to friendLists entry 0.
					hashMap.put(Integer.valueOf(position-1), Boolean.valueOf(true));
				} else if (holder.oncreate_item_checkbox.isChecked() == false) {
					checkNum = checkNum - 1;
					hashMap.put(Integer.valueOf(position-1), Boolean.valueOf(false));
				}
				// With 2 ticked rows the button reads 确定(2人); with none it goes back to plain 确定.
				if (checkNum == 0) {
					oncreate_group_nume.setText("确定");
				} else {
					oncreate_group_nume.setText("确定(" + checkNum + "人)");
				}
			}
		});
		if (type == 2) {
			// 发起群聊
			oncreate_group_nume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Two friends plus the creator make the three-person minimum named in the
					// toast.
					if (checkNum >= 2) {
						cp = ColaProgress.show(OncreateGroupActivity.this,
								"正在创建", true, false, null);
						// A confirm after a failed one starts from the user's own name again.
						userList.clear();
						usernameList.subList(1, usernameList.size()).clear();
						// HashMap order is unspecified, so members and names may not follow list
						// order; only keys mapped to true are used, one per row.
						for (Integer i : hashMap.keySet()) {
							if (hashMap.get(i)) {
								userList.add(MD5Util.getmd5(friendLists.get(i).phone));
								usernameList.add(friendLists.get(i).getNickname());
							}
						}
						// Without a network the dialog is closed and nothing is sent.
						if (NetWorkUtil.isNetworkAvailable(OncreateGroupActivity.this)) {
							new OncreateGroup().start();
						} else {
							cp.dismiss();
						}
					} else {
						showToast("发起群聊不能少于3人");
					}
				}
			});
		} else if (type == 1) {
			// 邀请群聊
			oncreate_group_nume.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkNum != 0) {
						cp = ColaProgress.show(OncreateGroupActivity.this,
								"正在邀请", true, false, null);
						// Both lists are emptied so the joined message names only the newly
						// invited people.
						userList.clear();
						usernameList.clear();
						for (Integer i : hashMap.keySet()) {
							if (hashMap.get(i)) {
								userList.add(MD5Util.getmd5(friendLists.get(i).phone));
								usernameList.add(friendLists.get(i).getNickname());
							}
						}
						if (NetWorkUtil.isNetworkAvailable(OncreateGroupActivity.this)) {
							new AddThread().start();
						} else {
							cp.dismiss();
						}
					} else {
						showToast("您还没有邀请用户");
					}
				}
			});
		}
		// 返回
		oncreate_group_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	/** 添加新成员 **/
	private class AddThread extends Thread {
		@Override
		public void run() {
			super.run();
			// The member array is copied from userList, the MD5 forms of the ticked phone numbers.
			String[] members = new String[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				members[i] = userList.get(i);
			}
			try {
				// The group is fetched and stored locally before members are added; an
				// EaseMobException from these calls skips the rest and posts message 1.
				EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupID);
				EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
				EMGroupManager.getInstance().addUsersToGroup(groupID, members);
				StringBuffer sf = new StringBuffer();
				// Names are joined with commas and no trailing comma: A and B give "A,B".
				for(int i=0; i<usernameList.size(); i++){
					if(i==usernameList.size()-1){
						sf.append(usernameList.get(i));
					}else{
						sf.append(usernameList.get(i)+",");
					}
				}
				SendMessageEntity sendmessageEntity = new SendMessageEntity();
				sendmessageEntity.setActivity(true);
				sendmessageEntity.setGroup(true);
				// Uses invite type 7, the same as OncreateGroup, with the group ID as receiver.
				sendmessageEntity.setInvitetype(7);
				sendmessageEntity.setReceuser(groupID);
				sendmessageEntity.setMessageBoby(sf.toString()+"加入了群聊");
				SendMessageUtils.sendMessage(sendmessageEntity);
				// On success this thread opens the group member screen with the group ID and
				// closes this screen.
				Intent intent=new Intent();
				intent.putExtra("groupid", groupID);
				
				intent.setClass(OncreateGroupActivity.this, GroupPeopleSet.class);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			} catch (EaseMobException e) {
				e.printStackTrace();
				// The handler closes the dialog and reports that only the group owner can add
				// members.
				handler.sendEmptyMessage(1);
			}
		}
	}

	/** 创建群聊 **/
	class OncreateGroup extends Thread {
		public void run() {
			super.run();
			String[] members = new String[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				members[i] = userList.get(i);
			}
			try {
				for (int i = 0; i < members.length; i++) {
					Log.i("member", members[i]);
				}
				// Creates the private group named 普通群聊 with the ticked members; the creator is not
				// in the members array.
				emGroup = EMGroupManager.getInstance().createPrivateGroup("普通群聊","", members, true,2000);
				StringBuffer sf = new StringBuffer();
				for(int i=0; i<usernameList.size(); i++){
					if(i==usernameList.size()-1){
						sf.append(usernameList.get(i));
					}else{
						sf.append(usernameList.get(i)+",");
					}
				}
				SendMessageEntity sendmessageentity=new SendMessageEntity();
				// The body lists the creator first, then every ticked nickname.
				sendmessageentity.setMessageBoby(sf.toString()+"加入了群聊");
				sendmessageentity.setActivity(true);
				sendmessageentity.setInvitetype(7);
				sendmessageentity.setReceuser(emGroup.getGroupId());
				sendmessageentity.setGroup(true);
				SendMessageUtils.sendMessage(sendmessageentity);
				 // The new group is also saved in the local store as an ordinary group with no
				 // linked activity or image.
				 GroupSqlEntity groupEntity = new GroupSqlEntity();
				 groupEntity.setActivityid("");
				 groupEntity.setGroupid(emGroup.getGroupId());
				 groupEntity.setGroupimage("");
				 groupEntity.setName(emGroup.getGroupName());
				 groupEntity.setGrouptype("普通");
				 groupDao.insert(groupEntity);
				
				// The dialog closes and message 2 lets the handler open the chat on the main
				// thread; after an exception the dialog closes and the screen stays.
				cp.dismiss();
				handler.sendEmptyMessage(2);
			} catch (EaseMobException e) {
				e.printStackTrace();
				cp.dismiss();
			}
		}
	};
	/** 按关注人数初始化选中状态集合 **/
	public void getattennume() {
		// Requests the current user's record by phone number; the length of its interest_people
		// array decides how many keys are seeded.
		String url=AppContacts.url("http://203.0.113.10:8888//user/")+UserUtils.getInstance(OncreateGroupActivity.this).getPhone();
    	HttpUtils.get(url, new JsonHttpResponseHandler(){
    		@Override
    		public void onFinish() {
    			super.onFinish();
    		}
    		@Override
    		public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
    			super.onSuccess(statusCode, headers, response);
    			if (response != null) {
    				if (JsonLoginRegiste.isSuccess(response)) {
    					try {
							JSONArray arry=response.getJSONArray("interest_people");
							for(int i=0;i<arry.length();i++){
								// Index i maps to false, e.g. 3 followed people give keys 0, 1 and
								// 2, all unticked.
								hashMap.put(Integer.valueOf(i), Boolean.valueOf(false));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
    				} else {
    					showToast(JsonLoginRegiste.getError(response));
    				}
    			}
    		}
    	});
    
	}
	// 分页请求字段
	private int cursor = 0;
	/**
	 * cursor starts at 0 and is replaced by the server's cursor after each non-empty page; each
	 * request asks for 10 entries.
	 */
	private int page_size = 10;
	/**
	 * 获取关注的人信息
	 */
	private void getMyatten() {
		RequestParams params = new RequestParams();
		params.put("cursor", cursor);
		params.put("page_size", page_size);
		String url=AppContacts.url("http://203.0.113.10:8888//user/")+UserUtils.getInstance(OncreateGroupActivity.this).getPhone()+ "/follows";
		HttpUtils.get(url+"?",params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response == null) {
					pullListView.onRefreshComplete();
				} else {
					if (JsonLoginRegiste.isSuccess(response)) {
						friendList.clear();
						// A null parse result is treated as an empty page.
						friendList=JsonFriend.getAttend(response, OncreateGroupActivity.this);
						if(friendList==null){
							friendList=new ArrayList<SearchFriendEntity>();
						}
						// An empty page adds nothing, toasts that there is no more data and leaves
						// cursor unchanged.
						if(friendList.size()==0){
							showToast("没有更多数据");
							pullListView.onRefreshComplete();
						}else{
							// Each page is appended to friendLists, which the adapter holds, so
							// rows accumulate across pull-ups.
							friendLists.addAll(friendList);
							// The adapter is created only for the first page and shares hashMap
							// through the static setIsSelected; later pages reuse it.
							if (cursor == 0) {
								adatper = new OncreateGroupAdapter(friendLists,OncreateGroupActivity.this, alreadyList);
								OncreateGroupAdapter.setIsSelected(hashMap);
								myListView.setAdapter(adatper);
							}
							try {
								// If the response lacks cursor, the old value stays.
								cursor = response.getInt("cursor");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							adatper.notifyDataSetChanged();
							OncreateGroupAdapter.setIsSelected(hashMap);
							adatper.notifyDataSetChanged();
							pullListView.onRefreshComplete();
						}
					} else {
						pullListView.onRefreshComplete();
						showToast(JsonLoginRegiste.getError(response));
					}
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down does not reload; it only closes the indicator after 500 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullListView.onRefreshComplete();
			}
		}, 500);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Fetches the page after the stored cursor.
		getMyatten();
	}

	// 支持上拉加载更多的效果
		public LinearLayout pull_to_load_footer_content;
		public ProgressBar pull_to_load_footer_progressbar;
		public TextView pull_to_load_footer_hint_textview;
		public View view;
		/**
		 * Created with the activity, so worker threads send it message 1 (adding failed) or 2
		 * (group created) to update the UI on the main thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					cp.dismiss();
					showToast("您不是群主，不能添加群成员");
				}else if(msg.what==2){
					Intent intent = new Intent(OncreateGroupActivity.this,ChatActivity.class);
					// Reads emGroup set by OncreateGroup, opens it as a group chat and closes this
					// screen.
					intent.putExtra("groupId", emGroup.getGroupId());
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("msgtypes", 1);
					startActivity(intent);
					AppManager.getAppManager().finishActivity();
				}
			}
		};

}
