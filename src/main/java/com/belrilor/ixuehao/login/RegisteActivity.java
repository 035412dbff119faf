/*
 * Runs the first registration screen. The user enters a phone number, requests an SMS code, types
 * the code and a password, and accepts the terms before moving on to CompleteActivity. Requesting
 * a code checks the number with MyMatch, starts a 60-second countdown on the button and sends an
 * asynchronous GET; on success the server-returned digest is stored in a field. The next button
 * compares that field with the MD5 of the typed code plus a fixed suffix, so the check is done
 * locally before the phone, code and password digest are passed forward. Leaving the phone field
 * looks the number up and warns unless the response carries a specific errno.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.login.utils.MyMatch;
import com.belrilor.ixuehao.me.RegisteInvite;
import com.belrilor.ixuehao.me.utils.MeUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第一页
 * @ClassName RegisteActivity
 */
public class RegisteActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener {
	private TextView registe_back;
	private Button registe_next;// 提交按钮

	private EditText registe_phone;// 输入手机号码
	private EditText registe_pwd;// 输入密码
	private EditText registe_verify;// 输入验证码
	private CheckBox registe_checkbox;
	private Button registe_obtain;// 获取验证码

	private CheckBox registe_show;
	private TextView service_item;//服务条款

	/**
	 * The eye icon and its flag toggle password visibility on click, separately from the
	 * registe_show checkbox, which does the same through its listener.
	 */
	private ImageView register_show ;
	String phoneNume;
	String pwd;
	/**
	 * Holds the password length so the cursor can be put back at the end after the transformation
	 * changes.
	 */
	private int checknum = 0 ;
	private Boolean register_show_B = false ;

