/*
 * Screen for posting a topic in the circle given by the circleID extra. Sending requires a title,
 * then uploads the picked images one at a time with Qiniu. uploadNext uploads the image at index
 * mPicUrls.size(), appends its URL on success and calls itself, and calls publish once both lists
 * are the same size. publish sends creator, title, content and the URL array as JSON and closes
 * the screen on success. An upload failure stops the chain and closes the dialog without posting.
 */
package com.belrilor.ixuehao.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在圈子里发布话题：标题、内容和最多 9 张图片（逐张传到七牛），extra circleID
 */
public class PublicThemeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Matched in onActivityResult to pick out the picker's reply.
	 */
	private static final int REQUEST_IMAGES = 10001;

	private int circleID;
	private TextView mBack;
	private EditText mTitle;
	private EditText mContent;
	private TextView mPics;
	private Button mSend;
	/**
	 * Paths returned by the picker; each new pick replaces the whole list rather than adding to
	 * it.
	 */
	private ArrayList<String> mImages = new ArrayList<String>();
	/**
	 * Filled in the same order as mImages, so its size is also the index of the next image to
	 * upload.
	 */
	private List<String> mPicUrls = new ArrayList<String>();
	private ColaProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_theme);
		circleID = getIntent().getIntExtra("circleID", 0);
		mBack = (TextView) findViewById(R.id.publish_theme_back);
		mTitle = (EditText) findViewById(R.id.publish_theme_title);
		mContent = (EditText) findViewById(R.id.publish_theme_content);
		mPics = (TextView) findViewById(R.id.publish_theme_pics);
		mSend = (Button) findViewById(R.id.publish_theme_send);
		mBack.setOnClickListener(this);
		mPics.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.publish_theme_back) {
			finish();
		} else if (id == R.id.publish_theme_pics) {
			Intent intent = new Intent(this, AllImageListActivity.class);
			// Picker capped at nine images.
			intent.putExtra("MAX_SIZE", 9);
			startActivityForResult(intent, REQUEST_IMAGES);
		} else if (id == R.id.publish_theme_send) {
			if (mTitle.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
				return;
			}
			cp = ColaProgress.show(this, "正在发布", true, false, null);
			// Cleared before each send, so a retry after a failed upload starts again from the
			// first image.
			mPicUrls.clear();
			// With no images selected both sizes are 0, so uploadNext goes straight to publish.
			uploadNext();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGES && resultCode == AllImageListActivity.RESULT_OK_IMAGES && data != null) {
			ArrayList<String> images = data.getStringArrayListExtra("images");
			// A null list keeps the previous selection; a non-null one, even an empty one,
			// replaces it.
			if (images != null) {
				mImages = images;
				mPics.setText("已选" + mImages.size() + "张图片");
			}
		}
	}

	/**
	 * 逐张上传图片，全部完成后发布
	 */
	private void uploadNext() {
		// Example: with 3 images the calls upload indexes 0, 1 and 2, and the fourth call sees 3
		// == 3 and publishes.
		if (mPicUrls.size() == mImages.size()) {
			publish();
			return;
		}
		// Key of the form topics/<millis>_<index>.jpg, e.g. index 2 for the third image, so keys
		// differ within one run.
		final String key = "topics/" + System.currentTimeMillis() + "_" + mPicUrls.size() + ".jpg";
		new UploadManager().put(BitmapUtils.getimage(mImages.get(mPicUrls.size())), key, "YOUR_QINIU_UPLOAD_TOKEN",
				new UpCompletionHandler() {
					@Override
					public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							// The URL is appended before recursing, which advances the index for
							// the next call.
							mPicUrls.add(AppContacts.url("http://images.example/") + key);
							uploadNext();
						} else {
							// The chain stops here; URLs already uploaded stay in mPicUrls until
							// the next send clears them.
							cp.dismiss();
							Toast.makeText(PublicThemeActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
	}

	private void publish() {
		StringEntity entity;
		try {
			JSONObject body = new JSONObject();
			body.put("creator", UserUtils.getInstance(this).getPhone());
			body.put("title", mTitle.getText().toString().trim());
			body.put("content", mContent.getText().toString().trim());
			// JSONArray built from the URL list, giving an empty pics array when no images were
			// picked.
			body.put("pics", new JSONArray(mPicUrls));
			entity = new StringEntity(body.toString(), "UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		// Circle id goes into the path, followed by /topics.
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle/") + circleID + "/topics",
				initHeader(), "application/json", entity, new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Success closes the screen; a rejected body with content shows the
						// server's error text.
						if (SchoolUtils.isSuccess(statusCode, response)) {
							Toast.makeText(PublicThemeActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (response != null) {
							Toast.makeText(PublicThemeActivity.this, JsonLoginRegiste.getError(response),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Toast.makeText(PublicThemeActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after either outcome, closing the dialog opened on send.
						cp.dismiss();
					}
				});
	}
}
