/*
 * Screen for creating a circle. Submitting checks that a name was typed and shows a progress
 * dialog. It then either posts at once with an empty icon, or first uploads the chosen image with
 * Qiniu and posts with the resulting URL. createCircle turns the form into a CircleDetailsEntity
 * and sends it as JSON. On success it broadcasts a refresh for the circle home and opens the new
 * circle by its returned id. The dialog is closed by whichever step ends the attempt: a failed
 * upload or the request's onFinish.
 */
package com.belrilor.ixuehao.circle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.AppContacts;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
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
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * 创建圈子：名称、类型（与全部圈子的 12 类相同）、简介、图标（传到七牛），
 * 创建成功后通知圈子首页刷新并进入新圈子
 */
public class CreateCircleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Matched in onActivityResult to recognise the image picker's reply.
	 */
	private static final int REQUEST_ICON = 10001;
	/**
	 * Order matters: the spinner adapter is built from this array and createCircle sends
	 * TYPES[selected position], so position 0 sends the first entry.
	 */
	private static final String[] TYPES = new String[] { "学习", "旅行", "运动", "星座", "八卦", "美容", "招聘", "二手", "游戏",
			"饮食", "情感", "其他" };

	private TextView mBack;
	private ImageView mIcon;
	private EditText mName;
	private Spinner mType;
	private EditText mDescription;
	private Button mSubmit;
	/**
	 * Local path of the picked icon; null means none was chosen and submit skips the upload.
	 */
	private String mIconPath;
	/**
	 * Created on each submit; closed by the upload-failure branch or by the request's onFinish.
	 */
	private ColaProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_circle);
		mBack = (TextView) findViewById(R.id.create_circle_back);
		mIcon = (ImageView) findViewById(R.id.create_circle_icon);
		mName = (EditText) findViewById(R.id.create_circle_name);
		mType = (Spinner) findViewById(R.id.create_circle_type);
		mDescription = (EditText) findViewById(R.id.create_circle_description);
		mSubmit = (Button) findViewById(R.id.create_circle_submit);
		mType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, TYPES));
		mBack.setOnClickListener(this);
		mIcon.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.create_circle_back) {
			finish();
		} else if (id == R.id.create_circle_icon) {
			Intent intent = new Intent(this, AllImageListActivity.class);
			// Limits the picker to one image, since only the first returned path is used.
			intent.putExtra("MAX_SIZE", 1);
			startActivityForResult(intent, REQUEST_ICON);
		} else if (id == R.id.create_circle_submit) {
			// Only the name is required; an empty description and no icon are both accepted.
			if (mName.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "请输入圈子名称", Toast.LENGTH_SHORT).show();
				return;
			}
			cp = ColaProgress.show(this, "正在创建", true, false, null);
			// Without an icon the circle is created with an empty icon string; otherwise the
			// upload callback calls createCircle.
			if (mIconPath == null) {
				createCircle("");
			} else {
				uploadIcon();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancelled pick or a null Intent all leave the current icon
		// unchanged.
		if (requestCode == REQUEST_ICON && resultCode == AllImageListActivity.RESULT_OK_IMAGES && data != null) {
			ArrayList<String> images = data.getStringArrayListExtra("images");
			if (images != null && images.size() > 0) {
				mIconPath = images.get(0);
				// The preview is a bitmap scaled through the 200, 200 overload; uploadIcon decodes
				// the file again with the one-argument overload.
				mIcon.setImageBitmap(BitmapUtils.getimage(mIconPath, 200, 200));
			}
		}
	}

	/**
	 * 图标传到七牛，得到地址后创建
	 */
	private void uploadIcon() {
		// Object key of the form circle/<current millis>.jpg; final so the callback can reuse it
		// to build the public URL.
		final String key = "circle/" + System.currentTimeMillis() + ".jpg";
		// Qiniu's UploadManager calls complete once the upload ends; the trailing null passes no
		// extra upload options.
		new UploadManager().put(BitmapUtils.getimage(mIconPath), key, "YOUR_QINIU_UPLOAD_TOKEN",
				new UpCompletionHandler() {
					@Override
					public void complete(String uploadedKey, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							// Public URL is the base from AppContacts.url plus the same key, so it
							// names the object just stored.
							createCircle(AppContacts.url("http://images.example/") + key);
						} else {
							// Closed here because no HTTP request was started whose onFinish could
							// close it.
							cp.dismiss();
							Toast.makeText(CreateCircleActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, null);
	}

	private void createCircle(String icon) {
		UserUtils user = UserUtils.getInstance(this);
		CircleDetailsEntity circle = new CircleDetailsEntity();
		circle.setName(mName.getText().toString().trim());
		// getSelectedItemPosition indexes TYPES directly, which works because the adapter was
		// built from the same array.
		circle.setType(TYPES[mType.getSelectedItemPosition()]);
		circle.setDescription(mDescription.getText().toString().trim());
		circle.setIcon(icon);
		// Creator and school come from the logged-in user held by UserUtils.
		circle.setCreator(user.getPhone());
		circle.setSchool(user.getSchool());
		StringEntity entity;
		try {
			// fastjson serialises the entity through its getters into the JSON body; UTF-8 keeps
			// Chinese names and types intact.
			entity = new StringEntity(JSON.toJSONString(circle), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//social_circle"), initHeader(),
				"application/json", entity, new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// SchoolUtils.isSuccess looks at both the status and the body, and only
						// then is the new id read.
						if (SchoolUtils.isSuccess(statusCode, response)) {
							try {
								int circleID = response.getInt("id");
								// Broadcast with extra tag=1 to any receiver registered for this
								// action, so the circle home can reload.
								Intent refresh = new Intent("LISTEN_CIRCLE_HOME_REFERSH");
								refresh.putExtra("tag", 1);
								sendBroadcast(refresh);
								Intent intent = new Intent(CreateCircleActivity.this, EnterCircleActivity.class);
								intent.putExtra("circleID", circleID);
								startActivity(intent);
								// Finishing after starting EnterCircleActivity drops the form from
								// the back stack.
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (response != null) {
							Toast.makeText(CreateCircleActivity.this, JsonLoginRegiste.getError(response),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// Network or HTTP errors land here; onFinish still runs afterwards and
						// closes the dialog.
						Toast.makeText(CreateCircleActivity.this, "创建失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinish() {
						// Runs after success or failure, so the dialog closes once for every
						// completed request.
						super.onFinish();
						cp.dismiss();
					}
				});
	}
}
