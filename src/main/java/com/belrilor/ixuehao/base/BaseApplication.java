/*
 * Sets up process-wide services for the app's main process: LitePal, a local SQLite store, Baidu
 * location, the crash handler, Easemob chat notifications and group/connection listeners, and the
 * image loader. It also starts a timed upload loop on a Handler that posts stored ad-fee and game
 * statistics to the server every ten minutes. Other code reaches this class through getInstance()
 * for shared state: the cached login name and password, the in-memory contact map, and the list of
 * listeners that receive the city from a location fix. Notification text and click targets are
 * built from each chat message's sender, chat type and the '|'-separated em_apns_ext attribute.
 */
package com.belrilor.ixuehao.base;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeRequestBean;
import com.belrilor.ixuehao.activity.bean.GameRequestBean;
import com.belrilor.ixuehao.activity.bean.GameRequestObject;
import com.belrilor.ixuehao.activity.fragment.ActivityFragment;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.job.ActivityToFragmentListener;
import com.belrilor.ixuehao.activity.job.ResumeActivity;
import com.belrilor.ixuehao.activity.ui.ActivityBaiduLocation;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.db.UserDao;
import com.belrilor.ixuehao.message.entity.User;
import com.belrilor.ixuehao.message.utils.PreferenceUtils;
import com.belrilor.ixuehao.message.utils.RingtoneUtisl;
import com.belrilor.ixuehao.utils.CrashHandler;
import com.belrilor.ixuehao.utils.GameSQLiteDao;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;

public class BaseApplication extends LitePalApplication{
	
	/**
	 * instance and applicationContext are assigned only after the process check in onCreate, so
	 * they stay null in any process where onCreate returns early.
	 */
	private static BaseApplication instance;
	public static Context applicationContext;
	private ActivityBaiduLocation mActivityBaiduLocation;
	private CrashHandler crashHandler;
	private SQLiteDao dao;
	
	public static boolean actionfriend = false;
	public static boolean actionschool = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// getAppName gives null when no running process has this pid, or when looking the process
		// name up as a package fails. In that case all of the setup below is skipped.
		int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        if (processAppName == null || processAppName.equals("")) {
            return;
        }
		
        initialize(this);  // 设置litepal
        
		applicationContext = this;
		instance = this;
		dao = new SQLiteDao(this);
		dao.getDatabaseConn();
		// The client must exist before the listener is registered and before initLocationOption
		// sets its options.
		mLocationClient = new LocationClient( this );

		//注册定位监听
		mLocationClient.registerLocationListener( new BDListener());

		initLocationOption();
		
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

        // Easemob must be initialised before getChatOptions, whose options are then filled from
        // the user's stored notification, sound, vibrate and speaker settings.
        EMChat.getInstance().init(this);//初始化环信
        //获取到EMChatOptions对象
        options = EMChatManager.getInstance().getChatOptions();
        //默认添加好友时，是不需要验证的，改成需要验证
        options.setAcceptInvitationAlways(false);
        //设置收到消息是否有新消息通知
        options.setNotificationEnable(PreferenceUtils.getInstance(applicationContext).getSettingMsgNotification());
        //设置收到消息是否有声音提示
        options.setNoticeBySound(PreferenceUtils.getInstance(applicationContext).getSettingMsgSound());
        //设置收到消息是否震动
        options.setNoticedByVibrate(PreferenceUtils.getInstance(applicationContext).getSettingMsgVibrate());
        //设置语音消息播放是否设置为扬声器播放
        options.setUseSpeaker(PreferenceUtils.getInstance(applicationContext).getSettingMsgSpeaker());

