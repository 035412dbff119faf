/*
 * Shows one user's profile page, either the signed-in user's own or another user's chosen by the
 * "otherPhone" intent extra, and lets the viewer follow, unfollow, chat, block, mute or remove a
 * fan. Creation works out whose profile this is and whether anyone is signed in, then either shows
 * a login prompt or builds the views and starts two independent requests: one loads the profile
 * into entity and the screen, the other loads the follow relation into eachOther. Click handlers
 * and action-sheet callbacks read that shared state and change it as follow requests are sent.
 * Network replies arrive through async callbacks, AsyncTasks or a worker thread, and the last two
 * report back through the handler field. A broadcast on REFERSH_ACTION redraws the profile from an
 * entity carried in the intent.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.adapter.AttentionInterestAdapter;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.ui.MyCirclesActivity;
import com.belrilor.ixuehao.circle.ui.OtherCircleActivity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.circle.ui.TimeLineActivity;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.BlacklistActivity;
import com.belrilor.ixuehao.me.GroupActivity;
import com.belrilor.ixuehao.me.MyInformationActivity;
import com.belrilor.ixuehao.me.MyandOtherActivity;
import com.belrilor.ixuehao.me.MyandOtherAttenActivity;
import com.belrilor.ixuehao.me.QrcodeActivity;
import com.belrilor.ixuehao.me.SetActivity;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.entity.InterestEntity;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.ImageUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.RoundImageView;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.kenburnsview.KenBurnsView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息页面
 */
public class AttentionActivity extends BaseActivity implements View.OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener {
	
