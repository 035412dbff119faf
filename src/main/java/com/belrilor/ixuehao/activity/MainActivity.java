package com.belrilor.ixuehao.activity;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.cmd.Calibration;
import com.belrilor.ixuehao.activity.cmd.Consumer;
import com.belrilor.ixuehao.activity.cmd.Producer;
import com.belrilor.ixuehao.activity.cmd.Storage;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.job.JobActivity;
import com.belrilor.ixuehao.activity.job.ResumeActivity;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.circle.reveiver.PrizeReceiver;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.SchoolManagerActivity;
import com.belrilor.ixuehao.circle.ui.TimeLineActivity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.database.model.Follow;
import com.belrilor.ixuehao.database.model.Receive;
import com.belrilor.ixuehao.database.model.User;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.BlacklistActivity;
import com.belrilor.ixuehao.me.GroupActivity;
import com.belrilor.ixuehao.me.MyInformationActivity;
import com.belrilor.ixuehao.me.MyandOtherActivity;
import com.belrilor.ixuehao.me.MyandOtherAttenActivity;
import com.belrilor.ixuehao.me.SetActivity;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.dao.impl.UserDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.me.model.UserSqlEntity;
import com.belrilor.ixuehao.me.utils.MeUtils;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.MessageActivity;
import com.belrilor.ixuehao.message.SelectPersonActivity;
import com.belrilor.ixuehao.message.utils.RingtoneUtisl;
import com.belrilor.ixuehao.netstate.ConnectionChangeReceiver;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.other.MyJobsActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.ImageUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.version.UpdateManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastView;
import com.belrilor.ixuehao.widget.ResideMenu.ResideMenu;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ypy.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.litepal.tablemanager.Connector;

/**
 * 父类activitygroup
 */
public class MainActivity extends TabActivity implements View.OnClickListener {

	public static TabHost mTabHost;
	RadioButton rb_tab1, rb_tab2, rb_tab3, rb_tab4, rb_tab5;
	public static FastView fastview;
	// 未读消息textview
	private TextView unread_nume;
	// 账号在别处登录
	private boolean isConflict = false;
	public static MainActivity menuInstance = null;
	private boolean shouldUpdate = true;

	// activity
	RadioButton tab_activity_text;
	// 校园圈
	RadioButton tab_school_text;
	// 消息
	RadioButton tab_message_text;
	// 我
	RadioButton tab_me_text;
	private AlertDialog.Builder conflictBuilder;
	private UpdateManager updateManager;
	public static MainActivity instance;
	protected ImageView mTripImg;
	protected int mTripCount = 1;
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	private final int intervalSecondsUpdateWhat = 1003;
	// 10分钟更新
	private final int intervalSeconds = 10 * 60 * 1000;
	private NewMessageBroadcastReceiver msgReceiver;

