/*
 * Shows one offer record, chosen by the "id" extra of the launching Intent. init wires the return
 * button and a vertical RecyclerView whose OfferAdapter reads mDataList. initData then asks
 * OtherUtils.getOffer for the record. A successful response is parsed with fastjson into one
 * OfferBean, appended to that shared list, and announced to the adapter. The list starts empty, so
 * the screen shows no rows until the callback runs.
 */
package com.belrilor.ixuehao.other;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * offer
 * 
 */
public class OfferActivity extends BaseActivity implements View.OnClickListener, ItemClickSupport.onItemClickListener{

	private ImageButton mReturnBtn;
	private RecyclerView mOfferRv;
	
	private OfferAdapter mOfferAdapter;
	private List<OfferBean> mDataList;
	private LinearLayoutManager mLayoutManager;
	/**
	 * Set to -1 when the Intent carries no "id" extra, and in that case -1 is still sent in the
	 * request URL.
	 */
	private long id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offer);
		init();
	}
	
	private void init(){
		id = getIntent().getLongExtra("id", -1);
		
		mDataList = new ArrayList<>();
		mReturnBtn = (ImageButton)findViewById(R.id.offer_returns_btn);
		mOfferRv = (RecyclerView)findViewById(R.id.offer_recycler_view);
		
		mLayoutManager = new LinearLayoutManager(OfferActivity.this);
		mOfferRv.setLayoutManager(mLayoutManager);
		mOfferAdapter = new OfferAdapter(mDataList);
		mOfferRv.setAdapter(mOfferAdapter);
		
		//设置点击事件
		mReturnBtn.setOnClickListener(this);
		// Row clicks arrive in onItemClick, which does nothing, so tapping an offer has no effect.
		mOfferAdapter.setOnItemClickListener(this);
		
		initData();
	}
	
	private void initData(){
		OtherUtils.getOffer(OfferActivity.this, id, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A response that SchoolUtils.isSuccess rejects is ignored, and the list stays
				// empty.
				if (SchoolUtils.isSuccess(statusCode, response)) {
					OfferBean tempData = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), OfferBean.class);
					// Each successful response appends a row without clearing the list, so a
					// second initData call would show the offer twice.
					mDataList.add(tempData);
					mOfferAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offer_returns_btn:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}
	}

}
