/*
 * Shows the list of users that a given phone number follows, in a pull-to-refresh list that can be
 * filtered by nickname or school and that handles follow and unfollow actions arriving as EventBus
 * events. getMyatten builds the list either from the local Follow and User tables, when the page
 * belongs to the logged-in user and local follow rows exist, or from a cursor-paged server
 * request. friendLists backs the adapter while mCopyList keeps the full set, so a search can
 * filter and later restore it. A follow request that succeeds also sends a "became your fan"
 * notification through SendTask. The root view is inflated once and reused, and the bus
 * registration made with it is undone in onDestroy.
 */
package com.belrilor.ixuehao.me.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.cmd.Calibration;
import com.belrilor.ixuehao.activity.cmd.HttpRequestManager;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.UserListAdapter;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.User;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.UsersResponseEntity;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 
 * 
 * 用户界面中用户的粉丝和关注
 * 
 * 
 */
@SuppressLint("ValidFragment")
public class MyandOtherAttentionFragment extends Fragment implements
		OnRefreshListener2<ListView>,TextWatcher,OnClickListener,OnFocusChangeListener {

	/**
	 * Hidden in initView; nothing else in this class shows it again.
	 */
	private LinearLayout contacts_linear;

	/**
	 * Wraps the ListView; initView sets its mode to DISABLED and registers this fragment as its
	 * refresh listener.
	 */
	PullToRefreshListView contacts_pulllistview;

	/**
	 * Created in initView on the main thread; used only to delay the end of the refresh animation
	 * by 500 ms when a response body is null.
	 */
	private Handler handler;

	/**
	 * Null until getMyatten takes the local path or receives the first network page, which is why
	 * the search and text paths check it before notifying.
	 */
	private UserListAdapter adapter;

	private ListView myListView;

	private View rootView;
	
	private RelativeLayout mClickLayout;
	
	private ClearEditText mSearchEt;

	/**
	 * Full unfiltered set of shown users; search results and the empty-text restore both rebuild
	 * friendLists from it.
	 */
	private List<SiteSearchUsersEntity> mCopyList;
	/**
	 * Scratch list for matches; cleared at the start of every search.
	 */
	private List<SiteSearchUsersEntity> mSearchList;
	/**
	 * Phones of followed users that have no local User row, sent together in one getUser request.
	 */
	private List<String> mUsersPhone;


	/**
	 * Latest page parsed from the server; the parse replaces the list instead of appending to it.
	 */
	private List<SiteSearchUsersEntity> friendList;
	/**
	 * The list the adapter displays; filtering and restoring replace its contents in place, so the
	 * adapter keeps the same reference.
	 */
	private List<SiteSearchUsersEntity> friendLists;
	/**
	 * Local Follow rows whose from_phone is the logged-in user and whose type is Config.follow;
	 * only to_phone is selected.
	 */
	private List<Follow> find;

	/* 上拉刷新下一页用到的cursor */
	private int cursor = 0;
	
	/**
	 * Footer views, filled by addFooterBaseView.
	 */
	public LinearLayout pull_to_load_footer_content;
	public TextView pull_to_load_footer_hint_textview;
	public ProgressBar pull_to_load_footer_progressbar;
	public View view;

	/* 当前界面的用户电话 */
	String myPhone;

	int type;
	/**
	 * Loading dialog shown at the start of initView and dismissed in initView, on the local path
	 * and in the network onFinish.
	 */
	private ColaProgress cp;

	/**
	 * Starts true and is cleared once the first network verification runs, so every later call
	 * skips the local path and asks the server.
	 */
	private boolean hasLocalData = true;

	/**
	 * The framework re-creates fragments through this constructor; myPhone comes back from the
	 * arguments in onCreate, and type stays 0.
	 */
	public MyandOtherAttentionFragment() {
		super();
	}

	/**
	 * The phone is also put in the arguments so onCreate can restore it when the framework
	 * re-creates the fragment.
	 */
	public MyandOtherAttentionFragment(String myPhone, int type) {
		super();
		this.myPhone = myPhone;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("myPhone", myPhone);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments win over the field; for instances built with the two-argument constructor both
		// hold the same value.
		if (getArguments() != null) {
			myPhone = getArguments().getString("myPhone");
		}
	}

	/** 是否进行网络验证，默认false */
	private boolean isCheck = false;

	/** 是否已经加载，默认false */
	private boolean isLoaded = false;

	/**
	 * The first call inflates, initialises and registers for bus events; later calls return the
	 * cached view, so registration happens only once per instance.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.activity_contacts, null);
			initView(rootView);
			EventBus.getDefault().register(this);
		} else {
			/*
			 * 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，
			 * 要不然会发生这个rootview已经有parent的错误。
			 */
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			// A View can have only one parent, so the cached root is detached before it is
			// returned to be attached again.
			if (viewGroup != null) {
				((ViewGroup) rootView.getParent()).removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * 成员变量赋值，并调用加载方法
	 * 
	 * @param view
	 */
	private void initView(View view) {

		// The dialog is dismissed again just after getMyatten returns, because the network work
		// runs asynchronously; its onFinish also dismisses it.
		cp = ColaProgress.show(getActivity(), "正在加载", true, false, null);
		handler = new Handler();
		mCopyList = new ArrayList<>();
		mSearchList = new ArrayList<>();
		mUsersPhone = new ArrayList<String>();

		friendList = new ArrayList<SiteSearchUsersEntity>();
		friendLists = new ArrayList<SiteSearchUsersEntity>();
		
		contacts_linear = (LinearLayout) view.findViewById(R.id.contacts_linear);
		contacts_linear.setVisibility(View.GONE);
		contacts_pulllistview = (PullToRefreshListView) view
				.findViewById(R.id.contacts_pulllistview);
		
		mClickLayout = (RelativeLayout) view.findViewById(R.id.search_click_layout);
		mSearchEt = (ClearEditText) view.findViewById(R.id.contacts_edit);
		
		mSearchEt.addTextChangedListener(this);
		mClickLayout.setOnClickListener(this);
		mSearchEt.setOnFocusChangeListener(this);

		// Dividers are switched off on the inner ListView, and it is registered for context menus.
		myListView = contacts_pulllistview.getRefreshableView();
		//去除header和footer的分割线
		myListView.setHeaderDividersEnabled(false);
		myListView.setFooterDividersEnabled(false);
		myListView.setDividerHeight(0);
		registerForContextMenu(myListView);

		contacts_pulllistview.setMode(Mode.DISABLED);
		contacts_pulllistview.setOnRefreshListener(this);

		// Starts the first load right away, so the list fills as soon as the view exists.
		getMyatten();

		cp.dismiss();
	}
	
	/**
	 * Inflates the load-more footer and caches its content, progress bar and hint views in the
	 * public fields; the caller must attach the returned view itself.
	 */
	protected View addFooterBaseView() {
		view = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_load_footer, null);
		pull_to_load_footer_content = (LinearLayout)view.findViewById(R.id.pull_to_load_footer_content);
		pull_to_load_footer_progressbar = (ProgressBar)view.findViewById(R.id.pull_to_load_footer_progressbar);
		pull_to_load_footer_hint_textview=(TextView)view.findViewById(R.id.pull_to_load_footer_hint_textview);
		return view;
	}

	/**
	 * 1、判断是否支持联系人数据缓存，如果没有缓存就从数据库中读取或进行网络请求 2、查找本地数据库的好友关系表 3、首次进入发起请求并进行网络校验
	 * 4、加载其他好友时或者是本地没有数据，发起一次请求且不进行网络校验
	 * 
	 */
	private void getMyatten() {
		/** 判断是否已经结束网络校验 */
		if (isLoaded) {
			// isLoaded is set only at the end of the local path, so after that every call just
			// shows this toast and ends the refresh.
			T.showShort(getActivity(), "数据加载完毕");
			contacts_pulllistview.onRefreshComplete();
		} else {

			/** 首次进入会加载联系人好友表，且默认无缓存时联系人的cursor为0 */
			find = DataSupport.select("to_phone")
					.where("from_phone = ? and type = ?",
							UserUtils.getInstance(getActivity()).getPhone(),
							Config.follow).find(Follow.class);

			/** 判断本地数据好友是否为空，并判断是否是自己的好友关注界面 */
			if (!(find == null || myPhone == null
					|| false == myPhone.equals(UserUtils.getInstance(
							getActivity()).getPhone()) || find == null || find
					.size() == 0)
					&& hasLocalData) {
				// Reached only when hasLocalData is true, myPhone equals the logged-in phone and
				// find has rows; on another user's page myPhone differs and the server path is
				// used instead.
				adapter = new UserListAdapter(getActivity(), friendLists);
				myListView.setAdapter(adapter);
				/** 下拉刷新失效 */
				contacts_pulllistview.setMode(Mode.DISABLED);

				/** 根据本地的关系用手机号码在user表里查询该用户的数据 */
				for (int i = 0; i < find.size(); i++) {
					// Only the first User row matching the phone is used; a phone with no row is
					// queued in mUsersPhone for the server.
					List<User> user = DataSupport.where("phone = ?",
							find.get(i).getTo_phone()).find(User.class);
					if (!(user == null || user.size() == 0)) {
						/** 加入联系人表中查到信息则生成实体 */
						friendLists.add(new SiteSearchUsersEntity(user.get(0).getNickname(), user.get(0).getPhone(), user.get(0).getIcon(), user.get(0).getSchool(), user.get(0).getSex(), 0, 0, user.get(0).getBirthday(), user.get(0).getSign(), user.get(0).getQrcode(), user.get(0).getFans_count(), user.get(0).getIxuehao(), null, null, user.get(0).isEachother()));
					} else {
						/** 联系人表中没有查到怕则将该电话置于集合中 */
						mUsersPhone.add(find.get(i).getTo_phone());
					}
				}

				// If every followed user was found locally, the list is complete now; otherwise
				// the missing phones go out in one request and are appended when it answers.
				if (mUsersPhone.size() == 0) {
					mCopyList.addAll(friendLists);
					adapter.notifyDataSetChanged();
				} else {
					// Decodes the response as UTF-8.
					HttpRequestManager.getUser(getActivity(), mUsersPhone,
							new JsonHttpResponseHandler("UTF-8") {
								@Override
								public void onSuccess(int arg0, Header[] arg1,
										JSONObject arg2) {
									super.onSuccess(arg0, arg1, arg2);
									/** 网络请求数据，如果成功则生成实体添加到列表中并保存进数据表 */
									boolean success = SchoolUtils.isSuccess(
											arg0, arg2);
									try {
										if (success) {
											// Each result's info entity is appended to the shown
											// list and its phone is collected for
											// Calibration.checkUser.
											List<UsersResponseEntity> temp = JSONArray
													.parseArray(arg2
															.getJSONArray("results")
															.toString(),
															UsersResponseEntity.class);
											List<String> phones = new ArrayList<String>();
											for (UsersResponseEntity et : temp) {
												friendLists.add(et.getInfo());
												phones.add(et.getPhone());
											}
											// Skips the UI refresh when the fragment is detached
											// or its activity is finishing.
											if (getActivity() != null && !getActivity().isFinishing()) {
												getActivity().runOnUiThread(
														new Runnable() {
															@Override
															public void run() {
																adapter.notifyDataSetChanged();
															}
														});
											}
											// On this branch mCopyList stays empty until this line
											// runs, so a search typed before the response arrives
											// finds nothing.
											mCopyList.addAll(friendLists);
											/** 更新至数据表 */
											Calibration.checkUser(getActivity(),
													phones);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
				}
				// These steps run straight after the request is sent, not after the reply;
				// isLoaded makes every later call stop at the first branch.
				contacts_pulllistview.onRefreshComplete();
				cp.dismiss();
				isLoaded = true;
				return;
			}
			
			// Runs once per instance: it starts Calibration.checkFollow and turns off the local
			// path for all later loads.
			if (!isCheck) {
				/** 对数据库信息进行网络验证 */
				Calibration.checkFollow(getActivity(), 1);
				isCheck = true;
				hasLocalData = false;
			}

			/** 进行网络获取用户联系人 */
			final RequestParams params = new RequestParams();
			// The cursor is 0 for the first page and otherwise the value the server returned last
			// time.
			params.put("cursor", cursor);
			params.put("page_size", 1000000);
			// The path is built from myPhone, so the request reads the follows of the user whose
			// page this is.
			String url = AppContacts.url("http://203.0.113.10:8888//user/") + myPhone + "/follows?";

			HttpUtils.get(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
					super.onSuccess(arg0, arg1, arg2);
					// A null body only ends the refresh, after a 500 ms delay; the list is left as
					// it was.
					if (arg2 == null) {

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								contacts_pulllistview.onRefreshComplete();
							}
						}, 500);

						
					} else {
						if (JsonLoginRegiste.isSuccess(arg2)) {
							// Clearing and then reassigning means that if the parse throws,
							// friendList stays the cleared list and counts as an empty page.
							friendList.clear();
							try {
								friendList = JSON.parseArray(arg2
										.getJSONArray("results").toString(),
										SiteSearchUsersEntity.class);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}

							/* 数据为空弹出提示 */
							if (friendList.size() == 0
									&& getActivity() != null
									&& !getActivity().isFinishing()) {
								T.showShort(getActivity(), "没有更多数据");
							}
							
							// New entries are appended to both lists, so search also covers every
							// page loaded so far.
							friendLists.addAll(friendList);
							mCopyList.addAll(friendList);
							
							// A cursor of 0 marks the first page, for example after a pull-down
							// reset: a new adapter is built over friendLists. Later pages only
							// notify the existing adapter. Either way the server's cursor is
							// stored for the next call.
							if (cursor == 0) {

									adapter = new UserListAdapter(getActivity(),
											friendLists);
									
									myListView.setAdapter(adapter);
									try {
										cursor = arg2.getInt("cursor");
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
							} else {
								try {
									cursor = arg2.getInt("cursor");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								adapter.notifyDataSetChanged();
							}
							contacts_pulllistview.onRefreshComplete();
						} else {

							// On failure the refresh ends and a message is shown; one specific
							// error code is shown as a phone-not-found message, and any other
							// error shows the server's error text.
							contacts_pulllistview.onRefreshComplete();
							try {
								if (arg2.getString("error").equals("200017")) {
									Toast.makeText(getActivity(), "手机号不存在",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(getActivity(),
											JsonLoginRegiste.getError(arg2),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					cp.dismiss();
				}

			});
		}
	}

	/**
	 * Clears the shown lists and resets the cursor to 0, so the next response builds a new
	 * adapter. If isLoaded is already true, getMyatten only shows the finished toast.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (friendList != null || friendList.size() != 0) {
				friendList.clear();
			}
			if (friendLists != null || friendLists.size() != 0) {
				friendLists.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
			}
			cursor = 0;
			getMyatten();
	}

	/**
	 * Loads the next page using the cursor stored by the previous response.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMyatten();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	/**
	 * Empty text restores the full set from mCopyList; any other text filters it.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		/** 当有输入时根据输入信息自动查找 */
		if(s.toString().isEmpty()) {
			friendLists.clear();
			friendLists.addAll(mCopyList);
			if(adapter!= null) {
				adapter.notifyDataSetChanged();
			}
		} else {
			ConditionalSearch(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * Registered only on mClickLayout: it swaps the search placeholder for the edit field, focuses
	 * it and opens the keyboard.
	 */
	@Override
	public void onClick(View v) {
		mClickLayout.setVisibility(View.GONE);
		mSearchEt.setVisibility(View.VISIBLE);
		mSearchEt.requestFocus();
		KeyBoardUtils.openKeybord(mSearchEt, getActivity());
	}

	/**
	 * When the field loses focus while empty, the placeholder comes back; non-empty text keeps the
	 * field visible.
	 */
	@Override
	public void onFocusChange(View arg0, boolean arg1) {
		if(!arg1)
		{
			if(mSearchEt.getText().toString().isEmpty()) {
				mClickLayout.setVisibility(View.VISIBLE);
				mSearchEt.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Case-sensitive substring match on nickname or school against mCopyList. For example, the key
	 * "大学" keeps every user whose school contains it, and friendLists is replaced by those
	 * matches.
	 */
	public void ConditionalSearch(String key) {
		mSearchList.clear();
		for(SiteSearchUsersEntity site : mCopyList) {
			if(site.getNickname().contains(key) || site.getSchool().contains(key)) {
				mSearchList.add(site);
			}
		}
		friendLists.clear();
		friendLists.addAll(mSearchList);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	

	/**
	 * Delivered on the main thread. Relation 1 or 3 opens an unfollow sheet, and relation 0 or 2
	 * sends a follow request at once.
	 */
	public void onEventMainThread(final Event.RelativeEvent event) {
		/** 已关注时弹出取消关注菜单，未关注时直接关注 */
		if(event.getRelative() == 1 || event.getRelative() == 3) {
			ArrayList<String> buttons = new ArrayList<String>();
			buttons.add("取消关注");
			buttons.add("取消");
			// Button 0 unfollows: the user is removed locally before the server call, and the
			// stored relation for that phone changes from 1 to 0 or from 3 to 2. Two events are
			// posted, then the delete request is sent.
			final Dialog dialog = FastActionSheet.showSheet(getActivity(), new FastActionSheet.OnclickSelected() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						friendLists.remove(event.getUser());
						mCopyList.remove(event.getUser());
						if(event.getRelative() == 1) {
							SPUtils.put(getActivity(), event.getPhone() + Config.RELATIVE, 0);
						} else if(event.getRelative() == 3) {
							SPUtils.put(getActivity(), event.getPhone() + Config.RELATIVE, 2);
						}
						adapter.notifyDataSetChanged();
						EventBus.getDefault().post(new Event.NoEvent());
						EventBus.getDefault().post(new Event.AttenAndFansEvent(1, -1));
						deleteAttention(event.getPhone());
					}
				}
			},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					},
					buttons);
			// Lets a back press or a touch outside close the sheet.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		} else if(event.getRelative() == 2 || event.getRelative() == 0) {
			addAttention(event.getPhone(), event.getUser(), event.getRelative());
		}
	}
	
	/**
	 * 取消关注
	 * 
	 * @param Phone
	 */
	public void deleteAttention(final String Phone) {
		// Sends a DELETE to the logged-in user's follows with follow_phone; the reply only
		// produces a toast, because the local lists were already updated by the caller.
		final RequestParams params = new RequestParams();
		params.put("follow_phone", Phone);
		String url = AppContacts.url("http://203.0.113.10:8888//user/") + UserUtils.getInstance(getActivity()).getPhone() + "/"
				+ "follows?";
		HttpUtils.dele(getActivity(), url,
				BaseActivity.initHeader(), params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						super.onSuccess(arg0, arg1, arg2);
						if (JsonLoginRegiste.isSuccess(arg2)) {
							
							T.showShort(
									getActivity(), "取消成功");
						} else {
							T.showShort(
									getActivity(),
									JsonLoginRegiste.getError(arg2));
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * 关注
	 * 
	 * @param Phone
	 */
	public void addAttention(final String Phone, final SiteSearchUsersEntity user, final int relative) {
		// The body carries the logged-in phone as from_phone and the target as to_phone, encoded
		// as UTF-8 JSON.
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("from_phone", UserUtils.getInstance(getActivity()).getPhone());
			jsonObject.put("to_phone", Phone);

			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String cMyFollowlUrl = AppContacts.url("http://203.0.113.10:8888//user/follow");

		HttpUtils.post(getActivity(), cMyFollowlUrl,
				BaseActivity.initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							JSONObject arg2) {
						super.onSuccess(arg0, arg1, arg2);
						// On success the user is inserted at the head of both lists, a
						// follow-count event is posted, and the notification task starts.
						if (JsonLoginRegiste.isSuccess(arg2)) {
							friendLists.add(0, user);
							mCopyList.add(0, user);
							adapter.notifyDataSetChanged();
							T.showShort(getActivity(),
									"关注成功");
							EventBus.getDefault().post(new Event.AttenAndFansEvent(1, 1));
							new SendTask(Phone).execute(AppContacts.url("http://203.0.113.10:8888//user/msg"));
						} else {
							T.showShort(getActivity(),
									JsonLoginRegiste.getError(arg2));
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * 发送通知的异步任务
	 * 
	 *
	 */
	public class SendTask extends AsyncTask<String, Void, String> {
		protected String phone;
		/**
		 * Keeps the followed user's phone for the notification built in doInBackground.
		 */
		public SendTask(String phone) {
			this.phone = phone;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			StringEntity stringEntity = null;
			SendMsgEntity sendMsgEntity = new SendMsgEntity();
			sendMsgEntity.setMsg(UserUtils.getInstance(getActivity()).getNickName() + "成为了您的粉丝");
			UserPhoneEntity[] userPhoneEntities = new UserPhoneEntity[1];
			userPhoneEntities[0] = new UserPhoneEntity(); 
			userPhoneEntities[0].setPhone(MD5Util.getmd5(phone));
			sendMsgEntity.setUsers(userPhoneEntities);
			ExtEntity extEntity = new ExtEntity();
			extEntity.setActivity(true);
			extEntity.setUsername(UserUtils.getInstance(getActivity()).getNickName());
			extEntity.setInvitetype(6);
			extEntity.setUsericon(AppContacts.url("http://icons.example/120.png"));
			extEntity.setUserschool(UserUtils.getInstance(getActivity()).getSchool());
			extEntity.setUserphone(UserUtils.getInstance(getActivity()).getPhone());
			extEntity.setIxuehaoicon(UserUtils.getInstance(getActivity()).getIcon());
			sendMsgEntity.setExt(extEntity);
			try {
				stringEntity = new StringEntity(
						com.alibaba.fastjson.JSONObject.toJSON(sendMsgEntity).toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post.setEntity(stringEntity);
			post.setHeader("Content-Type", "application/json");

			try {
				HttpResponse response = client.execute(post);

				// Only an HTTP 200 yields a body; any other status or an I/O error returns null.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shuts the connection manager down on every path, since the client is created
				// fresh for each task.
				client.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					if (JsonLoginRegiste.isSuccess(jsonObject)) {
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Undoes the bus registration made when the root view was first inflated.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