	private final int requestCode = 1005;
	private Storage storage;
	private Producer producer;
	private Consumer consumer;
	private String action;
	// 主题说或好友圈有新的消息
	private static ImageView mSchoolTag;
	private static boolean mSchoolInsideHasNew;
	private static boolean mSchoolMateHasNew;
	// 连接服务器变化的广播
	private ConnectionChangeReceiver connReceiver;
	private ConflictReceive conflictReceive;
	private IntentFilter conflictFilter;
	private PrizeReceiver mPrizeReceiver = null;
	private boolean isConflictDialogShow;
	private GroupDaoImpl groupDao;
	private UserDaoImpl userDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mains);
		// attach to current activity;
		mResideMenu = new ResideMenu(this);
		mResideMenu.setBackground(R.drawable.myself_background);
		mResideMenu.attachToActivity(this);
		mTripImg = (ImageView) findViewById(R.id.trip_img);
		mTripImg.setOnClickListener(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		mSwiteView = inflater.inflate(R.layout.me_swife_layout, mResideMenu,
				false);
		mSwiftLayout = (LinearLayout) mSwiteView
				.findViewById(R.id.me_swift_item_layout);
		mHeadImg = (SelectableRoundedImageView) mSwiteView
				.findViewById(R.id.me_swift_head_img);
		mNicknameTv = (TextView) mSwiteView
				.findViewById(R.id.me_swift_nickname_tv);
		mSignTv = (TextView) mSwiteView.findViewById(R.id.me_swift_sign_tv);
		mFirendLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_firend_layout);
		mSignLayout = (LinearLayout) mSwiteView
				.findViewById(R.id.me_swift_sign_layout);
		mGroupLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_group_layout);
		mJobLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_job_layout);
		mPageLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_page_layout);
		mActivityLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_activity_layout);
		mStateLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_state_layout);
		mCollectLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_collect_layout);
		mManagerLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_manager_layout);
		mMeLayout = (RelativeLayout) mSwiteView
				.findViewById(R.id.me_swift_head_layout);
		mSettingLayout = (LinearLayout) mSwiteView
				.findViewById(R.id.me_swift_setting_layout);
		mBlackLayout = (LinearLayout) mSwiteView
				.findViewById(R.id.me_swift_black_layout);
		mTipsLayout = (FrameLayout) findViewById(R.id.tips_layout);
		mNicknameTv.setText(UserUtils.getInstance(MainActivity.this)
				.getNickName());
		boolean start = (Boolean) SPUtils.get(MainActivity.this,
				"first_tips_two", true);
		if (start) {
			showTrip();
			SPUtils.put(MainActivity.this, "first_tips_two", false);
		} else {
			mTripImg.setVisibility(View.GONE);
		}
		ImageLoader.getInstance().displayImage(
				UserUtils.getInstance(MainActivity.this).getIcon(),
				mHeadImg);
		MeUtils.getUserInfo(
				UserUtils.getInstance(MainActivity.this).getPhone(),
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						boolean success = SchoolUtils.isSuccess(statusCode,
								response);
						if (success) {
							try {
								UserBean userBean = JSONObject
										.parseObject(response.toString(),
												UserBean.class);
								if (userBean != null) {
									mFansCount = userBean.getFans_count();
									if (userBean.getInterest_people() != null) {
										mAttentionCount = userBean
												.getInterest_people().length;
									}
									if (userBean.getSign() != null
											&& !userBean.getSign().isEmpty()) {
										mSignTv.setText(response
												.getString("sign"));
									} else {
										mSignTv.setText("编辑个性签名...");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
		mFirendLayout.setOnClickListener(this);
		mSignLayout.setOnClickListener(this);
		mGroupLayout.setOnClickListener(this);
		mJobLayout.setOnClickListener(this);
		mPageLayout.setOnClickListener(this);
		mActivityLayout.setOnClickListener(this);
		mStateLayout.setOnClickListener(this);
		mCollectLayout.setOnClickListener(this);
		mManagerLayout.setOnClickListener(this);
		mSettingLayout.setOnClickListener(this);
		mBlackLayout.setOnClickListener(this);
		mMeLayout.setOnClickListener(this);

		mResideMenu.addViewToLeft(mSwiteView);
		// disable swipe gesture
		mResideMenu
				.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		// 适配swift的控件布局宽度
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenWidth(MainActivity.this));
		if (mSwiftLayout != null) {
			mSwiftLayout.setLayoutParams(params);
		}
		IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getCmdMessageBroadcastAction());
		registerReceiver(cmdMessageReceiver, cmdIntentFilter);
		IntentFilter logoIntentFilter = new IntentFilter("radioImage");
		registerReceiver(LogoReceiver, logoIntentFilter);
		// 注册接收奖品状态的广播
		mPrizeReceiver = new PrizeReceiver();
		IntentFilter prizeIntentFilter = new IntentFilter("prize_receiver_action");
		registerReceiver(mPrizeReceiver, prizeIntentFilter);
		init();
		initView();
		initManager();
		// 删除学校主题的消息
		deleteMessage("");
		// 删除好友圈的消息
		deleteAllMessage();
		storage = new Storage();
		// 检查好友与用户信息是否变化
		getTiming();
		// 每隔十分钟更新一次
		handler.sendEmptyMessageDelayed(intervalSecondsUpdateWhat,
				intervalSeconds);

	}

	/**
	 * 检查好友与用户信息是否变化 定时器
	 */
	public void getTiming() {
		Connector.getDatabase();
		if (UserUtils.getInstance(MainActivity.this).isLogin()) {
			// 获取定时器
			if (SPUtils
					.get(MainActivity.this,
							UserUtils.getInstance(MainActivity.this).getPhone()
									+ Config.TIMING, 0l) != null
					&& (Long) SPUtils.get(MainActivity.this,
							UserUtils.getInstance(MainActivity.this).getPhone()
									+ Config.TIMING, 0l) != 0) {
				Calendar c1 = Calendar.getInstance();
				Calendar c2 = Calendar.getInstance();
				c1.setTimeInMillis((Long) SPUtils.get(MainActivity.this,
						UserUtils.getInstance(MainActivity.this).getPhone()
								+ Config.TIMING, 0l));
				c2.setTimeInMillis(System.currentTimeMillis());
				int result = c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
				if (result > 0) {
					SPUtils.put(
							MainActivity.this,
							UserUtils.getInstance(MainActivity.this)
									.getPhone() + Config.TIMING,
							System.currentTimeMillis());
					Calibration.checkFollow(MainActivity.this, 1);
					Calibration.checkUser(MainActivity.this);
				}
			} else {
				SPUtils.put(
						MainActivity.this,
						UserUtils.getInstance(MainActivity.this).getPhone()
								+ Config.TIMING, System.currentTimeMillis());
				Calibration.checkFollow(MainActivity.this, 1);
				Calibration.checkUser(MainActivity.this);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mResideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_img:
			if (mTripCount == 1) {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838713", mTripImg);
			} else if (mTripCount == 2) {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838714", mTripImg);
			} else if (mTripCount == 3) {
				ImageLoader.getInstance().displayImage(
						"drawable://2130838715", mTripImg);
			} else if (mTripCount == 4) {
				mTripImg.setVisibility(View.GONE);
				ImageUtils.releaseImage(mTripImg);
			}
			mTripCount++;
			break;
		case R.id.rb_tab1:
			tab_school_text.setChecked(true);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(false);

			rb_tab1.setChecked(true);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);
			mTabHost.setCurrentTab(0);
			break;
		case R.id.tab_school_text:
			rb_tab1.setChecked(true);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);

			tab_school_text.setChecked(true);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(false);

			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_tab2:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(true);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(false);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(true);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);

			mTabHost.setCurrentTab(1);
			break;
		case R.id.tab_activity_text:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(true);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(false);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(true);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(false);
			mTabHost.setCurrentTab(1);
			break;
		case R.id.rb_tab4:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(true);
			tab_me_text.setChecked(false);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(true);
			rb_tab5.setChecked(false);
			mTabHost.setCurrentTab(2);
			break;
		case R.id.tab_message_text:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(true);
			tab_me_text.setChecked(false);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(true);
			rb_tab5.setChecked(false);
			mTabHost.setCurrentTab(2);
			break;
		case R.id.rb_tab5:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(true);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(true);

			mTabHost.setCurrentTab(3);
			break;
		case R.id.tab_me_text:
			tab_school_text.setChecked(false);
			tab_activity_text.setChecked(false);
			tab_message_text.setChecked(false);
			tab_me_text.setChecked(true);

			rb_tab1.setChecked(false);
			rb_tab2.setChecked(false);
			rb_tab3.setChecked(false);
			rb_tab4.setChecked(false);
			rb_tab5.setChecked(true);

			mTabHost.setCurrentTab(3);
			break;
		case R.id.rb_tab3:
			fastview.show(createGroupListener);
			break;
		// 新手提示
		case R.id.tips_layout:
			mTipsLayout.setVisibility(View.GONE);
			break;
		// me侧边栏的点击事件
		case R.id.me_swift_head_layout:
			selectMeType(ME_TYPE.ME);
			break;
		case R.id.me_swift_sign_layout:
			selectMeType(ME_TYPE.SIGN);
			break;
		case R.id.me_swift_firend_layout:
			selectMeType(ME_TYPE.FRIEND);
			break;
		case R.id.me_swift_group_layout:
			selectMeType(ME_TYPE.GROUP);
			break;
		case R.id.me_swift_job_layout:
			selectMeType(ME_TYPE.JOB);
			break;
		case R.id.me_swift_page_layout:
			selectMeType(ME_TYPE.PAGE);
			break;
		case R.id.me_swift_activity_layout:
			selectMeType(ME_TYPE.ACTIVITY);
			break;
		case R.id.me_swift_state_layout:
			selectMeType(ME_TYPE.STATE);
			break;
		case R.id.me_swift_collect_layout:
			selectMeType(ME_TYPE.COLLECT);
			break;
		case R.id.me_swift_manager_layout:
			selectMeType(ME_TYPE.MANAGER);
			break;
		case R.id.me_swift_setting_layout:
			selectMeType(ME_TYPE.SETTING);
			break;
		case R.id.me_swift_black_layout:
			selectMeType(ME_TYPE.BLACK);
			break;
		default:
			break;
		}

	}

	public View.OnClickListener createGroupListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MainActivity.this,
					SelectPersonActivity.class);
			intent.putExtra("title", "建立群聊");
			startActivityForResult(intent, requestCode);
		}
	};

	/**
	 * 初始化
	 */
	public void init() {
		menuInstance = this;
		groupDao = new GroupDaoImpl(this);
		userDao = new UserDaoImpl(this);
		updateManager = new UpdateManager(this);
		mTabHost = getTabHost();
		mSchoolTag = (ImageView) findViewById(R.id.school_new_tag);
		unread_nume = (TextView) findViewById(R.id.unread_nume);
		tab_school_text = (RadioButton) findViewById(R.id.tab_school_text);
		tab_activity_text = (RadioButton) findViewById(R.id.tab_activity_text);
		tab_message_text = (RadioButton) findViewById(R.id.tab_message_text);
		tab_me_text = (RadioButton) findViewById(R.id.tab_me_text);
		rb_tab1 = (RadioButton) findViewById(R.id.rb_tab1);
		rb_tab2 = (RadioButton) findViewById(R.id.rb_tab2);
		rb_tab3 = (RadioButton) findViewById(R.id.rb_tab3);
		rb_tab4 = (RadioButton) findViewById(R.id.rb_tab4);
		rb_tab5 = (RadioButton) findViewById(R.id.rb_tab5);
		fastview = (FastView) findViewById(R.id.fast);
		mSchoolInsideHasNew = Util.getSchoolNewTag(menuInstance);
		mSchoolMateHasNew = Util.getSchoolmateNewTag(menuInstance);
		if (mSchoolInsideHasNew || mSchoolMateHasNew) {
			mSchoolTag.setVisibility(View.GONE);
		}

		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager
				.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

		EMChat.getInstance().setAppInited();

		conflictReceive = new ConflictReceive();
		conflictFilter = new IntentFilter("conflict_login");
		registerReceiver(conflictReceive, conflictFilter);

		if (UserUtils.getInstance(MainActivity.this).getPhone() != null
				&& !UserUtils.getInstance(MainActivity.this).getPhone()
						.isEmpty()) {
			updateSchoolIcon();
		} else {
			rb_tab1.setBackgroundResource(R.drawable.tab_circle_selector);
		}
	}

	/**
	 * 初始化子窗口
	 */
	private void initView() {

		// 校园圈
		mTabHost.addTab(mTabHost
				.newTabSpec("tab1")
				.setIndicator("tab1")
				.setContent(
						new Intent(MainActivity.this, CampusActivity.class)));
		// 兼职招聘
		mTabHost.addTab(mTabHost.newTabSpec("tab2")
				.setIndicator("tab2").setContent(new Intent(this, JobActivity.class)));

		// 活动首页
		mTabHost.addTab(mTabHost
				.newTabSpec("tab4")
				.setIndicator("tab4")
				.setContent(
						new Intent(MainActivity.this, ActivityHome.class)));
		// 消息
		mTabHost.addTab(mTabHost
				.newTabSpec("tab5")
				.setIndicator("tab5")
				.setContent(
						new Intent(MainActivity.this, MessageActivity.class)));

		rb_tab1.setOnClickListener(this);
		rb_tab2.setOnClickListener(this);
		rb_tab3.setOnClickListener(this);
		rb_tab4.setOnClickListener(this);
		rb_tab5.setOnClickListener(this);
		tab_school_text.setOnClickListener(this);
		tab_activity_text.setOnClickListener(this);
		tab_message_text.setOnClickListener(this);
		tab_me_text.setOnClickListener(this);
	}

	/**
	 * 获取管理员信息
	 */
	public void initManager() {
		SchoolUtils.getManager(
				UserUtils.getInstance(MainActivity.this).getSchool(),
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						boolean success = SchoolUtils.isSuccess(statusCode,
								response);
						try {
							if (success) {
								JSONArray array = response
										.getJSONArray("results");
								for (int i = 0; i < array.length(); i++) {
									if (array
											.getJSONObject(i)
											.getString("phone")
											.equals(UserUtils.getInstance(
													MainActivity.this)
													.getPhone())) {
										mManagerLayout
												.setVisibility(View.VISIBLE);
										return;
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取到服务器下发过来的，只用来更新user的变量数据
	 * 
	 * @param usereEvent
	 */
	public void onEventMainThread(final Event.UpdateUserEvent usereEvent) {
		mNicknameTv.setText(usereEvent.getUser().getNickname());
		mSignTv.setText(usereEvent.getUser().getSign());
		ImageLoader.getInstance().displayImage(usereEvent.getUser().getIcon(),
				mHeadImg, Config.headOptions);
		if (isSendUpdate) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						EventBus.getDefault().post(usereEvent);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			isSendUpdate = false;
		} else {
			isSendUpdate = true;
		}
	}

	private boolean isSendUpdate = true;

	public void onEventMainThread(Event.addIngoreViewEvent view) {
		if (mResideMenu != null && view.getView() != null) {
			mResideMenu.addIgnoredView(view.getView());
		}
	}

	public static ResideMenu mResideMenu;
	private boolean isSelected = false;
	private int mFansCount = 0;
	private int mAttentionCount = 0;
	// swift布局
	private View mSwiteView;
	private LinearLayout mSwiftLayout;
	private SelectableRoundedImageView mHeadImg;
	private TextView mNicknameTv;
	private TextView mSignTv;
	private RelativeLayout mFirendLayout;
	private LinearLayout mSignLayout;
	private RelativeLayout mGroupLayout;
	private RelativeLayout mJobLayout;
	private RelativeLayout mPageLayout;
	private RelativeLayout mActivityLayout;
	private RelativeLayout mStateLayout;
	private RelativeLayout mCollectLayout;
	private RelativeLayout mManagerLayout;
	private RelativeLayout mMeLayout;
	private LinearLayout mSettingLayout;
	private LinearLayout mBlackLayout;
	private FrameLayout mTipsLayout;

	/**
	 * 打开或关闭侧边栏
	 * 
	 * @param swift
	 */
	public void onEventMainThread(Event.ToggleSwift swift) {
		if (mResideMenu.isOpened()) {
			mResideMenu.closeMenu();
		} else {
			mResideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
		}
	}

	private void update() {
		updateManager.hasUpdate(new UpdateManager.UpdateListener() {
			@Override
			public void hasUpdate(boolean update) {
				if (update) {
					handler.sendEmptyMessage(1002);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow)
			;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldUpdate) {
			update();
			shouldUpdate = false;
		}
		if (!isConflict) {
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键先关闭快捷面板，否则退到后台
			if (fastview.isShow) {
				fastview.dismiss();
			} else {
				moveTaskToBack(false);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int whereid = msg.getData().getInt("whereid");
				mTabHost.setCurrentTab(whereid);
				rb_tab1.setChecked(false);
				rb_tab2.setChecked(true);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
			} else if (msg.what == 2) {
				EMGroup emGroup = (EMGroup) msg.obj;
				String description = emGroup.getDescription();
				if (description != null && !"".equals(description)
						&& !"0000".equals(description)) {
					if (description.contains("|")) {
						GroupSqlEntity groupAdd = new GroupSqlEntity();
						groupAdd.setName(emGroup.getGroupName());
						groupAdd.setGroupid(emGroup.getGroupId());
						groupAdd.setGrouptype("");
						groupAdd.setActivityid("");
						String type = description.substring(0,
								description.indexOf("|"));
						groupAdd.setGrouptype(type);
						String activityid = description.substring(
								description.indexOf("|") + 1,
								description.length());
						groupAdd.setActivityid(activityid);
						groupDao.insert(groupAdd);
					} else {
						String url = AppContacts.url("http://203.0.113.10:8888/activity/")
								+ emGroup.getDescription();
						new GroupTask(emGroup).execute(url);
					}
				}

			} else if (msg.what == 1002) {
				updateManager.update();
			} else if (msg.what == intervalSecondsUpdateWhat) {
				shouldUpdate = true;
				handler.sendEmptyMessageDelayed(intervalSecondsUpdateWhat,
						intervalSeconds);
			} else if (msg.what == 3) {
				mTabHost.setCurrentTab(0);
				rb_tab1.setChecked(true);
				rb_tab2.setChecked(false);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
			} else if (msg.what == 4) {
				mTabHost.setCurrentTab(1);
				rb_tab1.setChecked(false);
				rb_tab2.setChecked(true);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
			} else if (msg.what == 5) {
				mTabHost.setCurrentTab(1);
				rb_tab1.setChecked(false);
				rb_tab2.setChecked(true);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
			} else if (msg.what == 6) {
				mTabHost.setCurrentTab(1);
				rb_tab1.setChecked(false);
				rb_tab2.setChecked(true);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
				ActivityHome.handler.sendEmptyMessage(1);
			} else if (msg.what == 7) {
				mTabHost.setCurrentTab(0);
				rb_tab1.setChecked(true);
				rb_tab2.setChecked(false);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
				ActivityHome.handler.sendEmptyMessage(1);
			} else if (msg.what == 8) {
				mTabHost.setCurrentTab(0);
				rb_tab1.setChecked(true);
				rb_tab2.setChecked(false);
				rb_tab4.setChecked(false);
				rb_tab5.setChecked(false);
			} else if (msg.what == 9) {
				if (msg.arg1 == 0) {
					mSchoolInsideHasNew = true;
					Util.setSchoolNewTag(MainActivity.this, true);
				} else if (msg.arg1 == 1) {
					mSchoolMateHasNew = true;
					Util.setSchoolmateNewTag(MainActivity.this, true);
				}
				mSchoolTag.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 从服务器获取群组信息并更新本地群组数据
	 */
	class GroupTask extends AsyncTask<String, Void, String> {

		EMGroup emGroup;

		public GroupTask(EMGroup emGroup) {
			super();
			this.emGroup = emGroup;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet getCommentsUrl = new HttpGet(params[0]);
			getCommentsUrl.addHeader("Content-Type", "application/json");
			try {
				HttpResponse getCommentsResponse = client
						.execute(getCommentsUrl);
				if (getCommentsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				} else {
					HttpEntity resEntityGet = getCommentsResponse.getEntity();
					// 从服务器获取的结果
					return EntityUtils.toString(resEntityGet, "utf-8");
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
			if (result == null) {
				return;
			}
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(result);

				List<GroupSqlEntity> lists = groupDao
						.find(new String[] { "id", "name", "groupid",
								"activityid", "groupimage", "grouptype" },
								" groupid = ? ",
								new String[] { emGroup.getGroupId() }, null,
								null, null, null);

				if (lists != null && lists.size() > 0) {
					try {
						GroupSqlEntity groupUpdate = lists.get(0);
						groupUpdate.setName(emGroup.getGroupName());
						groupUpdate.setGrouptype(jsonObject.getString("type"));
						groupDao.update(groupUpdate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * user数据库更新
	 * 
	 */
	class UserTask extends AsyncTask<String, Void, String> {

		String md5;

		public UserTask(String md5) {
			super();
			this.md5 = md5;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet getCommentsUrl = new HttpGet(params[0]);
			getCommentsUrl.addHeader("Content-Type", "application/json");
			try {
				HttpResponse getCommentsResponse = client
						.execute(getCommentsUrl);
				if (getCommentsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				} else {
					HttpEntity resEntityGet = getCommentsResponse.getEntity();
					// 从服务器获取的结果
					return EntityUtils.toString(resEntityGet, "utf-8");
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
			if (result != null) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					List<UserSqlEntity> lists = userDao
							.find(new String[] { "id", "nickname", "userimage",
									"usermd" }, " usermd = ? ",
									new String[] { md5 }, null, null, null,
									null);

					if (lists != null && lists.size() > 0) {
						try {
							UserSqlEntity userUpdate = lists.get(0);
							userUpdate.setUserimage(jsonObject
									.getString("icon"));
							userUpdate.setNickname(jsonObject
									.getString("nickname"));
							userDao.update(userUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						UserSqlEntity userAdd = new UserSqlEntity();
						userAdd.setUsermd(md5);
						try {
							userAdd.setNickname(jsonObject
									.getString("nickname"));
							userAdd.setUserimage(jsonObject.getString("icon"));
							userDao.insert(userAdd);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 消息回执广播
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(from);
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {
					msg.isAcked = true;
				}
			}
			abortBroadcast();
		}
	};

	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			EMMessage message = intent.getParcelableExtra("message");
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			action = cmdMsgBody.action;

			// 判断是否为学校的消息
			if (action.equals(Config.new_topic_school)) {
				Message msg = Message.obtain();
				msg.arg1 = 0;
				msg.what = 9;
				handler.sendMessage(msg);
			} else if (action.equals(Config.new_topic_friend)) {
				// 判断是否为朋友的消息
				Message msg = Message.obtain();
				msg.arg1 = 1;
				msg.what = 9;
				handler.sendMessage(msg);
			} else {
				Receive receive = JSONObject.parseObject(action, Receive.class);
				receive.save();
				action = receive.getType();
				producer = new Producer(storage);
				if (receive.getType().equals(Config.app_msg_follow_change)) {// 好友状态变更消息推送
					try {
						org.json.JSONObject object = new org.json.JSONObject(
								receive.getPayload());
						Follow follow = new Follow();
						follow.setFrom_phone(object.getString("from"));
						follow.setTo_phone(object.getString("to"));
						follow.setVersion(object.getString("version"));
						follow.setType(object.getString("type"));
						producer.produce(follow);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (receive.getType().equals(Config.app_msg_user_change)) {// 用户信息变更消息推送
					if (receive.getPayload() != null
							&& !receive.getPayload().isEmpty()) {
						producer.produce(JSONObject.parseObject(
								receive.getPayload(), User.class));
					}
				}
				producer.start();
				consumer = new Consumer(storage, 1);
				consumer.start();
			}
			deleteMessage(action);
		}
	};

	public BroadcastReceiver LogoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			updateSchoolIcon();
		}
	};

	/**
	 * 新消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			final EMMessage message = EMChatManager.getInstance().getMessage(msgId);
			EMConversation conversation = EMChatManager.getInstance()
					.getConversation(message.getTo());
			if (conversation.isGroup()) {
				SPUtils.put(MainActivity.this, conversation.getUserName()
						+ Config.TOP_TIME, System.currentTimeMillis());
			} else {
				SPUtils.put(MainActivity.this, message.getUserName()
						+ Config.TOP_TIME, System.currentTimeMillis());
			}
			if (message != null
					&& message.getChatType().equals(EMMessage.ChatType.GroupChat)) {
				RingtoneUtisl.playNotificationByMessage(MainActivity.this,
						message);
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMGroup emGroup = EMGroupManager.getInstance()
									.getGroupFromServer(message.getTo());
							EMGroupManager.getInstance()
									.createOrUpdateLocalGroup(emGroup);
							if (emGroup != null) {
								List<GroupSqlEntity> lists = groupDao
										.find(new String[] { "id", "name",
												"groupid", "activityid",
												"groupimage", "grouptype" },
												" groupid = ? ",
												new String[] { emGroup
														.getGroupId() }, null,
												null, null, null);
								if (lists != null && lists.size() > 0) {
									GroupSqlEntity groupEntity = lists.get(0);
									groupEntity.setName(emGroup.getGroupName());
									groupDao.update(groupEntity);
								}
							}
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
				try {
					thread.join(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// 收到消息，刷新列表
			Intent refreshIntent = new Intent("MESSAGEREFERSH");
			sendBroadcast(refreshIntent);
			// 更新未读的文本数量
			updateUnreadLabel();
			abortBroadcast();
		}
	}

	private class MyConnectionListener implements ConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisConnected(String errorString) {
			// 和消息服务器之间的连接断开时触发
			if (errorString != null && errorString.contains("conflict")) {
			}
		}

		@Override
		public void onReConnected() {
		}

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onConnecting(String progress) {
		}
	}

	/**
	 * 账号在别处登录
	 */
	private class ConflictReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isFlag = (Boolean) SPUtils.get(MainActivity.this, "login",
					false);
			if (!isFlag) {
				showConflictDialog();
			}
		}
	}

	/**
	 * 显示帐号在别处登录dialog
	 */
	private void showConflictDialog() {
		isConflictDialogShow = true;
		BaseApplication.getInstance().logout();
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MainActivity.this);
				conflictBuilder.setTitle("下线通知");
				conflictBuilder.setMessage("同一帐号已在其他设备登录");
				conflictBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								conflictBuilder = null;
								AppManager.getAppManager().finishActivity();
								startActivity(new Intent(MainActivity.this,
										LoginActivity.class));
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				Log.e("###", "---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	@Override
	protected void onDestroy() {
		// 注销广播接收者
		EventBus.getDefault().unregister(this);
		try {
			unregisterReceiver(msgReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(ackMessageReceiver);
		} catch (Exception e) {
		}

		try {
			unregisterReceiver(conflictReceive);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(cmdMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(LogoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}

		ImageUtils.releaseImage(mHeadImg, mSchoolTag);
		super.onDestroy();
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * 刷新未读的文本数量
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unread_nume.setText(String.valueOf(count));
			unread_nume.setVisibility(View.VISIBLE);
		} else {
			unread_nume.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 刷新未读消息数
	 * 
	 * @param unread
	 */
	public void onEventMainThread(Event.UpdateUnread unread) {
		updateUnreadLabel();
	}

	/**
	 * 处理主页面的跳转
	 * 
	 * @param event
	 */
	public void onEventMainThread(Event.ToActivityEvent event) {
		rb_tab1.setChecked(false);
		rb_tab2.setChecked(false);
		rb_tab4.setChecked(false);
		rb_tab5.setChecked(false);
		tab_school_text.setChecked(false);
		tab_activity_text.setChecked(false);
		tab_message_text.setChecked(false);
		tab_me_text.setChecked(false);
		mTabHost.setCurrentTab(event.getItem());
		if (event.getItem() == 0) {
			rb_tab1.setChecked(true);
			tab_school_text.setChecked(true);
		} else if (event.getItem() == 1) {
			rb_tab2.setChecked(true);
			tab_activity_text.setChecked(true);
		} else if (event.getItem() == 2) {
			rb_tab4.setChecked(true);
			tab_message_text.setChecked(true);
		} else if (event.getItem() == 3) {
			rb_tab5.setChecked(true);
			tab_me_text.setChecked(true);
		}
	}

	/**
	 * 退出聊天服务器
	 */
	public void logout() {
		EMChatManager.getInstance().logout();
	}

	protected enum ME_TYPE {
		SIGN, FRIEND, GROUP, JOB, PAGE, ACTIVITY, STATE, COLLECT, MANAGER, SETTING, BLACK, ME;
	}

	protected void selectMeType(final ME_TYPE type) {
		isSelected = true;
		mResideMenu.closeMenu();
		mResideMenu.setMenuListener(new ResideMenu.OnMenuListener() {

			@Override
			public void openMenu() {
			}

			@Override
			public void closeMenu() {
				if (isSelected) {
					Intent intent = new Intent();
					if (type == ME_TYPE.SIGN) {
						intent.setClass(MainActivity.this,
								MyInformationActivity.class);
						startActivity(intent);
					} else if (type == ME_TYPE.FRIEND) {
						intent.setClass(MainActivity.this,
								MyandOtherAttenActivity.class);
						intent.putExtra(
								"myPhone",
								UserUtils.getInstance(MainActivity.this)
										.getPhone());
						intent.putExtra("fansnume", mFansCount);
						intent.putExtra("attenume", mAttentionCount);
						intent.putExtra("type", 2);
						intent.putExtra("fans", false);
						startActivity(intent);
					} else if (type == ME_TYPE.GROUP) {
						// 判断连接
						if (!EMChatManager.getInstance().isConnected()) {
							T.showShort(MainActivity.this, "聊天服务器正在连接");
							return;
						}
						intent.setClass(MainActivity.this, GroupActivity.class);
						startActivity(intent);
					} else if (type == ME_TYPE.JOB) {
						intent.setClass(MainActivity.this, MyJobsActivity.class);
						startActivity(intent);
					} else if (type == ME_TYPE.PAGE) {
						intent.setClass(MainActivity.this, ResumeActivity.class);
						startActivityForResult(intent, 1);
					} else if (type == ME_TYPE.ACTIVITY) {
						intent.setClass(MainActivity.this,
								MyandOtherActivity.class);
						intent.putExtra(
								"myPhone",
								UserUtils.getInstance(MainActivity.this)
										.getPhone());
						intent.putExtra("type", 2);
						startActivity(intent);
					} else if (type == ME_TYPE.STATE) {
						intent.setClass(MainActivity.this,
								TimeLineActivity.class);
						intent.putExtra("school",
								UserUtils.getInstance(MainActivity.this)
										.getSchool());
						intent.putExtra("phone",
								UserUtils.getInstance(MainActivity.this)
										.getPhone());
						intent.putExtra("icon",
								UserUtils.getInstance(MainActivity.this)
										.getIcon());
						intent.putExtra("name",
								UserUtils.getInstance(MainActivity.this)
										.getNickName());
						startActivity(intent);
					} else if (type == ME_TYPE.COLLECT) {
						intent.setClass(MainActivity.this,
								CampusActivity.class);
						intent.putExtra("type", 4);
						intent.putExtra("title", "我的收藏");
						startActivity(intent);
					} else if (type == ME_TYPE.MANAGER) {
						intent.setClass(MainActivity.this,
								SchoolManagerActivity.class);
						intent.putExtra("school",
								UserUtils.getInstance(MainActivity.this)
										.getSchool());
						intent.putExtra("phone",
								UserUtils.getInstance(MainActivity.this)
										.getPhone());
						startActivity(intent);
					} else if (type == ME_TYPE.SETTING) {
						intent.setClass(MainActivity.this, SetActivity.class);
						startActivity(intent);
					} else if (type == ME_TYPE.BLACK) {
						intent.setClass(MainActivity.this,
								BlacklistActivity.class);
						startActivity(intent);
					} else if (type == ME_TYPE.ME) {
						intent.setClass(MainActivity.this,
								AttentionActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("otherPhone", UserUtils
								.getInstance(MainActivity.this).getPhone());
						startActivity(intent);
					}
					isSelected = false;
				}
			}
		});
	}

	public void updateSchoolIcon() {
		HttpUtils.get(
				AppContacts.url("http://203.0.113.20:8888//school/")
						+ UserUtils.getInstance(MainActivity.this).getSchool(),
				new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								ImageLoader.getInstance().loadImage(
										response.getString("icon"),
										Config.schoolOptions,
										new ImageLoadingListener() {
											@Override
											public void onLoadingStarted(
													String arg0, View arg1) {
											}

											@Override
											public void onLoadingFailed(
													String arg0, View arg1,
													FailReason arg2) {
											}

											@Override
											public void onLoadingComplete(
													String arg0, View arg1,
													Bitmap arg2) {
												if (arg2 != null) {
													rb_tab1.setBackgroundDrawable(new BitmapDrawable(
															arg2));
												}
											}

											@Override
											public void onLoadingCancelled(
													String arg0, View arg1) {
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	public static Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 个人信息缓存插入
	 * 
	 * @param userEvent
	 */
	public void onEventMainThread(Event.CheckUserEvent userEvent) {
		producer = new Producer(storage);
		producer.produce(userEvent.getList());
		producer.start();
		consumer = new Consumer(storage, userEvent.getList().size());
		consumer.start();
	}

	/**
	 * 好友信息缓存插入
	 * 
	 * @param followEvent
	 */
	public void onEventMainThread(Event.CheckFollowEvent followEvent) {
		producer = new Producer(storage);
		producer.produce(followEvent.getList());
		producer.start();
		consumer = new Consumer(storage, followEvent.getList().size());
		consumer.start();
	}

	private void deleteMessage(String action) {
		if (action == null || action.isEmpty()) {
			action = "new_topic_school";
		}
		final StringBuilder sb = new StringBuilder(action);
		HttpUtils.delete(
				this,
				AppContacts.url("http://203.0.113.20:8888//school/")
						+ UserUtils.getInstance(this).getSchool()
						+ "/topics/msg?phone="
						+ UserUtils.getInstance(this).getPhone() + "&type="
						+ sb.toString(), BaseActivity.initHeader(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						if (response == null) {
							deleteMessage(sb.toString());
						} else {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									if (!response.getBoolean("success")) {
										deleteMessage(sb.toString());
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	private void deleteAllMessage() {
		String action = "new_topic_friend";
		HttpUtils.delete(
				this,
				AppContacts.url("http://203.0.113.20:8888//school/")
						+ UserUtils.getInstance(this).getSchool()
						+ "/topics/msg?phone="
						+ UserUtils.getInstance(this).getPhone() + "&type="
						+ action, BaseActivity.initHeader(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						if (response == null) {
							deleteAllMessage();
						} else {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									if (!response.getBoolean("success")) {
										deleteAllMessage();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == this.requestCode
				&& resultCode == RESULT_OK) {
			if (data != null) {
				if (NetWorkUtil.isNetworkAvailable(this)) {
					OncreateGroup groupThread = new OncreateGroup(
							data.getStringArrayListExtra("selected_phone"),
							data.getStringArrayListExtra("selected_name"));
					groupThread.start();
				} else {
					T.showShort(this, "无可用网络");
				}
			}
		} else if (requestCode == 1 && data != null) {
			UserResumeEntity resume = (UserResumeEntity) data
					.getSerializableExtra("resume");
			if (resume != null) {
				UserUtils.getInstance(this).updateResume(resume);
			}
		}
	}

	class OncreateGroup extends Thread {

		private List<String> userList;
		private List<String> userNameList;
		private EMGroup emGroup;
		private GroupDaoImpl groupDao;
		private ColaProgress cpGroup = null;

		public OncreateGroup(List<String> userList, List<String> userNameList) {
			super();
			this.userList = userList;
			this.userNameList = userNameList;
			this.groupDao = new GroupDaoImpl(MainActivity.this);
			cpGroup = ColaProgress.show(MainActivity.this, "正在建立群聊", true,
					false, null);
		}

		@Override
		public void run() {
			super.run();

			String[] members = new String[userList.size()];
			for (int i = 0; i < userList.size(); i++) {
				members[i] = userList.get(i);
			}
			// 创建私有群
			try {
				emGroup = EMGroupManager.getInstance().createPrivateGroup(
						"普通群聊", "", members, true, 2000);
				GroupSqlEntity groupEntity = new GroupSqlEntity();
				groupEntity.setActivityid("");
				groupEntity.setGroupid(emGroup.getGroupId());
				groupEntity.setGroupimage("");
				groupEntity.setName(emGroup.getGroupName());
				groupEntity.setGrouptype("普通");
				groupDao.insert(groupEntity);
				if (cpGroup != null && cpGroup.isShowing()&&!MainActivity.this.isFinishing()) {
					cpGroup.dismiss();
				}
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < userNameList.size(); i++) {
					if (i == (userNameList.size() - 1)) {
						buffer.append(userNameList.get(i));
					} else {
						buffer.append(userNameList.get(i) + ",");
					}
				}
				EMConversation conversation = EMChatManager.getInstance()
						.getConversation(emGroup.getGroupId());
				final EMMessage message = EMMessage
						.createSendMessage(EMMessage.Type.TXT);
				message.setChatType(EMMessage.ChatType.GroupChat);
				TextMessageBody txtBody = new TextMessageBody(
						UserUtils.getInstance(MainActivity.this).getNickName()
								+ "邀请" + buffer.toString() + "加入了群聊");
				message.addBody(txtBody);
				message.setAttribute("activity", true);
				message.setAttribute("invitetype", 7);
				message.setReceipt(emGroup.getGroupId());
				conversation.addMessage(message);
				EMChatManager.getInstance().sendMessage(message);
				Intent intent = new Intent(MainActivity.this, ChatActivity.class);
				intent.putExtra("groupId", emGroup.getGroupId());
				intent.putExtra("chatType", MainActivity.CHATTYPE_GROUP);
				intent.putExtra("msgtypes", 1);
				startActivity(intent);
				EventBus.getDefault().post(new Event.UpdateMessageEvent());
				MainActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (fastview != null && fastview.isShow) {
							fastview.dismiss();
						}
					}
				});
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	private void showTrip() {
		mTripImg.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage("drawable://2130838712",
				mTripImg);
	}

	public static Handler tagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {
				if (msg.arg1 == 0) {
					mSchoolInsideHasNew = false;
					Util.setSchoolNewTag(menuInstance, false);
				} else if (msg.arg1 == 1) {
					mSchoolMateHasNew = false;
					Util.setSchoolmateNewTag(menuInstance, false);
				}
				if (!mSchoolInsideHasNew && !mSchoolMateHasNew) {
					mSchoolTag.setVisibility(View.GONE);
				}
			}
		}
	};
}
