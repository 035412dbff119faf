/*
 * Splash screen. If the stored loaded flag is set, onCreate shows the image whose address is kept
 * in SPUtils preferences; otherwise it shows a bundled drawable. It then posts message 1001 after
 * the stored delay, which defaults to 1500 ms. When the message arrives, the handler reads a
 * first-launch flag. On the first run it clears the flag and opens GuideActivity; otherwise
 * getView opens MainActivity or LoginActivity depending on the login state. onDestroy drops the
 * pending message so that a closed splash does not navigate.
 */
package com.belrilor.ixuehao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CanLogoActivity extends BaseActivity{

	/**
	 * This inner handler refers to the activity, so onDestroy must remove the queued message.
	 */
	Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				sp = getSharedPreferences("first_login", MODE_PRIVATE);
				editor = sp.edit();
				// A missing key counts as a first run. The flag is written as false before
				// leaving, so the guide appears only while these preferences lack that value.
				isFirst = sp.getBoolean("isFirst", true);
				
				if(isFirst){
					editor.putBoolean("isFirst", false);
					editor.commit();
					Intent intent = new Intent(CanLogoActivity.this , GuideActivity.class);
					startActivity(intent);
					AppManager.getAppManager().finishActivity();
				}else{
					getView();
				}
			}
		};
	};
	
	/**
	 * Performs the same navigation as getView, but runs when the animation this listener is
	 * attached to ends.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {}

		public void onAnimationRepeat(Animation animation) {}

		public void onAnimationEnd(Animation animation) {
			if (UserUtils.getInstance(CanLogoActivity.this).isLogin()) {
				Intent intent = new Intent(CanLogoActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(CanLogoActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			AppManager.getAppManager().finishActivity();
			CanLogoActivity.this.overridePendingTransition(R.anim.screen_down_in,
					R.anim.screen_up_out);
		}
	};

	private ImageView canlogo_image;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private long delay;
	private String loading;
	private boolean isLoad;
	private boolean isFirst;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canlogo);
		
		canlogo_image = (ImageView) findViewById(R.id.canlogo_image);		
		// The casts require the stored values to be a Long and a Boolean. The defaults 1500l and
		// false apply when nothing is stored.
		delay = (Long)SPUtils.get(BaseApplication.getInstance(), Config.APP_DELAY, 1500l);
		loading  = SPUtils.get(BaseApplication.getInstance(),Config.APP_LOADING, "").toString();
		isLoad = (Boolean)SPUtils.get(BaseApplication.getInstance(), Config.APP_LOADING_OK, false);
		
		if(isLoad){
			ImageLoader.getInstance().displayImage(loading, canlogo_image, Config.posterOptions);
		}else{
			canlogo_image.setImageResource(R.drawable.loading);
		}
		initCondfig();
	}

	private void initCondfig(){
		handler.sendEmptyMessageDelayed(1001, delay);
	}
	
	private void getView(){
		if (UserUtils.getInstance(CanLogoActivity.this).isLogin()) {
			Intent intent = new Intent(CanLogoActivity.this,
					MainActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(CanLogoActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		// Finish the splash so that Back cannot return to it, then slide the new screen in.
		AppManager.getAppManager().finishActivity();
		CanLogoActivity.this.overridePendingTransition(R.anim.screen_down_in,
				R.anim.screen_up_out);
	}
	
	@Override
	protected void onDestroy() {
		handler.removeMessages(1001);
		super.onDestroy();
	}
}
