/*
 * Previews an activity the user is about to publish and, on submit, creates it on the server.
 * initData fills the views from the ReleaseActivityBean and poster extras. The submit click runs
 * createNewActivity, which uploads the poster bytes to Qiniu when there are any and then runs
 * createActivityTask to POST the bean as JSON. The task's result reaches the Handler as a message
 * code: code 1 starts the large image upload and GroupService and then queues code 3, which starts
 * CreatePostsService, opens ActivityDetails and closes the release screens, while server error
 * codes become toasts.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ReleaseActivityBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.service.CreatePostsService;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

/**
 * 预览
 */
public class PreViewActivity extends BaseActivity implements
		View.OnClickListener {
	String poster;
	/**
	 * Progress dialog shared by the poster upload and the create request. The upload callbacks
	 * change its text, and the task dismisses it once a reply or a failure arrives.
	 */
	private ColaProgress cp;
	/**
	 * Set in initData from whether a non-empty "image" extra was given. It picks the upload branch
	 * in createNewActivity and decides, in the handler, whether the large image is uploaded and a
	 * picture is attached to the post.
	 */
	private boolean isPoster;
	/**
	 * Storage key of the uploaded poster. It is set in createNewActivity and read again when
	 * message 3 builds the post's picture URL.
	 */
	private String key;
	private Button mPreViewButton;
	private ImageButton mPreViewBack;
	private ImageButton mPreViewPoster;
	private TextView mPreStartSchool;
	private RelativeLayout mPrePosterLayout;
	private ImageView mPreHead;
	private DisplayMetrics dm;// 获取海报展示的尺寸

	private TextView mPreViewName;
	private TextView mPreViewDate;
	private TextView mPreViewType;
	private TextView mPreSchedule;

	private TextView mPreViewAddress;
	private TextView mPreViewTime;
	private TextView mPreStartName;
	private TextView mPreViewContent;
	private TextView mPreFee;// 费用
	private TextView mPreStatus;// 活动状态

	/**
	 * Result code handed back to the caller when the user leaves with the back button in onClick.
	 */
	private static final int BACK = 1000;
	private String imagePath;
	/**
	 * Poster bytes from the "array" extra. They are decoded for the thumbnail, uploaded to Qiniu
	 * and passed on to ActivityDetails.
	 */
	private byte[] arrayPoster;
	private Bundle bundle;
	private ReleaseActivityBean mReleaseActivityBean;
	private StringEntity entity;

	/**
	 * Filled in onPostExecute from the server's reply before message 1 is sent. Messages 1 and 3
	 * both read it, so they only work after a successful create.
	 */
	private ActivityDetailsBean parseActivityDetailsBean;
	/**
	 * Message codes: 1 is a successful create, 3 is the follow-up step queued by 1, and 2 is a
	 * generic failure. The other matched values are server errno codes with their own toast; any
	 * unmatched code, such as 100002 or 200004, gets the generic failure toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 上传原图
				if (msg.obj != null && isPoster) {
					// The object is present only when a poster was uploaded. The thread uploads
					// the file at imagePath under a "_big" form of this key.
					String key = msg.obj.toString();
					UploadThread upload = new UploadThread(key);
					upload.start();
				}

				/**
				 * 发起聊天群
				 * */
				Intent i = new Intent(PreViewActivity.this, GroupService.class);
				i.putExtra("name", parseActivityDetailsBean.getName());
				i.putExtra("id", parseActivityDetailsBean.getId());
				i.putExtra("changBean", parseActivityDetailsBean);
				i.putExtra("phone", UserUtils.getInstance(PreViewActivity.this)
						.getPhone());
				startService(i);
				// Message 3 is posted 5 ms later, so post creation and navigation run in a later
				// handler pass, after GroupService has been started.
				handler.sendEmptyMessageDelayed(3, 5);
			} else if (msg.what == 2) {
				Toast.makeText(PreViewActivity.this, "发布活动失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {

				ArrayList<String> tags = new ArrayList<String>();
				ArrayList<String> pics = new ArrayList<String>();
				// The content is the only tag. The picture URL uses the same prefix and key as the
				// poster set on the bean before the create request, so the post shows the uploaded
				// poster.
				tags.add(parseActivityDetailsBean.getContent());
				if (isPoster) {
					pics.add(AppContacts.url("http://poster-cdn.example/") + key);
				}

				// 启动服务
				Intent startCreatePostsService = new Intent(
						PreViewActivity.this, CreatePostsService.class);
				startCreatePostsService.putExtra("SCHOOL",
						parseActivityDetailsBean.getSchool());
				startCreatePostsService.putExtra("CREATOR",
						parseActivityDetailsBean.getStarter());
				startCreatePostsService.putExtra("CONTENT",
						parseActivityDetailsBean.getContent());
				startCreatePostsService.putExtra("ACTIVITY_ID",
						(long) parseActivityDetailsBean.getId());
				startCreatePostsService.putStringArrayListExtra("TAGS", tags);
				startCreatePostsService.putStringArrayListExtra("PICS", pics);
				startService(startCreatePostsService);

				Intent poIntent = new Intent(PreViewActivity.this,
						ActivityDetails.class);
				// The details screen gets the server's bean, the local image path and bytes, and
				// "launcher" set to true.
				Bundle bundle = new Bundle();
				bundle.putSerializable("response", parseActivityDetailsBean);
				bundle.putString("image", imagePath);
				bundle.putByteArray("array", arrayPoster);
				bundle.putBoolean("launcher", true);
				poIntent.putExtras(bundle);
				startActivity(poIntent);
				// After the details screen is started, both this screen and ReleaseActivity are
				// passed to AppManager to be finished.
				AppManager.getAppManager().finishActivity();
				AppManager.getAppManager().finishActivity(ReleaseActivity.class);
			} else if (msg.what == 200005) {
				showToast("活动时间小于当前时间！");
			} else if (msg.what == 200016) {
				showToast("活动日期格式不符合要求！");
			} else if (msg.what == 200021) {
				showToast("经纬度错误!");
			} else if (msg.what == 100007) {
				showToast("包含敏感词！");
			} else {
				showToast("发布活动失败！");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		initView();
		initData();
	}

	private void initView() {
		mPreViewButton = (Button) findViewById(R.id.activity_preview_submit_button);
		mPreViewBack = (ImageButton) findViewById(R.id.activity_preview_back);
		mPreViewName = (TextView) findViewById(R.id.activity_pre_name);
		mPreViewDate = (TextView) findViewById(R.id.activity_preview_date);
		mPreViewAddress = (TextView) findViewById(R.id.activity_preview_address);
		mPreStartSchool = (TextView) findViewById(R.id.activity_pre_starter_school);
		mPreViewContent = (TextView) findViewById(R.id.activity_preview_content);
		mPreViewPoster = (ImageButton) findViewById(R.id.activity_preview_poster);
		mPreViewType = (TextView) findViewById(R.id.activity_preview_type);
		mPreSchedule = (TextView) findViewById(R.id.activity_pre_schedule);
		mPreViewTime = (TextView) findViewById(R.id.activity_preview_time);
		mPreFee = (TextView) findViewById(R.id.activity_pre_fee);
		mPrePosterLayout = (RelativeLayout) findViewById(R.id.activity_details_pre_layout);
		mPreStartName = (TextView) findViewById(R.id.activity_pre_starter_text);
		mPreStatus = (TextView) findViewById(R.id.activity_pre_status);
		mPreHead = (ImageView) findViewById(R.id.activity_pre_starter_head);

		// Screen size in pixels, read once here and used in initData to size the poster box.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	private void initData() {
		bundle = getIntent().getExtras();
		// Without extras no view is filled, but the click listeners below are still set;
		// submitting then shows the failure toast because mReleaseActivityBean stays null.
		if (bundle != null) {
			imagePath = bundle.getString("image");
			mReleaseActivityBean = (ReleaseActivityBean) bundle
					.getSerializable("ReleaseActivityBean");
			if (mReleaseActivityBean != null) {
				// The box is a third of the screen width wide and half of it tall, a 2:3 shape. On
				// a screen 1080 pixels wide that is 360 by 540.
				mPrePosterLayout.setLayoutParams(new LinearLayout.LayoutParams(
						dm.widthPixels / 3, dm.widthPixels / 2));

				String URL = AppContacts.url("http://203.0.113.10:8888/user/")
						+ UserUtils.getInstance(PreViewActivity.this).getPhone();
				// Loads the current user's profile by phone number only to show its "icon" as the
				// starter avatar. A reply without "icon" is only logged.
				HttpUtils.get(URL, new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							try {
								String url = response.getString("icon");
								ImageLoader.getInstance().displayImage(url,
										mPreHead, Config.headOptions);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				mPreStartSchool.setText(UserUtils.getInstance(
						PreViewActivity.this).getSchool());
				mPreStartName.setText(UserUtils.getInstance(
						PreViewActivity.this).getNickName());
				mPreViewName.setText(mReleaseActivityBean.getName());
				// The date needs at least eight characters split as four, two and two, so
				// "12345678" shows as "1234-56-78". A shorter string throws
				// StringIndexOutOfBoundsException.
				mPreViewDate.setText(mReleaseActivityBean.getDate().substring(
						0, 4)
						+ "-"
						+ mReleaseActivityBean.getDate().substring(4, 6)
						+ "-"
						+ mReleaseActivityBean.getDate().substring(6, 8));
				// Start and end times are four-digit strings split into hours and minutes, so
				// "0930" and "1100" show as "09:30 - 11:00".
				mPreViewTime.setText(mReleaseActivityBean.getTime_start()
						.substring(0, 2)
						+ ":"
						+ mReleaseActivityBean.getTime_start()
								.substring(2, 4)
						+ " - "
						+ mReleaseActivityBean.getTime_end().substring(0, 2)
						+ ":"
						+ mReleaseActivityBean.getTime_end().substring(2, 4));
				mPreStatus.setText("即将开始");
				mPreFee.setText("￥" + mReleaseActivityBean.getBudget());
				mPreViewAddress.setText(mReleaseActivityBean.getAddress());
				mPreViewContent.setText(mReleaseActivityBean.getContent());
				mPreViewType.setText(mReleaseActivityBean.getType());
				// A non-empty "image" extra means a poster was chosen. The "array" extra must then
				// hold its bytes, which are decoded here for the thumbnail.
				if (bundle.getString("image") != null
						&& !bundle.getString("image").equals("")) {
					arrayPoster = bundle.getByteArray("array");
					mPreViewPoster
							.setImageBitmap(BitmapFactory.decodeByteArray(
									arrayPoster, 0, arrayPoster.length));
					isPoster = true;
				} else {
					mPreViewPoster.setImageResource(R.drawable.poster_no);
					isPoster = false;
				}
			}
		}
		mPreViewButton.setOnClickListener(this);
		mPreViewBack.setOnClickListener(this);
		mPreViewPoster.setOnClickListener(this);
	}

	/**
	 * With a poster, the bytes are uploaded first and the create request is sent from the upload's
	 * completion callback. Without one, the request is sent at once with an empty poster.
	 */
	public void createNewActivity() throws UnsupportedEncodingException {
		if (mReleaseActivityBean != null) {
			if (bundle != null) {
				if (isPoster) {
					// 有图片上传图片
					cp = ColaProgress.show(this, "正在上传海报，请稍后", true, false,
							null);
					// The millisecond clock makes the name, e.g. "poster/1700.jpg" for a reading
					// of 1700. Two submits within the same millisecond would get the same key.
					key = "poster/" + System.currentTimeMillis() + ".jpg";
					final UploadManager uploadManager = new UploadManager();
					uploadManager
							.put(arrayPoster,
									key,
									"QINIU_UPLOAD_TOKEN",
									new UpCompletionHandler() {

										@Override
										public void complete(String key,
												ResponseInfo info,
												org.json.JSONObject response) {
											// On success the dialog stays up with a new message
											// until the create request finishes. On failure a
											// toast is shown and the dialog closed, and no request
											// is sent.
											if (info.isOK()) {

												cp.setMessage("正在创建活动，请稍后");
												// PreViewActivity.this.key is needed because the
												// callback's own parameter named key hides the
												// field.
												mReleaseActivityBean
														.setPoster(AppContacts.url("http://poster-cdn.example/")
																+ PreViewActivity.this.key);
												// 转换特殊数据格式
												if (mReleaseActivityBean
														.getLatitude()
														.toUpperCase()
														.equals("4.9E-324")) {
													mReleaseActivityBean
															.setLatitude("0.0");
												}
												if (mReleaseActivityBean
														.getLongtitude()
														.toUpperCase()
														.equals("4.9E-324")) {
													mReleaseActivityBean
															.setLongtitude("0.0");
												}

												// If encoding fails, the exception is only logged
												// and entity keeps the value it already held.
												try {
													entity = new StringEntity(
															JSON.toJSON(
																	mReleaseActivityBean)
																	.toString(),
															"utf-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												// The key goes along with the task so a successful
												// reply can hand it to message 1.
												new createActivityTask(entity,
														PreViewActivity.this.key)
														.execute(AppContacts.url("http://203.0.113.10:8888/activity"));
											} else {
												Toast.makeText(
														PreViewActivity.this,
														"上传海报失败！",
														Toast.LENGTH_SHORT)
														.show();
												if (cp.isShowing()) {

													cp.dismiss();
												}
											}
										}
									},
									new UploadOptions(
											null,
											null,
											true,
											new UpProgressHandler() {

												@Override
												public void progress(
														String key,
														double percent) {
													// percent is a fraction from 0 to 1, shown as a
													// truncated whole percentage: 0.456 becomes "45%".
													if (percent == 0) {
														cp.setMessage("正在上传海报，请稍后 0%");
													} else {
														cp.setMessage("正在上传海报，请稍后 "
																+ String.valueOf((int) (percent * 100))
																+ "%");
													}
												}
											}, new UpCancellationSignal() {

												@Override
												public boolean isCancelled() {
													// Returning false means the app never cancels this
													// upload.
													return false;
												}
											}));
				} else {
					// 无图片，直接发布
					cp = ColaProgress.show(this, "正在创建活动", true, false, null);
					// Without a poster the bean is sent with an empty poster and the task gets no
					// key, so message 1 carries no object.
					mReleaseActivityBean.setPoster("");
					try {
						entity = new StringEntity(JSON.toJSON(
								mReleaseActivityBean).toString(), "utf-8");
						new createActivityTask(entity, null)
								.execute(AppContacts.url("http://203.0.113.10:8888/activity"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			Toast.makeText(this, "创建活动失败！", Toast.LENGTH_SHORT).show();
			if (cp != null) {
				cp.dismiss();
			}
		}
	}

	/**
	 * POSTs the JSON entity to params[0]. The body is returned only on HTTP 200; any other status
	 * or an IO error yields null, and onPostExecute then reports the failure.
	 */
	private class createActivityTask extends AsyncTask<String, Void, String> {
		private StringEntity entity;
		private String key;

		public createActivityTask(StringEntity entity, String key) {
			super();
			this.entity = entity;
			this.key = key;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(params[0]);
			// 设置头信息
			httpPost.addHeader("Content-Type", "Application/Json");
			httpPost.setEntity(entity);
			try {
				// 通过httpClient执行请求
				HttpResponse httpResponse = httpClient.execute(httpPost);
				// 判断响应状态
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A reply that has an errno field is a rejected request and is mapped to a handler
			// code. A reply without one is the created activity.
			if (result != null) {
				if (cp.isShowing() && cp != null) {
					cp.dismiss();
				}
				String response = result;
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.has("errno")) {
						if (jsonObject.getString("errno").equals("100002")) {
							handler.sendEmptyMessage(100002);
						} else if (jsonObject.getString("errno").equals(
								"200004")) {
							handler.sendEmptyMessage(200004);
						} else if (jsonObject.getString("errno").equals(
								"200005")) {
							handler.sendEmptyMessage(200005);
						} else if (jsonObject.getString("errno").equals(
								"200016")) {
							handler.sendEmptyMessage(200016);
						} else if (jsonObject.getString("errno").equals(
								"200021")) {
							handler.sendEmptyMessage(200021);
						} else if (jsonObject.getString("errno").equals(
								"100007")) {
							handler.sendEmptyMessage(100007);
						} else {
							handler.sendEmptyMessage(2);
						}
					} else {
						// Stored on the activity before the message is sent, so the handler can
						// read it.
						parseActivityDetailsBean = JSON.parseObject(response,
								ActivityDetailsBean.class);
						Message msg = Message.obtain();
						msg.what = 1;
						// The object is set only after a poster upload, and the handler also
						// checks isPoster before starting the large upload.
						if (key != null) {
							msg.obj = this.key;
						}
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result comes from a non-200 status or an IO error. The dialog is closed,
				// and the generic failure toast follows.
				if (cp != null && cp.isShowing()) {
					cp.dismiss();
				}
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Uploads the file at imagePath to Qiniu on its own thread, under the poster key with "_big"
	 * added.
	 */
	class UploadThread extends Thread {
		String key;

		public UploadThread(String key) {
			super();
			this.key = key;
		}

		@Override
		public void run() {
			super.run();
			UploadManager uploadManager = new UploadManager();
			// Drops the last four characters (the ".jpg") and appends "_big.jpg", so
			// "poster/1700.jpg" becomes "poster/1700_big.jpg". The key must end in a
			// four-character extension.
			String big_key = key.substring(0, key.length() - 4) + "_big.jpg";
			uploadManager
					.put(imagePath,
							big_key,
							"QINIU_UPLOAD_TOKEN",
							new UpCompletionHandler() {

								@Override
								public void complete(String key,
										ResponseInfo info,
										org.json.JSONObject response) {
									// A retryable failure starts another attempt with the same key, and
									// the number of retries is not limited.
									if (!info.isOK() && info.needRetry()) {
										UploadThread upload = new UploadThread(
												UploadThread.this.key);
										upload.start();
									}
								}
							}, null);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_preview_submit_button:
			// Submitting needs a network connection; without one, only a toast asks the user to
			// check it.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				try {
					createNewActivity();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_preview_back:
			// The caller receives result code 1000 together with the intent this screen was
			// started with.
			setResult(BACK, this.getIntent());
			AppManager.getAppManager().finishActivity();
			break;
		}
	}
}
