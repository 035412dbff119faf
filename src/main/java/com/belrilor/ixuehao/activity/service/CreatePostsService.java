/*
 * Turns the start intent's post fields (school, content, creator, pictures, tags, activity id)
 * into a request bean and sends it as a UTF-8 JSON POST to that school's topics URL on a
 * background thread. onStartCommand stores the URL and entity in instance fields that
 * CreatePostsThread reads only when it runs, so a thread uses whatever the latest start command
 * stored. Responses are handled in the anonymous ResponseHandlerInterface, where only the response
 * and failure callbacks do any work.
 */
package com.belrilor.ixuehao.activity.service;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.activity.bean.CreatePostsResponseBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseService;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 创建帖子
 */
public class CreatePostsService extends BaseService {
	private CreatePostsResponseBean mResponseBean = null;
	private StringEntity entity = null;
	private String mPostUrl = null;
	public static final String SCHOOL = "SCHOOL";
	public static final String CONTENT= "CONTENT";
	public static final String CREATOR= "CREATOR";
	public static final String PICS= "PICS";
	public static final String TAGS= "TAGS";
	public static final String ACTIVITY_ID= "ACTIVITY_ID";
	private String school;
	private String content;
	private String creator;
	private List<String> pics;
	private List<String> tags;
	private long activity_id;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent skips building and sending the post entirely.
		if(intent != null){
			school = intent.getStringExtra(SCHOOL);
			content = intent.getStringExtra(CONTENT);
			creator = intent.getStringExtra(CREATOR);
			pics = intent.getStringArrayListExtra(PICS);
			tags = intent.getStringArrayListExtra(TAGS);
			// activity_id becomes -1 when the intent carries no ACTIVITY_ID extra.
			activity_id = intent.getLongExtra(ACTIVITY_ID, -1);
			mResponseBean = new CreatePostsResponseBean(creator,school,content,pics,tags,activity_id);
			// School is concatenated into the path, so a missing SCHOOL extra puts the text "null"
			// there.
			mPostUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics";
			try {
				// fastjson serialises the bean to a JSON string. If encoding throws, entity keeps
				// its previous value, which is null on the first start.
				entity = new StringEntity(JSONObject.toJSON(mResponseBean).toString(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The network call runs on this thread, not on the thread that delivered the start
			// command.
			new CreatePostsThread().start();
		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Every run posts the same URL and entity. A reply with "errno" or a transport failure starts
	 * a new thread that posts again, once per start command.
	 */
	class CreatePostsThread extends Thread{
		/**
		 * Set only on the thread created by retryOnce, so calling retryOnce on that thread starts
		 * nothing further.
		 */
		private boolean mIsRetry = false;

		private void retryOnce() {
			if(!mIsRetry){
				CreatePostsThread retry = new CreatePostsThread();
				retry.mIsRetry = true;
				retry.start();
			}
		}

		@Override
		public void run() {
			HttpUtils.post(CreatePostsService.this,mPostUrl,BaseActivity.initHeader(),"application/json",entity,new ResponseHandlerInterface() {
				@Override
				public void setUseSynchronousMode(boolean useSynchronousMode) {}
				@Override
				public void setRequestURI(URI requestURI) {}
				@Override
				public void setRequestHeaders(Header[] requestHeaders) {}
				@Override
				public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {}
				@Override
				public void sendStartMessage() {}
				@Override
				public void sendRetryMessage(int retryNo) {}
				@Override
				public void sendResponseMessage(HttpResponse response) throws IOException {
					// The body is read as UTF-8 before being parsed as a JSON object.
					String data = EntityUtils.toString(response.getEntity(),"UTF-8");
					try {
						org.json.JSONObject jobj = new org.json.JSONObject(data);
						// Any reply carrying an "errno" key counts as a failed post.
						if(jobj == null || jobj.has("errno")){
							retryOnce();
						}else{
							// getJSONArray throws JSONException when "pics" is missing, which the
							// catch below prints without retrying.
							Log.i("", "==============" + jobj.getJSONArray("pics") + "============================"+ jobj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void sendProgressMessage(int bytesWritten, int bytesTotal) {}
				@Override
				public void sendFinishMessage() {}
				@Override
				public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Transport or HTTP failures take the same single-retry path as an "errno"
					// reply.
					retryOnce();
				}
				@Override
				public void sendCancelMessage() {}
				@Override
				public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {}
				@Override
				public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {}
				@Override
				public boolean getUseSynchronousMode() {
					return false;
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
	}
}
