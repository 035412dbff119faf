/*
 * Manages a school's label list. It loads the labels from the server, lets the user add or edit
 * one through CreateLabelActivity, and deletes one when a DeleteLabelEvent arrives over EventBus.
 * Add and edit share one request code, so the isEdit flag and the saved position decide how the
 * returned label is applied. Each delete sends the whole remaining list back through
 * HttpUtils.putJsonObjectFromNet.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.LabelManagerAdapter;
import com.belrilor.ixuehao.circle.entity.SchoolLabelRequestEntity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.utils.AppManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签管理，如添加标签，编辑标签，删除标签功能
 * 
 */
public class LabelManagerActivity extends BaseActivity implements
		View.OnClickListener, ItemClickSupport.onItemClickListener {
	protected TextView mReturnTv, mAddTv;// 返回按钮和添加标签、编辑标签按钮
	protected RecyclerView mLabelRecyclerView;// 标签管理RecyleView
	private LabelManagerAdapter mLabelManagerAdapter;// 标签管理Adapter
	protected LinearLayoutManager mLayoutManager;// RecyleView布局Manager
	/**
	 * Shared with the adapter by reference, so changes here show after a notify call. It is built
	 * as an ArrayList, which the casts to ArrayList when passing it as an extra rely on.
	 */
	private List<String> mLabelList;//标签集合
	/**
	 * Set true by an item tap and false by the add button. onActivityResult reads it to choose
	 * between replacing and appending the returned label.
	 */
	private boolean isEdit = false;//是否编辑
	private String school = null;//学校名称
	private String phone = null;//手机号码
	private int REQUEST_CODE = 1;//请求code
	/**
	 * Index of the tapped label, kept until the result returns so the edited text replaces that
	 * same entry.
	 */
	private int position = 0;//自标签集合索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);
		// Pairs with the unregister in onDestroy, so delete events stop being delivered once the
		// activity is destroyed.
		EventBus.getDefault().register(this);
		init();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		school = getIntent().getStringExtra("school");
		phone = getIntent().getStringExtra("phone");
		mLabelList = new ArrayList<String>();
		mReturnTv = (TextView) findViewById(R.id.label_return_btn);
		mAddTv = (TextView) findViewById(R.id.label_add_tv);
		mLabelRecyclerView = (RecyclerView) findViewById(R.id.label_recyclerview);
		mLabelManagerAdapter = new LabelManagerAdapter(mLabelList);
		mLayoutManager = new LinearLayoutManager(this);
		mLabelRecyclerView.setLayoutManager(mLayoutManager);
		mLabelRecyclerView.setAdapter(mLabelManagerAdapter);
		mLabelManagerAdapter.setOnItemClickListener(this);
		mReturnTv.setOnClickListener(this);
		mAddTv.setOnClickListener(this);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus接收事件方法，删除Item,
	 * @param e
	 */
	public void onEventMainThread(Event.DeleteLabelEvent e) {
		int position = e.getPosition();
		removeLabel(e, position);
	}

	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		this.position = position;
		isEdit = true;
		Intent intent = new Intent(LabelManagerActivity.this,
				CreateLabelActivity.class);
		Bundle bundle = new Bundle();
		// The current labels and the tapped index are handed over so the next screen can show and
		// edit that entry; the "edit" extra marks this as an edit.
		bundle.putStringArrayList("LABELS", (ArrayList<String>) mLabelList);
		bundle.putInt("INDEX", position);
		intent.putExtras(bundle);
		intent.putExtra("school", school);
		intent.putExtra("phone", phone);
		intent.putExtra("edit", true);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 加载标签
	 */
	private void initData() {
		HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/school/") + school
				+ "/tags", new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// A response carrying an errno key is treated as an error and leaves the list
					// as it is. Otherwise each result string is appended to whatever the list
					// already holds.
					if (!response.has("errno")) {
						try {
							JSONArray awards = response.getJSONArray("results");
							for (int i = 0; i < awards.length(); i++) {
								mLabelList.add(awards.getString(i));
							}
							mLabelManagerAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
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
	 * 删除某些标签
	 * @param e 删除事件的Event
	 * @param position 标签集合的索引
	 */
	private void removeLabel(Event.DeleteLabelEvent e, int position) {
		mLabelList.remove(position);
		// The event carries the row's swipe layout, which is removed from the adapter's item
		// manager along with the label.
		mLabelManagerAdapter.mItemManger.removeShownLayouts(e.getSwipeLayout());
		mLabelManagerAdapter.notifyItemRemoved(position);
		mLabelManagerAdapter.notifyDataSetChanged();
		// The request body holds the phone, the school and the full list after removal, serialized
		// by fastjson, so the server receives the complete remaining set.
		SchoolLabelRequestEntity schoolLabelRequestEntity = new SchoolLabelRequestEntity(
				phone, school, mLabelList);
		try {
			StringEntity stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(
					schoolLabelRequestEntity).toString(), "UTF-8");
			HttpUtils.putJsonObjectFromNet(LabelManagerActivity.this,
					AppContacts.url("http://203.0.113.20:8888/school/") + school
							+ "/tags", initHeader(), "application/json",
					stringEntity, new Listener.JsonObjectListenr() {
						// The reply is ignored, and the local list has already been changed
						// whatever the outcome.
						@Override
						public void getResponse(JSONObject jsonResponse) {
						}
					});
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.label_return_btn:// 返回按钮
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.label_add_tv:
			isEdit = false;
			Intent intent = new Intent(LabelManagerActivity.this,
					CreateLabelActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("LABELS", (ArrayList<String>) mLabelList);
			intent.putExtras(bundle);
			intent.putExtra("school", school);
			intent.putExtra("phone", phone);
			intent.putExtra("edit", false);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen, or one that returns no data, leaves the list untouched. The new or
		// edited label comes back as a single string under the key "LABELS".
		if (data != null && requestCode == REQUEST_CODE
				&& resultCode == RESULT_OK) {
			if (isEdit) {
				mLabelList.set(position, data.getExtras().getString("LABELS"));
				mLabelManagerAdapter.notifyDataSetChanged();
			} else {
				mLabelList.add(data.getExtras().getString("LABELS"));
				mLabelManagerAdapter.notifyDataSetChanged();
			}
		}
	}
}
