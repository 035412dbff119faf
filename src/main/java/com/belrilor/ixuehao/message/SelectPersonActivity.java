/*
 * Shows a pickable list of people and returns the picks to the caller. In limited mode it posts
 * the caller's phone list to a multi-user endpoint and shows only those users. Otherwise it loads
 * the user's follows and then fans, merging them without repeats. Tapping a row toggles the person
 * in the PersonUtils selection, mirrored in mSelectedList, nameList and checkNum. The search box
 * filters mCopyList, the full loaded list, into mDataList, the list the adapter shows. Confirming
 * returns both earlier and new selections as intent extras.
 */
package com.belrilor.ixuehao.message;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneEntity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.me.entity.UsersEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.message.adapter.SelectPersonAdapter;
import com.belrilor.ixuehao.message.utils.PersonUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * One instance serves as the click, row, pull-to-refresh, text and focus listener, so initView
 * wires every view event to this object.
 */
public class SelectPersonActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> ,TextWatcher,View.OnFocusChangeListener{
	/** initView */
	private TextView addpersonal_title, addpersonal_back, addpersonal_nume;
	private PullToRefreshListView pullListView;
	/** ListView */
	private ListView myListView;
	/** adapter */
	private SelectPersonAdapter adatper;
	public View view;
	/**
	 * Scratch list rebuilt on each search and then copied into mDataList.
	 */
	private List<SearchFriendEntity> mSearchList;
	/**
	 * Every person loaded so far, unfiltered; clearing the search restores mDataList from here.
	 */
	private List<SearchFriendEntity> mCopyList;
	private RelativeLayout mClickLayout;
	private ClearEditText mSearchEt;

	/** data */
	private List<String> alreadyPhoneList;
	private List<String> alreadyNameList;
	/**
	 * The list handed to the adapter, so changing it and calling notifyDataSetChanged changes what
	 * is shown.
	 */
	private List<SearchFriendEntity> mDataList;
	private RelativeLayout invite_head_group;
	/** param */
	private String phone;
	/**
	 * Cursors returned by the server and sent back on the next follows or fans request, so each
	 * source pages on its own.
	 */
	private int fans_cursor = 0;
	private int attention_cursor = 0;
	private int page_size = 1000000;
	/**
	 * userList and userNameList are filled only when the user confirms.
	 */
	private ArrayList<String> userList;
	
	private ArrayList<String> userNameList;
	/**
	 * Nicknames toggled on in this screen, returned as "new_select".
	 */
	private ArrayList<String> nameList;
	
	private String title;
	private int newCount = 0;
	/**
	 * Rows selected in this screen; confirm does nothing while it is below 1.
	 */
	private int checkNum;
	private List<SearchFriendEntity> mSelectedList=null;

