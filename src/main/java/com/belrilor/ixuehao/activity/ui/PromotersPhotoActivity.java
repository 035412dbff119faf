/*
 * Shows an activity's photos in a grid and switches between a browse mode and a delete-selection
 * mode, tracked in photoType. The photo list arrives in the launching intent's extras as parallel
 * url and id lists. It is kept in mUrlList as maps with url, type and id keys, and the same list
 * is given to PromotersPhotoAdapter. In browse mode a tap opens ImageDetailsActivity, and the
 * top-right button opens a popup: its add button starts the image picker and its delete button
 * enters selection mode, and both refuse while status is 0 or 1. In selection mode taps collect
 * photo ids, the same button sends them in one PUT request, and the outcome reaches handler as a
 * message code. Leaving returns the current urls and ids to the caller as the result.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.PromotersPhotoAdapter;
import com.belrilor.ixuehao.activity.bean.PicsImageBean;
import com.belrilor.ixuehao.activity.bean.PicsImageIdBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.PromotersPhotoMoreWindow;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动照片界面
 */
public class PromotersPhotoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private GridView mPhotoGridView; // 照片gridview控件
	private ImageButton mPhotoBack; // 返回按钮
	private Button mPhotoSubmit; // 提交按钮
	private TextView mPhotoTitle; // 标题
	private DisplayMetrics dm; // 屏幕信息
	/**
	 * onActivityResult matches this code to know that the result came from the image picker.
	 */
	private static final int INTENT_REQUEST_GET_N_IMAGES = 0x0e; // 跳转相册的相册请求码

	private PromotersPhotoMoreWindow mPromotersPhotoMoreWindow; // 弹出菜单窗口
	private Button addButton; // 新增按钮
	private Button deleteButton; // 删除按钮

	private PromotersPhotoAdapter mPhotoAdapter; // 活动图片适配器

	/**
	 * Each entry holds url (String), type (Boolean, false for newly picked images and true once
	 * handler message 1001 updates it) and id (the server id as a String, absent for newly picked
	 * images).
	 */
	private ArrayList<Map<String, Object>> mUrlList; // 图片列表

	private Bundle bundle; // 获取传递过来的数据包

	private ColaProgress cp; // 加载动画

	/**
	 * Used as the activity path segment in the delete URL; onClick declares a local id, so it
	 * reads this.id there.
	 */
	private int id; // 活动ID

	private String phone; // 管理员手机号

	/**
	 * 1 means browse and 0 means delete-selection; no other value is ever assigned.
	 */
	private int photoType = 1; // 活动图片类型

	/**
	 * Selection is tracked by the cell's ImageView object rather than by position, so membership
	 * tests compare view instances.
	 */
	private List<ImageView> selectList; // 需要删除的图片列表

	private List<ImageView> tagList; // 需要删除的标识图片

	/**
	 * Ids are stored as strings so they match the String id values in mUrlList, and they are
	 * parsed to int only when the request body is built.
	 */
	private List<String> deleteList; // 需要删除的照片idlist

	private ArrayList<String> imageList; // 活动图片列表

	/**
	 * Stays -1 only when no extras arrived; with extras but no status key, Bundle.getInt returns
	 * 0, which blocks add and delete.
	 */
	private int status = -1; // 活动的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// initView must run first because initData attaches listeners to the views it finds.
		initView();
		initData();
	}

	/**
	 * 初始化
	 */
	public void initView() {
		mPhotoGridView = (GridView) this.findViewById(R.id.activity_photo_gridview);
		mPhotoBack = (ImageButton) this.findViewById(R.id.activity_photo_back);
		mPhotoSubmit = (Button) this.findViewById(R.id.activity_photo_submit);
		mPhotoTitle = (TextView) this.findViewById(R.id.activity_photo_title);
	}

	public void initData() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPhotoBack.setOnClickListener(this);
		mPhotoSubmit.setOnClickListener(this);
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
		}
		deleteList = new ArrayList<String>();
		tagList = new ArrayList<ImageView>();
		selectList = new ArrayList<ImageView>();
		mUrlList = new ArrayList<Map<String, Object>>();
		if (bundle != null) {
			id = bundle.getInt("id");
			phone = bundle.getString("phone");
			status = bundle.getInt("status");
			// pics and idList are read as parallel lists, so the i-th id is paired with the i-th
			// url and stored as a string, e.g. id 42 becomes "42".
			for (int i = 0; i < bundle.getStringArrayList("pics").size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("url", bundle.getStringArrayList("pics").get(i));
				map.put("type", true);
				map.put("id", ""+bundle.getIntegerArrayList("idList").get(i));
				mUrlList.add(map);
			}
		}
		// The adapter holds this same mUrlList, so edits made here appear in the grid after
		// notifyDataSetChanged.
		mPhotoAdapter = new PromotersPhotoAdapter(this, mUrlList, id, phone);
		mPhotoGridView.setAdapter(mPhotoAdapter);
		mPhotoGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (photoType == 0) {
			// Tapping a selected cell again deselects it: the mark is hidden and its id is dropped
			// from deleteList.
			if (selectList.contains(view.findViewById(R.id.activity_photo_image))) {
				selectList.remove(view.findViewById(R.id.activity_photo_image));
				((ImageView) view.findViewById(R.id.activity_details_photo_tag))
						.setVisibility(View.GONE);
				tagList.remove(view.findViewById(R.id.activity_details_photo_tag));
				// List.remove(Object) drops the first string equal to this entry's id; an entry
				// without an id removes nothing.
				deleteList.remove(mUrlList.get(position).get("id"));
			} else {
				selectList
						.add((ImageView) view.findViewById(R.id.activity_photo_image));
				((ImageView) view.findViewById(R.id.activity_details_photo_tag))
						.setVisibility(View.VISIBLE);
				tagList.add((ImageView) view
						.findViewById(R.id.activity_details_photo_tag));
				// A newly picked image has no id, so it can be marked but adds nothing to the
				// delete request.
				if (mUrlList.get(position).get("id") != null) {
					deleteList.add((String) mUrlList.get(position).get("id"));
				}
			}
		} else if (photoType == 1) {
			if (NetWorkUtil.isNetworkAvailable(this)) {
				Intent intentPoster = new Intent(this, ImageDetailsActivity.class);
				Bundle b = new Bundle();
				// The url list is rebuilt from every grid entry on each tap, so the viewer can
				// page through all photos starting at the tapped position.
				imageList = new ArrayList<String>();
				for (int i = 0; i < mUrlList.size(); i++) {
					imageList.add((String) mUrlList.get(i).get("url"));
				}
				b.putStringArrayList("url", imageList);
				b.putInt("page", position);
				intentPoster.putExtras(b);
				startActivity(intentPoster);
			} else {
				showToast("请检查您的网络");
			}
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mPhotoBack.getId()) {
			returnValue();
		} else if (id == mPhotoSubmit.getId()) {
			// In browse mode this button opens the popup; in selection mode it confirms the
			// deletion.
			if (photoType == 1) {
				mPromotersPhotoMoreWindow = new PromotersPhotoMoreWindow(this);
				mPromotersPhotoMoreWindow
						.showWindow(LayoutInflater.from(this).inflate(
								R.layout.activity_photo, null),
								new PromotersPhotoMoreWindow.ContentViewCallBack() {
									@Override
									public void callback(View contentView) {
										// addButton and deleteButton are assigned only inside this
										// callback, after the popup has been shown, and they route
										// back to this activity's onClick.
										addButton = (Button) contentView
												.findViewById(R.id.activity_photo_add_button);
										deleteButton = (Button) contentView
												.findViewById(R.id.activity_photo_delete_button);
										addButton.setOnClickListener(PromotersPhotoActivity.this);
										deleteButton
												.setOnClickListener(PromotersPhotoActivity.this);
									}
								});

			} else {
				if (NetWorkUtil.isNetworkAvailable(this)) {
					cp = ColaProgress.show(this, "删除中", true, false, null);
					// Builds one PicsImageIdBean per selected id; for example, deleteList
					// ["12","15"] gives two beans with ids 12 and 15, which fastjson serializes as
					// the request body.
					PicsImageIdBean[] pics = new PicsImageIdBean[deleteList.size()];
					for (int i = 0; i < pics.length; i++) {
						pics[i] = new PicsImageIdBean();
						pics[i].setId(Integer.parseInt(deleteList.get(i)));
					}
					PicsImageBean picsImageBean = new PicsImageBean(pics);
					try {
						StringEntity entity = new StringEntity(JSON.toJSON(
								picsImageBean).toString(), "utf-8");
						String deleteUrl = AppContacts.url("http://203.0.113.1:8888/activity/")
								+ this.id + "/pics?phone=" + phone;
						// A raw ResponseHandlerInterface is used, so only sendResponseMessage does
						// any work and the other callbacks do nothing.
						HttpUtils.put(
								this,
								deleteUrl,
								initHeader(),
								"application/json ",
								entity,
								new ResponseHandlerInterface() {

									@Override
									public void setUseSynchronousMode(
											boolean arg0) {

									}

									@Override
									public void setRequestURI(URI arg0) {

									}

									@Override
									public void setRequestHeaders(Header[] arg0) {

									}

									@Override
									public void sendSuccessMessage(int arg0,
											Header[] arg1, byte[] arg2) {

									}

									@Override
									public void sendStartMessage() {

									}

									@Override
									public void sendRetryMessage(int arg0) {

									}

									@Override
									public void sendResponseMessage(
											HttpResponse arg0)
											throws IOException {
										String response = EntityUtils
												.toString(arg0.getEntity(),
														"utf-8");
										// On HTTP 200 a body with errno is forwarded as that code
										// or as -1, and a body without errno counts as success
										// (1002); any other status is reported as 100002.
										if (arg0.getStatusLine().getStatusCode() == 200) {
											try {
												JSONObject object = new JSONObject(
														response);
												if (object.has("errno")) {
													if (object.getString(
															"errno")
															.equals("100002")) {
														// Each recognised errno is sent with the same number
														// as message.what so that handler can pick the
														// matching toast.
														handler.sendEmptyMessage(100002);
													} else if (object.getString(
															"errno")
															.equals("200007")) {
														handler.sendEmptyMessage(200007);
													} else if (object.getString(
															"errno")
															.equals("200008")) {
														handler.sendEmptyMessage(200008);
													} else if (object.getString(
															"errno")
															.equals("200010")) {
														handler.sendEmptyMessage(200010);
													} else if (object.getString(
															"errno")
															.equals("200011")) {
														handler.sendEmptyMessage(200011);

													} else {
														handler.sendEmptyMessage(-1);
													}
												} else {
													handler.sendEmptyMessage(1002);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												// A body that is not a JSON object is reported as a
												// failed delete (-1).
												handler.sendEmptyMessage(-1);
											}
										}else {
											handler.sendEmptyMessage(100002);
										}

									}

									@Override
									public void sendProgressMessage(int arg0,
											int arg1) {

									}

									@Override
									public void sendFinishMessage() {

									}

									@Override
									public void sendFailureMessage(int arg0,
											Header[] arg1, byte[] arg2,
											Throwable arg3) {

									}

									@Override
									public void sendCancelMessage() {

									}

									@Override
									public void onPreProcessResponse(
											ResponseHandlerInterface arg0,
											HttpResponse arg1) {

									}

									@Override
									public void onPostProcessResponse(
											ResponseHandlerInterface arg0,
											HttpResponse arg1) {

									}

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

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					showToast("请检查您的网络");
				}

			}
		} else if (id == addButton.getId()) {
			// The popup is closed before either action runs.
			dismissWindow();
			// Status 0 or 1 blocks adding photos and shows a toast instead of opening the picker.
			if (status == 0 || status == 1) {
				showToast("活动尚未结束！");
			} else {
				if (NetWorkUtil.isNetworkAvailable(this)) {
					Intent intent = new Intent(this, AllImageListActivity.class);
					intent.putExtra("MAX_SIZE", 0);
					startActivityForResult(intent, INTENT_REQUEST_GET_N_IMAGES);
				} else {
					showToast("请检查您的网络");
				}
			}

		} else if (id == deleteButton.getId()) {
			dismissWindow();
			if (status == 0 || status == 1) {
				showToast("活动尚未结束！");
			} else {
				mPhotoTitle.setText("请选择删除项目");
				mPhotoSubmit.setText("确定");
				// Entering selection mode hides the back button, so only the hardware back key
				// (onBackPressed) cancels the selection.
				photoType = 0;
				mPhotoBack.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resuleCode, Intent intent) {
		super.onActivityResult(requestCode, resuleCode, intent);
		switch (requestCode) {
		case INTENT_REQUEST_GET_N_IMAGES:
			// The picker reports success with its own RESULT_OK_IMAGES constant, not
			// Activity.RESULT_OK.
			if (resuleCode == AllImageListActivity.RESULT_OK_IMAGES && intent != null) {
				ArrayList<String> imageUrls = intent
						.getStringArrayListExtra("images");
				Log.i("", "======" + imageUrls);
				// 新选的图片交给适配器上传（type false = 未上传）
				for (String url : imageUrls) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("url", url);
					map.put("type", false);
					mUrlList.add(map);
				}
				mPhotoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is being created, so messages are
	 * handled on the UI thread, where views and mUrlList can be changed.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message closes the loading dialog if one was shown, whatever its code.
			if (null != cp) {
				cp.dismiss();
			}
			if (msg.what == 1001) {
				// Message 1001 carries the entry index in arg1, the new url in obj and the server
				// id in arg2; for example, arg2 57 is stored as "57" and the entry is marked with
				// type true.
				mUrlList.get(msg.arg1).put("type", true);
				mUrlList.get(msg.arg1).put("url", msg.obj.toString());
				mUrlList.get(msg.arg1).put("id",msg.arg2+"");
			} else if (msg.what == 100002) {
				Toast.makeText(PromotersPhotoActivity.this, "字段为空！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200007) {
				Toast.makeText(PromotersPhotoActivity.this, "活动ID不存在 ！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200008) {
				Toast.makeText(PromotersPhotoActivity.this, "非发起人不能变更活动 ！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200010) {
				Toast.makeText(PromotersPhotoActivity.this, "活动尚未结束 ！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200011) {
				Toast.makeText(PromotersPhotoActivity.this,
						"照片不存在或不能删除非本活动照片！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Toast.makeText(PromotersPhotoActivity.this, "删除失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1002) {
				Toast.makeText(PromotersPhotoActivity.this, "删除成功！",
						Toast.LENGTH_SHORT).show();
				// A successful delete restores browse mode before the deleted entries are removed.
				photoType = 1;
				mPhotoTitle.setText("活动照片");
				mPhotoSubmit.setText("更多");
				mPhotoBack.setVisibility(View.VISIBLE);
				for (int i = 0; i < deleteList.size(); i++) {
					for (int j = 0; j < mUrlList.size(); j++) {
						// Every entry whose id matches a deleted id is removed, and j is stepped
						// back so the entry that shifts into slot j is also checked.
						if(deleteList.get(i).equals(mUrlList.get(j).get("id"))){
							mUrlList.remove(j);
							j--;
						}
					}
				}
				deleteList.clear();
				mPhotoAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * 销毁弹窗
	 */
	private void dismissWindow() {
		// The popup exists only after the more button has been pressed at least once.
		if (mPromotersPhotoMoreWindow != null) {
			mPromotersPhotoMoreWindow.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// In selection mode, back cancels the selection instead of leaving the screen.
		if (photoType == 0) {
			photoType = 1;
			mPhotoTitle.setText("活动照片");
			mPhotoSubmit.setText("更多");
			mPhotoBack.setVisibility(View.VISIBLE);
			// Hides every mark shown during selection before the selection lists are cleared.
			for (ImageView tag : tagList) {
				tag.setVisibility(View.GONE);
			}
			tagList.clear();
			selectList.clear();
			deleteList.clear();
			mPhotoAdapter.notifyDataSetChanged();
			showToast("取消删除");
		} else {
			returnValue();
		}
	}

	/**
	 * 返回传值
	 */
	private void returnValue() {
		// Reuses the launching intent as the result intent.
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		ArrayList<String> imageList = new ArrayList<String>();
		ArrayList<Integer>idList = new ArrayList<Integer>();
		// When the list is empty, the result bundle carries no imageList or idList keys.
		if(mUrlList.size()!=0&&mUrlList!=null){
			for (int i = 0; i < mUrlList.size(); i++) {
				imageList.add((String) mUrlList.get(i).get("url"));
				if(mUrlList.get(i).get("id")!=null){
					// Entries without an id add a url but no id, so the two returned lists can
					// differ in length.
					idList.add(Integer.parseInt(mUrlList.get(i).get("id").toString()));
				}
				
			}
			bundle.putStringArrayList("imageList", imageList);
			bundle.putIntegerArrayList("idList", idList);
		}
		
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		AppManager.getAppManager().finishActivity();
	}
}