	/**
	 * Broadcast action that this activity listens for; a matching intent must carry a
	 * SearchFriendEntity under "data", which refershReceiver redraws.
	 */
	public static final String REFERSH_ACTION = "REFERSH_ACTION";
	private Button dele_fans,add_black_list,remove_black_list;
	private String myPhone,myNickname,mySchool,otherPhone,myIcon;
	/**
	 * Follow relation code from the server, changed locally after follow and unfollow calls: 0 and
	 * 2 show "关注" (follow), 1 shows "取消关注" (unfollow), 3 shows "互相关注" (mutual). Following moves 0
	 * to 1 and 2 to 3; unfollowing moves 1 to 0 and 3 to 2.
	 */
	private int eachOther;
	private TextView att_status;
	private ImageView att_statusimage;
	private FrameLayout attention_linear;
	/**
	 * Set to true by getRelation when the code is 2 or 3; dele_fans only calls deleteFans while it
	 * is true.
	 */
	private boolean isFans = false;
	private KenBurnsView mKenBurnsView;
	private LinearLayout att_att_button,att_chatbutton;
	private ColaProgress cp;
	private ImageButton mAttentionBackBtn = null;
	private TextView mAttentionNameTv = null;
	private ImageButton mAttentionMoreBtn = null;
	private YuanImageView mAttentionHeadBtn = null;
	private TextView mAttentionInfoTv = null;
	private TextView mAttentionSchoolTv = null;
	private TextView mAttentionNumberTv = null;
	private TextView mFansNumberTv = null;
	private TextView mAttentionNoFriendTv = null;
	private LinearLayout mAttentionFriendLayout = null;
	private TextView mAttentionSignatureTv = null;
	private DisplayMetrics dm;
	private RoundImageView mPersonalNewBtn = null;
	private RoundImageView mRelevantBtn = null;
	private RelativeLayout mQrcodeLayout = null;
	private RelativeLayout mFansLayout = null;
	/**
	 * Gender and age text built by setUserInfo. It is only appended to, so refershReceiver must
	 * empty it before redrawing or the text would repeat.
	 */
	private StringBuilder infoSb = new StringBuilder();
	/**
	 * Profile loaded by getinfor; stays null until that request succeeds, so most click cases
	 * check it first.
	 */
	private SearchFriendEntity entity;
	private ViewSwitcher mMeNewSwitcher;
	private ScrollGridView mInterestGv = null;
	private TextView mAttentionInterestTv = null;
	DisplayImageOptions options;
	UserDaoImpl userDao;
	/**
	 * True when the profile shown is the signed-in user's own; this hides the back button and
	 * selects the larger own-profile menu.
	 */
	private boolean isWon = false;
	private boolean login = true;
	/**
	 * Lets onResume skip its recomputation on the first resume, which always follows onCreate and
	 * needs none.
	 */
	private boolean first = true;
	/**
	 * Set by initManager when the signed-in phone is in the manager list for the shown user's
	 * school; adds the mute toggle to the menu.
	 */
	private boolean isManager = false;
	/**
	 * Whether the shown user is muted, taken from the server and flipped locally after each mute
	 * toggle.
	 */
	private boolean isForbid = false;
	private long mExitTime = 0L;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userDao = new UserDaoImpl(this);
		myPhone = UserUtils.getInstance(this).getPhone();
		myNickname = UserUtils.getInstance(this).getNickName();
		mySchool = UserUtils.getInstance(this).getSchool();
		myIcon = UserUtils.getInstance(this).getIcon();
		// Three cases: no intent or no extras means the viewer's own profile, usable only when a
		// phone is stored; extras mean the phone in "otherPhone" is shown, and it counts as the
		// own profile when it equals the stored phone.
		if (getIntent() == null) {
			isWon = true;
			if (myPhone != null && !myPhone.isEmpty()) {
				otherPhone = myPhone;
				login = true;
			} else {
				login = false;
			}
		} else {
			if (getIntent().getExtras() != null) {
				if (myPhone != null && !myPhone.isEmpty()) {
					login = true;
				} else {
					login = false;
				}
				otherPhone = getIntent().getExtras().getString("otherPhone");
				// Throws if the extras lack "otherPhone", since getString then returns null.
				if (otherPhone.equals(UserUtils.getInstance(this).getPhone())) {
					isWon = true;
				} else {
					isWon = false;
				}
			} else {
				isWon = true;
				if (myPhone != null && !myPhone.isEmpty()) {
					otherPhone = myPhone;
					login = true;
				} else {
					login = false;
				}
			}
		}
		// An own profile with no login gets only the prompt dialog; the layout is never set, so
		// every view field stays null in that case.
		checkLogin();
		if (isWon && !login) {
		} else {
			setContentView(R.layout.activity_me_new_two);
			blacklistString = new ArrayList<String>();
			dm = new DisplayMetrics();
			// Screen width read here sizes the followed-user thumbnails in setUserInfo.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			initView();
		}
		
	}
	
	/**
	 * 未登录提示登录
	 */
	private void checkLogin() {
		// Shown only for an own profile with no login; the dialog cannot be dismissed by back or
		// an outside touch, so the user must pick a button.
		if (isWon && !login) {
			SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
					.setTitleText("您尚未登录，马上登录 ")
					.setCancelText("取消").setConfirmText("确定")
					.showCancelButton(true)
					.setCancelClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									// When hosted inside MainActivity, cancelling asks that
									// parent's handler (what=1, whereid 0) to switch tabs rather
									// than leave an empty page; with no parent the activity just
									// finishes.
									MainActivity menu = (MainActivity) getParent();
									Message msg = new Message();
									msg.what = 1;
									Bundle bundle = new Bundle();
									bundle.putInt("whereid", 0);
									msg.setData(bundle);
									if (menu != null) {
										menu.handler.sendMessage(msg);
									} else {
										finish();
									}
									sweetAlertDialog.dismiss();
								}
							})
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(
										SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
									// Closes the current activity through the app's stack manager
									// before opening the login screen.
									AppManager.getAppManager()
											.finishActivity();
									startActivity(new Intent(
											AttentionActivity.this,
											LoginActivity.class));
								}
							});

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes redo the own/other decision because the stored phone may have changed, for
		// example after logging in from the prompt.
		if (!first) {
			if (getIntent() == null) {
				isWon = true;
				if (myPhone != null && !myPhone.isEmpty()) {
					otherPhone = myPhone;
					login = true;
				} else {
					login = false;
				}
			} else {
				// Unlike onCreate, isWon is set false whenever extras exist, without comparing
				// otherPhone to the stored phone.
				isWon = false;
				if (getIntent().getExtras() != null) {
					if (myPhone != null && !myPhone.isEmpty()) {
						login = true;
					} else {
						login = false;
					}
					otherPhone = getIntent().getExtras().getString("otherPhone");
				} else {
					isWon = true;
					if (myPhone != null && !myPhone.isEmpty()) {
						otherPhone = myPhone;
						login = true;
					} else {
						login = false;
					}
				}
			}
			
			// Only the prompt is re-evaluated; views are not rebuilt here, so a login made after
			// the prompt does not fill an unbuilt layout.
			checkLogin();
		}
		first = false;
	}
	
	
	private void initView() {
		mKenBurnsView = (KenBurnsView) findViewById(R.id.activity_me_new_header_img_01);
		mAttentionNameTv = (TextView) findViewById(R.id.activity_attention_name_tv);
		mAttentionMoreBtn = (ImageButton) findViewById(R.id.activity_attention_more_btn);
		mAttentionHeadBtn = (YuanImageView) findViewById(R.id.activity_attention_head);
		mAttentionInfoTv = (TextView) findViewById(R.id.activity_attention_user_info_tv);
		mAttentionSchoolTv = (TextView) findViewById(R.id.activity_attention_user_school_tv);
		mAttentionNumberTv = (TextView) findViewById(R.id.activity_attention_number);
		mFansNumberTv = (TextView) findViewById(R.id.activity_attention_fans_number);
		mAttentionNoFriendTv = (TextView) findViewById(R.id.activity_attention_no_friend);
		mAttentionFriendLayout = (LinearLayout) findViewById(R.id.activity_attention_friend_layout);
		mAttentionSignatureTv = (TextView) findViewById(R.id.activity_attention_signature_tv);
		mPersonalNewBtn = (RoundImageView) findViewById(R.id.activity_personal_new_btn);
		mRelevantBtn = (RoundImageView) findViewById(R.id.activity_attention_relevant_btn);
		mQrcodeLayout = (RelativeLayout) findViewById(R.id.activity_attention_qrcode_layout);
		mFansLayout = (RelativeLayout) findViewById(R.id.activity_attention_fans_layout);
		mInterestGv = (ScrollGridView) findViewById(R.id.activity_attention_interest_gv);
		mAttentionInterestTv = (TextView) findViewById(R.id.activity_attention_interest_tv);
		att_att_button = (LinearLayout) findViewById(R.id.att_att_button);
		att_status = (TextView) findViewById(R.id.att_status);
		att_statusimage = (ImageView) findViewById(R.id.att_statusimage);
		att_att_button = (LinearLayout) findViewById(R.id.att_att_button);
		att_chatbutton = (LinearLayout) findViewById(R.id.att_chatbutton);
		attention_linear = (FrameLayout) findViewById(R.id.attention_linear);
		mAttentionBackBtn = (ImageButton) findViewById(R.id.activity_attention_back_btn);
		// An own profile reached as a root page has no screen to go back to, so the back button is
		// hidden.
		if (isWon) {
			mAttentionBackBtn.setVisibility(View.GONE);
		}
		// Both requests are asynchronous and independent; relation controls can update before the
		// profile has loaded.
		getinfor();
		getRelation();
		att_chatbutton.setOnClickListener(this);
		att_att_button.setOnClickListener(this);
		mAttentionBackBtn.setOnClickListener(this);
		mAttentionMoreBtn.setOnClickListener(this);
		mAttentionHeadBtn.setOnClickListener(this);
		mPersonalNewBtn.setOnClickListener(this);
		mRelevantBtn.setOnClickListener(this);
		mQrcodeLayout.setOnClickListener(this);
		mFansLayout.setOnClickListener(this);
		findViewById(R.id.activity_circle_layout).setOnClickListener(this);
		// Registered only when the layout is built, which is why onDestroy wraps
		// unregisterReceiver in a try block.
		IntentFilter filter = new IntentFilter(REFERSH_ACTION);
		registerReceiver(refershReceiver, filter);
	}
	
	 private void initManager(){
	    	// Needs entity for the school name, so getinfor calls it only after the profile has
	    	// been parsed.
	    	if(entity!=null){
	    	SchoolUtils.getManager(entity.getSchool(), new JsonHttpResponseHandler("UTF-8"){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					boolean success = SchoolUtils.isSuccess(statusCode, response);
					try {
						if(success){
							// Stops at the first manager phone equal to the signed-in phone;
							// isManager is never set back to false here.
							JSONArray array = response.getJSONArray("results");
							for(int i=0;i<array.length();i++){
								String phone = array.getJSONObject(i).getString("phone");
								if(phone.equals(UserUtils.getInstance(AttentionActivity.this).getPhone())){
									isManager = true;
									break;
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	    		
	    	});
	      }
	    }
	
	private void isForbid(){
		// Reads entity without a null check; getinfor calls it only after the profile parse
		// succeeds.
		SchoolUtils.getIsForbidByUser(entity.getSchool(), entity.getPhone(), new JsonHttpResponseHandler("UTF-8"){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean success = SchoolUtils.isSuccess(statusCode, response);
				if(success){
					try {
						// The server's "success" flag is used as the muted state itself.
						boolean isforbid = response.getBoolean("success");
						if(isforbid){
							isForbid = true;
						}else{
							isForbid = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		// One handler for every registered view; intent is prepared up front but only some cases
		// use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.attention_more:
			intent.setClass(AttentionActivity.this, MyInformationActivity.class);
			intent.putExtra("myPhone", myPhone);
			startActivity(intent);
			break;
		case R.id.atten:
				List<String> pics = new ArrayList<String>();
				pics.add(entity.icon);
				intent.setClass(AttentionActivity.this, ImageDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("url", (ArrayList<String>) pics);
				bundle.putInt("page", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			break;
		case R.id.atten_circle:
			Intent otherintent = new Intent();
			// otherPhone may be the raw phone or its MD5 hash, so both forms count as the viewer's
			// own circle.
			if (myPhone.equals(otherPhone)|| MD5Util.getmd5(myPhone).equals(otherPhone)) {
				otherintent.setClass(AttentionActivity.this, MyCirclesActivity.class);
			} else {
				otherintent.setClass(AttentionActivity.this, OtherCircleActivity.class);
				otherintent.putExtra("otherPhone", entity.phone);
			}

			startActivity(otherintent);
			break;
		case R.id.att_att_button:
			final List<String> attList = new ArrayList<String>();
			attList.add("是");
			attList.add("否");
			attList.add("取消");
			
			// Follow needs no confirmation (0 to 1, 2 to 3); unfollow from 1 or 3 first asks via a
			// yes/no/cancel sheet. The local code is changed right away, before the server
			// answers.
			if (eachOther == 0) {
				getattFriend();
				eachOther = 1;
			} else if (eachOther == 1) {
				// Item 0 ("是", yes) unfollows; the callback checks eachOther again so it uses the
				// value current when the choice is made.
				FastImageActionSheet.showSheet(
						AttentionActivity.this, new FastImageActionSheet.OnImageclickSelected() {
					
					@Override
					public void onimageClick(int whichButton) {
						if(whichButton==0){
							if(eachOther == 1){
								outattFriend();
								eachOther = 0;
							}else if(eachOther == 3){
								outattFriend();
								eachOther = 2;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
						dialog.dismiss();
						
					}
				},attList).setCanceledOnTouchOutside(true);
				
			}else if(eachOther == 2){
				getattFriend();
				eachOther = 3;
			}else if(eachOther == 3){
				FastImageActionSheet.showSheet(
						AttentionActivity.this, new FastImageActionSheet.OnImageclickSelected() {
					
					@Override
					public void onimageClick(int whichButton) {
						if(whichButton==0){
							if(eachOther == 1){
								outattFriend();
								eachOther = 0;
							}else if(eachOther == 3){
								outattFriend();
								eachOther = 2;
							}
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						
						dialog.dismiss();
						
					}
				},attList).setCanceledOnTouchOutside(true);
			}
			break; 
		case R.id.att_chatbutton:
			if (entity != null) {
				// A chat opens only while the chat connection is up and a user is signed in to it;
				// the peer id is the MD5 of the profile phone.
				if (EMChatManager.getInstance().isConnected() && EMChatManager.getInstance().getCurrentUser() != null) {
					intent.setClass(AttentionActivity.this, ChatActivity.class);
					intent.putExtra("nickname", entity.nickname);
					intent.putExtra("userId", MD5Util.getmd5(entity.phone));
					intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
					intent.putExtra("msgtypes", 1);
					startActivity(intent);
				} else {
					T.showShort(this, "请先登录");
				}
			}
			break;
		case R.id.activity_circle_layout:
			if (entity != null) {
				Intent otherintent2 = new Intent();
				if (myPhone.equals(otherPhone) || MD5Util.getmd5(myPhone).equals(otherPhone)) {
					otherintent2.setClass(AttentionActivity.this,MyCirclesActivity.class);
				} else {
					otherintent2.setClass(AttentionActivity.this,OtherCircleActivity.class);
					otherintent2.putExtra("otherPhone", entity.phone);
				}
				startActivity(otherintent2);
			}
			break;
		case R.id.activity_attention_back_btn:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.activity_attention_more_btn:
			List<String> myList = new ArrayList<String>();
			// Own-profile menu. Indexes 0 to 3 map to edit info, settings, groups and blacklist;
			// index 4 ("取消") and outside touches do nothing.
			if (isWon){
				myList.add("编辑个人信息");
				myList.add("设置");
				myList.add("我的群组");
				myList.add("黑名单");
				myList.add("取消");
				FastImageActionSheet.showSheet(AttentionActivity.this,
						 new FastImageActionSheet.OnImageclickSelected() {
					@Override
					public void onimageClick(int whichButton) {
						if (whichButton == 0) {//编辑个人信息
							Intent intent = new Intent(AttentionActivity.this,MyInformationActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("phone", myPhone);
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (whichButton == 1) {
							Intent intent = new Intent(AttentionActivity.this, SetActivity.class);//设置
							startActivity(intent);
						} else if (whichButton == 2) {//我的群组
							Intent intent = new Intent();
							// Groups need a live chat connection; otherwise only a "connecting"
							// toast is shown.
							if (!EMChatManager.getInstance().isConnected()) {
								showToast("聊天服务器正在连接");
							} else {
								intent.setClass(AttentionActivity.this,GroupActivity.class);
								startActivity(intent);
							}
						}else if(whichButton==3){
							Intent intent = new Intent(AttentionActivity.this,BlacklistActivity.class);
							
							startActivity(intent);
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

						dialog.dismiss();

					}
				}, myList).setCanceledOnTouchOutside(true);
			}else{
				
				// Reached when otherPhone equals the stored phone even though isWon is false,
				// which onResume can cause; only editing is offered.
				if (myPhone.equals(otherPhone)) {
					myList.add("编辑个人信息");
					myList.add("取消");
					
					FastImageActionSheet.showSheet(
							AttentionActivity.this, new FastImageActionSheet.OnImageclickSelected() {
						
						@Override
						public void onimageClick(int whichButton) {
							if(whichButton==0){
								Intent intent = new Intent(AttentionActivity.this,MyInformationActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("phone", myPhone);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							
							dialog.dismiss();
							
						}
					},myList).setCanceledOnTouchOutside(true);
			
		}else{
			// A user who follows the viewer (code 2) gets remove-fan and blacklist. Otherwise a
			// manager's first item is mute or unmute, which pushes blacklist to index 1.
			if(eachOther==2){
				myList.add("删除粉丝");
				myList.add("加入黑名单");
				myList.add("取消");
			}else{
				if(isManager){
					if(isForbid){
						myList.add("取消禁言");
					}else{
						myList.add("禁言");
					}
				}
				myList.add("加入黑名单");
				myList.add("取消");
				
			}
			
			FastImageActionSheet.showSheet(
					AttentionActivity.this, new FastImageActionSheet.OnImageclickSelected() {

				@Override
				public void onimageClick(int whichButton) {
					// Indexes must match the list built above: with code 2, 0 deletes the fan and
					// 1 blacklists; else 0 is mute toggle for managers or blacklist for others,
					// and 1 is blacklist only for managers.
					if(eachOther==2){
						if(whichButton == 0){
							deleteFans();
							eachOther = 0;
						}else if(whichButton == 1){
							addBlackList();
						}
					}else{
						if(whichButton == 0){
							if(isManager){
								if(isForbid&&entity!=null){
									// Last argument 0 unmutes and 1 mutes, matching the isForbid
									// value set just after.
									PostsUtils.toForbigByUser(AttentionActivity.this, entity.getPhone(), 0);
									isForbid = false;
								}else if(entity!=null){
									PostsUtils.toForbigByUser(AttentionActivity.this, entity.getPhone(), 1);
									isForbid = true;
								}
							}else{
								addBlackList();
							}
						}else if(whichButton == 1 && isManager){
							addBlackList();
						}
					}
				}
			},new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					
					dialog.dismiss();
					
				}
			},myList).setCanceledOnTouchOutside(true);
		}
			}
			break;
		case R.id.activity_attention_head:
			if(entity!=null){
				Intent posterIntent = new Intent(this, PostsImageActivity.class);
				ArrayList<String> posterList = new ArrayList<String>();
				posterList.add(entity.getIcon());
				Bundle posterBundle = new Bundle();
				posterBundle.putInt("code", 0);
				posterBundle.putStringArrayList("imagelist", posterList);
				posterIntent.putExtras(posterBundle);
				startActivity(posterIntent);
			}
			break;
		case R.id.activity_attention_fans_layout:
			if(entity!=null){
				Intent friendintent = new Intent(this,MyandOtherAttenActivity.class);
				friendintent.putExtra("myPhone", entity.phone);// 手机号
				friendintent.putExtra("type", 2);
				friendintent.putExtra("fansnume", entity.getFans_count());
				friendintent.putExtra("fans", true);//粉丝
				if(entity.getInterest_people()!=null&&entity.getInterest_people().length!=0){
					friendintent.putExtra("attenume",entity.getInterest_people().length);
				}else{
					friendintent.putExtra("attenume",0);
				}
				startActivity(friendintent);
			}
			
			break;
		case R.id.activity_personal_new_btn:
			if(entity!=null){
				Intent personalIntent = new Intent(this,TimeLineActivity.class);
				personalIntent.putExtra("school", entity.getSchool());
				personalIntent.putExtra("phone", entity.getPhone());
				personalIntent.putExtra("icon", entity.getIcon());
				personalIntent.putExtra("name", entity.getNickname());
				startActivity(personalIntent);			}
			
			break;
		case R.id.activity_attention_relevant_btn:
			if(entity!=null){
				Intent activityintent = new Intent(this,MyandOtherActivity.class);
				if (entity.phone != null) {
					activityintent.putExtra("myPhone",entity.phone);
				}
				activityintent.putExtra("type", 2);
				startActivity(activityintent);
			}
			
			break;
		case R.id.activity_attention_qrcode_layout:
			if(entity!=null){
				Intent qrcodeIntent = new Intent(this,QrcodeActivity.class);
				qrcodeIntent.putExtra("phone", entity.getPhone());
				qrcodeIntent.putExtra("school", entity.getSchool());
				qrcodeIntent.putExtra("icon", entity.getIcon());
				qrcodeIntent.putExtra("sex", entity.getSex());
				qrcodeIntent.putExtra("name", entity.getNickname());
				startActivity(qrcodeIntent);
			}
			
			break;
		case R.id.dele_fans:
			if(isFans){
				deleteFans();
			}
			break;
		case R.id.add_black_list:
			addBlackList();
			break;
		case R.id.remove_black_list:
			// Removal runs on RemoveThread; the progress dialog is closed by handler messages 2 or
			// 3.
			cp = ColaProgress.show(AttentionActivity.this, "", true, false,null);
			new RemoveThread().start();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Asks for confirmation, then MyTask looks up the user by otherPhone and blacklists the
	 * returned phone in the chat contacts.
	 */
	private void addBlackList(){
		new SweetAlertDialog(this,SweetAlertDialog.NORMAL_TYPE)
		.setTitleText("确认加入到黑名单").setCancelText("取消").setConfirmText("确定")
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		})
		.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						cp = ColaProgress.show(AttentionActivity.this, "正在移到黑名单",
								true, false, null);
						new MyTask().execute(AppContacts.url("http://203.0.113.10:8888/user/")+ otherPhone);
					}
				}).show();
	}
	
	
	
	
	
	
	
	
	
	/**
	 * After confirmation, sends a DELETE removing otherPhone from the viewer's fans and passes the
	 * outcome to the handler.
	 */
	private void deleteFans(){
		new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
						.setTitleText("确定删除粉丝").setCancelText("取消")
						.setConfirmText("确定").showCancelButton(true)
						.setCancelClickListener(
								new SweetAlertDialog.OnSweetClickListener() {

									@Override
									public void onClick(
											SweetAlertDialog sweetAlertDialog) {
										sweetAlertDialog.dismiss();
									}
								})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sweetAlertDialog) {
								sweetAlertDialog.dismiss();
							
								// Header built by hand with a JSON content type; getElements
								// returns null because nothing here parses its elements.
								Header[] header = { new Header() {

									@Override
									public String getValue() {
										return "application/json";
									}

									@Override
									public String getName() {
										return "Content-Type";
									}

									@Override
									public HeaderElement[] getElements()
											throws ParseException {
										return null;
									}
								} };
								String url = AppContacts.url("http://203.0.113.10:8888/user/")
										+ myPhone + "/fans?fans_phone="
										+ otherPhone;
								cp = ColaProgress.show(AttentionActivity.this, "删除中",
										true, false, null);

								// The response handler is written against the raw interface; only
								// sendResponseMessage and sendFailureMessage act, and the other
								// methods are empty.
								HttpUtils.delete(AttentionActivity.this, url,
										header, new ResponseHandlerInterface() {

											@Override
											public void setUseSynchronousMode(
													boolean useSynchronousMode) {
											}

											@Override
											public void setRequestURI(URI requestURI) {
											}

											@Override
											public void setRequestHeaders(
													Header[] requestHeaders) {
											}

											@Override
											public void sendSuccessMessage(
													int statusCode, Header[] headers,
													byte[] responseBody) {
											}

											@Override
											public void sendStartMessage() {
											}

											@Override
											public void sendRetryMessage(int retryNo) {

											}

											@Override
											public void sendResponseMessage(
													HttpResponse httpResponse)
													throws IOException {
												cp.dismiss();
												// Only HTTP 200 bodies are parsed; any other status
												// just closes the progress dialog with no message.
												if (httpResponse.getStatusLine()
														.getStatusCode() == 200) {

													String str = EntityUtils
															.toString(
																	httpResponse.getEntity(),
																	"utf-8");
													try {
														JSONObject result = new JSONObject(
																str);
														// A body with "errno" is an error: the three known
														// codes become handler messages and any other errno
														// is ignored. A body without it counts as success
														// (1001).
														if (result.has("errno")) {
															if (result.getString(
																	"errno")
																	.equals("100002")) {
																handler.sendEmptyMessage(100002);
															} else if (result
																	.getString(
																			"errno")
																	.equals("200017")) {
																handler.sendEmptyMessage(200017);
															} else if (result
																	.getString(
																			"errno")
																	.equals("200019")) {
																handler.sendEmptyMessage(200019);
															}
														} else {
															handler.sendEmptyMessage(1001);
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}
											}

											@Override
											public void sendProgressMessage(
													int bytesWritten, int bytesTotal) {
											}

											@Override
											public void sendFinishMessage() {
											}

											@Override
											public void sendFailureMessage(
													int statusCode, Header[] headers,
													byte[] responseBody, Throwable error) {
												// Transport failure posts 1002, which closes the
												// dialog and shows "删除失败" (delete failed).
												handler.sendEmptyMessage(1002);
											}

											@Override
											public void sendCancelMessage() {

											}

											@Override
											public void onPreProcessResponse(
													ResponseHandlerInterface instance,
													HttpResponse response) {
											}

											@Override
											public void onPostProcessResponse(
													ResponseHandlerInterface instance,
													HttpResponse response) {
											}

											@Override
											public boolean getUseSynchronousMode() {
												return false;
											}

											@Override
											public URI getRequestURI() {
												return null;
											}

											@Override
											public Header[] getRequestHeaders() {
												return null;
											}
										});
							}
						}).show();
	}
	
	/**
	 * Created on the main thread, so work done on other threads (the delete response,
	 * RemoveThread) goes through it to reach the UI.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==100002){
				Toast.makeText(AttentionActivity.this,
						"字段集合为空", Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what==200017){
				Toast.makeText(AttentionActivity.this,
						"手机号不存在", Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what==200019){
				Toast.makeText(AttentionActivity.this,
						"关注关系不存在", Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what==1001){
				// 1001 means the fan was deleted: a toast, then the profile closes through the
				// app's stack manager.
				Toast.makeText(AttentionActivity.this,
						"删除成功", Toast.LENGTH_SHORT)
						.show();
				if (dele_fans != null) {
					dele_fans.setVisibility(View.GONE);
				}
				AppManager.getAppManager().finishActivity();
			}else if(msg.what==1002){
				cp.dismiss();
				showToast("删除失败");
			}else if (msg.what==2) {
				cp.dismiss();
				add_black_list.setVisibility(View.VISIBLE);
				remove_black_list.setVisibility(View.GONE);
			}else if(msg.what==3){
				cp.dismiss();
				showToast("从黑名单中删除失败");
			}
		};
	};
	
	
//获取个人信息
	private void getinfor() {
		// Progress stays up until onFinish, which runs after success or failure.
		cp = ColaProgress.show(this, "请稍后", true, false, null);

		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + otherPhone,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {

							// On success the entity is parsed and drawn, then the manager and mute
							// lookups start, since both need the school in entity.
							if (JsonLoginRegiste.isSuccess(response)) {
								entity = JsonFriend.getfriends(response,
										AttentionActivity.this);
								if (entity != null) {
									setUserInfo(entity);
								}
								initManager();
								isForbid();
							}
						}
					}
					
					 @Override
					    public void onFinish() {
					    	// Skips dismissing when the activity is finishing, because the
					    	// dialog's window may already be gone.
					    	if(!AttentionActivity.this.isFinishing() && cp!=null && cp.isShowing()){
					    		cp.dismiss();
					    	}
					    	super.onFinish();
					    }
				});
	}
	
	
	/**
	 * 设置用户信息
	 */
	private void setUserInfo(final SearchFriendEntity entity) {
		//设置头像
		ImageLoader.getInstance().displayImage(entity.icon, mAttentionHeadBtn, Config.headOptions);
		// Interest labels go in a disabled grid; an empty array shows the placeholder text
		// instead. A null array would throw here.
		InterestEntity[] interest_things = entity.getInterest_things();
		if(interest_things.length==0){
			mAttentionInterestTv.setVisibility(View.VISIBLE);
			mInterestGv.setVisibility(View.GONE);
		}else{
			mAttentionInterestTv.setVisibility(View.GONE);
			mInterestGv.setVisibility(View.VISIBLE);
			mInterestGv.setEnabled(false);
			List<String> list = new ArrayList<String>();
			for(int i=0;i<interest_things.length;i++){
				list.add(interest_things[i].getInterest());	
				mInterestGv.setAdapter(new AttentionInterestAdapter(AttentionActivity.this, list));
			}
		}
		
		mAttentionNameTv.setText(entity.getNickname());
		mAttentionSchoolTv.setText(entity.getSchool());
		// Following count is the length of interest_people; fans come from a separate count field.
		mAttentionNumberTv.setText(entity.getInterest_people().length + "");
		mFansNumberTv.setText(entity.getFans_count() + "");
		if (entity.getInterest_people().length == 0) {
			mAttentionNoFriendTv.setVisibility(View.VISIBLE);
		} else {
			mAttentionNoFriendTv.setVisibility(View.GONE);
			// Caps the drawn followed users at four: six followed gives size 4, two gives size 2.
			int size = 0;
			if(entity.getInterest_people().length>4){
				size = 4;
			}else{
				size = entity.getInterest_people().length;
			}
			
			// Four slots are always inflated so the row keeps equal weights; slots at or beyond
			// size stay empty with no image and no click action.
			for (int i = 0; i < 4; i++) {
				View child = LayoutInflater.from(this).inflate(R.layout.activity_attention_people, mAttentionFriendLayout, false);
				final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight = 1;
				child.setLayoutParams(lp);
				ImageButton mHeadImage = (ImageButton) child.findViewById(R.id.activity_site_search_item_image);
				// Square side is a quarter of the screen minus padding and gap: at 1080 px wide,
				// (1080 - 20) / 4 - 10 = 255 px.
				RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams((dm.widthPixels - 20) / 4 - 10,(dm.widthPixels - 20) / 4 - 10);
				// Every slot but the last gets a 10 px right margin, giving three gaps between
				// four images.
				if(i!=3){
					imageLp.setMargins(0, 0, 10, 0);
				}
				mHeadImage.setLayoutParams(imageLp);
				if(i<size){
					final String phone = entity.getInterest_people()[i].getPhone();
					getImageFromPhone(entity.getInterest_people()[i].getPhone(), mHeadImage);
					 // The fourth shown user gets a half-transparent black overlay and a "more"
					 // sign, and its tap opens the full following list instead of that user.
					 if(i==3){
						FrameLayout moreLayout = new FrameLayout(this);
						RelativeLayout.LayoutParams moreLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
						ImageView tag = new ImageView(this);
						RelativeLayout.LayoutParams tagLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						tagLp.addRule(RelativeLayout.CENTER_IN_PARENT,tag.getId());
						tag.setLayoutParams(tagLp);
						tag.setScaleType(ImageView.ScaleType.FIT_XY);
						tag.setImageResource(R.drawable.profile_more_people_sign);
						RelativeLayout root = (RelativeLayout) child.findViewById(R.id.activity_site_search_item_layout);
						moreLp.addRule(RelativeLayout.ALIGN_TOP,mHeadImage.getId());
						moreLp.addRule(RelativeLayout.ALIGN_BOTTOM,mHeadImage.getId());
						moreLp.addRule(RelativeLayout.ALIGN_LEFT,mHeadImage.getId());
						moreLp.addRule(RelativeLayout.ALIGN_RIGHT,mHeadImage.getId());
						moreLayout.setLayoutParams(moreLp);
						moreLayout.setBackgroundColor(getResources().getColor(R.color.black));
						moreLayout.setAlpha(0.5f);
						root.addView(moreLayout);
						root.addView(tag);
						mHeadImage.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent friendintent = new Intent(AttentionActivity.this,MyandOtherAttenActivity.class);
								friendintent.putExtra("myPhone", entity.phone);// 手机号
								friendintent.putExtra("type", 2);
								friendintent.putExtra("fansnume", entity.getFans_count());
								if(entity.getInterest_people()!=null&&entity.getInterest_people().length!=0){
									friendintent.putExtra("attenume",entity.getInterest_people().length);
								}else{
									friendintent.putExtra("attenume",0);
								}
								startActivity(friendintent);
							}
							
						});
					}else{
						// Any other thumbnail opens a new profile page for that phone.
						mHeadImage.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(AttentionActivity.this,
										AttentionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("otherPhone", phone);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						});
					}
				}
				mAttentionFriendLayout.addView(child);
			}
		}
		// An empty signature shows the default "lazy" line in grey; a null sign would throw here.
		if(entity.sign.equals("")){
			mAttentionSignatureTv.setText("这位童鞋很懒，什么都没有留下...");
			mAttentionSignatureTv.setTextColor(Color.parseColor("#969696"));
		}else{
			mAttentionSignatureTv.setText(entity.sign);
			mAttentionSignatureTv.setTextColor(Color.parseColor("#323232"));
		}
		//设置性别年龄
		if (entity.sex == 1) {
			infoSb.append("男 | ");
		} else if (entity.sex == 0){
			infoSb.append("女 | ");
		}
		
		// Age counts whole years only: the first four characters of birthday are taken as the
		// birth year and subtracted from the current year, so a year 30 below now shows "30岁".
		if(!entity.birthday.equals("")){
			// 由生日年份计算年龄
			  Calendar cal = Calendar.getInstance();
				int year=cal.get(Calendar.YEAR);
			int yearbirth=Integer.parseInt(entity.birthday.substring(0,4));
			int age=year-yearbirth;
			infoSb.append(age + "岁");
		}else {
			infoSb.append("未知");
		}
		// Shows e.g. "男 | 30岁"; with a sex other than 0 or 1 the prefix is left out.
		mAttentionInfoTv.setText(infoSb.toString());
	}


	//获取关注关系
	private void getRelation() {

		// Asks the server how the viewer relates to otherPhone, sets the button look for that code
		// and shows or hides the bar.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + myPhone + "/" + otherPhone,new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					if (JsonLoginRegiste.isSuccess(response)) {

						try {
							// Codes 2 and 3 also set isFans; any other code leaves the button
							// unchanged.
							eachOther = response.getInt("relation");
							if (eachOther == 0) {
								att_statusimage.setBackgroundResource(R.drawable.address_book_attention_key);
								att_status.setText("关注");
								initFans();
							} else if (eachOther == 1) {
								att_statusimage.setBackgroundResource(R.drawable.address_book_cancle_key);
								att_status.setTextColor(Color.parseColor("#F26D5F"));
								att_status.setText("取消关注");
								initFans();
							} else if (eachOther == 3) {
								isFans = true;
								att_statusimage.setBackgroundResource(R.drawable.address_book_each_other);
								att_status.setTextColor(Color.parseColor("#35B87F"));
								att_status.setText("互相关注");
								initFans();
							} else if (eachOther == 2) {
								isFans = true;
								att_statusimage.setBackgroundResource(R.drawable.address_book_attention_key);
								att_status.setText("关注");
								initFans();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					} else {
						showToast(JsonLoginRegiste.getError(response));
					}

				}
			});
	}
//关注
	private void getattFriend() {

		cp = ColaProgress.show(this, "加载中", true, false,
				null);
		// Builds the follow body; if the entity cannot be built, se stays null and the post still
		// goes out.
		JSONObject jsonObject = new JSONObject();
		StringEntity se = null;
		try {
			jsonObject.put("from_phone", myPhone);
			jsonObject.put("to_phone", otherPhone);
			se = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtils.post(this,AppContacts.url("http://203.0.113.10:8888//user/follow"),initHeader(), "application/json", se,
				new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (!JsonLoginRegiste.isSuccess(response)) {
					showToast(JsonLoginRegiste.getError(response));
				} else {
				// A successful follow also sends a "became your fan" message on a separate task;
				// its outcome does not change the button.
				new SendTask().execute(AppContacts.url("http://203.0.113.10:8888//user/msg"));	
				Toast.makeText(AttentionActivity.this, "关注成功", Toast.LENGTH_SHORT).show();
					
					try {
						// If the returned following list has the viewer's phone the mutual icon is
						// used, else the plain unfollow icon; both show "取消关注".
						JSONArray arrays = response.getJSONArray("interest_people");
						for(int i=0;i<arrays.length();i++){
							String phone = arrays.getJSONObject(i).getString("phone");
							if(phone.equals(myPhone)){
								att_statusimage.setBackgroundResource(R.drawable.address_book_each_other);
								att_status.setTextColor(Color.parseColor("#35687F"));
								att_status.setText("取消关注");
								return;
							}
						}
						att_statusimage.setBackgroundResource(R.drawable.address_book_cancle_key);
						att_status.setTextColor(Color.parseColor("#F26D5F"));
						att_status.setText("取消关注");
					} catch (JSONException e) {
						e.printStackTrace();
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
//取消关注
	private void outattFriend() {
		// Sends a DELETE with follow_phone as a request parameter; success resets the button to
		// "关注". The progress dialog closes in onFinish on either outcome.
		cp = ColaProgress.show(this, "请稍后", true, false, null);
		RequestParams params = new RequestParams();
		params.put("follow_phone", otherPhone);

		HttpUtils.dele(this, AppContacts.url("http://203.0.113.10:8888//user/") + myPhone+ "/follows?", initHeader(), params,new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								if (!JsonLoginRegiste.isSuccess(response)) {
									showToast(JsonLoginRegiste.getError(response));
								} else {
									Toast.makeText(AttentionActivity.this, "取消关注成功",Toast.LENGTH_SHORT).show();
									att_statusimage.setBackgroundResource(R.drawable.address_book_attention_key);
									att_status.setTextColor(Color.parseColor("#FFA200"));
									att_status.setText("关注");
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
								cp.dismiss();
							}

						});
	}

	/**
	 * Cancel listener for the action sheets this activity hands itself to.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
		dialog.cancel();
	}

	/**
	 * Callback for ActionSheet: button 2 unfollows and applies the same 1-to-0, 3-to-2 moves as
	 * the follow button's sheet.
	 */
	@Override
	public void onClick(int whichButton) {
		
			if (whichButton == 2) {
				if(eachOther == 1){
					outattFriend();
					eachOther = 0;
				}else if(eachOther == 3){
					outattFriend();
					eachOther = 2;
				}
			}
	
	}
	
	/**
	 * Hides the follow and chat bar on the viewer's own profile, by raw or hashed phone; for
	 * anyone else it is shown whether or not they are a fan.
	 */
	public void initFans(){
		if(myPhone.equals(otherPhone)|| MD5Util.getmd5(myPhone).equals(otherPhone)) {
			attention_linear.setVisibility(View.GONE);
		}else{
			if(isFans){
				attention_linear.setVisibility(View.VISIBLE);
			}else{
				attention_linear.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	private List<String> blacklistString;

	/**
	 * Compares each blacklist entry of the chat contacts with the MD5 of otherPhone, setting add
	 * or remove button visibility for each entry.
	 */
	private void getBlacklist() {
		blacklistString = EMContactManager.getInstance().getBlackListUsernames();
		if (blacklistString == null || blacklistString.size() == 0) {
			add_black_list.setVisibility(View.VISIBLE);
			remove_black_list.setVisibility(View.GONE);
		}else{
			for(int i=0;i<blacklistString.size();i++){
				if(blacklistString.get(i).equals(MD5Util.getmd5(otherPhone))){
					add_black_list.setVisibility(View.GONE);
					remove_black_list.setVisibility(View.VISIBLE);
				}else{
					add_black_list.setVisibility(View.VISIBLE);
					remove_black_list.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Fetches the user record for otherPhone and returns its "phone" field, or null on a non-200
	 * status, parse error or IO error.
	 */
	class MyTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = httpClient.execute(get);
				if(response.getStatusLine().getStatusCode()==200){
					String result = EntityUtils.toString(response.getEntity(),"utf-8");
					try {
						JSONObject json = new JSONObject(result);
						return json.getString("phone");
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
			if(result!=null){
				try {
					// Blacklists the MD5 of the returned phone in the chat contacts, then swaps
					// the button pair; these button fields may be null, hence the checks.
					EMContactManager.getInstance().addUserToBlackList(MD5Util.getmd5(result),true);
					if(add_black_list!=null){
						add_black_list.setVisibility(View.GONE);
					}
					if(remove_black_list!=null){
						remove_black_list.setVisibility(View.VISIBLE);
					}
					if(!isFinishing()){
						cp.dismiss();
					}
				} catch (EaseMobException e) {
					e.printStackTrace();
					cp.dismiss();
					showToast("移除到黑名单失败");
				}
			}else{
				cp.dismiss();
				showToast("移除到黑名单失败");
			}
			
		}
		
	}
	
	/**
	 * Removes the MD5 of otherPhone from the chat blacklist off the main thread and reports back
	 * with handler message 2 on success or 3 on failure.
	 */
	class RemoveThread extends Thread{

		@Override
		public void run() {
			super.run();
			try {
				EMContactManager.getInstance().deleteUserFromBlackList(MD5Util.getmd5(otherPhone));
				handler.sendEmptyMessage(2);
			} catch (EaseMobException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}
		}
		
	}

	
	/**
	 * An empty uri gets the default head. Otherwise the image is drawn only if the view's tag
	 * still holds this uri, so a reply cannot draw into a view meant for another user.
	 */
	private void show(final String uri,final ImageView imageView) {
		if(uri.isEmpty()){
			imageView.setImageResource(R.drawable.default_head);
		}else{	
			if(uri.equals(imageView.getTag().toString())){
				// When neither the memory nor the disk cache has the image, the default head is
				// set first so the slot is not blank while it downloads.
				if (ImageLoader.getInstance().getMemoryCache().get(uri) == null&& ImageLoader.getInstance().getDiskCache().get(uri) == null) {
					imageView.setImageResource(R.drawable.default_head);
					ImageLoader.getInstance().displayImage(uri, imageView,Config.headOptions);
				} else {
					ImageLoader.getInstance().displayImage(uri, imageView,Config.headOptions);
				}
			}
		}
	}
	
	
	/**
	 * Loads a user record only to read its icon; replies with "errno" are ignored and leave the
	 * slot blank.
	 */
	private void getImageFromPhone(String phone,final ImageView imageView) {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone,new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,JSONObject json) {
						super.onSuccess(statusCode, headers, json);
						if(json!=null&&!json.has("errno")){
							try {
								// The tag is set before show so its uri check passes for this
								// reply.
								imageView.setTag(json.getString("icon"));
								show(json.getString("icon"),imageView);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onDestroy() {
		// Closes an open progress dialog so it does not outlive the window.
		if(cp!=null && cp.isShowing()){
			cp.dismiss();
		}
		// Unregistering throws when initView never ran, as in the not-logged-in case, so the error
		// is caught and logged.
		try{unregisterReceiver(refershReceiver);}catch(Exception e){e.printStackTrace();}
		// Drops image references held by these views and the header image as the page goes away.
		ImageUtils.releaseImage(att_statusimage,mAttentionBackBtn,mAttentionHeadBtn,mAttentionMoreBtn);
		if (mKenBurnsView != null) {
			mKenBurnsView.setImageDrawable(null);
			mKenBurnsView.setBackground(null);
		}
		super.onDestroy();
	}
	
	/**
	 * 发送关注消息
	 */
	public class SendTask extends AsyncTask<String, Void, String> {

		/**
		 * Posts a notice to the shown user saying the viewer became their fan; returns the body
		 * only on HTTP 200, else null.
		 */
		@Override
		protected String doInBackground(String... params) {
			// Skipped when the profile never loaded, since the receiver is the MD5 of
			// entity.phone.
			if (entity != null) {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(params[0]);
				StringEntity entity1 = null;
				SendMsgEntity msgentity = new SendMsgEntity();
				msgentity.setMsg(myNickname+"成为了您的粉丝");
				UserPhoneEntity[] user = new UserPhoneEntity[1];
				user[0] = new UserPhoneEntity();
				user[0].setPhone(MD5Util.getmd5(entity.phone));
				msgentity.setUsers(user);
				ExtEntity extEntity = new ExtEntity();
				extEntity.setActivity(true);
				extEntity.setUsername(myNickname);
				// Marks the message as a follow notice with the sender's name, school, phone and
				// icon so the receiver can show who followed.
				extEntity.setInvitetype(6);
				extEntity.setUsericon(AppContacts.url("http://images.example/120.png"));// 头像
				extEntity.setUserschool(mySchool);
				extEntity.setUserphone(myPhone);
				extEntity.setIxuehaoicon(myIcon);//用户的userIcon  ---- ixuehaoicon
				msgentity.setExt(extEntity);
				try {
					// Serialized with fastjson; if encoding fails entity1 stays null and a request
					// with no body is still sent.
					entity1 = new StringEntity(com.alibaba.fastjson.JSONObject
							.toJSON(msgentity).toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				post.setEntity(entity1);
				post.setHeader("Content-Type", "application/json");
				try {
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						return EntityUtils.toString(response.getEntity(),"utf-8");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply that fails the success check shows the server's error as a toast; success is
			// silent.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (!JsonLoginRegiste.isSuccess(json)) {
						Toast.makeText(getApplicationContext(),
								JsonLoginRegiste.getError(json),
								Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
		/**
		 * Redraws with the entity in the broadcast; a missing "data" extra makes setUserInfo
		 * throw.
		 */
		private BroadcastReceiver refershReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				SearchFriendEntity entity = (SearchFriendEntity) intent.getSerializableExtra("data");
				// The friend row and info text are cleared first because setUserInfo adds to both
				// rather than replacing them.
				mAttentionFriendLayout.removeAllViews();
				infoSb.delete(0, infoSb.length());
				setUserInfo(entity);
			}
				
			}
			
		};
}
