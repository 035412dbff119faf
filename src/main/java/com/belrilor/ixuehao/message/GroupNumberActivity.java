/*
 * Shows the members of one chat group and lets the user search them or add more. A background
 * thread fetches the group from the EaseMob server using the "groupid" extra, then posts the
 * member IDs as a JSON users list to a profile endpoint and fills the list with the returned
 * profiles. adapterList is what the adapter shows, while mCopyList keeps the full fetched result
 * so the search box can filter adapterList and restore it when emptied. The add button hands the
 * current members and nicknames to SelectPersonActivity, and its result starts AddThread, which
 * adds or invites the chosen users, posts a group notice and closes this screen and the group
 * settings screen.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.Old_JoinPeopleAdapter;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

public class GroupNumberActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,TextWatcher,View.OnFocusChangeListener{
	private Old_JoinPeopleAdapter adapter;
	private ListView mGroupmumberLv;
	private TextView mGroupmumverAddTv,mGroupmumberReturnTv;
	private EMGroup group;
	private List<String> groupList;
	private String groupid;
	/**
	 * Backing list of the adapter; it is only cleared and refilled in place, because the adapter
	 * was built with this same instance.
	 */
	private List<UserPhoneResponseEntity> adapterList;
	/**
	 * Tags the SelectPersonActivity request so onActivityResult reacts only to that result.
	 */
	private int requestCode = 1007;
	/**
	 * Nicknames of the fetched profiles in adapterList order at load time, sent as "selected_name"
	 * next to the member IDs.
	 */
	private List<String> mNameList;
	
	private RelativeLayout mClickLayout;
	private ClearEditText mSearchEt;
	/**
	 * mSearchList is scratch space for filtering; mCopyList holds the unfiltered load and is never
	 * changed by searches.
	 */
	private List<UserPhoneResponseEntity> mSearchList,mCopyList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_mumber);
		initView();
	}
	
	private void initView() {
		mSearchList=new ArrayList<UserPhoneResponseEntity>();
		mCopyList=new ArrayList<UserPhoneResponseEntity>();
		mClickLayout=(RelativeLayout) findViewById(R.id.search_click_layout);
		mSearchEt=(ClearEditText) findViewById(R.id.contacts_edit);
		mSearchEt.addTextChangedListener(this);
		mClickLayout.setOnClickListener(this);
		mSearchEt.setOnFocusChangeListener(this);
		
		mGroupmumberReturnTv = (TextView) findViewById(R.id.group_mumber_return_tv);
		mGroupmumverAddTv = (TextView) findViewById(R.id.group_mumber_add_tv);
		mGroupmumberLv = (ListView) findViewById(R.id.activity_group_mumber_lv);
		adapterList = new ArrayList<UserPhoneResponseEntity>();
		mNameList = new ArrayList<String>();
		adapter=new Old_JoinPeopleAdapter(this, adapterList, 2);
		mGroupmumberLv.setAdapter(adapter);
		mGroupmumberLv.setOnItemClickListener(this);
		mGroupmumverAddTv.setOnClickListener(this);
		mGroupmumberReturnTv.setOnClickListener(this);
		getMumbersData();
	}

	private void getMumbersData() {
		// The id is kept in a field because AddThread needs it later.
		groupid = getIntent().getExtras().getString("groupid");
		new Thread(new Runnable() {
            public void run() {
                try {
                    // Blocking network call, so it runs off the main thread; any exception here or
                    // in the local save reaches the outer catch, which shows a toast on the UI
                    // thread.
                    group = EMGroupManager.getInstance().getGroupFromServer(groupid);
                    // 保存到本地
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
                    
                    runOnUiThread(new Runnable() {
						@Override
						public void run() {
							groupList=group.getMembers();
							// One UserPhoneEntity per member ID, so a group of three members gives
							// an array of length 3 wrapped in UsersEntity.
							UserPhoneEntity[] userPhoneEntity = new UserPhoneEntity[groupList.size()];
							for (int i = 0; i < userPhoneEntity.length; i++) {
								userPhoneEntity[i] = new UserPhoneEntity(groupList.get(i));
							}
							UsersEntity users = new UsersEntity(userPhoneEntity);
							try {
								// The whole JSON text is lowercased before sending, so keys and
								// member IDs both go out in lowercase.
								StringEntity entity = new StringEntity(JSONObject.toJSONString(users).toLowerCase(),"UTF-8");
								HttpUtils.post(GroupNumberActivity.this, AppContacts.url("http://203.0.113.10:8888/user/multi"),initHeader(), "application/json",entity, new JsonHttpResponseHandler("UTF-8"){
									@Override
									public void onSuccess(int statusCode,Header[] headers, org.json.JSONObject response) 
									{
										super.onSuccess(statusCode, headers, response);
										try {
											if (statusCode == 200) {
												if (response != null) {
													// Profiles come from the "results" array; the same
													// items go into mCopyList so a later search starts
													// from the full set.
													List<UserPhoneResponseEntity> temp = JSONArray.parseArray(response.getJSONArray("results").toString(),UserPhoneResponseEntity.class);
													adapterList.addAll(temp);
													mCopyList.addAll(adapterList);
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
														}
													});
													// Nicknames are collected in the same order as the
													// displayed profiles.
													for (UserPhoneResponseEntity item : adapterList) {
														mNameList.add(item.getInfo().getNickname());
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
                } catch (Exception e) {
                	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							T.showShort(GroupNumberActivity.this, "暂无群成员信息");
						}
					});
                    e.printStackTrace();
                }
            }
        }).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this,AttentionActivity.class);
		// position indexes adapterList, which may be filtered, so tapping a search result opens
		// that member.
		intent.putExtra("otherPhone", adapterList.get(position).getPhone());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mGroupmumberReturnTv.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == mGroupmumverAddTv.getId()) {
			Intent intent = new Intent(GroupNumberActivity.this,SelectPersonActivity.class);
			ArrayList<String> phoneList = new ArrayList<String>();
			ArrayList<String> nameList = new ArrayList<String>();
			// group stays null until the fetch thread succeeds, so tapping add before then, or
			// after a failed fetch, only shows a toast.
			if (group == null) {
				T.showShort(this, "暂无群成员信息");
				return;
			}
			// Member IDs come from the group itself, while names come from the profile response;
			// the two lists are built independently.
			phoneList.addAll(group.getMembers());
			nameList.addAll(mNameList);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("selected_phone", phoneList);
			bundle.putStringArrayList("selected_name", nameList);
			bundle.putString("title", "添加");
			intent.putExtras(bundle);
			startActivityForResult(intent, requestCode);
		}else if (id == mClickLayout.getId()) {
			// Swaps the placeholder for the edit field and opens the keyboard; onFocusChange swaps
			// back when the field is left empty.
			mClickLayout.setVisibility(View.GONE);
			mSearchEt.setVisibility(View.VISIBLE);
			mSearchEt.requestFocus();
			KeyBoardUtils.openKeybord(mSearchEt, this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled selection returns a different result code and is ignored.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				new AddThread(data.getStringArrayListExtra("new_select_phone")
						,data.getStringArrayListExtra("new_select")).start();
			}else {
				T.showShort(this, "无可用网络");
			}
		}
	}

	/**
	 * Runs the add flow off the main thread because the EaseMob calls block.
	 */
	class AddThread extends Thread {
		private List<String> userList;
		private List<String> nameList;
		
		public AddThread(List<String> userList,List<String> nameList) {
			this.userList = userList;
			this.nameList = nameList;
		}

		@Override
		public void run() {
			super.run();
			// Each selected phone is MD5-hashed to form the member ID, so newMember has the same
			// length as userList.
			String [] newMember = new String[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				String newPhone = MD5Util.getmd5(userList.get(i));
				newMember[i] = newPhone;
			}
			
			try {
				StringBuffer stringBuffer = new StringBuffer();
				// Joins names with commas and no trailing comma, e.g. ["A","B","C"] becomes
				// "A,B,C".
				for (int i = 0; i < nameList.size(); i++) {
					if (i == nameList.size()-1) {
						stringBuffer.append(nameList.get(i));
					}else {
						stringBuffer.append(nameList.get(i)+",");
					}
				}
				// Fetches the group again to read its current public flag before adding anyone.
				group = EMGroupManager.getInstance().getGroupFromServer(groupid);
	            // 保存到本地
	            EMGroupManager.getInstance().createOrUpdateLocalGroup(group);
				// Public groups get the users added directly; other groups send them an
				// invitation.
				if (group.isPublic()) {
					EMGroupManager.getInstance().addUsersToGroup(groupid, newMember);
				}else {
					EMGroupManager.getInstance().inviteUser(groupid,newMember, null);
				}
				
				// Notice sent to the group with invitetype 7; its body is the inviter's nickname
				// followed by the joined names.
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setGroup(true);
				sendMessageEntity.setInvitetype(7);
				sendMessageEntity.setReceuser(groupid);
				sendMessageEntity.setMessageBoby(UserUtils.getInstance(GroupNumberActivity.this).getNickName()+"邀请"+stringBuffer.toString()+"加入了群聊");
				SendMessageUtils.sendMessage(sendMessageEntity);
				
				// Closes this screen and GroupSettingActivity, then signals other screens through
				// a broadcast and an EventBus event so they reload the members.
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity(GroupSettingActivity.class);
				sendBroadcast(new Intent("update_chat_mumber"));
				EventBus.getDefault().post(new Event.UpdateMessageEvent());
			} catch (EaseMobException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						T.showShort(GroupNumberActivity.this, "添加失败");
					}
				});
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Returns to the placeholder only when focus is lost and nothing has been typed.
		if (!hasFocus && mSearchEt.getText().toString().isEmpty()) {
			mClickLayout.setVisibility(View.VISIBLE);
			mSearchEt.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Empty text restores the full list from mCopyList.
		if (s.toString().isEmpty()) {
			adapterList.clear();
			adapterList.addAll(mCopyList);
			adapter.notifyDataSetChanged();
		}else {
			ConditionalSearch(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * @param key
	 *            搜索关键字
	 */
	public void ConditionalSearch(String key) {
		// Case-sensitive substring match on school or nickname, e.g. key "Li" matches nickname
		// "Lily" but not "lily"; the matches replace adapterList's contents, and mCopyList is left
		// alone so each edit filters the full set.
		mSearchList.clear();
		for (UserPhoneResponseEntity item : mCopyList) {
			if (item.getInfo().getSchool().contains(key)
					|| item.getInfo().getNickname().contains(key)) {
				mSearchList.add(item);
			}
		}

		adapterList.clear();
		adapterList.addAll(mSearchList);
		adapter.notifyDataSetChanged();
	}
}