        //设置通知栏的标题、内容和图标
        options.setNotifyText(new OnMessageNotifyListener() {

            @Override
            public String onSetNotificationTitle(EMMessage message) {
                // The title is the app name for every message, whatever its sender or chat type.
                return "爱学号";
            }

            @Override
            public String onNewMessageNotify(final EMMessage message) {
                // The ringtone plays on its own thread, so the notification text is returned
                // without waiting for the sound.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RingtoneUtisl.playNotificationByMessage(instance, message);
                    }
                }).start();
                // 运营消息的第一段为通知内容
                if(message.getFrom().equals("operation")){
                    try {
                        // For "operation" messages the text shown is the first '|' field of
                        // em_apns_ext, e.g. "Hello|a|b|1|42" gives "Hello". If the attribute
                        // lookup throws, the code falls through to the generic text below.
                        return message.getStringAttribute("em_apns_ext").split("\\|")[0];
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
                String text;
                if (message.getChatType().equals(EMMessage.ChatType.Chat)) {// 单聊信息
                    // msgName starts as the sender id and is replaced by the message's "username"
                    // attribute when present. Senders "ixuehao" and "operation" are shown as the
                    // app name instead.
                    if(!message.getFrom().equals("ixuehao") && !message.getFrom().equals("operation")){
                        msgName = message.getFrom();
                        try {
                            msgName = message.getStringAttribute("username");
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                    }else{
                        msgName = "爱学号";
                    }
                    text = msgName + "发来了一条消息";
                } else { // 群聊信息
                    // Group messages get a fixed text with no sender name.
                    text = "您收到了一条群消息";
                }
                return text;
            }

            @Override
            public int onSetSmallIcon(EMMessage message) {
                return R.drawable.icon_notify;
            }

            @Override
            public String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum) {
                if(message.getFrom().equals("operation")){
                    try {
                        // Uses the same first-field rule as onNewMessageNotify. Otherwise the
                        // summary counts messages only, e.g. messageNum 3 gives "您有3条消息".
                        return message.getStringAttribute("em_apns_ext").split("\\|")[0];
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
                return "您有" + messageNum + "条消息";
            }
        });

        //设置notification消息点击时，跳转的intent为自定义的intent
        options.setOnNotificationClickListener(new OnNotificationClickListener() {

            @Override
            public Intent onNotificationClick(EMMessage message) {
            	Intent intent = new Intent();
            	// Operation messages route by field 3 of em_apns_ext, and field 4 carries the id,
            	// school, title or URL. For "Hello|a|b|1|42", field 3 is "1", so
            	// NewActivityDetails opens with id 42. Type "5", any other value, or a failed
            	// attribute lookup returns an Intent with no target class.
            	if(message.getFrom().equals("operation")){
            		try {
						String [] sList = message.getStringAttribute("em_apns_ext").split("\\|");
            			
            			if(sList[3].equals("1")){      //活动信息
							intent.setClass(applicationContext, NewActivityDetails.class);
							intent.putExtra("id", Integer.parseInt(sList[4]));
            			}else if(sList[3].equals("2")){  //帖子信息
							intent.setClass(applicationContext, PostsActivity.class);
							intent.putExtra("id", Integer.parseInt(sList[4]));
            			}else if(sList[3].equals("3")){     //学校动态
							intent.setClass(applicationContext, CampusActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("school", sList[4]);
            			}else if(sList[3].equals("4")){   //系统公告
    							intent.setClass(applicationContext, CampusActivity.class);
    							intent.putExtra("isother", true);
    							intent.putExtra("title", sList[4]);
            			}else if(sList[3].equals("5")){
            				// 此类消息不跳转
            			}else if(sList[3].equals("6")){   //个人简历
            				intent.setClass(applicationContext, ResumeActivity.class);
            			}else if(sList[3].equals("7")){   //地点详情
            				intent.setClass(applicationContext, PlaceSearchActivity.class);
            				intent.putExtra("place_url", sList[4]);
            			}
            		} catch (EaseMobException e) {
						e.printStackTrace();
					}
            	}else{
             		// Ordinary chat opens ChatActivity with msgtypes 2. A single-chat message from
             		// "ixuehao" instead returns a fresh IxuehaoActivity intent, dropping the
             		// extras already set here.
             		intent.setClass(applicationContext, ChatActivity.class);
                    EMMessage.ChatType chatType = message.getChatType();
                    intent.putExtra("msgtypes", 2);
                    if (chatType == EMMessage.ChatType.Chat) {// 单聊信息
                    	if(message.getFrom().equals("ixuehao")){
                    		return new Intent(applicationContext, IxuehaoActivity.class);
                    	}
                        intent.putExtra("userId", message.getFrom());
                        intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                        try {
							intent.putExtra("nickname", message.getStringAttribute("username"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
                    } else { // 群聊信息
                        // message.getTo()为群聊id
                        intent.putExtra("groupId", message.getTo());
                        // For group messages the recipient (getTo) is the group id, so that is
                        // what ChatActivity receives.
                        intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
                    }
            	}
                return intent;
            }
        });	
        
        // These listeners react to account conflicts and to losing a group; see
        // MyConnectionListener and MyGroupChangeListener.
        EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
        
        EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());

	    initImageLoader();

		// The first fee upload runs after ten minutes and the first game upload runs at once. Each
		// branch of the handler then reschedules itself.
		handler.sendEmptyMessageDelayed(1, time);
		handler.sendEmptyMessage(2);
	}
	
	//初始化imageloader
	public void initImageLoader() {
		// The heap limit is counted in KiB, and cacheSize takes one eighth of it.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

		// Use 1/8th of the available memory for this memory cache.
		int cacheSize = maxMemory / 8;

		// Images are cached once per URI in memory, with MD5-named disk files capped at 50 MB and
		// 100 files. LIFO ordering loads the most recently requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(cacheSize).diskCacheSize(50 * 1024 * 1024)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100).writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * 百度定位
	 */
	public LocationClient mLocationClient;
	public TextView mLocationResult,logMsg;

	/**
	 * Receives fixes from mLocationClient and forwards the city and coordinates to every entry in
	 * listenerArray.
	 */
	class BDListener implements BDLocationListener {
		@Override
		public void onReceiveLocation( final BDLocation location ) {
			if( listenerArray == null || location == null ){
				return;
			}
			
			// The client is stopped after the first fix. Without this, the 2000 ms scan span set
			// in initLocationOption would keep delivering fixes.
			mLocationClient.stop();
			
			for (ActivityToFragmentListener mylistener : listenerArray) {
				// Listeners are called only when the fix has a city, which setIsNeedAddress(true)
				// makes available.
				if (location.getCity()!=null) {
					mylistener.onReceiveLocation(location.getCity(), location.getLatitude(), location.getLongitude());
				}
			}
		}
	}
	
	/**
	*显示请求字符串
	*@param str
	*/
	public void logMsg( String str ){
		// Does nothing until some caller assigns mLocationResult.
		try{
			if( mLocationResult != null )
				mLocationResult.setText(str);
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Loaded lazily by getContactList; null means not loaded yet.
	 */
	private Map<String, User> contactList; 
	private GroupDaoImpl groupDao; 
	/**
	 * Written by the notification callback each time a single-chat notification is built.
	 */
	private String msgName;
	
	/**
	 * 600000 ms, which is ten minutes, is the period of both upload loops.
	 */
	private final int time = 600000;
	
	/**
	 * The Handler is created while the application object is constructed, so it binds to that
	 * thread's looper. what 1 uploads fee records and what 2 uploads game records.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				List<FeeBean> list = new ArrayList<FeeBean>();
				List<Map<String, String>> fee = dao.getAllFeeInfo();
				for(int i=0;i<fee.size();i++){
					// Each stored row holds strings; id is parsed as a long and face, clicks and
					// displays as ints.
					FeeBean f = new FeeBean(Long.parseLong(fee.get(i).get("id")), 
					Integer.parseInt(fee.get(i).get("face")), 
					Integer.parseInt(fee.get(i).get("clicks")), 
					Integer.parseInt(fee.get(i).get("displays")));
					list.add(f);
				}
				

				
				FeeRequestBean feebean = new FeeRequestBean(list);
				StringEntity entity2 = null;
				try {
					entity2 = new StringEntity(JSON.toJSON(feebean).toString(),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			    // The fee list is sent as a JSON body together with the headers from
			    // BaseActivity.initHeader().
			    HttpUtils.post(instance, AppContacts.url("http://203.0.113.1:8008/ad/fee"), BaseActivity.initHeader(), "application/json", entity2, new JsonHttpResponseHandler(){
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							// All local fee rows are deleted on any success response, before the
							// results are read.
							dao.delete("fee",null, null);
							if(response!=null){
								try {
									// getJSONArray throws when "results" is missing. The exception
									// is caught, which leaves the saved fee info unchanged.
									JSONArray json = response.getJSONArray("results");
									if(json != null){
										Util.saveFeeInfo(instance, json.toString());
									}else{
										Util.saveFeeInfo(instance, "");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							// A failed request clears the saved fee info.
							Util.saveFeeInfo(instance, "");
						}
						
						@Override
						public void onFinish() {
						
							// Whatever the outcome, ActivityFragment's handler receives message 0
							// ten seconds after the request ends.
							ActivityFragment.handler.sendEmptyMessageDelayed(0, 10000);
						}
					});
				    
				    // The next round is scheduled as soon as the request is queued, not when it
				    // completes.
				    handler.sendEmptyMessageDelayed(1, time);
			}else if(msg.what == 2){
				List<GameRequestBean> beanList= GameSQLiteDao.getInstance(instance).getAllGameInfo();
				// When there are no stored game records, no request is sent, but the loop still
				// reschedules.
				if(beanList.size() != 0){
					GameRequestObject bean = new GameRequestObject(beanList);
					StringEntity entity3 = null;
				try {
					entity3 = new StringEntity(JSON.toJSONString(bean),"UTF-8");
					HttpUtils.post(instance, conn, BaseActivity.initHeader(), "application/json", entity3, new JsonHttpResponseHandler("UTF-8"){
						@Override
						public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
							try {
								// Local game rows are deleted only when the server answers success
								// true. Otherwise they stay and are resent next round.
								if(response.getBoolean("success")){
									GameSQLiteDao.getInstance(instance).delete("game",null, null);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							
						}
						@Override
						public void onFinish() {
							
						}
					});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				}
				handler.sendEmptyMessageDelayed(2, time);
			}
		}
	};
	
	/**
	 * 定位接口
	 * 百度
	 */
	public interface CityListener{
		/**
		 * Callback for initLocation, which receives the full BDLocation.
		 */
		public void getCity(BDLocation location);
	}
	
	/**
	 * 百度定位
	 * @param listener
	 */
	public void initLocation(final CityListener listener) {
		// A separate one-shot lookup: it reports the first location to the caller and then stops
		// itself. It does not use mLocationClient or listenerArray.
		mActivityBaiduLocation = new ActivityBaiduLocation(this, new ActivityBaiduLocation.LocationListener() {
			@Override
			public void getLocation(BDLocation location) {
				listener.getCity(location);
				mActivityBaiduLocation.onStopLocation();
			}
			
		});
		mActivityBaiduLocation.start();
	}
	
	/**
	 * 百度停止定位
	 */
	public void stopLocation() {
		// Safe to call before initLocation; nothing happens if no lookup was started.
		if(mActivityBaiduLocation != null){
			mActivityBaiduLocation.onStopLocation();
		}
	}
	
	// login user name
	public final String PREF_USERNAME = "username";

	/**
	 * 获取内存中好友list
	 * 
	 * @return
	 */
	public Map<String, User> getContactList() {

		// The contact map is read from UserDao only once a login name exists and no map is cached.
		// Otherwise the current field is returned, which can be null.
		if (getUserName() != null) {
			if (contactList == null) {
				UserDao dao = new UserDao(applicationContext);
				contactList = dao.getContactList();
			}
		}
		return contactList;
	}

	/**
	 * 设置好友user list到内存中
	 * 
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}
	
	/**
	 * 设置陌生人列表
	 */
	public void setStrangerList(Map<String, User> strangerList){
	}
	/**
	 * 获取当前登陆用户名
	 * 
	 * @return
	 */
	private String userName = null;

	
	public String getUserName() {
		// The name is read from default SharedPreferences once and then served from the field.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_USERNAME, null);
		}
		return userName;
	}


	public void setUserName(String username) {
		
		// A null name is ignored. The cache is updated only when commit() reports the write
		// succeeded.
		if(username != null){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
			if (pref.edit().putString(PREF_USERNAME, username).commit()) {
				userName = username;
			}
		}
	}
	
	/**
	 * 获取密码
	 * 
	 * @return
	 */
	private String password = null;
	private static final String PREF_PWD = "pwd"; 

	public String getPassword() {
		// Read once from preferences like the user name. Once it has been set to null, every call
		// rereads preferences.
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(PREF_PWD, null);
		}
		return password;
	}

	public void setPassword(String pwd) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(applicationContext);
		// Passing null to putString removes the key, so setPassword(null) clears the stored
		// password as well as the cache.
		if (pref.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}
	
	public void logout() {
		// The password and contact map are cleared, but the stored user name is kept.
		EMChatManager.getInstance().logout();
		// 重置数据
		this.setPassword(null);
		this.setContactList(null);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Android does not call onTerminate on production devices, so this logout runs only in
		// emulated environments.
		EMChatManager.getInstance().logout();
	}
	
	/**
	 * 获取当前进程名
	 * 
	 * @param pID
	 * @return 进程名
	 */
	private String getAppName(int pID) {
		// Walks the running processes and returns the name of the one whose pid matches.
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List l = am.getRunningAppProcesses();
		Iterator i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pID) {
					// Looking the process name up as a package throws when it is not an installed
					// package name. The exception is swallowed and the loop continues, so such a
					// process ends with null.
					CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
							PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}

	public static BaseApplication getInstance() {
		return instance;
	}
	
	/**
	 * 连接监听listener
	 * 
	 */
	class MyConnectionListener implements ConnectionListener {

		@Override
		public void onReConnecting() {
		}

		@Override
		public void onReConnected() {

		}

		@Override
		public void onDisConnected(String errorString) {
			// An error string containing "conflict" marks the stored login flag false and
			// broadcasts conflict_login so screens can react.
			if (errorString != null && errorString.contains("conflict")) {
				SPUtils.put(instance, "login", false);
				Intent intent = new Intent(conflict_login);
				sendBroadcast(intent);
			}
			
		}

		@Override
		public void onConnecting(String progress) {
		}

		@Override
		public void onConnected() {
		}
	}
	
	/** 账号在其他设备登录*/
	public static final String conflict_login = "conflict_login";
	/**
	 * 数据库删除社团
	 * @param groupID
	 */
	private void deleSql(String groupID){
		// Finds local rows whose groupid matches and deletes only the first match. No match does
		// nothing.
		groupDao = new  GroupDaoImpl(applicationContext);
		List<GroupSqlEntity> lists = groupDao.find(new String[] {  
	            "id", "name", "groupid", "activityid",  
	            "groupimage", "grouptype" }, " groupid = ? ",  
	         new String[] { groupID }, null, null, null, null); 
		if(lists == null || lists.size() == 0){
		}else{
			groupDao.delete(lists.get(0).id);
		}	
	}
	
	/**
	 * Only removal from a group and group destruction are handled; all other events are ignored.
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
		}

		@Override
		public void onUserRemoved(String groupId, String groupName) {
			// The local Easemob group and the local database row are deleted, then MESSAGEREFERSH
			// with type 1 tells the message screens to reload.
			EMGroupManager.getInstance().deleteLocalGroup(groupId);
			deleSql(groupId);
			Intent intent2 = new Intent("MESSAGEREFERSH");
			intent2.putExtra("type", 1);
			sendBroadcast(intent2);
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
				// Does the same clean-up as onUserRemoved.
				EMGroupManager.getInstance().deleteLocalGroup(groupId);
				deleSql(groupId);
				Intent intent2 = new Intent("MESSAGEREFERSH");
				intent2.putExtra("type", 1);
				sendBroadcast(intent2);
		}

		@Override
		public void onApplicationReceived(String groupId,
				String groupName, String applyer, String reason) {
		}

		@Override
		public void onApplicationAccept(String groupId, String accepter,
				String reason) {
			
		}

		@Override
		public void onApplicationDeclined(String groupId, String decliner,
				String reason, String declineReason) {
		}

	}
	
	/**
	 * 监听器集合
	 */
	public ArrayList<ActivityToFragmentListener> listenerArray = new ArrayList<ActivityToFragmentListener>();
	
	/**
	 * 环信相关变量
	 */
	EMChatOptions options;
	
	/**
	 * 设置定位属性
	 */
	private void initLocationOption(){
		// High-accuracy mode with gcj02 coordinates and addresses, so fixes carry a city. A fix is
		// requested every 2000 ms until BDListener stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02");
		option.setScanSpan(2000);
		mLocationClient.setLocOption( option );
	}
	
	public Header[] initHeader(){
		// Returns a Content-Type header and a token header. getElements is null for both.
		Header[] headers = new Header[]{new Header() {
			@Override
			public String getValue() {
				return "Application/Json";
			}
			
			@Override
			public String getName() {
				return "Content-Type";
			}
			
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		}, new Header() {
			@Override
			public String getValue() {
				// The token is read from SQuser each time getValue is called, so the header
				// carries the token current at send time.
				return new SQuser(instance).selectString("token");
			}
			
			@Override
			public String getName() {
				return "token";
			}
			
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		}};
		
		return headers;
	}
	
	/**
	 * The endpoint for game statistics, posted to by the what 2 branch of handler.
	 */
	private final String conn = AppContacts.url("http://203.0.113.2:8888/statistics/game/played");
}
