/*
 * Shows the members of one circle as a pull-to-refresh list loaded ten at a time. The circle id
 * and the caller's phone come from the launching intent, and the member-list reply appends the
 * circle's member phones after that phone. getphone then cuts the current page of phones out of
 * that list, and getinfor fetches their profiles into list. initListview appends each page to
 * lists, which backs the adapter, and each pull-up advances pagenume and runs getphone again.
 * pagenume, time and both list pairs are shared across these callbacks, so list must be emptied
 * before each new page is fetched.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.CircleMemberAdapter;
import com.belrilor.ixuehao.circle.entity.CircleMemberEntity;
import com.belrilor.ixuehao.circle.entity.CircleMemberPhone;
import com.belrilor.ixuehao.circle.entity.CircleMemberUser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 圈成员
 * 
 */

public class CircleMemberActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
	private TextView circle_member_group_text;
	private PullToRefreshListView circle_member_pulllistview;
	public View view;
	private CircleMemberAdapter adapter;
	private ListView memberListView;
	private TextView circle_member_back;
	/**
	 * Caller's phone from the intent; it becomes the first entry of phoneLists and is passed on to
	 * the group screen.
	 */
	private String phone;
	/**
	 * Circle id; it is sent as the only element of circles and used as the key of the phone array
	 * in the reply.
	 */
	private int id;
	public TextView pull_to_load_footer_hint_textview;
	public LinearLayout pull_to_load_footer_content;
	public ProgressBar pull_to_load_footer_progressbar;
	/**
	 * Profiles of the page being loaded; it is emptied on each pull-up before the next page is
	 * fetched.
	 */
	List<SearchFriendEntity> list;
	/**
	 * Every profile shown so far; the adapter holds this list, so each page is appended to it
	 * rather than replacing it.
	 */
	List<SearchFriendEntity> lists;
	/**
	 * Phones of the current page only; getphone rebuilds it and getinfor sends it.
	 */
	List<String> phonelist;
	/**
	 * Number of full pages of ten in phoneLists, set once the member list arrives; 0 means
	 * everything fits on one page.
	 */
	int time;
	/**
	 * All phones: the intent's phone first, then the circle's members in reply order.
	 */
	List<String> phoneLists;
	/**
	 * Zero-based page index; page 0 creates the adapter, and later pages only refresh it.
	 */
	int pagenume=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlemember);
		initView();

	}

	private void initView() {
		// Both extras are read without a null check, so the activity needs an intent that carries
		// "phone" and "id".
		phone = this.getIntent().getExtras().getString("phone"); // 电话
		id = this.getIntent().getExtras().getInt("id");
		phonelist = new ArrayList<String>();
		phoneLists = new ArrayList<String>();
		phoneLists.add(phone);
		list = new ArrayList<SearchFriendEntity>();
		lists= new ArrayList<SearchFriendEntity>();
		circle_member_back = (TextView) findViewById(R.id.circle_member_back);
		circle_member_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		circle_member_group_text = (TextView) findViewById(R.id.circle_member_group_text);
		circle_member_group_text.setOnClickListener(this);
		circle_member_pulllistview = (PullToRefreshListView) findViewById(R.id.circle_member_pulllistview);
		memberListView = circle_member_pulllistview.getRefreshableView();
		registerForContextMenu(memberListView);
		// BOTH enables pull-down and pull-up, but only pull-up loads more; pull-down just closes
		// the indicator.
		circle_member_pulllistview.setMode(PullToRefreshBase.Mode.BOTH);
		circle_member_pulllistview.setOnRefreshListener(this);
		getCircleMember();

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.circle_member_group_text) {
			Intent intent = new Intent(CircleMemberActivity.this,
					CircleGoupActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("phone", phone);
			startActivity(intent);
		}

	}
	public void getCircleMember() {
		JSONObject jsonObject = new JSONObject();
		CircleMemberEntity entity = new CircleMemberEntity();
		String[] ids = { String.valueOf(id) };// 圈子id
		entity.setCircles(ids);
		try {
			jsonObject.put("circles", "[\"" + id + "\"]");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity stringEntity = null;
		try {
			// The body is built by hand; for example, id 7 gives {"circles":["7"]}.
			stringEntity = new StringEntity("{\"circles\":[\"" + id + "\"]}",
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.1:8888//social_circle/member/list"),
				initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {// 判断是否成功获取json
							boolean success = JsonLoginRegiste.isSuccess(response);
							if (success) {// 成员列表返回正确
								try {
									// The reply keys the member phone array by the circle id as a
									// string; a missing key throws and is caught, so no page
									// loads.
									JSONArray ja = response.getJSONArray(String
											.valueOf(id));
									for (int i = 0; i < ja.length(); i++) {
										phoneLists.add(ja.getString(i));
									}
									// Counts whole pages only: 9 phones give 0, 20 give 2, and 23
									// give 2 with a partial third page of 3.
									time = phoneLists.size() / 10;
									getphone();
								} catch (JSONException e) {
		                                e.printStackTrace();
								}

							} else {// 存在错误码
								String error = JsonLoginRegiste.getError(response);
								showToast(error);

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
	 * Fills phonelist with page pagenume of phoneLists and requests those profiles; page p covers
	 * indices p*10 to p*10+9.
	 */
	private void getphone(){
		phonelist.clear();
		// With fewer than ten phones, everything goes in one request.
		if (time == 0) {// 不用执行上拉了,只能执行下拉
			for (int i = 0; i < phoneLists.size(); i++) {
				phonelist.add(phoneLists.get(i));
			}
			getinfor();
		} else {
			// When the size is a multiple of ten, every page is full; with 20 phones, page 1 takes
			// indices 10 to 19.
			if ((phoneLists.size() % 10) == 0) {
				for (int i = (pagenume + 1) * 10 - 10; i < (pagenume + 1) * 10; i++) {						
					phonelist.add(phoneLists.get(i));
				}
			} else {
				// Last, partial page: with 23 phones and pagenume 2, this takes indices 20 to 22.
				if (pagenume == time) {
					for (int i = ((pagenume + 1) * 10 - 10); i < (pagenume + 1) * 10 - 10
							+(phoneLists.size() % 10); i++) {
						 phonelist.add(phoneLists.get(i));
					}
				} else if (pagenume > time || pagenume == time) {
					// Past the last page nothing is fetched; the indicator is closed after a delay
					// and the method returns early.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
						circle_member_pulllistview.onRefreshComplete();
						}
					}, 500);
					return ;
				}else{
				for (int i = (pagenume + 1) * 10 - 10; i < (pagenume + 1) * 10; i++) {
					 phonelist.add(phoneLists.get(i));
				 }
				}
			}
			getinfor();
		}
		// Closes the indicator right after the request is sent, not when the profiles arrive.
		circle_member_pulllistview.onRefreshComplete();
	}
	
	/**
	 * Sends the page's phones as an array of phone entities, serialized by fastjson from
	 * CircleMemberUser, and turns each results[i].info into a SearchFriendEntity.
	 */
	private void getinfor() {
		StringEntity stringEntity1 = null;
		CircleMemberUser user = new CircleMemberUser();
		CircleMemberPhone[] phone = new CircleMemberPhone[phonelist.size()];
		for (int i = 0; i < phonelist.size(); i++) {
			CircleMemberPhone phones = new CircleMemberPhone();
			phones.setPhone(phonelist.get(i));
			phone[i] = new CircleMemberPhone();
			phone[i] = phones;
		}
		user.setUsers(phone);
		try {
			stringEntity1 = new StringEntity(JSON.toJSON(user).toString(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.2:8888//user/multi"),
				initHeader(), "application/json", stringEntity1,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response == null) {// 未获取到json
							circle_member_pulllistview.onRefreshComplete();
						} else {
							try {
								JSONArray jsonarray = response
										.getJSONArray("results");
								for (int i = 0; i < jsonarray.length(); i++) {
									SearchFriendEntity entity = new SearchFriendEntity();
									// Each item needs info with phone, nickname, school, icon and
									// sex; a missing field throws, parsing stops, and initListview
									// is not reached for this page.
									JSONObject obj = jsonarray.getJSONObject(i)
											.getJSONObject("info");
									entity.setPhone(obj.getString("phone"));
									entity.setNickname(obj
											.getString("nickname"));
									entity.setSchool(obj.getString("school"));
									entity.setIcon(obj.getString("icon"));
									entity.setSex(obj.getInt("sex"));
									list.add(entity);
								}
								initListview();// 添加
							} catch (JSONException e) {
                                e.printStackTrace();
							}
						}
					}
				});
	}
	
	
	/**
	 * Appends the page buffer to lists; the adapter is created only on page 0 and later pages only
	 * notify it, so page 0 must have loaded first.
	 */
	private void initListview() {
		if(list!=null)
		lists.addAll(list);
		if (pagenume == 0) {
			adapter = new CircleMemberAdapter(lists, this);
			memberListView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		

	}

	/**
	 * Only closes the indicator after a second; it does not reload the members.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				circle_member_pulllistview.onRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Clearing is needed because initListview appends all of list to lists; an uncleared
		// buffer would show the previous page again.
		if (list!=null) {
			list.clear();
		}
		if(time==0){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showToast("没有更多的数据了");
					circle_member_pulllistview.onRefreshComplete();
				}
			}, 500);
		}else{
			if ((phoneLists.size() % 10) == 0) {
				// With 20 phones time is 2, so only page 1 follows page 0.
				if (pagenume + 1 < time) {
					pagenume++;
					getphone();
				}else{
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showToast("没有更多的数据了");
							circle_member_pulllistview.onRefreshComplete();
						}
					}, 500);
				}
			}else{
				// With 23 phones pages 1 and 2 load; the next pull sets pagenume to 3, where
				// getphone fetches nothing, and only a further pull shows the toast.
				if(pagenume<=time){
					pagenume++;
					getphone();
				}else{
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

	/**
	 * Handles no messages; it serves only to post the delayed refresh-complete tasks onto the main
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		};
	};
}