	/**
	 * Holds the digest returned by the last successful code request. It stays null until one
	 * succeeds, and a later success replaces it.
	 */
	private String code;
	/**
	 * Holds the code the user typed, read only when next is pressed.
	 */
	private String numecode;



	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		initView();

	}


	private void initView() {
		registe_back = (TextView) findViewById(R.id.registe_back);
		registe_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity();
			}
		});

		registe_next = (Button) findViewById(R.id.registe_next);
		registe_next.setOnClickListener(this);

		registe_obtain = (Button) findViewById(R.id.registe_obtain);
		registe_obtain.setOnClickListener(this);

		registe_show = (CheckBox) findViewById(R.id.registe_show);

		registe_phone = (EditText) findViewById(R.id.registe_phone);
		registe_verify = (EditText) findViewById(R.id.registe_verify);

		registe_pwd = (EditText) findViewById(R.id.registe_pwd);
		registe_checkbox = (CheckBox)findViewById(R.id.registe_checkbox);

		service_item = (TextView)findViewById(R.id.registe_terms);
		service_item.setOnClickListener(this);

		register_show = (ImageView)findViewById(R.id.register_show);
		register_show.setOnClickListener(this);


		registe_show
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (isChecked) {
							// 显示密码
							registe_pwd
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
						} else {
							// 隐藏密码
							registe_pwd
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
						}
					}
				});
		registe_phone.setOnFocusChangeListener(this);


	}

	//点击注册下一步，获取验证码
	@Override
	public void onClick(View v) {
		Intent intent  = null;
		switch (v.getId()) {
			case R.id.register_show:
				// Changing the transformation method moves the cursor, so the selection is reset
				// to the end. For example, an 8-character password puts the cursor at 8.
				if(register_show_B==false){
					registe_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					checknum  =  registe_pwd.getText().toString().length();
					registe_pwd.setSelection(checknum);
					register_show.setBackgroundResource(R.drawable.eye_yellow);
					register_show_B = true ;
				}else{
					registe_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
					checknum  =  registe_pwd.getText().toString().length();
					registe_pwd.setSelection(checknum);
					register_show.setBackgroundResource(R.drawable.eye_grey);
					register_show_B =false ;
				}
				break;
			case R.id.registe_obtain:
				if (registe_phone.getText().toString().equals("")) {
					showToast("请输入手机号码");
					return;
				} else {
					phoneNume = registe_phone.getText().toString();

					if (!MyMatch.isMobileNum(phoneNume)) {
						showToast("请输入正确手机号码");
						return;
					} else {

						// The timer runs 60000 ms in 1000 ms ticks. It is started before the
						// request is sent, so the countdown runs even if sending then fails.
						MycountTimer timer = new MycountTimer(1000 * 60, 1000);
						timer.start();
						sentgetV();
					}
				}

				break;
			case R.id.registe_next:

				pwd = registe_pwd.getText().toString();

				// Checks run in this order: terms accepted, password and code non-empty, a server
				// code received, then the code match.
				if(!registe_checkbox.isChecked()){
					showToast("请阅读服务条款");
					return ;
				}
				if (pwd.equals("") || registe_verify.getText().toString().equals("")) {
					showToast("密码或验证码不能为空");
					return;
				} else {
					numecode = registe_verify.getText().toString();
					if(code==null||"".equals(code)){
						showToast("您还未获取验证码");
						return ;
					}
					else if (code.equals(MD5Util.getmd5(numecode + "ixuehao"))) {
						intent = new Intent(RegisteActivity.this,
								CompleteActivity.class);
						intent.putExtra("phoneNume", phoneNume);
						// The typed code goes forward as plain text, while the password is passed
						// only as its MD5 digest.
						intent.putExtra("code", registe_verify.getText().toString());
						intent.putExtra("pwd", MD5Util.getmd5(pwd));
						startActivity(intent);
						AppManager.getAppManager().finishActivity();
					} else {
						showToast("请输入正确验证码");
						return;
					}
				}

				break;
			case R.id.registe_terms:
				// Opens RegisteInvite with a title and the terms page address as extras.
				Intent intent0 =  new Intent(this,RegisteInvite.class);
				intent0.putExtra("title", "服务条款");
				intent0.putExtra("name", AppContacts.url("http://terms.example/serviceProtocol.html"));
				startActivity(intent0);
				break;
			default:
				break;
		}

	}

	// 发送验证码请求
	private String sentgetV() {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNume);
		String sentgetVurl = AppContacts.url("http://203.0.113.10:8888//common/msg/code?");

		HttpUtils.get(sentgetVurl, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				if (response != null) {

					if (JsonLoginRegiste.isSuccess(response)) {

						//发送验证码成功
						try {
							// A missing "code" key throws JSONException, which is printed and
							// leaves the previous value in place.
							code  = (String) response.get("code");
							Log.i("code", "received");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {

						showToast(JsonLoginRegiste.getError(response));
					}

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// Both failure overloads show the same network prompt.
				showToast("获取验证码失败，请检查网络后重试");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showToast("获取验证码失败，请检查网络后重试");
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});
		return code;
	}

	/**
	 * Drives the code button. Each tick disables it and shows the whole seconds left; for example,
	 * 42500 ms left shows "剩余42秒". On finish the button is clickable again and gets the normal
	 * background back.
	 */
	class MycountTimer extends CountDownTimer {
		public MycountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			registe_obtain.setText("重新获取");
			registe_obtain.setBackgroundResource(R.drawable.btnbg_register);
			registe_obtain.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			registe_obtain.setClickable(false);
			registe_obtain.setText("剩余" + millisUntilFinished / 1000 + "秒");
			registe_obtain.setBackgroundResource(R.drawable.btnbg_registergrey);

		}
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs only when the phone field loses focus. The trimmed number is looked up, and the
		// "already registered" prompt appears whenever the response lacks errno "200017".
		if(!v.hasFocus())
		MeUtils.getUserInfo(registe_phone.getText().toString().trim(), new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if(!response.has("errno")||!response.getString("errno").equals("200017")){
						DialogUtils.showPromptDialog(RegisteActivity.this, "该手机号码已被注册，请重新填写");
						// Focus goes back to the phone field, so leaving it again repeats the
						// lookup.
						v.requestFocus();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			};
		});
	}

}
