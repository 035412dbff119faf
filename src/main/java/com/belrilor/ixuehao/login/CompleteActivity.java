/*
 * Second registration screen: it takes the phone number, SMS code and password from the launching
 * Intent, collects nickname, school and sex, and posts all six as one JSON body to create the
 * account. The school arrives from SchoolActivity as an EventBus SchoolEvent, so the activity
 * registers in onCreate and unregisters in onDestroy. On success it saves phone and password to
 * the login_service preferences, opens InformationActivity and finishes itself.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 注册第二步: 昵称, 学校, 性别; 创建账号后进入完善个人信息
 * @ClassName CompleteActivity
 */
public class CompleteActivity extends BaseActivity implements View.OnClickListener {
	private TextView complete_back;
	private EditText complete_nick;// 昵称
	private TextView complete_school;// 学校, 点击选择
	private RadioGroup complete_group;// 性别
	private Button complete_button;// 完成注册

	private String phoneNume;
	private String code;// 短信验证码
	private String pwd;// md5后的密码
	private String school;
	/**
	 * -1 means no choice yet and blocks submission; the radio listener replaces it with 1 or 0.
	 */
	private int sex = -1;// 1男 0女
	private ColaProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		// A missing extra leaves the field null, and JSONObject.put with a null value drops that
		// key from the request body.
		phoneNume = getIntent().getStringExtra("phoneNume");
		code = getIntent().getStringExtra("code");
		pwd = getIntent().getStringExtra("pwd");
		// 选择的学校由SchoolActivity通过EventBus传回
		EventBus.getDefault().register(this);
		initView();
	}

	private void initView() {
		complete_back = (TextView) findViewById(R.id.complete_back);
		complete_nick = (EditText) findViewById(R.id.complete_nick);
		complete_school = (TextView) findViewById(R.id.complete_school);
		complete_group = (RadioGroup) findViewById(R.id.complete_group);
		complete_button = (Button) findViewById(R.id.complete_button);
		complete_back.setOnClickListener(this);
		complete_school.setOnClickListener(this);
		complete_button.setOnClickListener(this);
		complete_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the man button maps to 0.
				sex = checkedId == R.id.complete_man ? 1 : 0;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_back:
			// Closes this screen through AppManager and returns to the previous registration step.
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.complete_school:
			startActivity(new Intent(this, SchoolActivity.class));
			break;
		case R.id.complete_button:
			String nickname = complete_nick.getText().toString().trim();
			// Checks run in order nickname, school, sex; only the first failure is shown, and
			// registe runs only when all three pass.
			if (nickname.isEmpty()) {
				showToast("请填写昵称");
			} else if (school == null || school.isEmpty()) {
				showToast("请选择学校");
			} else if (sex == -1) {
				showToast("请选择性别");
			} else {
				registe(nickname);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * EventBus calls this on the main thread by its method name, so the TextView can be set
	 * directly; each SchoolEvent posted while registered replaces the previous choice.
	 */
	public void onEventMainThread(Event.SchoolEvent event) {
		school = event.getName();
		complete_school.setText(school);
	}

	// 注册请求
	private void registe(String nickname) {
		// The dialog opens before the request and is dismissed in the success callback and in both
		// failure callbacks.
		cp = ColaProgress.show(this, "注册中", true, false, null);
		StringEntity entity = null;
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("phone", phoneNume);
			jsonObject.put("password", pwd);
			jsonObject.put("code", code);
			jsonObject.put("nickname", nickname);
			jsonObject.put("sex", sex);
			jsonObject.put("school", school);
			// If building the JSON throws, entity stays null and the post is still sent.
			entity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//user"), initHeader(),
				"application/json", entity, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						cp.dismiss();
						if (JsonLoginRegiste.isSuccess(response)) {
							// 后续的注册页用这组手机号和密码登录
							SharedPreferences.Editor editor = getSharedPreferences("login_service", MODE_PRIVATE).edit();
							// clear() first wipes every key left from an earlier session, and
							// commit() writes synchronously, so only the new phone and password
							// are stored before the next screen starts.
							editor.clear();
							editor.putString("phone", phoneNume);
							editor.putString("password", pwd);
							editor.commit();
							startActivity(new Intent(CompleteActivity.this, InformationActivity.class));
							// Finishing after startActivity keeps this form out of the back stack,
							// so Back from InformationActivity does not return here.
							AppManager.getAppManager().finishActivity();
						} else if ("200001".equals(response.optString("errno"))) {
							showToast("该手机号已经注册过");
						} else {
							showToast(JsonLoginRegiste.getError(response));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							JSONObject errorResponse) {
						// Two onFailure overloads cover a JSON error body and a plain-text one;
						// both close the dialog and show the same message.
						cp.dismiss();
						showToast("网络连接失败");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						cp.dismiss();
						showToast("网络连接失败");
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops SchoolEvent delivery to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
