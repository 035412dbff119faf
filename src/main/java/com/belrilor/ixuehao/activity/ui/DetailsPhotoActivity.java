/*
 * Shows the photo URLs passed in the "url" extra as a grid and opens a full-screen pager on the
 * tapped one. onCreate calls initView before initData because initData attaches the listeners and
 * the adapter to the views that initView looks up. A tap hands the whole list plus the tapped
 * position to ImageDetailsActivity, so that screen can start on the same photo and page through
 * the rest.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.DetailsPhotoAdapter;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;

import java.util.ArrayList;

public class DetailsPhotoActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private GridView mPhotoGridView = null;
	private DetailsPhotoAdapter mPhotoAdapter;
	private Bundle bundle;
	private ArrayList<String> mUrlList;
	private ImageButton mPhotoBack = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_photo);
		initView();
		initData();
	}
	public void initView() {
		mPhotoGridView = (GridView) findViewById(R.id.activity_photo_gridview);
		mPhotoBack = (ImageButton)findViewById(R.id.activity_photo_back);
	}
	public void initData() {
		mPhotoBack.setOnClickListener(this);
		if(getIntent() != null) {
			bundle = getIntent().getExtras();
			mUrlList = bundle.getStringArrayList("url");
		}
		// mUrlList stays null when there is no intent, and the adapter receives whatever list was
		// read.
		mPhotoAdapter = new DetailsPhotoAdapter(this, mUrlList);
		mPhotoGridView.setAdapter(mPhotoAdapter);
		mPhotoGridView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The viewer opens only while a network is available; otherwise a toast asks the user to
		// check the network.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			Intent intent = new Intent(this,ImageDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("url", mUrlList);
			// "page" is the zero-based grid position, which the viewer uses as its starting item.
			bundle.putInt("page", position);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			showToast("请检查您的网络");
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == mPhotoBack.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}

}
