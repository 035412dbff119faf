/*
 * Runs a school administrator screen. onCreate reads the school and phone extras and builds every
 * school-specific endpoint from the school value, and initView then fetches the school details to
 * show the logo and wires the menu rows and logo to one click handler. Tapping the logo offers
 * camera or gallery. onActivityResult decodes the picked image, compresses it and passes the bytes
 * to updateLogo, which stores them in Qiniu and then PUTs the resulting icon URL to the server.
 * The tag list, its adapter, isEdit and position are state shared by the tag fetch, the item menu,
 * removeLabel and onActivityResult.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolManagerHeaderAdapter;
import com.belrilor.ixuehao.circle.adapter.SchoolManagerLabelAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolLabelRequestEntity;
import com.belrilor.ixuehao.circle.entity.SchoolLogoRequestEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.ScrollListView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh, click and item-click callbacks itself, so one onClick switch dispatches
 * on view ids and one onItemClick serves the tag rows; both refresh callbacks are empty.
 */
public class SchoolManagerActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	
	private ImageButton mSchoolManagerBack = null;
	
	private View header = null;
	
	/**
	 * Built in onCreate by appending the school name to the school base path; mTagUrl and mPutUrl
	 * hold the same tags path, read with GET and written with PUT.
	 */
	private String mDataUrl = null;
	private String mTagUrl = null;
	private String mPutUrl = null;
	private String mSchoolUrl = null;
	/**
	 * Every pinned post parsed from the server; the header adapter shows at most the first five,
	 * and item clicks index into this full list.
	 */
	private List<PostsDetailsEntity> mSchoolManagerTopList =null;
	private ScrollListView mSchoolManagerTopLv = null;
	private SchoolManagerHeaderAdapter mSchoolHeaderItemAdapter = null;
	private SchoolDetailsEntity mSchoolDetailsEntity = null;
	
	/**
	 * The label adapter wraps this same list object, so changing entries here and then calling
	 * notifyDataSetChanged is how the tag rows refresh.
	 */
	private List<String> mSchoolTagsList = null;
	private SchoolManagerLabelAdapter mSchoolManagerLabelAdapter = null;
	/**
	 * Request code for the tag edit screen; image results use 10001 for the gallery chooser and
	 * 10002 for the camera.
	 */
	private static int REQUEST_CODE = 1001;
	/**
	 * In onActivityResult, true replaces the tag at position and false appends; set to true when
	 * Edit is picked in the item menu.
	 */
	private boolean isEdit = false;
	private int position;
	private String school = null;
	private String phone = null;

	private YuanImageView mSchoolLogo = null;
	private Uri imageUri = null;
	private String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ File.separator
			+ "ixuehao"
			+ File.separator
			+ "logo"
			+ File.separator
			+ System.currentTimeMillis() + ".jpg";
	/**
	 * Compressed bytes of the most recently chosen logo, produced by BitmapUtils.comp and handed
	 * to updateLogo.
	 */
	private byte[] mBigLogo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_manager);
		// All four URLs derive from the school extra, so this must run before initView, whose
		// headerView request reads mSchoolUrl.
		if (getIntent() != null) {
			school = getIntent().getStringExtra("school");
			phone = getIntent().getStringExtra("phone");
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics/tops";
			mPutUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/tags";
			mTagUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/tags";
			mSchoolUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school;
		}
		initView();
	}

	/**
	 * Creates the details entity and the tag list before any request can write to them, then binds
	 * the back button and the header views.
	 */
	private void initView() {
		mSchoolDetailsEntity = new SchoolDetailsEntity();
		mSchoolTagsList = new ArrayList<String>();
		mSchoolManagerBack = (ImageButton) findViewById(R.id.activity_school_manager_back);
		mSchoolManagerBack.setOnClickListener(this);
		headerView();
	}
	/**
	 * The label adapter is created before the two fetches because initData's callback calls
	 * notifyDataSetChanged on it.
	 */
	private void setAdapter(){
		mSchoolManagerLabelAdapter = new SchoolManagerLabelAdapter
				(SchoolManagerActivity.this, mSchoolTagsList);
		initData();
		initHeaderData();
	}

	/**
	 * 获取标签接口
	 * */
	private void initData(){
		// On success, each string in the results array is appended in order; entries already in
		// the list are kept.
		HttpUtils.get(mTagUrl, new JsonHttpResponseHandler(
				"UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// An errno key in an otherwise successful response marks a server error, so
				// nothing is changed.
				if (response != null && !response.has("errno")) {
					try {
						JSONArray array = response.getJSONArray("results");
						for (int i = 0;i < array.length();i++){
							mSchoolTagsList.add(array.getString(i));
						}
						
						mSchoolManagerLabelAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}
	
	/**
	 * 获取置顶帖接口
	 * */
	private void initHeaderData(){
		HttpUtils.get(mDataUrl, new JsonHttpResponseHandler(
				"UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.has("errno")) {
					try {
						mSchoolManagerTopList = JSON.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class);
						// Caps the header at five posts: 3 results show all 3, 8 results show the
						// first 5.
						int topCount = mSchoolManagerTopList.size() <= 5 ? mSchoolManagerTopList.size()
								: 5;
						mSchoolHeaderItemAdapter = new SchoolManagerHeaderAdapter(SchoolManagerActivity.this, 
								mSchoolManagerTopList.subList(0, topCount));
						mSchoolManagerTopLv.setAdapter(mSchoolHeaderItemAdapter);
						// The row position refers to the sublist, which starts at index 0, so it
						// maps to the same entry in the full list, whose id is passed to
						// PostsActivity.
						mSchoolManagerTopLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								Intent intent = new Intent(SchoolManagerActivity.this,
										PostsActivity.class);
								intent.putExtra("id", mSchoolManagerTopList.get(position).getId());
								startActivity(intent);
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}
	

	/**
	 * 初始化顶部view
	 * */
	private View headerView() {
		// Shows the school name straight from the intent extra and starts the details request; the
		// click listeners are attached at once, so the logo can be tapped before the request
		// returns.
		mSchoolLogo = (YuanImageView) findViewById(R.id.activity_school_manager_top_school_logo);
		TextView mSchoolName = (TextView) findViewById(R.id.activity_school_manager_name);
		LinearLayout mTopLayout = (LinearLayout) findViewById(R.id.campus_manager_top_layout);
		LinearLayout mRepoetLayout = (LinearLayout) findViewById(R.id.campus_manager_report_layout);
		LinearLayout mLabelLayout = (LinearLayout) findViewById(R.id.campus_manager_label_layout);
		LinearLayout mForbidLayout = (LinearLayout) findViewById(R.id.campus_manager_forbid_layout);
		RelativeLayout mLogoLayout = (RelativeLayout) findViewById(R.id.activity_school_manager_logo_layout);
		mSchoolName.setText(school);
		
		HttpUtils.get(mSchoolUrl, new JsonHttpResponseHandler(
				"UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Replaces mSchoolDetailsEntity with the parsed response and loads its icon URL
				// into the round logo view using the shared school display options.
				if(response != null && !response.has("errno")){
					mSchoolDetailsEntity = JSON.parseObject
							(response.toString(), SchoolDetailsEntity.class);
					//加载单个校园显示logo
					ImageLoader.getInstance().displayImage
							(mSchoolDetailsEntity.getIcon(), mSchoolLogo,Config.schoolOptions);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		});
		
		mSchoolLogo.setOnClickListener(this);
		mTopLayout.setOnClickListener(this);
		mLabelLayout.setOnClickListener(this);
		mRepoetLayout.setOnClickListener(this);
		mForbidLayout.setOnClickListener(this);
		mLogoLayout.setOnClickListener(this);
		return header;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		// Top posts and tag management pass the school (tag management also the phone); the report
		// and forbid screens open without extras.
		switch (v.getId()) {
		case R.id.campus_manager_top_layout: // 置顶帖
			Intent intent = new Intent(this,SchoolManagerMorePostsActivity.class);
			intent.putExtra("school", school);
			startActivity(intent);
			break;
		case R.id.campus_manager_report_layout: // 被举报内容

			Intent intent2 = new Intent(this,ReportContentActivity.class);
			startActivity(intent2);
			break;
		case R.id.campus_manager_label_layout: // 标签管理
			Intent intent3 = new Intent(this,LabelManagerActivity.class);
			intent3.putExtra("school", school);
			intent3.putExtra("phone", phone);
			startActivity(intent3);
			break;
		case R.id.campus_manager_forbid_layout:
			Intent intent4 = new Intent(this,ForbidActivity.class);
			startActivity(intent4);
			break;
		case R.id.activity_school_manager_back:
			AppManager.getAppManager().finishActivity();
			break;
		// The logo and its surrounding layout share one sheet of Take photo, Local image and
		// Cancel. Index 0 starts the camera, 1 opens the chooser limited to one image under
		// request 10001, and Cancel does nothing.
		case R.id.activity_school_manager_logo_layout:
		case R.id.activity_school_manager_top_school_logo:
		List<String> list= new ArrayList<String>();
		list.add("拍照");
		list.add("本地图片");
		list.add("取消");
		FastImageActionSheet.showSheet(SchoolManagerActivity.this,
				new FastImageActionSheet.OnImageclickSelected() {
					@Override
					public void onimageClick(int whichButton) {
						if (whichButton==0) {
							selectPicFromCamera();
						} else if(whichButton==1){
							// Resets the chooser's saved selection to an empty list before it
							// opens.
							Util.saveSelectedImags(SchoolManagerActivity.this, new ArrayList<String>());
							Intent i = new Intent(SchoolManagerActivity.this, AllImageListActivity.class);
							i.putExtra("MAX_SIZE", 1);
							startActivityForResult(i, 10001);
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, list);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Tag results are read only when data is present; the camera branch below does not use
		// data because the photo is written to file.
		if(data != null){
			if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
				if(isEdit){
					mSchoolTagsList.set(position, data.getExtras().getString("LABELS"));
					mSchoolManagerLabelAdapter.notifyDataSetChanged();
				}else{
					mSchoolTagsList.add(data.getExtras().getString("LABELS"));
					mSchoolManagerLabelAdapter.notifyDataSetChanged();
				}
			}
		}
		// Camera result: the picture is read from the file field set in selectPicFromCamera.
		// resultCode is not checked, and the branch proceeds only if that file exists.
		if (requestCode == 10002) { 
			if (file!=null) {
				if (file.exists() ) { 
					imageUri = Uri.fromFile(file) ;
					mSchoolLogo.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bitmap = null;
					// Target sizes differ by branch: 100x100 on KitKat and later, otherwise width
					// 1000 and height 750, which reach BitmapUtils.getimage as height 750 and
					// width 1000.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
						bitmap = decodeUriAsBitmapKitkat(imageUri, 100, 100);
					}else{
						bitmap = decodeUriAsBitmap(imageUri, 1000, 750);
					}
					mSchoolLogo.setImageBitmap(bitmap);
					// The preview is set before compressing and uploading, so the new logo shows
					// before the upload finishes.
					mBigLogo = BitmapUtils.comp(bitmap, bitmap.getWidth(), bitmap.getHeight());
					updateLogo(mBigLogo);
				} 
			}
		}else if (requestCode == 10001) {
			// The chooser returns paths in the images extra; only the first is used, and a null
			// bitmap skips both preview and upload.
			if (resultCode == AllImageListActivity.RESULT_OK_IMAGES) {
					ArrayList<String> images = data.getStringArrayListExtra("images");
					if (images.size()!=0) {
						imageUri = Uri.parse(images.get(0));
						mSchoolLogo.setScaleType(ImageView.ScaleType.FIT_XY);
						Bitmap bitmap = null;
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
							bitmap = decodeUriAsBitmapKitkat(imageUri, 200, 200);
						}else{
							bitmap = decodeUriAsBitmap(imageUri, 200, 200);
						}
						if (bitmap!=null) {
							mSchoolLogo.setImageBitmap(bitmap);
							mBigLogo = BitmapUtils.comp(bitmap, bitmap.getWidth(), bitmap.getHeight());
							updateLogo(mBigLogo);
						}
					}
				}
			}
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		// Menu for a tag row: index 0 edits, 1 deletes, 2 cancels.
		List<String> list= new ArrayList<String>();
		list.add("编辑");
		list.add("删除");
		list.add("取消");
		FastImageActionSheet.showSheet(SchoolManagerActivity.this,
				new FastImageActionSheet.OnImageclickSelected() {
					@Override
					public void onimageClick(int whichButton) {
						if (whichButton ==1){
							removeLabel();
						}else if (whichButton == 0){
							isEdit = true;
							Intent intent = new Intent(SchoolManagerActivity.this,CreateLabelActivity.class);
							Bundle bundle = new Bundle();
							// The cast holds because mSchoolTagsList is created as an ArrayList in
							// initView.
							bundle.putStringArrayList("LABELS",(ArrayList<String>) mSchoolTagsList);
							// INDEX is the row position minus 2; for example, a tap at position 3
							// sends index 1.
							bundle.putInt("INDEX", position - 2);
							intent.putExtras(bundle);
							intent.putExtra("school", school);
							intent.putExtra("phone", phone);
							intent.putExtra("edit", true);
							startActivityForResult(intent,REQUEST_CODE);
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
					}
				}, list);
	}
	/**
	 * 删除标签
	 */
	private void removeLabel(){
		// PUTs the phone, school and whole current tag list as UTF-8 JSON to the tags endpoint;
		// the local entry at position is removed only after the server answers without errno.
		SchoolLabelRequestEntity schoolLabelRequestEntity = new SchoolLabelRequestEntity(phone,school,mSchoolTagsList);
		try {
			StringEntity entity = new StringEntity(JSON.toJSON(schoolLabelRequestEntity).toString(), "UTF-8");
			HttpUtils.putJsonObjectFromNet(SchoolManagerActivity.this, mPutUrl, initHeader(), 
					"application/json", entity, new Listener.JsonObjectListenr() {
				@Override
				public void getResponse(JSONObject response) {
					if(response != null && !response.has("errno")){
						// Posting to the UI thread keeps the list change and adapter refresh on
						// the main thread, whichever thread calls the listener.
						runOnUiThread(new Runnable(){
							@Override
							public void run() {
								showToast("删除成功");
								mSchoolTagsList.remove(position);
								mSchoolManagerLabelAdapter.notifyDataSetChanged();
							}
						});
						
					}else{
						showToast("删除失败");
					}
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 将uri解码为bitmap
	 * */
	private Bitmap decodeUriAsBitmap(Uri url, int width, int height) {
		// Resolves the URI to a file path, then passes height before width to
		// BitmapUtils.getimage, the order that method takes.
		String path = getRealPathFromURI(this, url);
		return BitmapUtils.getimage(path, height, width);
	}

	@SuppressLint("NewApi")
	private Bitmap decodeUriAsBitmapKitkat(Uri url, int width, int height) {
		// Same steps as decodeUriAsBitmap; the version check in onActivityResult picks between
		// them, and only the sizes passed differ.
		String path = getRealPathFromURI(this, url);
		return BitmapUtils.getimage(path, height, width);
	}

	/**
	 * No scheme or the file scheme yields the URI path. The content scheme queries MediaStore's
	 * DATA column and reads the first row. A null URI, any other scheme, an empty cursor or a
	 * missing column yields null.
	 */
	private String getRealPathFromURI(Context context, Uri contentUri) {
		String result = null;
		if (contentUri == null) {
			result = null;
		} else {
			String scheme = contentUri.getScheme();
			if (scheme == null) {
				result = contentUri.getPath();
			} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				result = contentUri.getPath();
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

				Cursor cursor = context.getContentResolver().query(contentUri,
						new String[] { MediaStore.Images.ImageColumns.DATA },
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (columnIndex > -1) {
							result = cursor.getString(columnIndex);
						}
					}
					// The cursor is closed inside the null check, whether or not a row was found.
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * 将图像保存到七牛
	 * */
	private void updateLogo(byte[] datas) {
		// 创建上传对象
		String key = "logo/" + System.currentTimeMillis() + ".jpg";
		// The key embeds the current time in milliseconds, such as logo/<millis>.jpg, so each
		// upload gets a new name; the same key is appended to the image host to form the icon URL.
		UploadManager uploadManager = new UploadManager();
		uploadManager.put(datas, key,"YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
					@Override
					public void complete(String uploadedKey, ResponseInfo info,
							JSONObject response) {
						// Only a successful upload triggers the PUT of the icon URL to the
						// school's admin icon endpoint. Once that request answers, whatever its
						// content, a radioImage broadcast is sent.
						if (info.isOK()) {
							SchoolLogoRequestEntity schoolLogoRequestEntity = new SchoolLogoRequestEntity
									(phone, school, AppContacts.url("http://images.example/") + key);
							try {
								StringEntity entity = new StringEntity(JSON.toJSON(schoolLogoRequestEntity).toString(),"UTF-8");
								HttpUtils.putJsonObjectFromNet
								(SchoolManagerActivity.this, AppContacts.url("http://203.0.113.10:8888/school/") + school + "/admin/icon",
									initHeader(), "application/json", entity,new Listener.JsonObjectListenr() {
										@Override
										public void getResponse(JSONObject response) {
											Intent intent = new Intent();
											intent.setAction("radioImage");
											sendBroadcast(intent);
										}
									});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, null);
	}
	
	
	/**
	 * Set by selectPicFromCamera and read back in onActivityResult for request 10002.
	 */
	String picPath;
	File file;
	/**
	 * Requires mounted external storage. It names the photo with System.nanoTime(), creates the
	 * folder under PathUtil's image path and asks the camera app to write there through
	 * EXTRA_OUTPUT.
	 */
	public void selectPicFromCamera() {
		if (!isExitsSdcard()){
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		picPath = System.nanoTime() + ".jpg";
		Intent intent;

		file = new File(PathUtil.getInstance().getImagePath(), picPath);
		file.getParentFile().mkdirs();
		intent= new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(file));

		startActivityForResult(intent, 10002);
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only mount counts as no card.
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				new MainActivity().handler.sendEmptyMessage(9);
				break;
			}
		};
	};
	
}
