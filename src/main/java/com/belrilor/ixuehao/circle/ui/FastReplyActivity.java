/*
 * Posts a short text reply of at most 50 characters to one of three reply endpoints, chosen by the
 * "type" extra. The body carries the topic id, the current user's phone and the content as JSON. A
 * TextWatcher keeps a live count of the remaining characters and cuts input that goes past num.
 * replyContent shows a progress dialog and hands HttpUtils.post a hand-written response handler.
 * Only that handler's sendResponseMessage does anything: it turns the status and body into message
 * 1003 (failure) or 1004 (success) for handler. handler then dismisses the dialog, shows a toast
 * and finishes the screen in both cases.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.CreateReplyEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FastReplyActivity extends BaseActivity implements View.OnClickListener {
	private TextView mFastReplyBack;
	private TextView mFastReplySubmit;
	/**
	 * Label that shows how many characters may still be typed.
	 */
	private TextView fast_reply_info;
	private EditText fastreply_content;
	/**
	 * Character limit used by the watcher and the remaining-count label. The length check in
	 * onClick uses the literal 50 instead, so the two must change together.
	 */
	private int num = 50;
	/**
	 * Created in replyContent and dismissed by handler on message 1003 or 1004.
	 */
	private ColaProgress cp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fastreply);
		initView();
	}

	private void initView() {
		fastreply_content=(EditText)findViewById(R.id.fastreply_content);
		mFastReplyBack = (TextView) findViewById(R.id.activity_circle_fastreply_back);
		mFastReplySubmit = (TextView) findViewById(R.id.activity_circle_fastreply_submit);
		fast_reply_info=(TextView)findViewById(R.id.fast_reply_info);
		mFastReplyBack.setOnClickListener(this);
		mFastReplySubmit.setOnClickListener(this);
		fastreply_content.addTextChangedListener(watcher);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == mFastReplyBack.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (i == mFastReplySubmit.getId()) {
			// Every branch reads "type" and "topic_id" from the launching intent; topic_id falls
			// back to -1 when absent.
			if (getIntent() != null) {
				String contentUrl = "";
				StringEntity entity = null;
				final String content = fastreply_content.getText().toString()
						.trim();
				// Length is checked after trim. For example, a space, then 50 characters, then
				// another space trims to 50 characters and is accepted.
				if (content.length() > 50) {
					showToast("回复内容字数不符合要求！");
				} else {
					// Type "0" posts to the replys path, "1" to replys/replys/lz and "2" to
					// replys/replys/other. All three build the same entity. Any other type value
					// sends nothing and leaves the screen open.
					if (getIntent().getStringExtra("type").equals("0")) {
						contentUrl = AppContacts.url("http://203.0.113.1:8888")
								+ "//social_circle/topics/replys";
						CreateReplyEntity mCreateReplyEntity = new CreateReplyEntity();
						mCreateReplyEntity.setId(getIntent().getIntExtra(
								"topic_id", -1));
						mCreateReplyEntity.setCreator(UserUtils.getInstance(
								FastReplyActivity.this).getPhone());
						mCreateReplyEntity.setContent(content);
						try {
							entity = new StringEntity(
									JSON.toJSONString(mCreateReplyEntity)
											.toString(), "utf-8");
							replyContent(contentUrl, entity);
						} catch (UnsupportedEncodingException e) {
							// An encoding failure sends message 1003, so it gets the same failure
							// toast and finish as a server error.
							handler.sendEmptyMessage(1003);
							e.printStackTrace();
						}
					} else if (getIntent().getStringExtra("type").equals("1")) {
						contentUrl = AppContacts.url("http://203.0.113.1:8888")
								+ "//social_circle/topics/replys/replys/lz";
						CreateReplyEntity mCreateReplyEntity = new CreateReplyEntity();
						mCreateReplyEntity.setId(getIntent().getIntExtra(
								"topic_id", -1));
						mCreateReplyEntity.setCreator(UserUtils.getInstance(
								FastReplyActivity.this).getPhone());
						mCreateReplyEntity.setContent(content);
						try {
							entity = new StringEntity(
									JSON.toJSONString(mCreateReplyEntity)
											.toString(), "utf-8");
							replyContent(contentUrl, entity);
						} catch (UnsupportedEncodingException e) {
							handler.sendEmptyMessage(1003);
							e.printStackTrace();
						}
					} else if (getIntent().getStringExtra("type").equals("2")) {
						contentUrl = AppContacts.url("http://203.0.113.1:8888")
								+ "//social_circle/topics/replys/replys/other";
						CreateReplyEntity mCreateReplyEntity = new CreateReplyEntity();
						mCreateReplyEntity.setId(getIntent().getIntExtra(
								"topic_id", -1));
						mCreateReplyEntity.setCreator(UserUtils.getInstance(
								FastReplyActivity.this).getPhone());
						mCreateReplyEntity.setContent(content);
						try {
							entity = new StringEntity(
									JSON.toJSONString(mCreateReplyEntity)
											.toString(), "utf-8");
							replyContent(contentUrl, entity);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1003);
						}

					}
				}
			}

		}
	}

	// textWatcher
	private TextWatcher watcher = new TextWatcher() {
		// Holds the latest text from onTextChanged so afterTextChanged can compare its length with
		// num.
		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// With num 50 and 47 characters typed, the label reads 还能输入3个字. The count is
			// recomputed on every change, including deletions.
			int number = num - s.length();
			fast_reply_info.setText("还能输入" + number + "个字");
			selectionStart = fastreply_content.getSelectionStart();
			selectionEnd = fastreply_content.getSelectionEnd();
			// When the text exceeds num, the character just before the selection start is deleted,
			// together with any selected range, and the result is written back into the field.
			if (temp.length() > num) {
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				fastreply_content.setText(s);
				fastreply_content.setSelection(tempSelection);

			}
		}
	};

	/**
	 * Shows the dialog before posting, so handler has a cp to dismiss when a response arrives. All
	 * of the interface's other callbacks are empty, so retry, progress, cancel and failure calls
	 * reach no UI.
	 */
	private void replyContent(String url, StringEntity entity) {
		cp = ColaProgress.show(FastReplyActivity.this, "请稍后", true, false, null);
		HttpUtils.post(this, url, initHeader(), "application/json",
				entity,new ResponseHandlerInterface() {

					@Override
					public void sendSuccessMessage(int statusCode, Header[] headers,
												   byte[] responseBody) {

					}

					@Override
					public void sendStartMessage() {

					}

					@Override
					public void sendFinishMessage() {

					}


					@Override
					public void sendFailureMessage(int statusCode, Header[] headers,
												   byte[] responseBody, Throwable error) {

					}

					@Override
					public void sendCancelMessage() {

					}

					@Override
					public void setUseSynchronousMode(boolean useSync) {

					}

					@Override
					public boolean getUseSynchronousMode() {
						return false;
					}

					// setRequestURI and setRequestHeaders discard their values, and the matching
					// getters below return null.
					@Override
					public void setRequestURI(URI requestURI) {

					}

					@Override
					public void setRequestHeaders(Header[] requestHeaders) {

					}

					// Reads the whole body as UTF-8 before looking at the status. 1004 needs
					// status 200 plus a JSON object with no errno key. A non-200 status, an errno
					// key or unparseable JSON each send 1003.
					@Override
					public void sendResponseMessage(HttpResponse response)
							throws IOException {
						HttpEntity httpEntity = response.getEntity();
						String content = EntityUtils.toString(httpEntity, "utf-8");
						if (response.getStatusLine().getStatusCode() == 200) {
							try {
								JSONObject object=new JSONObject(content);
								if(object.has("errno")){
									handler.sendEmptyMessage(1003);
								}else{
									handler.sendEmptyMessage(1004);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(1003);
								e.printStackTrace();
							}
						} else {
							handler.sendEmptyMessage(1003);
						}
					}

					@Override
					public void sendRetryMessage(int retryNo) {

					}

					@Override
					public void sendProgressMessage(int bytesWritten, int bytesTotal) {

					}

					@Override
					public void onPreProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public void onPostProcessResponse(
							ResponseHandlerInterface instance,
							HttpResponse response) {

					}

					@Override
					public URI getRequestURI() {
						return null;
					}

					@Override
					public Header[] getRequestHeaders() {
						return null;
					}
				});
	}

	/**
	 * Both handled codes dismiss cp, show a toast and finish the activity, so a failed reply also
	 * closes the screen and drops the typed text. Other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1003) {
				cp.dismiss();
				showToast("回复失败！");
				AppManager.getAppManager().finishActivity();
			} else if (msg.what == 1004) {
				cp.dismiss();
				showToast("回复成功！");
				AppManager.getAppManager().finishActivity();
			}
		}
	};
}
