/*
 * Takes an invitation code typed by the user, fetches the matching activity with a GET in MyTask
 * and opens NewActivityDetails for it. Blank input sends nothing, and a network failure or a
 * response carrying "errno" shows a toast. If the current user started the activity, only its id
 * is passed. Otherwise the whole bean is passed with an invite flag and a code type: 1 for the
 * normal code, 0 for the special one. The back view finishes the screen.
 */
package com.belrilor.ixuehao.login;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditText;
	private Button mButton;
	private String text;
	private TextView mInvitaBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initView();
	}

	private void initView() {
		mEditText = (EditText) findViewById(R.id.invite_nume);
		mButton = (Button) findViewById(R.id.invite_button);
		mInvitaBack = (TextView) findViewById(R.id.invite_back);
		mButton.setOnClickListener(this);
		mInvitaBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mButton.getId()) {
			text = mEditText.getText().toString().trim();
			// Input is trimmed, so a code made only of spaces sends no request.
			if (text == null || text.isEmpty())
				;
			else {
				// 邀请码作为路径的一部分，需要编码
				String url = AppContacts.url("http://203.0.113.10:8888/activity/invite/") + Uri.encode(text);
				// The submitted code stays in text, and onPostExecute compares it with the
				// activity's codes.
				new MyTask().execute(new String[] { url });
			}
		} else if (v.getId() == mInvitaBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			HttpClient HttpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			httpGet.addHeader("Content-Type", "Application/Json");
			HttpResponse httpResponse = null;
			try {
				httpResponse = HttpClient.execute(httpGet);

				// Only an HTTP 200 body is returned; anything else reaches onPostExecute as null
				// and shows the network-failure toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(),
							"utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				HttpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					// Any response containing an "errno" key counts as a wrong code, whatever its
					// value.
					if (obj.has("errno")) {
						Toast.makeText(InviteActivity.this, "邀请码不正确，请检查！", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityDetailsBean mActivityDetailsBean = JSON
								.parseObject(result, ActivityDetailsBean.class);
						Intent intent;
						// The starter is compared with the stored user phone. Any exception thrown
						// while parsing or comparing is caught below and only printed, with no
						// toast.
						if (mActivityDetailsBean.getStarter()
								.equals(UserUtils.getInstance(
										InviteActivity.this).getPhone())) {
							intent = new Intent(InviteActivity.this,
									NewActivityDetails.class);
							intent.putExtra("id", mActivityDetailsBean.getId());
						} else {
							intent = new Intent(InviteActivity.this,
									NewActivityDetails.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean("invite", true);
							// If text matches neither the normal nor the special code,
							// "invite_code" is left out of the bundle.
							if (text.equals(mActivityDetailsBean
									.getInvite_code())) {
								bundle.putInt("invite_code", 1);
							} else if (text.equals(mActivityDetailsBean
									.getSpecial_invite_code())) {
								bundle.putInt("invite_code", 0);
							}
							bundle.putSerializable("ActivityDetailsBean",
									mActivityDetailsBean);
							intent.putExtras(bundle);
						}
						startActivity(intent);
						// This screen is finished after the details screen starts, so going back
						// skips the code entry.
						AppManager.getAppManager().finishActivity();
					}
				} else {
					Toast.makeText(InviteActivity.this, "网络连接失败，请重试！", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
