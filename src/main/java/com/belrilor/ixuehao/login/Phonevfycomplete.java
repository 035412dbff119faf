/*
 * Completes a password change for a phone number saved by an earlier step. It reads type, phone
 * and code from the "phone_vfy" preferences and shows the matching title. On the next button it
 * checks the two password entries, then posts the code and the MD5 of the password as JSON to an
 * endpoint built from the phone number. A progress dialog covers the request and is dismissed in
 * every callback. On success the user is sent to LoginActivity and this screen is finished; a
 * failed result with a body shows the server's error message.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 忘记密码和重置密码
 */
public class Phonevfycomplete extends BaseActivity {

	/**返回label*/
	private TextView phoneverifycom_back;
	
	/**输入密码*/
	private EditText phoneverifycom_pwd;
	
	/**确认密码*/
	private EditText phoneverifycom_newpwd;
	
	/**下一步*/
	private Button phoneverifycom_next;
	
	/** 1是忘记密码2是重置密码 */
	private int type =2;
	
	/**重置还是忘记密码标题*/
	private TextView phoneverifycom_title;
	
	private String code;
	private String phone;
	private String pwd,newpwd;
	
	/**
	 * Held in a field so the asynchronous response callbacks can dismiss the dialog that the click
	 * handler opened.
	 */
	private ColaProgress cp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonevfycomplete);
		initView();
	}
	
	private void initView(){
	   // The earlier step must have written these keys. Absent keys give type 0, which falls to
	   // the reset title, and empty phone and code strings.
	   SharedPreferences sp = getSharedPreferences("phone_vfy", Context.MODE_PRIVATE);
	   type = sp.getInt("type", 0);
	   phone = sp.getString("phone", "");
	   code = sp.getString("code", "");
	   phoneverifycom_title = (TextView)findViewById(R.id.phoneverifycom_title);
	   if(type==1){
		   phoneverifycom_title.setText("忘记密码(2/2)");
	   }else{
		   phoneverifycom_title.setText("重置密码(2/2)");
	   }
	   phoneverifycom_back = (TextView)findViewById(R.id.phoneverifycom_back);
	   phoneverifycom_pwd = (EditText)findViewById(R.id.phoneverifycom_pwd);
	   phoneverifycom_newpwd = (EditText)findViewById(R.id.phoneverifycom_newpwd);
	   phoneverifycom_next = (Button)findViewById(R.id.phoneverifycom_next);

	   phoneverifycom_back.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AppManager.getAppManager().finishActivity();
		}
	});
	   phoneverifycom_next.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pwd = phoneverifycom_pwd.getText().toString();
			newpwd = phoneverifycom_newpwd.getText().toString();
			// The code comes from preferences, not from this screen, so an empty stored code stops
			// the flow before any request is sent.
			if (code.equals("")) {
				showToast("请输入验证码");
				return;
			}
			if (pwd.equals("") || pwd == null || newpwd.equals("") || newpwd == null) {
				showToast("请输入密码");
				return;
			}
			// The entries must match exactly, character for character; "abc1" and "abc1 " differ,
			// so that pair is rejected.
			if (!pwd.equals(newpwd)) {
				showToast("两次密码输入不一致");
				return;
			}
			cp = ColaProgress.show(Phonevfycomplete.this, "", true, false, null);
			StringEntity entity = null;
			JSONObject josn = new JSONObject();
			try{
				josn.put("code", code);
				// Only the MD5 digest of the password is placed in the body, never the typed text.
				josn.put("password", MD5Util.getmd5(pwd));
				entity = new StringEntity(josn.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The phone number becomes a path segment between the user prefix and "/passwd".
			String url = AppContacts.url("http://203.0.113.10:8888//user/") + phone + "/passwd";
		    HttpUtils.post(Phonevfycomplete.this, url, initHeader() ,"application/json", entity,new JsonHttpResponseHandler(){
			    @Override
			    	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			    		cp.dismiss();
			    		// A null body only dismisses the dialog, with no message and no
			    		// navigation.
			    		if (response != null) {
			    			if (JsonLoginRegiste.isSuccess(response)) {
			    				Intent intent = new Intent(Phonevfycomplete.this, LoginActivity.class);
			    				startActivity(intent);
			    				AppManager.getAppManager().finishActivity();
			    			} else {
			    				showToast(JsonLoginRegiste.getError(response));
			    			}
			    		}
			    	}

			    @Override
			    	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			    		cp.dismiss();
			    	}

			    @Override
			    	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			    		cp.dismiss();
			    	}
		    });
		}
	});
	}

}
