/*
 * A login screen: it checks the phone and password fields, posts them as JSON, and on success
 * saves the credentials and starts the background login service before opening the main screen.
 * Clicks from the button, eye icon and text links all reach the single onClick switch. The network
 * callback does not move on directly; it posts message 2 to the handler, which writes the shared
 * preferences and only then starts LoginService, which reads them. A double press of back within
 * two seconds closes every activity.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.login.utils.PasswordValidation;
import com.belrilor.ixuehao.login.utils.UserNameValidation;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.EditTextValidator;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.ValidationModel;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener  {
		private ImageView mBackgroundImg;//加载背景图片
		private Button login;
		private  EditTextValidator editTextValidator;
		TextView registe_invite, login_registe, login_forgetpwd, login_gogo;
		EditText login_phone, login_pwd;
		ImageView login_pwd_show;
		/**
		 * Holds the password length so the cursor can be put back at the end after the input type
		 * changes.
		 */
		private int checknum = 0;
		/**
		 * True while the password is shown as plain text; the eye icon flips it on each tap.
		 */
		private Boolean login_show_B = false;
		/**
		 * Time of the last back press that showed the exit hint, or 0 before any press.
		 */
		private long mExitTime = 0;
		ColaProgress cp;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_login);
			initView();
		}

 
		private void initView() {
			 
			
			login=(Button) findViewById(R.id.login_button);
			login.setOnClickListener(this);
			mBackgroundImg = (ImageView) findViewById(R.id.login_background_img);
			//设置背景
			ImageLoader.getInstance().displayImage("drawable://2130837671",
					mBackgroundImg);

			registe_invite = (TextView) findViewById(R.id.registe_invite);
			registe_invite.setOnClickListener(this);
			login_registe = (TextView) findViewById(R.id.login_registe);
			login_registe.setOnClickListener(this);
			login_forgetpwd = (TextView) findViewById(R.id.login_forgetpwd);
			login_forgetpwd.setOnClickListener(this);
			login_gogo = (TextView) findViewById(R.id.login_gogo);
			login_phone = (EditText) findViewById(R.id.login_phone);
			login_pwd = (EditText) findViewById(R.id.login_pwd);
			login_pwd_show = (ImageView) findViewById(R.id.login_show);
			login_pwd_show.setOnClickListener(this);
			login_gogo.setOnClickListener(this);
			// Ties the login button to both field validators, so validate() in onClick checks the
			// phone and password rules before any request is sent.
			editTextValidator=new EditTextValidator(this).setButton(login)
						.add(new ValidationModel(login_phone, new UserNameValidation()))
						.add(new ValidationModel(login_pwd, new PasswordValidation()))
						.execute();
		}

 
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.registe_invite:
				intent.setClass(LoginActivity.this, InviteActivity.class);
				startActivity(intent);
				break;
			case R.id.login_show:
				// Changing the transformation method moves the cursor, so both branches set the
				// selection to the text length to keep it at the end.
				if (login_show_B == false) {
					login_pwd
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
					checknum = login_pwd.getText().toString().length();
					login_pwd.setSelection(checknum);
					login_pwd_show.setBackgroundResource(R.drawable.eye_yellow);
					login_show_B = true;
				} else {
					login_pwd
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					checknum = login_pwd.getText().toString().length();
					login_pwd.setSelection(checknum);
					login_pwd_show.setBackgroundResource(R.drawable.eye_grey);
					login_show_B = false;
				}
				break;
			case R.id.login_button:// 登录提交
				
				// A failed check does nothing here; the request and its progress dialog only start
				// when both fields pass.
				if(editTextValidator.validate()){
					loginactivity();
				}
				break;
			case R.id.login_registe:
				intent.setClass(LoginActivity.this, RegisteActivity.class);
				startActivity(intent);
				break;
			case R.id.login_forgetpwd:
				intent.setClass(LoginActivity.this, PhoneVerifyActivity.class);
				// Type 1 tells PhoneVerifyActivity to show the forgot-password title; any other
				// value shows the reset title.
				intent.putExtra("type", 1);
				startActivity(intent);
				break;
			// Opens the main screen without logging in and removes this screen through AppManager.
			case R.id.login_gogo:

			Intent intents = new Intent(LoginActivity.this,
					MainActivity.class);
			startActivity(intents);
			AppManager.getAppManager().finishActivity();
				break;
			}

		}

		public void loginactivity() {

			// The dialog is dismissed on every callback path: error responses and failures close
			// it here, and a good login closes it in the handler.
			cp = ColaProgress.show(this, "登录中", true, false, null);
			/* 传参数 */
			JSONObject jsonObject = new JSONObject();
			StringEntity entity = null;
			try {
				jsonObject.put("phone", login_phone.getText().toString());
				// The password is sent as MD5Util.getmd5 of the text, the same value the handler
				// later stores for LoginService.
				jsonObject.put("password", MD5Util.getmd5(login_pwd.getText()
						.toString()));
				// 传多个参数
				entity = new StringEntity(jsonObject.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtils.post(
					LoginActivity.this,
					AppContacts.url("http://203.0.113.1:8888//user/login"),
					initHeader(), "application/json", entity,
					new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								// A good response is first handed to JsonLoginRegiste.jsonlogin,
								// and the rest of the login work is left to the handler.
								if (JsonLoginRegiste.isSuccess(response)) {
									JsonLoginRegiste.jsonlogin(LoginActivity.this,
											response);
									handler.sendEmptyMessage(2);
								} else {
									showToast(JsonLoginRegiste.getError(response));
									cp.dismiss();
								}
							} else {
								cp.dismiss();
							}
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							cp.dismiss();
						}

						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							cp.dismiss();
						}

						

					});

		}

		/** 按下返回键出发的事件 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// Example: mExitTime starts at 0, so the first press always shows the hint and
				// records the time; a second press 1500 ms later is within 2000 ms and closes all
				// activities, while one 2500 ms later only shows the hint again.
				if ((System.currentTimeMillis() - mExitTime) > 2000) {
					showToast("再按一次退出程序");
					mExitTime = System.currentTimeMillis();
				} else {
					AppManager.getAppManager().finishAllActivity();

				}
				// Returning true consumes back in both branches, so the default action that would
				// finish only this screen never runs.
				return true;
			}

			return super.onKeyDown(keyCode, event);
		}

		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					cp.dismiss();
					SharedPreferences sp = getSharedPreferences("login_service",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Clearing first leaves only this phone and hashed password under
					// "login_service".
					editor.clear();
					editor.putString("phone", login_phone.getText().toString());
					editor.putString("password", MD5Util.getmd5(login_pwd.getText()
							.toString()));
					// commit writes synchronously, so the values are already saved when
					// LoginService reads them just below.
					editor.commit();
					Intent i = new Intent(LoginActivity.this, LoginService.class);// 登录
					i.putExtra("type", 1);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					LoginActivity.this.startService(i);
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					AppManager.getAppManager().finishActivity();

				}
			}
		};

}
