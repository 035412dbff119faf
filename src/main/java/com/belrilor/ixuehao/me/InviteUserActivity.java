/*
 * Lets the user pick recipients from the users they follow and their fans, then send each of them
 * an activity, post, game, label or other share as a one-to-one chat message. An integer type from
 * the intent chooses the title, which payload is read from the intent and, on confirm, which
 * worker thread runs. getData pages through follows and then fans, merging rows by phone into
 * friendLists behind a checkbox adapter, while row clicks keep checkNum, mSelectList and hashMap
 * in step. Each worker thread reads the shared userList filled on the UI thread, sends one message
 * per recipient until the first failure, and reports a result code to handler.
 */
package com.belrilor.ixuehao.me;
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
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.GameBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.message.entity.SendMessageEntity;
import com.belrilor.ixuehao.message.utils.SendMessageUtils;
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

public class InviteUserActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Static handle to the live instance, set in initView; onDestroy clears it only while it still
	 * points at the instance being destroyed, so a newer instance is not wiped by an older one.
	 */
	public static InviteUserActivity activityInstance = null;
	private TextView addpersonal_back, addpersonal_nume;
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	public View view;
	private PullToRefreshListView pullListView;
	private ListView myListView;
	private OncreateGroupAdapter adatper;
	private ColaProgress cp;
	/**
	 * Rows asked for per page; the same size goes into both the follows and the fans request.
	 */
	private int page_size = 10;
	/**
	 * Paging cursor for fans; starts at 0 and is replaced by the cursor field of each fans
	 * response.
	 */
	private int fans_cursor = 0;
	/**
	 * Paging cursor for follows; while it is still 0, a follows response also builds the adapter.
	 */
	private int attention_cursor = 0;
	/**
	 * Rows added during one follows-then-fans round; the fans response refreshes the list only
	 * when this is nonzero and then resets it to 0.
	 */
	private int newCount = 0;
	/**
	 * Rows shown in the list, kept free of repeated phones across pages; the click listener and
	 * the confirm loops index it by list row minus one.
	 */
	private List<SearchFriendEntity> friendLists;
	/**
	 * Phones handed to the adapter: the current user's own, plus the activity participants for
	 * types 1 to 3.
	 */
	private List<String> alreadyList;
	private TextView addpersonal_title;
	/**
	 * Screen mode from the intent; 1 to 7 and 12 are handled, any other value sets no title and
	 * sends nothing on confirm.
	 */
	private int type;
	/**
	 * Number of checked rows, moved up and down by the click listener; while it is 0 the confirm
	 * button only shows a toast.
	 */
	private int checkNum;
	private ActivityDetailsBean mActivityDetailsBean;
	private GameBean mGameBean;
	/**
	 * Phones of checked rows, the recipient source for types 1 to 3; the contains checks keep each
	 * phone in it at most once.
	 */
	private List<String> mSelectList;
	private String id;
	private PostsDetailsEntity postsEntity;
	UserDaoImpl userDao;
	private RelativeLayout mSearchLayout;
	RelativeLayout invite_head_group;
	/**
	 * Recipients of the current send, rebuilt on the UI thread just before a worker thread starts
	 * and then read by that thread.
	 */
	private List<String> userList;
	private List<SearchFriendEntity> mCopyList;
	/**
	 * Checked state keyed by friendLists index, given to the adapter through setIsSelected; the
	 * recipient source for types 4 to 7 and 12.
	 */
	HashMap<Integer, Boolean> hashMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_addpersonal);
		initView();
	}

	@Override
	protected void onDestroy() {
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	/**
	 * Creates every list and map before any request is issued, since the network callbacks write
	 * into them; then reads the mode and its payload from the intent and wires the list, confirm,
	 * back and group-header listeners.
	 */
	private void initView() {
		mCopyList = new ArrayList<SearchFriendEntity>();
		mSelectList = new ArrayList<String>();
		cp = ColaProgress
				.show(InviteUserActivity.this, "", true, false, null);
		activityInstance = this;
		userDao = new UserDaoImpl(this);
		alreadyList = new ArrayList<String>();
		friendLists = new ArrayList<SearchFriendEntity>();
		userList = new ArrayList<String>();
		hashMap = new HashMap<Integer, Boolean>();
		// Seeds hashMap keys asynchronously; it runs before getData, but its response can arrive
		// in either order relative to the list pages.
		getattennume();
		type = this.getIntent().getExtras().getInt("type");
		if (getIntent() != null) {
			mGameBean = (GameBean) this.getIntent().getSerializableExtra("game");
			id = this.getIntent().getStringExtra("id");
		}
		// The user's own phone goes into alreadyList in every mode, so the adapter receives it
		// together with any participants.
		alreadyList.add(UserUtils.getInstance(InviteUserActivity.this)
				.getPhone());
		addpersonal_title = (TextView) this.findViewById(R.id.addpersonal_title);
		// Types 1 to 3 read the activity and add every participant's phone to alreadyList; the
		// three branches differ only in the title and in the null checks.
		if (type == 1) {
			addpersonal_title.setText("活动分享");
			mActivityDetailsBean = (ActivityDetailsBean) this.getIntent()
					.getExtras().getSerializable("mActivityDetailsBean");
			if (mActivityDetailsBean.getParticipants().length > 0) {
				for (int i = 0; i < mActivityDetailsBean.getParticipants().length; i++) {
					alreadyList.add(mActivityDetailsBean.getParticipants()[i]
							.getPhone());
				}
			}
		} else if (type == 2) {
			addpersonal_title.setText("活动邀请");
			mActivityDetailsBean = (ActivityDetailsBean) this.getIntent()
					.getExtras().getSerializable("mActivityDetailsBean");
			if (mActivityDetailsBean != null
					&& mActivityDetailsBean.getParticipants() != null
					&& mActivityDetailsBean.getParticipants().length > 0) {
				for (int i = 0; i < mActivityDetailsBean.getParticipants().length; i++) {
					alreadyList.add(mActivityDetailsBean.getParticipants()[i]
							.getPhone());
				}
			}
		} else if (type == 3) {
			addpersonal_title.setText("邀请形象大使");
			mActivityDetailsBean = (ActivityDetailsBean) this.getIntent()
					.getExtras().getSerializable("mActivityDetailsBean");
			if (mActivityDetailsBean != null
					&& mActivityDetailsBean.getParticipants() != null
					&& mActivityDetailsBean.getParticipants().length > 0) {
				for (int i = 0; i < mActivityDetailsBean.getParticipants().length; i++) {
					alreadyList.add(mActivityDetailsBean.getParticipants()[i]
							.getPhone());
				}
			}
		} else if (type == 4) {
			// Type 4 keeps the layout's title and only loads the activity, which SendMessage reads
			// when confirming.
			mActivityDetailsBean = (ActivityDetailsBean) this.getIntent()
					.getExtras().getSerializable("mActivityDetailsBean");
		} else if (type == 5) {
			addpersonal_title.setText("帖子分享");
			postsEntity = (PostsDetailsEntity) this.getIntent().getExtras()
					.getSerializable("posts");
		} else if (type == 6) {
			addpersonal_title.setText("偶遇分享");
		} else if (type == 7) {
			addpersonal_title.setText("游戏分享");
		} else if (type == 12) {
			addpersonal_title.setText("标签分享");
		}
		// Shows the group-invite header and hides the search bar, so the screen lists only follows
		// and fans.
		invite_head_group = (RelativeLayout) findViewById(R.id.invite_head_group);
		invite_head_group.setVisibility(View.VISIBLE);
		mSearchLayout = (RelativeLayout) findViewById(R.id.search_layout);
		mSearchLayout.setVisibility(View.GONE);
		addpersonal_back = (TextView) this.findViewById(R.id.addpersonal_back);
		addpersonal_nume = (TextView) this.findViewById(R.id.addpersonal_nume);
		pullListView = (PullToRefreshListView) this
				.findViewById(R.id.add_pulllistview);
		myListView = pullListView.getRefreshableView();
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		this.registerForContextMenu(myListView);
		// getData only queues the request; the dialog is dismissed when the first load
		// finishes.
		getData(0);
		// 单击列表项切换选中状态
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The row's ViewHolder is stored as the view's tag, which gives direct access to
				// its checkbox.
				OncreateGroupAdapter.ViewHolder holder = (OncreateGroupAdapter.ViewHolder) view
						.getTag();
				// 改变CheckBox的状态
				holder.oncreate_item_checkbox.toggle();
				// 将CheckBox的选中状况记录下来

				if (holder.oncreate_item_checkbox.isChecked()) {
					checkNum = checkNum + 1;

					// position - 1 maps the clicked row onto friendLists, so row 1 is element 0
					// and the first list row never selects anyone.
					if (!mSelectList.contains(friendLists.get(position - 1)
							.getPhone())) {
						mSelectList
								.add(friendLists.get(position - 1).getPhone());
					}

					// hashMap records the same index, so the type 4 to 12 loops and the adapter
					// see the new state.
					hashMap.put(position - 1, true);
				} else {
					checkNum = checkNum - 1;
					if (mSelectList.contains(friendLists.get(position - 1)
							.getPhone())) {
						mSelectList.remove(friendLists.get(position - 1)
								.getPhone());
					}
					hashMap.put(position - 1, false);
				}
				// The confirm label shows the count, e.g. three checked rows give 确定(3人), and
				// falls back to the bare label at zero.
				if (checkNum == 0) {
					addpersonal_nume.setText("确定");
				} else {
					addpersonal_nume.setText("确定(" + checkNum + "人)");
				}

			}
		});

		addpersonal_nume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// userList is emptied on each press, so a second confirm does not also resend to
				// the previous recipients.
				userList.clear();
				if (checkNum == 0) {
					showToast("您还没有邀请用户");
				} else if (type == 1) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在分享",
							true, false, null);
					// Types 1 to 3 copy mSelectList; type 3 goes to SendImageMessage instead of
					// SendMessage.
					userList.addAll(mSelectList);

					// SendMessage's argument becomes the message invitetype: 1 here and for type
					// 4, 2 for type 2.
					SendMessage sendMessage = new SendMessage(1);
					sendMessage.start();
				} else if (type == 2) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在邀请",
							true, false, null);
					userList.addAll(mSelectList);
					SendMessage sendMessage = new SendMessage(2);
					sendMessage.start();
				} else if (type == 3) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在邀请",
							true, false, null);
					userList.addAll(mSelectList);
					SendImageMessage sendMessage = new SendImageMessage();
					sendMessage.start();
				} else if (type == 4) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在邀请",
							true, false, null);
					// Every key is walked, as the checked keys need not be contiguous; the keys come
					// from getattennume and the item-click listener, not from friendLists.
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i)) && i < friendLists.size()) {
							userList.add(friendLists.get(i).phone);

						}
					}

					SendMessage sendMessage = new SendMessage(1);
					sendMessage.start();
				} else if (type == 5) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在分享",
							true, false, null);
					// The same hashMap walk as for type 4: only keys mapped to true and below
					// friendLists.size() add a phone.
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i)) && i < friendLists.size()) {
							userList.add(friendLists.get(i).phone);

						}
					}

					SendPosts sendMessage = new SendPosts();
					sendMessage.start();
				} else if (type == 6) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在分享",
							true, false, null);
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i)) && i < friendLists.size()) {
							userList.add(friendLists.get(i).phone);
						}
					}

					MeetThread meetThread = new MeetThread();
					meetThread.start();
				} else if (type == 7) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在分享",
							true, false, null);
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i)) && i < friendLists.size()) {
							userList.add(friendLists.get(i).phone);

						}
					}
					ShareGameThread shareGameThread = new ShareGameThread();
					shareGameThread.start();
				} else if (type == 12) {
					cp = ColaProgress.show(InviteUserActivity.this, "正在分享",
							true, false, null);
					for (Integer i : hashMap.keySet()) {
						if (Boolean.TRUE.equals(hashMap.get(i)) && i < friendLists.size()) {
							userList.add(friendLists.get(i).phone);

						}
					}
					LabelThread labelThread = new LabelThread();
					labelThread.start();
				}
			}
		});

		addpersonal_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		invite_head_group.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The group-invite screen receives the same type plus that mode's payload; type 6
				// passes only the type, and every mode not named below passes the activity.
				Intent intent = new Intent(InviteUserActivity.this,
						InviteGroup.class);
				intent.putExtra("type", type);
				if (type == 5) {
					intent.putExtra("posts", postsEntity);
				} else if (type == 6) {

				} else if (type == 7) {
					intent.putExtra("game", mGameBean);
					intent.putExtra("id", id);
				} else if (type == 12) {
					intent.putExtra("title", getIntent().getStringExtra("title"));
					intent.putExtra("content",
							getIntent().getStringExtra("content"));
				} else {
					intent.putExtra("mActivityDetailsBean",
							mActivityDetailsBean);
				}
				startActivity(intent);
			}
		});

	}

	// type 0 loads the followed users, then chains to type 1 for the fans
	private void getData(final int type) {
		// The parameter type is the request kind, 0 for follows and 1 for fans, and hides the
		// activity's type field inside this method.
		RequestParams params = new RequestParams();
		params.put("page_size", page_size);
		String url = "";
		if (type == 0) {
			params.put("cursor", attention_cursor);
			// Both URLs embed the current user's phone; only the path suffix and the cursor used
			// differ between follows and fans.
			url = AppContacts.url("http://203.0.113.10:8888//user/")
					+ UserUtils.getInstance(InviteUserActivity.this).getPhone()
					+ "/follows?";
		} else {
			params.put("cursor", fans_cursor);
			url = AppContacts.url("http://203.0.113.10:8888//user/")
					+ UserUtils.getInstance(InviteUserActivity.this).getPhone()
					+ "/fans?";
		}
		// Only a request made before any adapter exists owns the initial dialog cp, so later page
		// loads and the chained fans request pass null and onFinish dismisses nothing.
		final ColaProgress loading = adatper == null ? cp : null;
		HttpUtils.get(url, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (JsonLoginRegiste.isSuccess(response)) {
					if (response != null) {
						List<SearchFriendEntity> tempList = JsonFriend
								.getAttend(response, InviteUserActivity.this);
						// Drops incoming rows whose phone is already listed: with friendLists
						// holding A and the page holding A and B, repeatList is [A] and only B is
						// appended to friendLists and mCopyList.
						if (tempList != null && tempList.size() != 0) {
							List<SearchFriendEntity> repeatList = new ArrayList<SearchFriendEntity>();
							for (SearchFriendEntity searchFriendEntity : friendLists) {
								for (SearchFriendEntity tempSearchFriendEntity : tempList) {
									if (tempSearchFriendEntity
											.getPhone()
											.equals(searchFriendEntity
													.getPhone())) {
										repeatList
												.add(tempSearchFriendEntity);
									}
								}
							}
							tempList.removeAll(repeatList);
							friendLists.addAll(tempList);
							mCopyList.addAll(tempList);
						}

						// Counts only the rows that survived deduplication, so in the A and B
						// example this adds 1.
						newCount = newCount + (tempList != null ? tempList.size() : 0);

						// Built only while the follows cursor is still 0, which holds on the first
						// follows response because the cursor is stored afterwards; the adapter is
						// given friendLists and the shared hashMap.
						if (attention_cursor == 0) {
							adatper = new OncreateGroupAdapter(friendLists,
									InviteUserActivity.this, alreadyList);
							OncreateGroupAdapter.setIsSelected(hashMap);
							myListView.setAdapter(adatper);
						}
						try {
							// A follows response stores its cursor and chains straight to the fans
							// request, so each round is one follows page followed by one fans
							// page.
							if (type == 0) {
								attention_cursor = response.getInt("cursor");
								getData(1);
							} else if (type == 1) {
								fans_cursor = response.getInt("cursor");
								// Only the fans response ends a round: it repaints when the round
								// added rows, clears newCount and ends the pull-to-refresh
								// animation.
								if (newCount != 0) {
									adatper.notifyDataSetChanged();
								}
								newCount = 0;
								pullListView.onRefreshComplete();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A response rejected by isSuccess shows the server's error and stops the
					// round, so no fans request follows a failed follows request.
					showToast(JsonLoginRegiste.getError(response));
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (loading != null) {
					loading.dismiss();
				}
			}
		});
	}
	
	

	/**
	 * Loads the current user's profile and uses only the length of its interest_people array.
	 */
	public void getattennume() {
		HttpUtils.get(
				AppContacts.url("http://203.0.113.10:8888//user/")
						+ UserUtils.getInstance(InviteUserActivity.this)
								.getPhone(), new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									JSONArray array = response
											.getJSONArray("interest_people");
									for (int i = 0; i < array.length(); i++) {
										// Seeds keys 0 to length - 1 as unchecked, e.g. three
										// entries give keys 0, 1 and 2 mapped to false; a later
										// seed also resets rows already clicked to false.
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

	/**
	 * Created while the activity is being constructed on the UI thread, so worker threads post
	 * their result codes here and views and dialogs are touched only from this thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 1 not the group owner, 2 invite succeeded, 3 invite failed, 4 share
			// succeeded, 5 share failed. Codes 2, 4 and 5 dismiss the dialog and close the
			// activity through AppManager; code 3 only dismisses the dialog.
			if (msg.what == 1) {
				InviteUserActivity.this.showToast("您不是群主，不能添加群成员");
			} else if (msg.what == 2) {
				InviteUserActivity.this.showToast("邀请成功");
				InviteUserActivity.this.cp.dismiss();
				AppManager.getAppManager().finishActivity();
			} else if (msg.what == 3) {
				InviteUserActivity.this.showToast("邀请失败");
				InviteUserActivity.this.cp.dismiss();
			} else if (msg.what == 4) {
				InviteUserActivity.this.showToast("分享成功");
				InviteUserActivity.this.cp.dismiss();
				AppManager.getAppManager().finishActivity();
			} else if (msg.what == 5) {
				InviteUserActivity.this.showToast("分享失败");
				InviteUserActivity.this.cp.dismiss();
				AppManager.getAppManager().finishActivity();
			}

		}
	};

	// 分享活动转发
	class SendMessage extends Thread {
		/**
		 * Value for setInvitetype: 1 when started for types 1 and 4, 2 for type 2.
		 */
		private int invitetype;

		public SendMessage(int invitetype) {
			this.invitetype = invitetype;
		}

		@Override
		public void run() {
			super.run();
			// Becomes false at the first send that throws; the loop then stops, so earlier
			// recipients keep their message and later ones get none.
			Boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setGroup(false);
				sendMessageEntity.setMessageBoby("点击链接和我一起参加活动:"
						+ mActivityDetailsBean.getName());
				// A poster that is null, empty or a literal pair of quote characters is replaced
				// with the default image.
				if (mActivityDetailsBean.getPoster() == null
						|| mActivityDetailsBean.getPoster().equals("")
						|| mActivityDetailsBean.getPoster().equals("\"\"")) {
					sendMessageEntity
							.setPoster(AppContacts.url("http://images.example/120.png"));
				} else {
					sendMessageEntity.setPoster(mActivityDetailsBean
							.getPoster());
				}

				sendMessageEntity.setActivityid(mActivityDetailsBean.getId());
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setInvitetype(invitetype);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				// The receiver is the MD5 of the recipient's phone, not the phone itself.
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));
				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
					break;
				}

			}
			// Sends code 2 (invite succeeded) or 3 (invite failed); with an empty userList no
			// message is sent and code 2 is still reported.
			if (isTotal) {
				handler.sendEmptyMessage(2);
			} else {
				handler.sendEmptyMessage(3);
			}
		}

	}

	// 分享形象大使
	class SendImageMessage extends Thread {

		/**
		 * Same loop as SendMessage with different body text and a fixed invitetype of 2.
		 */
		@Override
		public void run() {
			super.run();
			boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setGroup(false);
				sendMessageEntity.setMessageBoby("我发布了个活动:"
						+ mActivityDetailsBean.getName() + ",快来做我的形象大使吧");
				if (mActivityDetailsBean.getPoster() == null
						|| mActivityDetailsBean.getPoster().equals("")
						|| mActivityDetailsBean.getPoster().equals("\"\"")) {
					sendMessageEntity
							.setPoster(AppContacts.url("http://images.example/120.png"));
				} else {
					sendMessageEntity.setPoster(mActivityDetailsBean
							.getPoster());
				}

				sendMessageEntity.setActivityid(mActivityDetailsBean.getId());
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setInvitetype(2);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));
				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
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
	 * Sends a fixed text with the default icon as postsicon and invitetype 9, and no activity id;
	 * reports share codes 4 or 5.
	 */
	class MeetThread extends Thread {

		@Override
		public void run() {
			super.run();
			boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setGroup(false);
				sendMessageEntity.setMessageBoby("我在偶遇中等你哈...");
				sendMessageEntity
						.setPostsicon(AppContacts.url("http://images.example/120.png"));
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setInvitetype(9);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));

				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
					break;
				}

			}
			if (isTotal) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
		}

	}
	/**
	 * Sends the intent's content as the body and its title as the message title, with invitetype
	 * 12 and the default icon; reports codes 4 or 5.
	 */
	class LabelThread extends Thread {

		@Override
		public void run() {
			super.run();
			boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setGroup(false);
				// Title and content are read from the activity's intent on this worker thread at
				// send time, not when the screen opened.
				sendMessageEntity.setMessageBoby(getIntent().getStringExtra("content"));
				sendMessageEntity
						.setPostsicon(AppContacts.url("http://images.example/120.png"));
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setInvitetype(12);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));
				sendMessageEntity
				.setTitle(getIntent().getStringExtra("title"));
				
				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
					break;
				}

			}
			if (isTotal) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
		}

	}

	// 分享帖子转发
	class SendPosts extends Thread {

		@Override
		public void run() {
			super.run();
			boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setGroup(false);
				// A post with empty text is sent with a fixed picture-share caption instead of an
				// empty body.
				if (postsEntity.getContent().length() == 0) {
					sendMessageEntity.setMessageBoby("图片分享");
				} else {
					sendMessageEntity.setMessageBoby(postsEntity.getContent());
				}
				sendMessageEntity.setPostsid(postsEntity.getId());
				// The post's first picture becomes the icon, or the default image when the post
				// has no pictures.
				if (postsEntity.getPics().size() == 0) {
					sendMessageEntity
							.setPostsicon(AppContacts.url("http://images.example/120.png"));
				} else {
					sendMessageEntity.setPostsicon(postsEntity.getPics().get(0));
				}
				sendMessageEntity.setActivity(true);
				// Posts go out as invitetype 8 and report share codes 4 or 5.
				sendMessageEntity.setInvitetype(8);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));
				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
					break;
				}

			}
			if (isTotal) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down loads nothing; it only ends the refresh animation after 500 ms.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullListView.onRefreshComplete();
			}
		}, 500);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling up starts a new follows-then-fans round from the stored cursors, appending the
		// next page of each list.
		getData(0);
	}

	/**
	 * Sends the game's share text, picture, title and url with invitetype 10, activity id 0 and
	 * the id taken from the intent; reports codes 4 or 5.
	 */
	class ShareGameThread extends Thread {

		@Override
		public void run() {
			super.run();
			boolean isTotal = true;

			for (int i = 0; i < userList.size(); i++) {
				SendMessageEntity sendMessageEntity = new SendMessageEntity();
				sendMessageEntity.setInvitetype(10);
				sendMessageEntity.setGroup(false);
				sendMessageEntity.setMessageBoby(mGameBean.getShare());
				sendMessageEntity.setPoster(mGameBean.getPic());
				sendMessageEntity.setActivityid(0);
				sendMessageEntity.setActivity(true);
				sendMessageEntity.setUsericon(UserUtils.getInstance(
						InviteUserActivity.this).getIcon());
				sendMessageEntity.setUsername(UserUtils.getInstance(
						InviteUserActivity.this).getNickName());
				sendMessageEntity.setReceuser(MD5Util
						.getmd5(userList.get(i)));
				sendMessageEntity.setTitle(mGameBean.getTitle());
				sendMessageEntity.setUrl(mGameBean.getUrl());
				sendMessageEntity.setShare(mGameBean.getShare());
				sendMessageEntity.setPic(mGameBean.getPic());
				sendMessageEntity.setId(id);
				try {
					SendMessageUtils.sendMessage(sendMessageEntity);
				} catch (EaseMobException e) {
					e.printStackTrace();
					isTotal = false;
					break;
				}
			}
			if (isTotal) {
				handler.sendEmptyMessage(4);
			} else {
				handler.sendEmptyMessage(5);
			}
		}
	}

}