	/**
	 * Read from the "limited" extra, false by default; chooses getLimitData over getData.
	 */
	private boolean Limited ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addpersonal);
		// Runs before initView, so the PersonUtils selection store is cleared before any row can
		// be toggled.
		PersonUtils.getInstance().clear(this);
		initView();
	}

	/** init View */
	private void initView() {
		mSearchList=new ArrayList<>();
		mCopyList=new ArrayList<>();
		mClickLayout=(RelativeLayout) findViewById(R.id.search_click_layout);
		mSearchEt=(ClearEditText) findViewById(R.id.contacts_edit);
		mSearchEt.addTextChangedListener(this);
		mClickLayout.setOnClickListener(this);
		mSearchEt.setOnFocusChangeListener(this);
		addpersonal_title = (TextView) findViewById(R.id.addpersonal_title);
	 	invite_head_group = (RelativeLayout) findViewById(R.id.invite_head_group);
		invite_head_group.setVisibility(View.GONE);
		addpersonal_back = (TextView) findViewById(R.id.addpersonal_back);
		addpersonal_nume = (TextView) findViewById(R.id.addpersonal_nume);
		pullListView = (PullToRefreshListView) findViewById(R.id.add_pulllistview);
		// Needs an extras bundle on the launching intent; missing name or phone lists are replaced
		// by empty ones below.
		alreadyPhoneList = getIntent().getExtras().getStringArrayList(
				"selected_phone");
		alreadyNameList = getIntent().getExtras().getStringArrayList(
				"selected_name");
		
		if(alreadyNameList==null)
			alreadyNameList=new ArrayList<>();
		
		if (alreadyPhoneList==null) {
			alreadyPhoneList=new ArrayList<>();
		}
		
		title = getIntent().getExtras().getString("title");
		Limited=getIntent().getExtras().getBoolean("limited", false);
		addpersonal_title.setText(title);
		phone = UserUtils.getInstance(this).getPhone();
		nameList = new ArrayList<String>();
		userList = new ArrayList<>();
		userNameList = new ArrayList<>();
		mSelectedList = new ArrayList<>();
		mDataList = new ArrayList<SearchFriendEntity>();
		// More data is loaded only by pulling from the end of the list.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListView.setOnRefreshListener(this);
		myListView = pullListView.getRefreshableView();
		myListView.setDivider(null);
		adatper = new SelectPersonAdapter(mDataList, this,
				alreadyPhoneList);
		myListView.setAdapter(adatper);
		registerForContextMenu(myListView);
		myListView.setOnItemClickListener(this);
		addpersonal_back.setOnClickListener(this);
		addpersonal_nume.setOnClickListener(this);
		
		if(Limited){
			getLimitData();
		}else{
			getData(0);
		}
		
	}

	/**
	 * Posts the preselected phones as a serialized UsersEntity and fills the list with the
	 * returned users' profiles.
	 */
	private void getLimitData(){
		
		if (alreadyNameList == null) {
			alreadyNameList = new ArrayList<>();
		}
		String participantsUrl = AppContacts.url("http://203.0.113.1:8888/user/multi");
		UsersEntity ambassadorBean=new UsersEntity();
		// Sized to alreadyPhoneList, so an empty selection sends an empty users array.
		UserPhoneEntity[] mUserPhoneEntities=new UserPhoneEntity[alreadyPhoneList.size()];
		for(int i=0;i<alreadyPhoneList.size();i++){
			mUserPhoneEntities[i]=new UserPhoneEntity(alreadyPhoneList.get(i));
		}
		
		ambassadorBean.setUsers(mUserPhoneEntities);
		
		// If encoding fails, entity stays null and the post still goes out.
		StringEntity entity = null;
		try {
			entity = new StringEntity(JSONObject.toJSONString(ambassadorBean).toString(),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, participantsUrl, initHeader(),
				"application/json", entity, new JsonHttpResponseHandler(
				"utf-8") {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only status 200 is parsed; any other status leaves the list empty.
					if (statusCode ==200 ) {
						JSONArray jsonArray = response
								.getJSONArray("results");
						List<UserPhoneResponseEntity> temp = com.alibaba.fastjson.JSONArray
								.parseArray(jsonArray.toString(),
										UserPhoneResponseEntity.class);
						alreadyNameList.clear();
						for (int i = 0; i < temp.size(); i++) {
							SearchFriendEntity entity=new SearchFriendEntity();
							entity.setIcon(temp.get(i).getInfo().getIcon());
							entity.setSex(temp.get(i).getInfo().getSex());
							entity.setPhone(temp.get(i).getPhone());
							entity.setNickname(temp.get(i).getInfo().getNickname());
							entity.setSchool(temp.get(i).getInfo().getSchool());
							mDataList.add(entity);
							mCopyList.add(entity);
							// Result nicknames replace the earlier selection and are returned on
							// confirm next to alreadyPhoneList.
							alreadyNameList.add(temp.get(i).getInfo().getNickname());
						}
						adatper.notifyDataSetChanged();
						// Paging is turned off because this mode shows one fixed set of users.
						pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Failures are only logged, so the list stays empty.
				Log.i("Failure", "msg=" + errorResponse);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
		
	}  
	
	/** type 0 loads follows and then chains to type 1, which loads fans */
	private void getData(final int type) {
		// Both requests share page_size but send their own cursor.
		RequestParams params = new RequestParams();
		params.put("page_size", page_size);
		String url = null;
		if (type == 0) {
			params.put("cursor", attention_cursor);
			url = AppContacts.url("http://203.0.113.1:8888//user/") + phone
					+ "/follows?";
		} else {
			params.put("cursor", fans_cursor);
			url = AppContacts.url("http://203.0.113.1:8888//user/") + phone
					+ "/fans?";
		}
		HttpUtils.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					if (response != null) {
						List<SearchFriendEntity> tempList = JsonFriend
								.getAttend(response,
										SelectPersonActivity.this);
						if (tempList != null && tempList.size() != 0) {
							List<SearchFriendEntity> repeatList = new ArrayList<SearchFriendEntity>();
							// Drops incoming people whose phone is already in mDataList. Example:
							// mDataList holds A and B, tempList holds B and C; repeatList gets B,
							// so only C is added. Repeats inside tempList itself are kept.
							for (SearchFriendEntity entity : mDataList) {
								for (SearchFriendEntity tempEntity : tempList) {
									if (tempEntity.getPhone().equals(
											entity.getPhone())) {
										repeatList.add(tempEntity);

									}
								}

							}
							tempList.removeAll(repeatList);
							mDataList.addAll(tempList);
							mCopyList.addAll(tempList);
 						}
						// Sums new rows over the follows and fans requests of one chain; it is
						// reset after the fans step or on error.
						newCount = newCount + (tempList == null ? 0 : tempList.size());
						try {
							if (type == 0) {
								// The follows cursor is saved, then the fans request starts, so
								// one pull loads both sources in order.
								attention_cursor = response.getInt("cursor");
								getData(1);
							} else if (type == 1) {
								fans_cursor = response.getInt("cursor");
								// Neither request added anyone, so the user is told all data is
								// loaded instead of refreshing the list.
								if (newCount == 0) {
									showToast("数据已全部加载");
								} else {
									adatper.notifyDataSetChanged();
								}
 								newCount = 0;
								// The refresh spinner stops only here or on the error path, after
								// the whole chain.
								pullListView.onRefreshComplete();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					showToast(JsonLoginRegiste.getError(response));
					// Clears the count so a failed chain doesn't carry into the next pull.
					newCount = 0;
					pullListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == addpersonal_back.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == addpersonal_nume.getId()) {
			// Earlier selections are copied first, then this screen's picks are appended.
			if (checkNum >= 1) {
				if (alreadyPhoneList != null) {
					userList.addAll(alreadyPhoneList);
				}
				
				if (alreadyNameList != null) {
					userNameList.addAll(alreadyNameList);
				}
				
				for(int i=0;i<mSelectedList.size();i++){
					// Picked phones are hashed with MD5Util, the same form onItemClick compares
					// against alreadyPhoneList.
					userList.add(MD5Util.getmd5(mSelectedList.get(i).getPhone()));
					userNameList.add(mSelectedList.get(i).getNickname());
				}
				// The launching intent is reused as the result, so its other extras go back as
				// well.
				Intent intent = getIntent();
				intent.putStringArrayListExtra("selected_phone", userList);
				intent.putStringArrayListExtra("selected_name", userNameList);
				intent.putStringArrayListExtra("new_select", nameList);
				intent.putStringArrayListExtra("new_select_phone",PersonUtils.getInstance()
						.getSelectedList(this));
				setResult(RESULT_OK, intent);
				AppManager.getAppManager().finishActivity();
			}
		}else if (id==mClickLayout.getId() ) {
			// Swaps the search placeholder for the edit box and opens the keyboard on it.
			mClickLayout.setVisibility(View.GONE);
			mSearchEt.setVisibility(View.VISIBLE);
			mSearchEt.requestFocus();
			KeyBoardUtils.openKeybord(mSearchEt, SelectPersonActivity.this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SelectPersonAdapter.ViewHolder holder = (SelectPersonAdapter.ViewHolder) view.getTag();
		// Taps on rows without a SelectPersonAdapter holder are ignored.
		if ( holder != null) {
			// position - 1 maps the ListView position to an mDataList index, assuming one row
			// above the data. People whose hashed phone is already in alreadyPhoneList cannot be
			// toggled.
			if (PersonUtils.getInstance().selected(this,alreadyPhoneList,MD5Util.getmd5(mDataList.get(position - 1).getPhone()))){
				return  ;
			}
			// Toggles the person: the PersonUtils store, checkNum, the check icon, mSelectedList
			// and nameList all change together.
			if (PersonUtils.getInstance().isSelected(this, mDataList.get(position - 1).getPhone())) {
				PersonUtils.getInstance().deleteSelect(this, mDataList.get(position - 1).getPhone());
				checkNum--;
				holder.check.setImageResource(R.drawable.friend_select);
				mSelectedList.remove(mDataList.get(position - 1));
				nameList.remove(mDataList.get(position - 1).getNickname());
			} else {
				PersonUtils.getInstance().putSelect(this, mDataList.get(position - 1).getPhone());
				checkNum++;
				holder.check.setImageResource(R.drawable.friend_select_ok);
				mSelectedList.add(mDataList.get(position - 1));
				nameList.add(mDataList.get(position - 1).getNickname());
			}
			// The confirm label shows the count, for example 3 after three picks, or plain text at
			// 0.
			if (checkNum==0) {
				addpersonal_nume.setText("确定");
			}else {
				addpersonal_nume.setText("确定"+"(" + checkNum + "人)");
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up restarts the follows-then-fans chain from the saved cursors.
		getData(0);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Collapses back to the placeholder only when focus is lost with an empty box.
		if (!hasFocus
				&& mSearchEt.getText().toString().isEmpty()) {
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
		// An empty query shows the full loaded list again.
		if (s.toString().isEmpty()) {
			mDataList.clear();
			mDataList.addAll(mCopyList);
			adatper.notifyDataSetChanged();
		}else{
			ConditionalSearch(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {


	}

	/**
	 * Keeps people whose school or nickname contains key as a case-sensitive substring. For
	 * example, key "li" keeps the nickname "Lili".
	 */
	public void ConditionalSearch(String key) {
		// Each search starts again from mCopyList, not from the last result, so deleting
		// characters widens the list.
		mSearchList.clear();

		for( SearchFriendEntity item : mCopyList) {
			if( item.getSchool().contains(key) || item.getNickname().contains(key)) {
				mSearchList.add(item);
			}
		}
		mDataList.clear();
		mDataList.addAll(mSearchList);
		adatper.notifyDataSetChanged();
	}

}
