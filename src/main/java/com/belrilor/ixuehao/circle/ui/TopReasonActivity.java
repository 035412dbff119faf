/*
 * Collects a reason for pinning a post and sends the pin request to the server. initView reads
 * three values from the launching intent: the post id, an optional default text, and a flag saying
 * whether that text may stand in for an empty reason. It also wires the back and confirm buttons.
 * Confirm passes the chosen reason to setTopPosts, which posts JSON with the id, the reason and
 * the user's phone. On a success response it broadcasts an UpdateTopPosts event, sets result code
 * 3 and closes the screen; on known error codes it shows a dialog.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 置顶理由界面
 * 
 */
public class TopReasonActivity extends BaseActivity{
	private TextView top_reason_back,top_reason_sure;//返回添加置顶理由按钮
	private EditText top_reason_edittext;//输入置顶理由框
	private String content;//帖子内容
	private int id;//帖子id
	/**
	 * When true, an empty reason falls back to the post content passed in the intent instead of
	 * prompting the user.
	 */
	private boolean isContent;
	private Intent intent;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_top_reason);
	        initView();
	    }
		/**
		 * 初始化界面
		 */
		private void initView(){
			intent = getIntent();
			// Assumes the launching intent carries extras; without them these reads would throw
			// before any view is set up.
			isContent = getIntent().getExtras().getBoolean("iscontent");
			if(isContent){
				content = getIntent().getExtras().getString("content");
			}
			id = getIntent().getExtras().getInt("id");
			top_reason_back = (TextView) findViewById(R.id.top_reason_back);
			top_reason_sure = (TextView) findViewById(R.id.top_reason_sure);		
			top_reason_edittext = (EditText) findViewById(R.id.top_reason_edittext);
			top_reason_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppManager.getAppManager().finishActivity();
				}
			});
			top_reason_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isContent){
						// All spaces are stripped, not just the ends, so "top post" is sent as
						// "toppost" and a reason of only spaces counts as empty.
						if(top_reason_edittext.getText().toString().replace(" ", "").equals("")){
							setTopPosts(content);
						}else{
							setTopPosts(top_reason_edittext.getText().toString().replace(" ", ""));
						}
					}else{
						if(top_reason_edittext.getText().toString().replace(" ", "").equals("")){
							BaseTools.setDialog("请输入理由", TopReasonActivity.this);
						}else{
							setTopPosts(top_reason_edittext.getText().toString().replace(" ", ""));
						}
					}
				}
			});
		}
		
		/**
		 * 帖子置顶
		 */
		public void setTopPosts(final String content){
			JSONObject json = new JSONObject();
			StringEntity stringEntity = null;
			try {
				json.put("topic_id", id);// ID
				json.put("reason", content);
				json.put("phone",UserUtils.getInstance(this).getPhone());
				// If building the JSON or the entity fails, stringEntity stays null and the
				// request is still sent.
				stringEntity = new StringEntity(json.toString(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(this).getSchool()
					+ "/topics/tops", initHeader(), "application/json",
					stringEntity, new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null){
								if(JsonLoginRegiste.isSuccess(response)){
									// Posted before finishing so subscribers receive the post id
									// with the pinned flag set to true.
									EventBus.getDefault().post(new Event.UpdateTopPosts(id,true));
									showToast("帖子置顶成功");
									setResult(3, intent);
									AppManager.getAppManager().finishActivity();
								}else{
									try {
										// Only three errno values get a dialog; any other failure
										// code, or a missing errno key caught as JSONException,
										// leaves the screen as it is.
										if(response.getString("errno").equals("200017")){
											BaseTools.setDialog("用户不存在",TopReasonActivity.this);
										}else if(response.getString("errno").equals("400005")){
											BaseTools.setDialog("帖子不存在",TopReasonActivity.this);
										}else if(response.getString("errno").equals("400007")){
											BaseTools.setDialog("无权限管理",TopReasonActivity.this);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
		}
}
