/*
 * Handles the hobby-selection step that follows registration. Each of ten hobby icons toggles a
 * flag and changes the count moktype, and the OK button's look follows that count. OK is accepted
 * only when at least one hobby is picked; it builds the interest string, then calls updatedata and
 * login. Skip calls updatedata and login without building the interest string. updatedata merges
 * the profile fields saved in preferences with the interests into a resume, which it stores
 * locally, returns as the activity result and sends to the server. login posts the saved phone and
 * password, and on success starts LoginService and MainActivity, finishes this screen and sends a
 * welcome message through MyTask.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.job.HttpRequestManager;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoHobbyActivity extends BaseActivity implements View.OnClickListener {
	private TextView info_hobby_skip;
	private ImageView reginfo_hobby_learn,reginfo_hobby_sport,reginfo_hobby_friends,reginfo_hobby_art,reginfo_hobby_chair,
	reginfo_hobby_game,reginfo_hobby_travel,reginfo_hobby_public,reginfo_hobby_party,reginfo_hobby_other,reginfo_hobby_ok;
	
	private UserResumeEntity resumeEntity;
	
	/**
	 * Hobby labels joined as one string, written only by get_hobby; it stays empty on the skip
	 * path.
	 */
	private String insterestingList;
	/**
	 * These are boxed Booleans, so initview must set them to false before any click; otherwise the
	 * unboxing in onClick would throw.
	 */
	private Boolean mlearntype,msporttype,marttype,mgametype,mpublictype,mothertype,mfriendstype,mchairtype,mtraveltype,mpartytype;
	private String phoneNume,pwd,info_name,info_major,info_grade,info_education;
	private HttpRequestManager httpRequestManager;
	/**
	 * Number of hobbies currently selected. For example, selecting learn and sport gives 2, and
	 * deselecting sport gives 1, so OK still works.
	 */
	private int moktype;
	private ColaProgress cp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		httpRequestManager = AppManager.getAppManager().getHttpRequestManager();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info_hobby);
		initview();
	}
	/**
	 * Resets every selection, then loads the saved login credentials from "login_service" and the
	 * earlier registration fields from "infromation_register". Missing values default to an empty
	 * string.
	 */
	public void initview(){
		moktype = 0;
		mlearntype = false;
		msporttype = false;
		mfriendstype = false;
		marttype = false;
		mchairtype = false;
		mgametype = false;
		mtraveltype = false;
		mpublictype = false;
		mpartytype = false;
		mothertype = false;
		insterestingList = "";
		
		SharedPreferences pref = getSharedPreferences("login_service", MODE_PRIVATE);	
		phoneNume = pref.getString("phone","");
		pwd = pref.getString("password","");
		
		UserUtils.getInstance(InfoHobbyActivity.this).addResume(phoneNume);
		
		SharedPreferences preferences = getSharedPreferences("infromation_register", MODE_PRIVATE);
		info_name = preferences.getString("info_name","");
		info_major = preferences.getString("info_major", "");
		info_grade = preferences.getString("info_grade", "");
		info_education = preferences.getString("info_education", "");
		
		info_hobby_skip = (TextView)findViewById(R.id.info_hobby_skip);
		info_hobby_skip.setOnClickListener(this);
		reginfo_hobby_learn = (ImageView)findViewById(R.id.reginfo_hobby_learn);
		reginfo_hobby_learn.setOnClickListener(this);
		reginfo_hobby_sport = (ImageView)findViewById(R.id.reginfo_hobby_sport);
		reginfo_hobby_sport.setOnClickListener(this);
		reginfo_hobby_friends = (ImageView)findViewById(R.id.reginfo_hobby_friends);
		reginfo_hobby_friends.setOnClickListener(this);
		reginfo_hobby_art = (ImageView)findViewById(R.id.reginfo_hobby_art);
		reginfo_hobby_art.setOnClickListener(this);
		reginfo_hobby_chair = (ImageView)findViewById(R.id.reginfo_hobby_chair);
		reginfo_hobby_chair.setOnClickListener(this);
		reginfo_hobby_game = (ImageView)findViewById(R.id.reginfo_hobby_game);
		reginfo_hobby_game.setOnClickListener(this);
		reginfo_hobby_travel = (ImageView)findViewById(R.id.reginfo_hobby_travel);
		reginfo_hobby_travel.setOnClickListener(this);
		reginfo_hobby_public = (ImageView)findViewById(R.id.reginfo_hobby_public);
		reginfo_hobby_public.setOnClickListener(this);
		reginfo_hobby_party = (ImageView)findViewById(R.id.reginfo_hobby_party);
		reginfo_hobby_party.setOnClickListener(this);
		reginfo_hobby_other = (ImageView)findViewById(R.id.reginfo_hobby_other);
		reginfo_hobby_other.setOnClickListener(this);
		reginfo_hobby_ok = (ImageView)findViewById(R.id.reginfo_hobby_ok);
		reginfo_hobby_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// get_hobby is not called here, so the resume is sent with insterestingList as
			// initview left it, which is empty.
			case R.id.info_hobby_skip:
				updatedata();
				login();
				break;
			// Every hobby case follows the same pattern: flip the flag, add or subtract one from
			// the count, refresh the OK button, and swap the icon between its selected and plain
			// drawable with the same index.
			case R.id.reginfo_hobby_learn:
				if(!mlearntype){
					mlearntype = true;
					// The count has to change before setOKbackground, so that the button reflects
					// the new total.
					moktype++;
					setOKbackground();
					reginfo_hobby_learn.setBackgroundResource(R.drawable.register_interesting_sign_selected_01);
				}else {
					mlearntype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_learn.setBackgroundResource(R.drawable.register_interesting_sign_01);
				}
				break;
			case R.id.reginfo_hobby_sport:
				if(!msporttype){
					msporttype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_sport.setBackgroundResource(R.drawable.register_interesting_sign_selected_02);
				}else {
					msporttype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_sport.setBackgroundResource(R.drawable.register_interesting_sign_02);
				}
				break;
			case R.id.reginfo_hobby_friends:
				if(!mfriendstype){
					mfriendstype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_friends.setBackgroundResource(R.drawable.register_interesting_sign_selected_03);
				}else {
					mfriendstype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_friends.setBackgroundResource(R.drawable.register_interesting_sign_03);
				}
				break;
			case R.id.reginfo_hobby_art:
				if(!marttype){
					marttype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_art.setBackgroundResource(R.drawable.register_interesting_sign_selected_04);
				}else {
					marttype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_art.setBackgroundResource(R.drawable.register_interesting_sign_04);
				}
				break;
			case R.id.reginfo_hobby_chair:
				if(!mchairtype){
					mchairtype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_chair.setBackgroundResource(R.drawable.register_interesting_sign_selected_05);
				}else {
					mchairtype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_chair.setBackgroundResource(R.drawable.register_interesting_sign_05);
				}
				break;
			case R.id.reginfo_hobby_game:
				if(!mgametype){
					mgametype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_game.setBackgroundResource(R.drawable.register_interesting_sign_selected_06);
				}else {
					mgametype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_game.setBackgroundResource(R.drawable.register_interesting_sign_06);
				}
				break;
			case R.id.reginfo_hobby_travel:
				if(!mtraveltype){
					mtraveltype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_travel.setBackgroundResource(R.drawable.register_interesting_sign_selected_07);
				}else {
					mtraveltype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_travel.setBackgroundResource(R.drawable.register_interesting_sign_07);
				}
				break;
			case R.id.reginfo_hobby_public:
				if(!mpublictype){
					mpublictype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_public.setBackgroundResource(R.drawable.register_interesting_sign_selected_08);
				}else {
					mpublictype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_public.setBackgroundResource(R.drawable.register_interesting_sign_08);
				}
				break;
			case R.id.reginfo_hobby_party:
				if(!mpartytype){
					mpartytype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_party.setBackgroundResource(R.drawable.register_interesting_sign_selected_09);
				}else {
					mpartytype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_party.setBackgroundResource(R.drawable.register_interesting_sign_09);
				}
				break;
			case R.id.reginfo_hobby_other:
				if(!mothertype){
					mothertype = true;
					moktype++;
					setOKbackground();
					reginfo_hobby_other.setBackgroundResource(R.drawable.register_interesting_sign_selected_10);
				}else {
					mothertype = false;
					moktype--;
					setOKbackground();
					reginfo_hobby_other.setBackgroundResource(R.drawable.register_interesting_sign_10);
				}
				break;
			case R.id.reginfo_hobby_ok:
				// The order matters: get_hobby must run before updatedata, because updatedata
				// copies insterestingList into the resume.
				if(moktype > 0){
					get_hobby();
					updatedata();
					login();
				}else {
					showToast("请选择兴趣爱好");
				}
				break;
	
			default:
				break;
		}
	}

	/**
	 * Shows OK as enabled when at least one hobby is selected and as plain when none is.
	 */
	public void setOKbackground(){
		if(moktype>0){
			reginfo_hobby_ok.setBackgroundResource(R.drawable.register_interesting_sign_selected_11);
		}else {
			reginfo_hobby_ok.setBackgroundResource(R.drawable.register_interesting_sign_11);
		}
	}
	
	/**
	 * Rebuilds the string from scratch on every call, in a fixed order that does not depend on
	 * click order. Each label is followed by two spaces, so picking learn and game yields those
	 * two labels in that order, with trailing spaces.
	 */
	public void get_hobby(){
		insterestingList = "";
		if(mlearntype){
			insterestingList +="学习  ";
		}
		if(msporttype){
			insterestingList +="运动  ";
		}
		if(mfriendstype){
			insterestingList +="交友  ";
		}
		if(marttype){
			insterestingList +="文艺  ";
		}
		if(mchairtype){
			insterestingList +="讲座  ";
		}
		if(mgametype){
			insterestingList +="游戏  ";
		}
		if(mtraveltype){
			insterestingList +="旅游  ";
		}
		if(mpublictype){
			insterestingList +="公益  ";
		}
		if(mpartytype){
			insterestingList +="聚会  ";
		}
		if(mothertype){
			insterestingList +="其他  ";
		}
	}
	
	public void updatedata(){
		// The same entity is reused if this runs more than once.
		if(resumeEntity==null){
			resumeEntity = new UserResumeEntity();
		}
		// Arrangement, email address and home address are always sent blank from this screen.
		resumeEntity.arrangment = "";
		resumeEntity.eduction = info_education;
		resumeEntity.emailAddress = "";
		resumeEntity.grade = info_grade;
		resumeEntity.homeAddress = "";
		resumeEntity.interesting = insterestingList;
		resumeEntity.major = info_major;
		resumeEntity.phoneNum = phoneNume;
		resumeEntity.realName = info_name;
		UserUtils.getInstance(InfoHobbyActivity.this).updateResume(resumeEntity);

    	// The launching intent is reused as the result, carrying the resume under "resume"; the
    	// caller sees it only when this activity finishes.
    	Intent mintent = getIntent(); 
		mintent.putExtra("resume", resumeEntity);
		this.setResult(RESULT_OK, mintent);
		
		// The server update runs asynchronously, and its outcome is only printed; login starts
		// right after without waiting for it.
		httpRequestManager.updateResume(InfoHobbyActivity.this, resumeEntity, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				System.out.println("======"+responseString);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				throwable.printStackTrace();
			}
		});

	}

	public void login() {
		// The dialog is dismissed in each handled outcome below: success, the two onFailure
		// overloads and both caught exceptions.
		cp = ColaProgress.show(this, "请稍后", true, false, null);
		JSONObject json = new JSONObject();
		try {
			json.put("phone", phoneNume);
			json.put("password", pwd);

			StringEntity s = new StringEntity(json.toString());

			String loginUrl = AppContacts.url("http://203.0.113.20:8888/") + "/user/login";
			HttpUtils.post(InfoHobbyActivity.this, loginUrl, initHeader(),
					"application/json", s,

					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							boolean loginrt = JsonLoginRegiste.isSuccess(response);

							// On success this stores the login response, starts LoginService with
							// type 2, opens MainActivity, finishes this screen, and only then
							// sends the welcome message.
							if (loginrt) {
								cp.dismiss();
								JsonLoginRegiste.jsonlogin(InfoHobbyActivity.this,
										response);

								Intent intent2 = new Intent(
										InfoHobbyActivity.this,
										LoginService.class);
								intent2.putExtra("type", 2);
								intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startService(intent2);
								Intent i = new Intent(InfoHobbyActivity.this,
										MainActivity.class);
								startActivity(i);
								AppManager.getAppManager().finishActivity();
								// The welcome message is sent last, in the background, and its
								// result does not affect navigation.
								new MyTask().execute(AppContacts.url("http://203.0.113.20:8888//user/msg"));
							} else {
								cp.dismiss();
								try {
									// Error code "200001" gets its own message, and any other code
									// uses the server's error text. If "errno" is missing, the
									// JSONException is only printed and no toast appears.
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
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							cp.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							cp.dismiss();
						}
					});
		} catch (JSONException e) {
			cp.dismiss();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			cp.dismiss();
			e.printStackTrace();
		}

	}
	
	/**
	 * Posts the welcome message as JSON to the URL in params[0], using a blocking client on the
	 * background thread. It returns the response body only for HTTP 200 and returns null otherwise
	 * or on an I/O error.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(params[0]);
			StringEntity entity = null;

			SendMsgEntity obj = new SendMsgEntity();
			obj.setMsg("欢迎进入爱学号！爱学号上可以发布活动、玩转校园、聊天交友、寻找与你有共同标签的同学。爱学号，让你的大学生活更多彩。");
			UserPhoneEntity[] user = new UserPhoneEntity[1];
			user[0] = new UserPhoneEntity();
			// The recipient is identified by the MD5 of the phone number, not by the raw number.
			user[0].setPhone(MD5Util.getmd5(phoneNume));
			obj.setUsers(user);
			ExtEntity ext = new ExtEntity();
			ext.setActivity(false);// 不响应事件
			ext.setUsername("爱学号官方");
			ext.setUsericon(AppContacts.url("http://icons.example/120.png"));
			obj.setExt(ext);

			try {
				entity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(obj).toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			post.setEntity(entity);
			post.setHeader("Content-Type", "application/json");

			HttpResponse response;
			try {
				response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// The return value is computed before the finally block runs, so the body is
					// read before the connection manager shuts down.
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The client is shut down after every attempt, whether it succeeded, failed or
				// threw.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// A null result, from a non-200 status or an exception, is ignored. A successful reply
			// needs no action, and a failed one shows the server's error text.
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);

					boolean succeeded = JsonLoginRegiste.isSuccess(json);

					if (succeeded) {

					} else {
						Toast.makeText(getApplicationContext(),
								JsonLoginRegiste.getError(json),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
