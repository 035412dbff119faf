/*
 * Lets the user pick members of one circle and start a group chat with them. The circle id from
 * the intent extras drives a request for the circle's member phones. The phones are split into
 * pages of ten, and each page is sent in a second request for profiles, which are appended to one
 * list behind a checkbox adapter. Check state lives in an index-keyed map shared with the adapter,
 * and pulling up loads the next page. On confirm, a worker thread creates the group from the MD5
 * of the picked phones, posts a join notice, saves the group locally and signals the handler to
 * open the chat.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.CircleGroupAdapter;
import com.belrilor.ixuehao.circle.entity.CircleMemberEntity;
import com.belrilor.ixuehao.circle.entity.CircleMemberPhone;
import com.belrilor.ixuehao.circle.entity.CircleMemberUser;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleGoupActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	private TextView circle_member_back;
	private TextView circle_member_group_text;
	private PullToRefreshListView circle_member_pulllistview;
	private ListView memberListView;
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	public View view;
	private CircleGroupAdapter adapter;
    private String phone;
    /**
     * Circle id from the extras; it is both the value sent to the member-list service and, as a
     * string, the key of the phone array in its reply.
     */
    private int id;
    /**
     * Number of full pages of ten, set to phoneLists.size() / 10 when the member list arrives: 23
     * phones give 2, 9 give 0.
     */
    int time;
	private SQuser sqUser;
	/**
	 * Phones of the page being loaded, refilled by getphone and sent by getinfor.
	 */
	List<String> phonelist;
	/**
	 * All member phones, the intent phone first and then the server's; its size sets how many keys
	 * initDate writes to hashMap.
	 */
	List<String> phoneLists;
	/**
	 * MD5 of each picked phone, rebuilt on every confirm and copied into the group's member array.
	 */
	private List<String> userList;
	private ColaProgress cp;
	private EMGroup emGroup;
	GroupDaoImpl groupDao;
	/**
	 * Own nickname at index 0, then the picked nicknames; joined into the join notice.
	 */
	private List<String> userNamelist;
	private int checkNum;
	/**
	 * Profiles from the latest getinfor reply only; cleared before each pull-up load.
	 */
	List <SearchFriendEntity>list;
	/**
	 * All profiles loaded so far, in page order; this is the adapter's data and the list onClick
	 * indexes.
	 */
	List <SearchFriendEntity>lists;
	/**
	 * Check state by row index, shared with the adapter through setIsSelected; onClick reads it
	 * with the same indices as lists.
	 */
	HashMap<Integer, Boolean> hashMap ;
	int pagenume = 0;//当前第几页
	/**
	 * Runs on the main thread: what 3 reports a failed group creation, what 2 opens the new group
	 * chat and closes this screen; both come from OncreateGroup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				cp.dismiss();
				showToast("创建失败");
			}
			if (msg.what == 2) {
				Intent intent = new Intent(CircleGoupActivity.this,ChatActivity.class);
				// emGroup was assigned on the worker thread before message 2 was sent, so it holds
				// the created group here.
				intent.putExtra("groupId",emGroup.getGroupId());
				intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				intent.putExtra("msgtypes", 1);
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlemember);
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		sqUser = new SQuser(this);
		groupDao = new GroupDaoImpl(this);
		// Both extras are read with no null check, so the launching intent must carry a Bundle.
		phone = getIntent().getExtras().getString("phone");
		id = getIntent().getExtras().getInt("id");
		phonelist = new ArrayList<String>();
		phoneLists = new ArrayList<String>();
		userNamelist = new ArrayList<String>();
		// Index 0 is kept for the user's own nickname; onClick trims the list back to this one
		// entry.
		userNamelist.add(sqUser.selectString("nickname"));
		// The intent phone goes first, ahead of the server's list, so it counts toward paging and
		// gets a key in hashMap.
		phoneLists.add(phone);
		list  =new ArrayList<SearchFriendEntity>();
		lists = new ArrayList<SearchFriendEntity>();
		hashMap = new HashMap<Integer ,Boolean>();
		userList = new ArrayList<String>();
		circle_member_back = (TextView) findViewById(R.id.circle_member_back);
		circle_member_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			AppManager.getAppManager().finishActivity();
			}
		});
		circle_member_group_text = (TextView) findViewById(R.id.circle_member_group_text);
		circle_member_group_text.setText("确定");
		circle_member_group_text.setOnClickListener(this);
		circle_member_pulllistview = (PullToRefreshListView) findViewById(R.id.circle_member_pulllistview);
		memberListView = circle_member_pulllistview.getRefreshableView();
		this.registerForContextMenu(memberListView);
		// BOTH enables pull-down, which only closes the indicator, and pull-up, which loads the
		// next page.
		circle_member_pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		circle_member_pulllistview.setOnRefreshListener(this);
		getCircleMember();
		memberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				  // The checkbox is reached through the ViewHolder stored as the row's tag, so the
				  // adapter must set that tag.
				  CircleGroupAdapter.ViewHolder holder=(CircleGroupAdapter.ViewHolder)  arg1.getTag();  
                  holder.circlemeber_item_checkbox.toggle();  
                  if(holder.circlemeber_item_checkbox.isChecked()==true){  
                      checkNum++;
                      // The key is the click position minus one, the same index onClick uses into
                      // lists, which assumes one row before the data rows.
                      hashMap.put(arg2-1, true);
                  }else{  
                      checkNum--;
                      hashMap.put(arg2-1, false);
                  }  
                  // With none checked the button reads plain 确定; otherwise the count is appended,
                  // e.g. 确定(2人).
                  if (checkNum==0) {
                 	 circle_member_group_text.setText("确定");
					} else {
					circle_member_group_text.setText("确定"+"("+checkNum+"人"+")");
                 }
			}
		});
		
		
	}
	@Override
	public void onClick(View v) {
		// The user's own row is not counted, so two other picks plus the user make the
		// three-person minimum named in the toast.
		String me = sqUser.selectString("phone");
		int picked = 0;
		// initDate gave every index a false entry, so this loop covers every row; the own-phone
		// test leaves the user's row out.
		for (int i = 0; i < hashMap.size(); i++) {
			if (hashMap.get(i)==true && !me.equals(lists.get(i).phone)) {
				picked++;
			}
		}
		if (picked>=2) {
			// Both lists are rebuilt from scratch so a repeated tap does not add members twice;
			// subList(1, …).clear() keeps only the own nickname.
			userList.clear();
			userNamelist.subList(1, userNamelist.size()).clear();
			for (int i = 0; i < hashMap.size(); i++) {
				if (hashMap.get(i)==true && !me.equals(lists.get(i).phone)) {
					// Chat accounts are identified here by the MD5 of the phone number.
					userList.add(MD5Util.getmd5(lists.get(i).phone));
					userNamelist.add(lists.get(i).getNickname());
				}
			}
			// Without a network the tap does nothing further and shows no message.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				// The dialog is closed by the worker on success or by handler message 3 on
				// failure.
				cp = ColaProgress.show(this, "正在创建", true, false, null);
				new OncreateGroup().start();
			}
		} else {
			showToast("发起群聊不能少于3人");
		}
		
	}

	 /**
	  * Creates the group and sends the join notice off the main thread, reporting back through
	  * handler messages 2 and 3.
	  */
	 class OncreateGroup extends Thread{
		@Override
		public void run() {
			super.run();
			// Copies the MD5 ids into the array the group call takes; the user's own id is absent,
			// since onClick skips that row.
			String[] members = new String[userList.size()]; 
			for (int i = 0; i < userList.size(); i++) {
				members[i] = userList.get(i);
			}
			try {
				for (int i2 = 0; i2 < members.length; i2++) {
				}
				// If this throws, the progress dialog is closed, a message is shown and no chat
				// is opened.
				emGroup = EMGroupManager.getInstance().createPrivateGroup("普通群聊", "", members, true,
						2000);
				StringBuffer buffer = new StringBuffer();
				// Joins nicknames with commas and no trailing comma: own nickname X plus picks A
				// and B gives "X,A,B", then 加入了群聊 is appended.
				for(int i = 0; i < userNamelist.size(); i++) {
					if (i == userNamelist.size() - 1) {
						buffer.append(userNamelist.get(i));
					} else {
						buffer.append(userNamelist.get(i) + ",");
					}
				}
				// The notice is stored in the group's local conversation and then sent to the
				// group.
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(emGroup.getGroupId());
				EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.TXT);
				message.setChatType(EMMessage.ChatType.GroupChat);// 设置聊天类型
				TextMessageBody txtBody = new TextMessageBody(
						buffer.toString() + "加入了群聊");
				message.addBody(txtBody);
				message.setAttribute("activity", true);
				message.setAttribute("invitetype", 7);
				message.setReceipt(emGroup.getGroupId());// 接收者，即群聊id
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message);
				
				// Saves the new group locally with empty activity id and image and the type 普通
				// before the chat screen opens.
				GroupSqlEntity entity = new GroupSqlEntity();
				entity.setActivityid("");
				entity.setGroupid(emGroup.getGroupId());
				entity.setGroupimage("");
				entity.setName(emGroup.getGroupName());
				entity.setGrouptype("普通");
				groupDao.insert(entity);
				// On success the dialog is closed here, on the worker thread, before message 2 is
				// sent.
				cp.dismiss();
				handler.sendEmptyMessage(2);
		        
			} catch (EaseMobException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	/**
	 * 获取圈子用户
	 */
	public void getCircleMember(){
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		CircleMemberEntity entity = new CircleMemberEntity();
		String ids[] = {String.valueOf(id)};
		entity.setCircles(ids);
		try {
			jsonObject.put("circles", "[\""+ id+ "\"]");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// The request body is written by hand: for id 42 it is {"circles":["42"]}.
			stringEntity = new StringEntity("{\"circles\":[\""+id +"\"]}", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(CircleGoupActivity.this, AppContacts.url("http://203.0.113.10:8888//social_circle/member/list"), 
				initHeader(), "application/json", stringEntity,new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response!=null) {
							if (JsonLoginRegiste.isSuccess(response)) {
								JSONArray array;
								try {
									// The reply holds the phone array under the circle id as a
									// string key, e.g. "42".
									array = response.getJSONArray(String.valueOf(id));
								    for (int i = 0; i < array.length(); i++) {
										phoneLists.add(array.getString(i));
								    }
								    // initDate must run before paging so every phone index has a
								    // false entry in hashMap before rows can be clicked.
								    initDate();
								    // Integer division: 23 phones give time 2 (pages 0 to 2, the
								    // last with 3 phones); 20 give 2 (pages 0 and 1).
								    time = phoneLists.size()/10;
								    getphone();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// On a failed result the server's error text is shown and nothing
								// loads.
								showToast(JsonLoginRegiste.getError(response));
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
					}
			
		});
	}
	/**
	 * Fills phonelist with page pagenume of phoneLists, ten per page starting at index pagenume *
	 * 10, then requests those profiles.
	 */
	private void getphone() {
		phonelist.clear();
		// Fewer than ten phones: one page with all of them.
		if (time==0) {
			 for (int i = 0; i < phoneLists.size(); i++) {
			 	phonelist.add(phoneLists.get(i));
		     }
			 getinfor();
		} else {
			
			// Exact multiples of ten: every page is full, and onPullUpToRefresh keeps pagenume
			// below time.
			if (phoneLists.size()%10==0) {
				 for (int i =((pagenume + 1) * 10  - 10) ;i < ((pagenume + 1) * 10);i++) {
						phonelist.add(phoneLists.get(i));
					}
			} else {
				// Last, partial page: with 23 phones and pagenume 2 this copies indices 20 to 22.
				if (pagenume==time) {
					 for (int i = ((pagenume + 1) * 10  - 10) ;i < ( (pagenume + 1) * 10  - 10) + phoneLists.size()%10;i++) {
							phonelist.add(phoneLists.get(i));
					}
				} else if (pagenume>time||pagenume==time) {
					// Past the last page: show the message and stop; the delayed runnable closes
					// the indicator itself, so the return skips the call at the end.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							showToast("没有更多的数据了");
							circle_member_pulllistview.onRefreshComplete();
						}
					}, 500);
					return;
				} else {
					// Full page before the partial one: with 23 phones, page 1 copies indices 10
					// to 19.
					for (int i =((pagenume + 1) * 10  - 10)  ;i < (pagenume + 1) * 10 ;i++) {
						phonelist.add(phoneLists.get(i));
					}
				}
			} 
			getinfor();
		}
		// Closes the indicator as soon as the request is sent, not when the reply arrives.
		circle_member_pulllistview.onRefreshComplete();
	}
	/***
	 * 联网查询
	 */
	private void getinfor() {
		StringEntity stringEntity = null;
		CircleMemberUser entity = new CircleMemberUser();
		// One CircleMemberPhone per phone of the current page, set as the entity's users and
		// serialized with fastjson.
		CircleMemberPhone[] entities =  new CircleMemberPhone[phonelist.size()];
		for (int i = 0; i < phonelist.size(); i++) {
			CircleMemberPhone entityes = new CircleMemberPhone();
			entityes.setPhone(phonelist.get(i));
			entities[i] = new CircleMemberPhone();
			entities[i] = entityes;
		}
		entity.setUsers(entities);
		try {
			stringEntity = new StringEntity(JSON.toJSON(entity).toString(),"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(CircleGoupActivity.this, AppContacts.url("http://203.0.113.11:8888//user/multi"), 
				initHeader(), "application/json", stringEntity,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null reply only closes the indicator; the list is left as it was.
				if (response==null) {
					circle_member_pulllistview.onRefreshComplete();
				} else {
					JSONArray array;
					try {
						array = response.getJSONArray("results");
						for (int i = 0; i < array.length(); i++) {
							SearchFriendEntity entity =new SearchFriendEntity();
							// Each result carries its profile under info; a missing field throws
							// JSONException, which skips initListview for this page.
							JSONObject objectes = array.getJSONObject(i).getJSONObject("info");
							entity.setPhone(objectes.getString("phone"));
							entity.setNickname(objectes.getString("nickname"));
							entity.setSchool(objectes.getString("school"));
							entity.setIcon(objectes.getString("icon"));
							entity.setSex(objectes.getInt("sex"));
							list.add(entity);
						}
						initListview();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
				});
	}
	/**
	 * Appends the current page to lists; the first page creates the adapter over lists and hands
	 * it the shared check map, later pages only refresh it.
	 */
	private void initListview() {
		if (list!=null) {
			lists.addAll(list);
		}
		if (pagenume==0) {
			adapter = new CircleGroupAdapter(lists, this);
			CircleGroupAdapter.setIsSelected(hashMap);
			memberListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			CircleGroupAdapter.setIsSelected(hashMap);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化数据
	 */
	public void initDate() {
		// Every index up to the phone count starts unchecked, including index 0 for the intent
		// phone.
		for (int i = 0; i < phoneLists.size(); i++) {
			hashMap.put(i, false);
		}
	}
	/**
	 * Pull-down does not reload; it only closes the indicator after one second.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circle_member_pulllistview.onRefreshComplete();
			}
		}, 1000);
	}
	/**
	 * Pull-up clears the previous page's profiles, advances pagenume when a page remains and loads
	 * it.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (list!=null) {
			list.clear();
		}

		// time 0 means every phone came in the first page.
		if (time == 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast("没有更多的数据了");
					circle_member_pulllistview.onRefreshComplete();
				}
			}, 500);
		} else {
			if(phoneLists.size()%10==0) {
				// pages run from 0 to time - 1 when the count is a multiple of 10
				if (pagenume<time - 1) {
					pagenume++;
					getphone();
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast("没有更多的数据了");
							circle_member_pulllistview.onRefreshComplete();
						}
					}, 500);
				}
			} else {
				// Lets pagenume reach time + 1; getphone then shows the message, and later pulls
				// land in the else branch. With 23 phones, pulls move pagenume 0 to 1 to 2 to 3.
				if (pagenume<=time) {
						pagenume++;
						getphone();
					} else {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showToast("没有更多的数据了");
								circle_member_pulllistview.onRefreshComplete();
							}
						}, 500);
					}
			}
		}
	}
}
