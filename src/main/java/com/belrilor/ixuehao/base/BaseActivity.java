/*
 * Shared base for the app's screens: on creation it hides the title bar, gathers device details
 * into a static DevideInfoBean, opens a static SQuser store and registers itself with AppManager.
 * initHeader turns the stored token and that device bean into HTTP headers, so it relies on some
 * BaseActivity having finished onCreate first. Lifecycle hooks notify EMChatManager and
 * MobclickAgent and stop the BaseApplication location client on pause, while startLocal and
 * stopLocal switch it by hand. Navigation helpers wrap Intent creation, and back presses go
 * through AppManager.
 */
package com.belrilor.ixuehao.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.belrilor.ixuehao.activity.bean.DevideInfoBean;
import com.belrilor.ixuehao.activity.job.ActivityToFragmentListener;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.utils.AppManager;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;

public class BaseActivity extends FragmentActivity {

	private TelephonyManager tm;// 设备信息
	private WifiManager wifi;// 取得WifiManager对象
	private WifiInfo wifiInfo;// 取得WifiInfo对象

	private DisplayMetrics dm;// 获得设备分辨率

	public Activity activity;

	/**
	 * Static so the static initHeader can read it; each onCreate replaces it with a store bound to
	 * the newest activity.
	 */
	private static SQuser sqUser;

	private String poster;// 海报

	/**
	 * Static and rebuilt on every onCreate; if the package lookup below throws, it keeps whatever
	 * value it held before, which may be null.
	 */
	private static DevideInfoBean device;// 设备信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		super.onCreate(savedInstanceState);
		activity = this;
		sqUser = new SQuser(this);

		// 得到设备信息
		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			wifiInfo = wifi.getConnectionInfo();
		}
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Falls back to an empty string when Wi-Fi is unavailable or reports no address, so the
		// bean never gets null for this field.
		String macAddress = "";
		if (wifiInfo != null) {
			macAddress = wifiInfo.getMacAddress();
			if (macAddress == null) {
				macAddress = "";
			}
		}

		try {
			// Resolution is written as width, then X, then height, e.g. a 1080 by 1920 pixel
			// screen gives "1080X1920"; the last argument is this app's versionName.
			device = new DevideInfoBean(tm.getDeviceId(),
					android.os.Build.VERSION.RELEASE, "android", dm.widthPixels
							+ "X" + dm.heightPixels, android.os.Build.BRAND,
					android.os.Build.MODEL, macAddress,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Registering here is what lets onBackPressed and AppManager close this activity later.
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so closing is left entirely to AppManager.
		AppManager.getAppManager().finishActivity(this.activity);
	}

	public void showToast(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds three headers: Content-Type, token and hardware. Each value is computed when getValue
	 * is called, not when the array is built, so a token saved after this call is still picked up.
	 */
	public static Header[] initHeader() {

		Header[] headers = new Header[] {
				new Header() {// http 请求头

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
				},// 添加token
				new Header() {
					@Override
					public String getValue() {
						// Needs sqUser, which is only set once a BaseActivity has run onCreate.
						return sqUser.selectString("token");
					}

					@Override
					public String getName() {
						return "token";
					}

					@Override
					public HeaderElement[] getElements() throws ParseException {
						return null;
					}
				},// 添加客户端信息
				new Header() {
					@Override
					public String getValue() {
						// Serializes the whole device bean with fastjson into one JSON string.
						return JSONObject.toJSONString(device);
					}

					@Override
					public String getName() {
						return "hardware";
					}

					@Override
					public HeaderElement[] getElements() throws ParseException {
						return null;
					}
				} };
		return headers;
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getPoster() {
		return poster;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location stops on every pause, so a screen that needs it must call startLocal again
		// after it resumes.
		MobclickAgent.onPause(this);
		((BaseApplication) getApplication()).mLocationClient.stop();// 关闭定位
	}

	// 固定字体缩放比例，不随系统设置变化
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		// This runs on every getResources call, so the fixed scale is applied again after any
		// configuration change.
		config.fontScale = 1.0f;
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	public void startActivity(Class<?> tarkey) {
		Intent intent = new Intent(this, tarkey);
		startActivity(intent);
	}

	public void startActivity(Class<?> tarkey, String key, Object value) {
		Intent intent = new Intent(this, tarkey);
		// Only Integer, Boolean, String, Long and Float become extras; any other type or null
		// starts the activity with no extra. For example, the value 5 is autoboxed to Integer and
		// stored as an int extra.
		if (value instanceof Integer) {
			intent.putExtra(key, (Integer) value);
		}
		if (value instanceof Boolean) {
			intent.putExtra(key, (Boolean) value);
		}
		if (value instanceof String) {
			intent.putExtra(key, (String) value);
		}
		if (value instanceof Long) {
			intent.putExtra(key, (Long) value);
		}
		if (value instanceof Float) {
			intent.putExtra(key, (Float) value);
		}
		startActivity(intent);
	}

	public void startActivity(Class<?> tarkey, Bundle bundle) {
		Intent intent = new Intent(this, tarkey);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void startLocal(){
		((BaseApplication) getApplication()).mLocationClient.start();// 开启定位
	}
	
	/**
	 * The listener hooks have empty bodies here, so calling them on this class has no effect
	 * unless a subclass overrides them.
	 */
	public void setlistener(Object object){
		
	}
	
	public void setlistener(ActivityToFragmentListener object){
		
	}
	
	public void removeListener(ActivityToFragmentListener object){
		
	}
	
	public void stopLocal(){
	 	((BaseApplication) getApplication()).mLocationClient.stop();
	}

}
