/*
 * Feedback screen: the back button closes it, and submit sends the typed text with the user's
 * phone number as a JSON POST while a progress dialog shows. A success response shows a toast and
 * closes the screen; an error body or a failed request shows a toast and closes the dialog,
 * leaving the text in place for another try.
 */
package com.belrilor.ixuehao.me;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class OpinionActivity extends BaseActivity implements View.OnClickListener {

	private TextView textViewBack;
	private TextView textViewSubmit;
	private EditText editTextSave;
    /**
     * Created on each submit and closed by whichever callback answers.
     */
    private ColaProgress cp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		
		textViewBack = (TextView)findViewById(R.id.opinion_back);
		textViewSubmit = (TextView)findViewById(R.id.opinion_sent);
		editTextSave = (EditText)findViewById(R.id.opinion_save);
		
		textViewBack.setOnClickListener(this);
		textViewSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are told apart by comparing the view ID with the two bound views.
		if(id == textViewBack.getId()){
			AppManager.getAppManager().finishActivity();
		}else if(id == textViewSubmit.getId()){
			// Only a fully empty field is rejected; text made of spaces passes.
			if(editTextSave.getText().toString().equals("")){
				showToast("请填写您的宝贵意见");
			}else{
				cp = ColaProgress.show(OpinionActivity.this, "请稍后", true,
		                false, null);
				sendThread();
				// The success callback closes the dialog and the screen; otherwise the screen stays open.
			}
		}
	}
	private void sendThread(){
		// The body is a JSON object with content and phone, encoded as UTF-8.
		JSONObject jsonObject=new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("content", editTextSave.getText().toString());
			jsonObject.put("phone", UserUtils.getInstance(OpinionActivity.this).getPhone());
			stringEntity=new StringEntity(jsonObject.toString(),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The request carries the headers from initHeader and the JSON content type.
		HttpUtils.post(OpinionActivity.this,AppContacts.url("http://203.0.113.10:8888//user/feedback"),initHeader(),"application/json",stringEntity, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (JsonLoginRegiste.isSuccess(response)) {
						showToast("反馈成功");
						cp.dismiss();
						AppManager.getAppManager().finishActivity();
					} else {
						showToast(JsonLoginRegiste
								.getError(response));
						cp.dismiss();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, org.json.JSONObject errorResponse) {
				// A failed request is logged and reported, and the screen stays open.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("errorResponse", errorResponse+"");
				showToast("提交失败，请稍后重试");
				cp.dismiss();
			}
			// This overload handles failures whose body is not JSON, with the same toast.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				showToast("提交失败，请稍后重试");
				cp.dismiss();
			}
		});
	}
}
