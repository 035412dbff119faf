/*
 * Collects a new user's name, major, grade and education level during registration, saves them to
 * the "infromation_register" preferences and moves on to InfoHobbyActivity. The skip link instead
 * logs in with the phone and password stored in "login_service" preferences. On a successful login
 * it hands the response to JsonLoginRegiste, starts LoginService with type 2, opens MainActivity,
 * finishes this screen and runs MyTask to post a welcome message. Grade comes from a PickerView
 * dialog fed from GRADES, and education from SexActionSheet; both write into fields that start
 * empty and are checked by the next button. initview must run before any click, since it fills the
 * picker data, the credentials and those empty defaults.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.login.widget.PickerView;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SexActionSheet;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	private EditText register_info_name;
	private EditText register_info_major;
	private TextView register_info_grade;
	private TextView register_info_education;
	private Button mButton_next;
	private String info_name;
	private String info_major;
	private String info_grade, info_education;
	/** 跳过时用于登录的手机号和密码 */
	private String phoneNume, pwd;

	private ImageView mimage_information;
	private PickerView minute_pv;
	private static final String[] GRADES = new String[] { "2005级", "2006级",
			"2007级", "2008级", "2009级", "2010级", "2011级", "2012级", "2013级",
			"2014级", "2015级" };
	private List<String> data;
	private ColaProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		WindowManager wm = this.getWindowManager();
		// Screen width sets the banner height to one third of it, e.g. a 1080 px wide display
		// gives a 360 px tall image.
		int W = wm.getDefaultDisplay().getWidth();
		mimage_information = (ImageView) findViewById(R.id.register_info_image);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, W / 3);
		mimage_information.setLayoutParams(params);
		mimage_information.setImageResource(R.drawable.register_information);
		initview();

	}

	public void initview() {

		data = new ArrayList<String>();
		// The bound is a fixed 11, the current length of GRADES; a shorter array would throw here
		// and a longer one would have its extra entries left out of the picker.
		for (int i = 0; i < 11; i++) {
			data.add(GRADES[i]);
		}

		SharedPreferences edit = getSharedPreferences("login_service",
				MODE_PRIVATE);
		// Missing keys default to an empty string, so skipping without stored credentials sends
		// empty phone and password values.
		phoneNume = edit.getString("phone", "");
		pwd = edit.getString("password", "");

		mButton_next = (Button) findViewById(R.id.register_info_next);
		mButton_next.setOnClickListener(this);
		register_info_name = (EditText) findViewById(R.id.register_info_name);
		register_info_major = (EditText) findViewById(R.id.register_info_major);
		register_info_grade = (TextView) findViewById(R.id.register_info_grade);

		// 初始值为空
		info_grade = "";
		register_info_grade.setOnClickListener(this);

		register_info_education = (TextView) findViewById(R.id.register_info_education);
		info_education = "";
		register_info_education.setOnClickListener(this);

		information_skip = (TextView) findViewById(R.id.information_skip);
		information_skip.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	private TextView information_skip;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.information_skip:
			// The progress dialog stays up until a response arrives; each of the three response
			// callbacks dismisses it.
			cp = ColaProgress.show(this, "请稍后", true, false, null);
			JSONObject jsonObject = new JSONObject();
			StringEntity stringEntity = null;
			try {
				jsonObject.put("phone", phoneNume);
				jsonObject.put("password", pwd);
				stringEntity = new StringEntity(jsonObject.toString());
				HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//user/login"),
						initHeader(), "application/json", stringEntity,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								// Order on success: store the login data, start the login service,
								// open the main screen, finish this one, then send the welcome
								// message using the phone number held in phoneNume.
								if (JsonLoginRegiste.isSuccess(response)) {
									cp.dismiss();
									JsonLoginRegiste.jsonlogin(
											InformationActivity.this, response);

									Intent service = new Intent(
											InformationActivity.this,
											LoginService.class);
									service.putExtra("type", 2);
									service.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startService(service);

									Intent intent = new Intent(
											InformationActivity.this,
											MainActivity.class);

									startActivity(intent);
									AppManager.getAppManager().finishActivity();
									new MyTask().execute(new String[] { AppContacts.url("http://203.0.113.10:8888//user/msg") });

								} else {
									cp.dismiss();
									try {
										// Error code "200001" gets its own message, and any other
										// error shows the text from getError. If "errno" is
										// missing, getString throws and the exception is only
										// printed.
										if (response.getString("errno").equals(
												"200001")) {
											showToast("该手机号已经注册过");
										} else {
											showToast(JsonLoginRegiste
													.getError(response));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								cp.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								cp.dismiss();
							}
						});

			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			break;
		case R.id.register_info_grade:

			// The positive button has no listener and only closes the dialog. The grade is applied
			// live in onSelect, so the last value scrolled to is kept.
			View view = getLayoutInflater().inflate(R.layout.grade_pickview,
					null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setTitle("选择你的年级");
			builder.setPositiveButton("确定", null);
			builder.create().show();
			// A new picker is inflated on every open and given the shared data list.
			minute_pv = (PickerView) view.findViewById(R.id.minute_pv);
			minute_pv.setData(data);

			minute_pv.setOnSelectListener(new PickerView.onSelectListener() {

				@Override
				public void onSelect(String text) {
					info_grade = text;
					register_info_grade.setText(info_grade);
				}
			});
			break;
		case R.id.register_info_education:
			// Indexes 0–4 map to education levels. Index 5, "取消", falls through to default and
			// leaves the previous choice unchanged.
			List<String> listsex = new ArrayList<String>();
			listsex.add("专科");
			listsex.add("本科");
			listsex.add("硕士");
			listsex.add("博士");
			listsex.add("其他");
			listsex.add("取消");

			SexActionSheet.showSheetsex(InformationActivity.this,
					new SexActionSheet.OnclickSelected() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								// 专科
								info_education = "专科";

								register_info_education.setText("专科");
								break;
							case 1:
								// 本科
								info_education = "本科";

								register_info_education.setText("本科");
								break;
							case 2:
								// 硕士
								info_education = "硕士";
								register_info_education.setText("硕士");
								break;
							case 3:
								// 博士
								info_education = "博士";

								register_info_education.setText("博士");
								break;
							case 4:
								// 其他
								info_education = "其他";

								register_info_education.setText("其他");
								break;
							default:
								break;
							}
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					}, listsex);
			break;

		case R.id.register_info_next:

			info_name = register_info_name.getText().toString();
			info_major = register_info_major.getText().toString();

			// Checks run in order: name, major, grade, education. Only the first missing value is
			// reported, and only emptiness is tested.
			if (!info_name.isEmpty()) {
				if (!info_major.isEmpty()) {
					if (!info_grade.equals("")) {
						if (!info_education.equals("")) {
							SharedPreferences share = getSharedPreferences(
									"infromation_register", MODE_PRIVATE);
							SharedPreferences.Editor edit2 = share.edit();
							// clear drops any values from an earlier attempt before the four
							// fields are written. commit writes synchronously, before the next
							// screen starts.
							edit2.clear();
							edit2.putString("info_name", info_name);
							edit2.putString("info_major", info_major);
							edit2.putString("info_grade", info_grade);
							edit2.putString("info_education", info_education);
							edit2.commit();

							Intent intent = new Intent(
									InformationActivity.this,
									InfoHobbyActivity.class);
							startActivity(intent);
							AppManager.getAppManager().finishActivity();
						} else {
							showToast("请选择学历");
						}
					} else {
						showToast("请选择年级");
					}

				} else {
					showToast("请填写专业");
				}
			} else {
				showToast("请填写姓名");
			}
			break;
		}
	}

	/**
	 * Posts the welcome message to the message endpoint off the UI thread. The response body is
	 * returned only for HTTP 200; any other status or an I/O error yields null.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			StringEntity stringentity = null;
			SendMsgEntity msg = new SendMsgEntity();
			msg.setMsg("欢迎进入爱学号！爱学号上可以发布活动、玩转校园、聊天交友、寻找与你有共同标签的同学。爱学号，让你的大学生活更多彩。");
			UserPhoneEntity[] userPhones = { new UserPhoneEntity() };
			// The single recipient is identified by the MD5 of the user's phone number, not the
			// raw number.
			userPhones[0].setPhone(MD5Util.getmd5(phoneNume));
			msg.setUsers(userPhones);
			ExtEntity extEntity = new ExtEntity();
			extEntity.setActivity(false);
			extEntity.setUsername("爱学号官方");
			extEntity.setUsericon(AppContacts.url("http://assets.example/120.png"));
			msg.setExt(extEntity);
			try {
				// fastjson turns the message bean, with its users array and ext object, into JSON,
				// which is sent as UTF-8.
				stringentity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(msg)
						.toString(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			httpPost.setEntity(stringentity);
			httpPost.setHeader("Content-Type", "application/json");

			HttpResponse httpResponse = null;
			try {
				httpResponse = httpClient.execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(),
							"utf-8");
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// A new client is created on each run, and its connection manager is shut down
				// here whether the request succeeded or failed.
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result is ignored silently. Only a parsed response that JsonLoginRegiste
			// reports as unsuccessful shows a toast, using the application context.
			if (result != null) {
				try {
					JSONObject jsonObject2 = new JSONObject(result);
					if (!JsonLoginRegiste.isSuccess(jsonObject2)) {
						Toast.makeText(getApplicationContext(),
								JsonLoginRegiste.getError(jsonObject2),
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}

}
