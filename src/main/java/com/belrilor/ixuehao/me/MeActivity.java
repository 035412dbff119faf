/*
 * Shows the signed-in user's profile screen as a ListView whose header holds the avatar, nickname,
 * sex icon, number and school, plus four rows that open friends, discussion groups, activities and
 * circles. Profile data lives in UserUtils. When online, getinfor fetches the user record over
 * HTTP, writes each field back through UserUtils and redraws the header from it. When offline, it
 * redraws the header straight from the stored values. initIsLogin runs on every resume and on each
 * "MEACTIVITY" broadcast: with a stored phone it shows the header fields and refreshes them,
 * otherwise it hides them and asks the user to log in.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.ImageDetailsActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.ui.MyCirclesActivity;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.adapter.MeListAdapter;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.netstate.ConnectionChangeReceiver;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.NetWorkView;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MeActivity extends BaseActivity implements View.OnClickListener{
	private ImageView me_heard,me_sex;
	private TextView me_nickname,me_number,me_school;
	private ListView me_set;
	private RelativeLayout me_friend,me_group,me_activity,me_circle;
	List<String> detailCommimage;
	AlertDialog.Builder dialog;
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mExitTime = 0;
	/**
	 * Profile parsed by the last successful fetch; null until one arrives, and onClick then falls
	 * back to 0 counts.
	 */
	private SearchFriendEntity entity;
	private MyReceiver receiver;
	private ConnectionChangeReceiver myReceiver;
	/**
	 * Broadcast action that MyReceiver listens for; a broadcast with it makes the screen refresh
	 * itself.
	 */
	private final String FILTER = "MEACTIVITY";
	private NetWorkView netview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		initView();
	}
	private void initView() {
		netview = (NetWorkView) findViewById(R.id.views);
		// The no-argument overload below passes netview into ConnectionChangeReceiver, so it must
		// run after netview is looked up.
		registerReceiver();
		IntentFilter filter = new IntentFilter(FILTER);
		receiver = new MyReceiver();
		registerReceiver(receiver, filter);
		
		detailCommimage = new ArrayList<String>();
		me_set = (ListView) findViewById(R.id.me_set);
		// The header is added before any adapter is set, as ListView on older platform versions
		// requires.
		addHeard();
		// A stored phone that is neither null nor empty is the logged-in test used throughout.
		// Only then are the profile fetched and the list adapter attached.
		if(UserUtils.getInstance(this).getPhone() != null && !"".equals(UserUtils.getInstance(this).getPhone())){
			getinfor();
			(me_set).setAdapter(new MeListAdapter(this));
		}
	}
	private void addHeard() {
		// Inflated with no parent; addHeaderView below gives it its place in the list.
		View v = LayoutInflater.from(this).inflate(R.layout.activity_me_list_heard, null); 
		me_heard = (ImageView) v.findViewById(R.id.me_heard);
		me_nickname = (TextView) v.findViewById(R.id.me_nickname);
		me_sex = (ImageView) v.findViewById(R.id.me_sex);
		me_number = (TextView) v.findViewById(R.id.me_number);
		me_school = (TextView) v.findViewById(R.id.me_school);
		me_friend = (RelativeLayout) v.findViewById(R.id.me_friend);
		me_group = (RelativeLayout) v.findViewById(R.id.me_group);
		me_activity = (RelativeLayout) v.findViewById(R.id.me_activity);
		me_circle = (RelativeLayout) v.findViewById(R.id.me_circle);
		RelativeLayout c_information = (RelativeLayout) v.findViewById(R.id.c_information);
		me_set.addHeaderView(v);
		c_information.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeActivity.this,MyInformationActivity.class);
				// Request code 1 is the one onActivityResult matches to repaint the header.
				startActivityForResult(intent, 1);
			}
		});
		
		me_heard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MeActivity.this, ImageDetailsActivity.class);
				List<String> url = new ArrayList<String>();
				// The stored icon, which the header shows online and offline.
				url.add(UserUtils.getInstance(MeActivity.this).getIcon());
				Bundle bundle = new Bundle();
				// The cast holds because url was created as an ArrayList just above.
				bundle.putStringArrayList("url",(ArrayList<String>) url);
				// Opens the viewer on the first and only image.
				bundle.putInt("page", 0);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		me_friend.setOnClickListener(this);
		me_group.setOnClickListener(this);
		me_activity.setOnClickListener(this);
		me_circle.setOnClickListener(this);
	}
	/**
	 * Repaints the header from the "response" extra, a JSON user object parsed with fastjson. It
	 * acts only for request 1 with RESULT_OK and non-null data, and leaves the header unchanged
	 * when parsing yields null.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1 && resultCode == RESULT_OK && data != null){
			String objs = data.getStringExtra("response");
			SearchFriendEntity entityobj = JSON.parseObject(objs, SearchFriendEntity.class);
			if(entityobj != null){
				me_nickname.setText(entityobj.getNickname());
				me_school.setText(entityobj.getSchool());
				ImageLoader.getInstance().displayImage(entityobj.icon, me_heard, Config.headOptions);
				// A sex value of 1 picks the male icon, and any other value picks the other icon.
				if (entityobj.sex==1) {
					me_sex.setBackgroundResource(R.drawable.sex_man);
				}else{
					me_sex.setBackgroundResource(R.drawable.ex_women);
				}
				// An empty number shows the placeholder "未知" instead of a blank.
				if(entityobj.ixuehao.equals("")){
					me_number.setText("未知");
				}else{
					me_number.setText(entityobj.getIxuehao());
				}
			}
		}
	}
	/**
	 * Refreshes the profile whenever the "MEACTIVITY" action arrives. initIsLogin calls getinfor
	 * again when a phone is stored, so in that case each broadcast starts the fetch twice.
	 */
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(UserUtils.getInstance(MeActivity.this).getPhone() != null && !"".equals(UserUtils.getInstance(MeActivity.this).getPhone())){
				getinfor();
				initIsLogin();
			}else{
				getinfor();
				initIsLogin();
			}
		}
	}
	/**
	 * Does nothing without a stored phone. Both branches end by painting the header from
	 * UserUtils, so the screen always shows what is stored locally.
	 */
	private void getinfor() {
		if(UserUtils.getInstance(this).getPhone() != null && !"".equals(UserUtils.getInstance(this).getPhone())){
			if(NetWorkUtil.isNetworkAvailable(this)){
				// The request URL is the AppContacts base followed directly by the stored phone.
				String url = AppContacts.url("http://203.0.113.30:8888/user/")+UserUtils.getInstance(this).getPhone();
				HttpUtils.get(url,new JsonHttpResponseHandler(){
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Only a response that JsonLoginRegiste accepts updates anything;
						// otherwise its error text is shown as a toast and the header keeps its
						// old values.
						if (JsonLoginRegiste.isSuccess(response)) {
							entity = JsonFriend.getfriends(response,MeActivity.this);
							//更新我自己的信息
							UserUtils.getInstance(MeActivity.this).updateUserByPhone("icon", entity.getIcon(), entity.getPhone());
							UserUtils.getInstance(MeActivity.this).updateUserByPhone("school",entity.getSchool(), entity.getPhone());
							UserUtils.getInstance(MeActivity.this).updateUserByPhone("sex", entity.getSex(), entity.getPhone());
							UserUtils.getInstance(MeActivity.this).updateUserByPhone("nickname", entity.getNickname(), entity.getPhone());
							UserUtils.getInstance(MeActivity.this).updateUserByPhone("ixuehao",entity.getIxuehao(), entity.getPhone());
							//更新界面
							ImageLoader.getInstance().displayImage(UserUtils.getInstance(MeActivity.this).getIcon(), me_heard, Config.headOptions);
							me_nickname.setText(UserUtils.getInstance(MeActivity.this).getNickName());
							if (UserUtils.getInstance(MeActivity.this).getSex() == 1) {
								me_sex.setBackgroundResource(R.drawable.sex_man);
							} else {
								me_sex.setBackgroundResource(R.drawable.ex_women);
							}
							// A null or empty number falls back to "未知", matching the offline
							// branch.
							if(UserUtils.getInstance(MeActivity.this).getIxuehao() != null && !"".equals(UserUtils.getInstance(MeActivity.this).getIxuehao())){
								me_number.setText(UserUtils.getInstance(MeActivity.this).getIxuehao());
							}else{
								me_number.setText("未知");
							}
							me_school.setText(UserUtils.getInstance(MeActivity.this).getSchool());
						}else{
							showToast(JsonLoginRegiste.getError(response));
						}
					};
				});
			}else{//离线情况
				ImageLoader.getInstance().displayImage(UserUtils.getInstance(MeActivity.this).getIcon(), me_heard, Config.headOptions);
				me_nickname.setText(UserUtils.getInstance(MeActivity.this).getNickName());
				if (UserUtils.getInstance(MeActivity.this).getSex() == 1) {
					me_sex.setBackgroundResource(R.drawable.sex_man);
				} else {
					me_sex.setBackgroundResource(R.drawable.ex_women);
				}
				if(UserUtils.getInstance(MeActivity.this).getIxuehao() != null && !"".equals(UserUtils.getInstance(MeActivity.this).getIxuehao())){
					me_number.setText(UserUtils.getInstance(MeActivity.this).getIxuehao());
				}else{
					me_number.setText("未知");
				}
				me_school.setText(UserUtils.getInstance(MeActivity.this).getSchool());
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		initIsLogin();
	}
	/**
	 * Runs on every resume. With a stored phone, it makes the five header fields visible and
	 * refetches; without one, it hides them and shows the login prompt.
	 */
	private void initIsLogin() {
		if(UserUtils.getInstance(this).getPhone() != null && !"".equals(UserUtils.getInstance(this).getPhone())){
			me_heard.setVisibility(View.VISIBLE);
			me_nickname.setVisibility(View.VISIBLE);
			me_sex.setVisibility(View.VISIBLE);
			me_number.setVisibility(View.VISIBLE);
			me_school.setVisibility(View.VISIBLE);
			getinfor();
		}else{
			me_heard.setVisibility(View.GONE);
			me_nickname.setVisibility(View.GONE);
			me_sex.setVisibility(View.GONE);
			me_number.setVisibility(View.GONE);
			me_school.setVisibility(View.GONE);
			SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
            .setTitleText("您尚未登录，马上登录 ")
            .setCancelText("取消")
            .setConfirmText("确定")
            .showCancelButton(true)
            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
              @Override
              public void onClick(SweetAlertDialog sDialog) {
            	  // This activity is hosted inside MainActivity, whose handler gets a message with
            	  // what 1 and "whereid" 0 when the prompt is cancelled.
            	  MainActivity menu = (MainActivity) getParent();
  					Message message = new Message();
  					message.what = 1;
  					Bundle bundle = new Bundle();
  					bundle.putInt("whereid", 0);
  					message.setData(bundle);
  					menu.handler.sendMessage(message);
            	  sDialog.dismiss();
              }
            })
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            	@Override
            	public void onClick(SweetAlertDialog sDialog) {
            		sDialog.dismiss();
            		// The current activity is finished through AppManager before the login screen
            		// starts.
            		AppManager.getAppManager().finishActivity();
            		startActivity(new Intent(MeActivity.this, LoginActivity.class));
            	}
            });
			// Back presses and outside touches cannot close the prompt, so only its two buttons
			// dismiss it.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If MainActivity's fastview is showing, the first back press only closes it.
			if(MainActivity.fastview.isShow){
				MainActivity.fastview.dismiss();
			}else{
				// Two presses within 2000 ms exit. For example, a press at 10000 ms with mExitTime
				// 0 differs by 10000, which shows the toast and stores 10000; a press at 11500
				// differs by 1500 and finishes all activities.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					showToast("再按一次退出程序");
					mExitTime = System.currentTimeMillis();
				} else {
					AppManager.getAppManager().finishAllActivity();
				}
			}
			// The back key is consumed in every case, so the base class never handles it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.me_friend://好友
			intent.setClass(MeActivity.this, MyandOtherAttenActivity.class);
			intent.putExtra("myPhone", UserUtils.getInstance(MeActivity.this).getPhone());
			intent.putExtra("type", 1);
			// The fans count is 0 until a profile has been fetched.
			intent.putExtra("fansnume", entity == null ? 0 : entity.getFans_count());
			// The followed count is 0 before the profile has loaded or when interest_people is null
			// or empty, else its length. The own lists count from the local follows anyway.
			if(entity == null || entity.getInterest_people() == null || entity.getInterest_people().length == 0){
				intent.putExtra("attenume", 0);
			}else{
				intent.putExtra("attenume", entity.getInterest_people().length);
			}
			break;
		case R.id.me_group://讨论组
			// The group screen needs a live chat connection; without one, a toast is shown and
			// nothing is started.
			if(!EMChatManager.getInstance().isConnected()){
				showToast("聊天服务器正在连接");
				return;
			}
			intent.setClass(this, GroupActivity.class);
			break;
		case R.id.me_activity://我的活动
			intent.setClass(MeActivity.this, MyandOtherActivity.class);
			intent.putExtra("myPhone", UserUtils.getInstance(MeActivity.this).getPhone());
			// A type of 1 makes MyandOtherActivity title the screen as the user's own activities.
			intent.putExtra("type", 1);
			break;
		case R.id.me_circle://我的圈子
			intent.setClass(MeActivity.this, MyCirclesActivity.class);
			break;
		default:
			break;
		}
		startActivity(intent);;
	}
	/**
	 * Registers for connectivity changes so netview can react to the network state.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		myReceiver = new ConnectionChangeReceiver(netview);
		registerReceiver(myReceiver, filter);
	}
}
