/*
 * First step of forgot-password or reset-password: the user asks the server to send a code to a
 * phone number, then types it in to continue. The "type" extra picks the title and is passed on.
 * The send button starts a 60-second lock and a request whose reply fills ncode. The next button
 * compares the typed code with ncode and, on a match, saves type, phone and code under "phone_vfy"
 * for Phonevfycomplete before closing this screen.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneVerifyActivity extends BaseActivity {
		private EditText phoneverify_phone, phoneverify_nume;// 手机号，验证码
		private TextView phoneverify_title, phoneverify_back;
		private Button phoneverify_sent, phoneverify_next;// 获取验证码，下一步
		@SuppressWarnings("unused")
		private String phone, pwd, newpwd, ncode = "", code;
		private int type;
		private ColaProgress cp;

	 

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_phoneverify);
			initView();
		}

		private void initView() {
			// A missing "type" extra reads as 0 and gives the reset title.
			type = getIntent().getExtras().getInt("type");
			phoneverify_title = (TextView) findViewById(R.id.phoneverify_title);
			if (type == 1)// 忘记密码
			{
				phoneverify_title.setText("忘记密码(1/2)");

			} else// 重置密码
			{
				phoneverify_title.setText("重置密码(1/2)");

			}
			phoneverify_nume = (EditText) findViewById(R.id.phoneverify_nume);

			phoneverify_back = (TextView) findViewById(R.id.phoneverify_back);
			phoneverify_phone = (EditText) findViewById(R.id.phoneverify_phone);
			phoneverify_sent = (Button) findViewById(R.id.phoneverify_sent);
			phoneverify_next = (Button) findViewById(R.id.phoneverify_next);
			phoneverify_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppManager.getAppManager().finishActivity();

				}
			});
			phoneverify_sent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					phone = phoneverify_phone.getText().toString();
					if (phone != null && !phone.equals("")) {
						// The countdown starts before the request, so the button stays locked for
						// the full minute even if the request fails.
						new MycountTimer(60000, 1000).start();
						sentgetV();

					} else
						showToast("请输入手机号码");
				}
			});
			phoneverify_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					code = phoneverify_nume.getText().toString();
					phone = phoneverify_phone.getText().toString();
					// An empty code is reported before the phone is checked, so a user with both
					// fields empty sees only the code prompt.
					if (code.equals(""))
						showToast("请输入验证码");
					else if (phone != null && !phone.equals("")) {
						// 服务器返回的是验证码加后缀后的MD5
						if (ncode.equals(MD5Util.getmd5(code + "ixuehao"))) {
							SharedPreferences share = getSharedPreferences(
									"phone_vfy", MODE_PRIVATE);
							SharedPreferences.Editor editor = share.edit();
							// Clearing first means Phonevfycomplete finds only this attempt's
							// type, phone and code.
							editor.clear();
							editor.putInt("type", type);
							editor.putString("phone", phone);
							editor.putString("code", code);
							editor.commit();

							Intent intent = new Intent(
									PhoneVerifyActivity.this,
									Phonevfycomplete.class);
							startActivity(intent);
							AppManager.getAppManager().finishActivity();
						} else {
							// An empty ncode means no code has been received from the server, so
							// the user is asked to request one rather than told the code is wrong.
							if (ncode.equals(""))
								showToast("请点击获取验证码");
							else
								showToast("验证码输入不正确");
						}
					} else
						showToast("手机号码");
				}
			});

		}

		class MycountTimer extends CountDownTimer {

			public MycountTimer(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}

			@Override
			public void onFinish() {
				// Once the countdown ends the button goes back to its normal background and can be
				// clicked again.
				phoneverify_sent.setText("重新获取验证");
				phoneverify_sent.setBackgroundResource(R.drawable.btnbg_register);
				phoneverify_sent.setClickable(true);
			}

			@Override
			public void onTick(long millisUntilFinished) {
				phoneverify_sent.setClickable(false);
				// Whole seconds come from integer division: 42500 ms left shows "42".
				phoneverify_sent.setText("剩余" + (millisUntilFinished / 1000) + "秒");
				phoneverify_sent
						.setBackgroundResource(R.drawable.btnbg_registergrey);
			}
		}

		private void sentgetV() {
			/* 传参数 */
			RequestParams params = new RequestParams();
			params.put("phone", phone);// 手机号
			HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//common/msg/code?"), params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								if (JsonLoginRegiste.isSuccess(response)) {
									try {
										// Only the server's "code" field is kept; if it is
										// missing, ncode keeps its previous value.
										ncode = (String) response.get("code");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									try {
										// Error number "200017" gets a fixed phone-not-found
										// message; every other error shows the server's own text
										// through JsonLoginRegiste.getError.
										if (response.getString("errno").equals(
												"200017")) {
											showToast("手机号不存在");
										} else {
											showToast(JsonLoginRegiste
													.getError(response));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Both failure overloads show the same network message, whether or not
							// the server returned JSON.
							showToast("获取验证码失败，请检查网络后重试");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							showToast("获取验证码失败，请检查网络后重试");
						}
					});
		}

}
