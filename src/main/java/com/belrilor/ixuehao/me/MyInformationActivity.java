/*
 * Profile editor: on open it fetches the user's profile by phone and fills the form; on save it
 * sends the edited fields as JSON in a PUT and applies the user returned by the server. Both
 * requests use the same phone, which is chosen once in onCreate. The network callbacks touch the
 * views, the progress dialog and the local store, so the dialog created in save is the one closed
 * in onFinish.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.me.json.JsonFriend;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ypy.eventbus.EventBus;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 编辑个人信息：昵称、性别、学校、生日、个性签名。
 * 保存成功后更新本地用户、发出 Event.UpdateUserEvent，并以 "response"（用户 JSON）返回 RESULT_OK。
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener {
	private TextView mBack, mSave;
	private ImageView mHead;
	private EditText mNickname, mSchool, mBirthday, mSign;
	private RadioButton mMan, mWoman;
	private ColaProgress cp;
	/** 被编辑的用户（自己）的手机号 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_information);
		// Fallback order: the myPhone extra, then the phone extra, then the logged-in phone from
		// UserUtils.
		phone = getIntent().getStringExtra("myPhone");
		if (phone == null) {
			phone = getIntent().getStringExtra("phone");
		}
		if (phone == null) {
			phone = UserUtils.getInstance(this).getPhone();
		}
		mBack = (TextView) findViewById(R.id.me_information_back);
		mSave = (TextView) findViewById(R.id.me_information_save);
		mHead = (ImageView) findViewById(R.id.me_information_head);
		mNickname = (EditText) findViewById(R.id.me_information_nickname);
		mMan = (RadioButton) findViewById(R.id.me_information_man);
		mWoman = (RadioButton) findViewById(R.id.me_information_woman);
		mSchool = (EditText) findViewById(R.id.me_information_school);
		mBirthday = (EditText) findViewById(R.id.me_information_birthday);
		mSign = (EditText) findViewById(R.id.me_information_sign);
		mBack.setOnClickListener(this);
		mSave.setOnClickListener(this);
		getInfo();
	}

	/** 读取当前资料填入输入框 */
	private void getInfo() {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + phone, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A non-success reply leaves the form as laid out, and it can still be saved.
				if (response == null || !JsonLoginRegiste.isSuccess(response)) {
					return;
				}
				// JsonFriend may return null, and then no field is filled.
				SearchFriendEntity entity = JsonFriend.getfriends(response, MyInformationActivity.this);
				if (entity != null) {
					ImageLoader.getInstance().displayImage(entity.icon, mHead, Config.headOptions);
					mNickname.setText(entity.nickname);
					mSchool.setText(entity.school);
					mBirthday.setText(entity.birthday);
					mSign.setText(entity.sign);
					// Any sex value other than 1 checks the woman button, so exactly one of the
					// pair ends up checked.
					mMan.setChecked(entity.sex == 1);
					mWoman.setChecked(entity.sex != 1);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mBack.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (id == mSave.getId()) {
			// Only the nickname is required; the other fields may be sent as empty strings.
			if (mNickname.getText().toString().trim().equals("")) {
				showToast("请填写昵称");
				return;
			}
			save();
		}
	}

	/** PUT //user/{phone}，服务器返回修改后的用户 */
	private void save() {
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("nickname", mNickname.getText().toString().trim());
			jsonObject.put("sex", mMan.isChecked() ? 1 : 0);
			jsonObject.put("school", mSchool.getText().toString().trim());
			jsonObject.put("birthday", mBirthday.getText().toString().trim());
			// Unlike the other fields, the sign is sent untrimmed, so its leading and trailing
			// spaces are kept.
			jsonObject.put("sign", mSign.getText().toString());
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The dialog is closed in onFinish, which runs after success or failure, so the early
		// returns below need no dismiss of their own.
		cp = ColaProgress.show(this, "正在保存", true, false, null);
		HttpUtils.put(this, AppContacts.url("http://203.0.113.10:8888//user/") + phone, initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// A null reply or an error reply stops here; the dialog still closes in
						// onFinish.
						if (response == null) {
							return;
						}
						if (!JsonLoginRegiste.isSuccess(response)) {
							showToast(JsonLoginRegiste.getError(response));
							return;
						}
						SearchFriendEntity entity = JsonFriend.getfriends(response, MyInformationActivity.this);
						if (entity == null) {
							showToast("保存失败");
							return;
						}
						UserUtils userUtils = UserUtils.getInstance(MyInformationActivity.this);
						// The local row is looked up by the phone the server returned; only
						// nickname, school, sex and icon are copied, while birthday and sign are
						// not written locally here.
						userUtils.updateUserByPhone("nickname", entity.getNickname(), entity.getPhone());
						userUtils.updateUserByPhone("school", entity.getSchool(), entity.getPhone());
						userUtils.updateUserByPhone("sex", entity.getSex(), entity.getPhone());
						userUtils.updateUserByPhone("icon", entity.getIcon(), entity.getPhone());
						// The raw response is parsed again, this time into a UserBean for
						// subscribers, separate from the entity used for the local update.
						EventBus.getDefault().post(new Event.UpdateUserEvent(JSON.parseObject(response.toString(), UserBean.class)));
						showToast("保存成功");
						// The result carries the parsed entity serialized back to JSON by
						// fastjson, not the raw response text.
						setResult(RESULT_OK, new Intent().putExtra("response", JSON.toJSONString(entity)));
						AppManager.getAppManager().finishActivity();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Only the JSON-body failure overload is overridden to show this message.
						showToast("保存失败");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						cp.dismiss();
					}
				});
	}
}
