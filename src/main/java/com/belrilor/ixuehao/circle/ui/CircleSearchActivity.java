/*
 * Searches circles and topics for the typed text and shows the combined result in a fragment below
 * the search bar. A submit starts two chains of background GETs: CircleTask queries by key and
 * then by type, merging both replies into one circle list, while TopicTask makes one topic query.
 * Each chain reports to the main-thread handler, which sets its flag and, once both flags are set,
 * calls sendArgument to hand the lists to a details fragment or show the empty fragment. A reply
 * carrying errno, or no body at all, sends an unknown message code that shows the empty fragment
 * instead. The lists, count and both flags are reset at each submit and shared by the tasks and
 * the handler.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.entity.TopicsDetailsEntity;
import com.belrilor.ixuehao.circle.fragment.CircleSearchDetailsFragment;
import com.belrilor.ixuehao.circle.fragment.CircleSearchInitFragment;
import com.belrilor.ixuehao.circle.fragment.CircleSearchNoneFragment;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 圈子搜索
 * 
 */

public class CircleSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton mCircleSearchBack;
	private Button mCircleSubmit;
	private ClearEditText mClearEditText;
	private List<CircleDetailsEntity> mSearchCircleEntityList;// 搜索的圈子集合
	private List<TopicsDetailsEntity> mTopicsEntityList;// 搜索的话题集合
	/**
	 * Progress dialog created on each submit; the handler and sendArgument dismiss it.
	 */
	private ColaProgress cp;
	/**
	 * Successful circle replies in the current search: 1 starts the type query, and 2 reports
	 * success.
	 */
	private int count = 0;
	private String mTextValue; // 输入框的值
	/**
	 * Never changed here, so every query asks for page 1.
	 */
	private int page = 1;
	/**
	 * Message codes for the handler; any other code, such as 100002, is handled as a failed
	 * search.
	 */
	private static final int SEARCHSUCCESS = 1001;
	private static final int TOPICSEARCHSUCCESS=1002;
	/**
	 * Set by the handler as each search finishes; results are shown only when both are true.
	 */
	private boolean isCircleSearch = false;
	private boolean isTopicSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);
		initView();
		// Shows the initial fragment until a search finishes.
		initFragment();
	}

	private void initView() {
		mCircleSearchBack = (ImageButton) findViewById(R.id.activity_circle_search_back);
		mCircleSubmit = (Button) findViewById(R.id.activity_circle_search_submit);
		mClearEditText = (ClearEditText) findViewById(R.id.activity_circle_search_edittext);

		mCircleSearchBack.setOnClickListener(this);
		mCircleSubmit.setOnClickListener(this);
		
		mSearchCircleEntityList = new ArrayList<CircleDetailsEntity>();
		mTopicsEntityList = new ArrayList<TopicsDetailsEntity>();
	}

	private void initFragment() {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.activity_circle_search_details_layout,
						new CircleSearchInitFragment()).commit();
	}

	// 搜索内容作为查询参数时需编码
	private String encodedTextValue() {
		try {
			// Encodes the text for a query string; for example, a space becomes +.
			return URLEncoder.encode(mTextValue, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return mTextValue;
		}
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == mCircleSearchBack.getId()) {
			AppManager.getAppManager().finishActivity();

		} else if (i == mCircleSubmit.getId()) {
			// Blank or whitespace-only input is refused with a toast before any request.
			if (TextUtils.isEmpty(mClearEditText.getText().toString().trim())) {
				showToast("请输入搜索内容！");
			} else {
				// A task that gets no HTTP 200 reply reports a failure, and only the handler closes
				// this dialog.
				cp = ColaProgress.show(this, "搜索中", true, false, null);
				mTextValue = mClearEditText.getText().toString().trim();
				// Resetting here keeps results of an earlier search out of this one and lets count
				// step through 1 and 2 again.
				count = 0;
				isCircleSearch = isTopicSearch = false;
				mSearchCircleEntityList.clear();
				mTopicsEntityList.clear();
				String findSearchUrl = AppContacts.url("http://203.0.113.1:8888//social_circle/search?key=")
						+ encodedTextValue() + "&page_num=" + page;
				new CircleTask().execute(findSearchUrl);
				
				String findTopicUrl = AppContacts.url("http://203.0.113.1:8888//social_circle/topics/search?key=")
						+ encodedTextValue() + "&page_num=" + page;
				// Both requests run at once; the handler waits for both to finish, in either
				// order.
				new TopicTask().execute(findTopicUrl);

			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SEARCHSUCCESS) {
				if (cp.isShowing()) {
					cp.dismiss();
				}
				isCircleSearch = true;
				// The topic search may already be done, so whichever side arrives second triggers
				// the display.
				if (isCircleSearch && isTopicSearch) {
					sendArgument();
				}
			}else if(msg.what == TOPICSEARCHSUCCESS){
				if (cp.isShowing()) {
					cp.dismiss();
				}
				isTopicSearch = true;
				if (isTopicSearch && isCircleSearch) {
					sendArgument();
				}
			} else {
				if (cp.isShowing()) {
					cp.dismiss();
				}
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.activity_circle_search_details_layout,
								new CircleSearchNoneFragment()).commitAllowingStateLoss();

			}
		};
	};

	/**
	 * Packs the results into fragment arguments as "size" and "topicSize" plus one Serializable
	 * per item; for example, 2 circles and 1 topic give keys circle0, circle1 and topic0.
	 */
	private void sendArgument() {
		if(isCircleSearch && isTopicSearch){
			cp.dismiss();
			// The empty fragment is shown only when both lists are empty.
			if((mSearchCircleEntityList !=null && mSearchCircleEntityList.size() !=0) || (mTopicsEntityList !=null && mTopicsEntityList.size()!=0)){
				CircleSearchDetailsFragment mCircleSearchDetailsFragment = new CircleSearchDetailsFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("size", mSearchCircleEntityList.size());
				bundle.putInt("topicSize", mTopicsEntityList.size());
				for (int i = 0; i < mSearchCircleEntityList.size(); i++) {
					bundle.putSerializable("circle" + i,
							mSearchCircleEntityList.get(i));
				}
				for(int i =0; i < mTopicsEntityList.size(); i++){
					bundle.putSerializable("topic"+i, mTopicsEntityList.get(i));
				}				
				mCircleSearchDetailsFragment.setArguments(bundle);
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.activity_circle_search_details_layout,
								mCircleSearchDetailsFragment).commitAllowingStateLoss();
			}else{
				getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.activity_circle_search_details_layout,
						new CircleSearchNoneFragment()).commitAllowingStateLoss();
			}
			
		}
		
	}

	/**
	 * Runs a circle search GET off the main thread, then on the main thread parses
	 * CircleDetailsEntity items and chains the second query.
	 */
	class CircleTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Returns the body only for HTTP 200; any other status or I/O error yields null, which
			// onPostExecute reports as a failed search.
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			HttpResponse response = null;

			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {// 访问成功
					String jsonStr = EntityUtils.toString(response.getEntity(),
							"utf-8");
					return jsonStr;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shutting down the connection manager in finally releases the client's
				// connections whether or not the request succeeded.
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// An errno field marks a server error reply.
					if (jsonObject.has("errno")) {
						handler.sendEmptyMessage(100002);
					} else {
						count = count +1;
						List<CircleDetailsEntity> tempList = new ArrayList<CircleDetailsEntity>();
						try {
							// A missing results array throws and is caught, leaving tempList empty
							// while count still advances.
							if (jsonObject.getJSONArray("results").length() != 0&& jsonObject.getJSONArray("results") != null) {
								tempList = JSON.parseArray(jsonObject.getJSONArray("results").toString(),
										CircleDetailsEntity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 判断集合是否为空
						if (tempList != null && tempList.size() != 0) {
							mSearchCircleEntityList.addAll(tempList);

						}
						// The first reply starts a second query passing the same text as type; the
						// second reply completes the circle side.
						if(count ==1){
							String findTypeUrl = AppContacts.url("http://203.0.113.1:8888//social_circle/search?type=")
									+ encodedTextValue() + "&page_num=" + page;
							new CircleTask().execute(findTypeUrl);
						}else if(count ==2){
							handler.sendEmptyMessage(SEARCHSUCCESS);
						}
						
					}
				} else {
					handler.sendEmptyMessage(100002);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Runs the single topic search and adds its TopicsDetailsEntity items to mTopicsEntityList.
	 */
	class TopicTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// Same request logic as CircleTask: the body for HTTP 200, and null otherwise.
			HttpClient client = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			HttpResponse response = null;

			try {
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {// 访问成功
					String jsonStr = EntityUtils.toString(response.getEntity(),
							"utf-8");
					return jsonStr;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Null and empty bodies are reported to the handler as a failed search.
			if(result == null || result.equals("")){
				handler.sendEmptyMessage(100002);
			}
			if(result != null && !result.equals("")){
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("errno")) {
						handler.sendEmptyMessage(100002);
					}else{
						List<TopicsDetailsEntity> tempList = null;
						try {
							Log.i("话题列表", "话题列表  "+ jsonObject.getJSONArray("results"));
							// An empty results array leaves tempList null, so nothing is added,
							// but success is still reported.
							if (jsonObject != null && jsonObject.getJSONArray("results")
									.length() != 0
									&& jsonObject.getJSONArray("results") != null) {
								tempList = JSON.parseArray(jsonObject.getJSONArray("results")
										.toString(), TopicsDetailsEntity.class);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(tempList != null){
							mTopicsEntityList.addAll(tempList);
						}
						
						// Sent even when no topics were found, so sendArgument can still run once
						// the circle side is done.
						handler.sendEmptyMessage(TOPICSEARCHSUCCESS);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}
	}

}
