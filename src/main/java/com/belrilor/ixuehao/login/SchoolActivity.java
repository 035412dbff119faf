/*
 * Lets the user pick a school either from the schools nearest a located position or by searching
 * all school names, then posts the chosen name as a SchoolEvent and closes the screen. Each resume
 * without a location fix restarts the location request. A fix fetches the province's schools,
 * sorts them by distance and keeps the ten nearest, then refreshes the full name list used for
 * search. Both adapters share one data list and one match list, and the type field decides which
 * list a tapped position indexes. If location or search fails, the user can open
 * SelectSchoolActivity instead.
 */
package com.belrilor.ixuehao.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.baidu.location.BDLocation;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.ActivityBaiduLocation;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.SchoolEntity;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.SchoolLocationAdapter.SCHOOL_NAME_TYPE;
import com.belrilor.ixuehao.login.utils.LoginUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SchoolActivity
 * @Description: select your school or search school
 */
public class SchoolActivity extends BaseActivity implements ItemClickSupport.onItemClickListener,View.OnClickListener, TextWatcher{
	protected RecyclerView	mLocationRv,mSearchRv;
	protected LinearLayoutManager mLocationLayoutManager,mSearchLayoutManager;
	protected LinearLayout 	mNormalLayout,mFailLayout,mSearchFailLayout;
	protected RelativeLayout mClickLayout;
	protected FrameLayout	mSearchLayout;
	protected TextView		mStatusTv,mLocationFailtTv,mCancelTv,mSearchFailTv;
	protected ActivityBaiduLocation activityBaiduLocation;
	/**
	 * Coordinates of the last successful fix, used as the reference point for each school's
	 * distance.
	 */
	protected double        longtitude,latitude;
	protected SchoolLocationAdapter mLocationAdapter,mSearchAdapter;
	/**
	 * Nearest schools shown in location mode; the same list object backs both adapters.
	 */
	protected List<SchoolEntity>  mDataList;
	/**
	 * mSchoolList holds every school name fetched for search; mSelectList holds the names matching
	 * the current query and is what the search adapter shows.
	 */
	protected List<String>        mSchoolList,mSelectList;
	protected ClearEditText       mSearchEt;
	protected String    province;
	/**
	 * Decides which list a click reads from; it becomes SEARCH when the search box opens and
	 * returns to LOCATION on cancel or back.
	 */
	protected SCHOOL_NAME_TYPE  type = SCHOOL_NAME_TYPE.LOCATION;
	protected ImageButton	mReturnBtn;
	/**
	 * Stays false until a fix arrives, so onResume keeps retrying location, and cancel or back
	 * show the failure layout instead of the list.
	 */
	protected boolean isLocationSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_school);
		init();
	}

	/**
	 * Binds views and wires listeners only; location and the name fetch start from onResume, which
	 * runs after onCreate.
	 */
	private void init(){
		mLocationFailtTv  	 = (TextView) findViewById(R.id.location_fail_tv);
		mNormalLayout        = (LinearLayout) findViewById(R.id.location_narmal_layout);
		mReturnBtn           = (ImageButton) findViewById(R.id.location_return_btn);
		mStatusTv            = (TextView) findViewById(R.id.location_status_tv);
		mClickLayout         = (RelativeLayout) findViewById(R.id.search_click_layout);
		mFailLayout          = (LinearLayout) findViewById(R.id.location_fail_layout);
		mLocationRv          = (RecyclerView) findViewById(R.id.location_recyclerview);
		mLocationLayoutManager = new LinearLayoutManager(this);
		mLocationRv.setLayoutManager(mLocationLayoutManager);
		mSchoolList			 = new ArrayList<String>();
		mSelectList			 = new ArrayList<String>();
		mDataList           = new ArrayList<SchoolEntity>();
		// Both adapters receive the same two lists, so later changes to mDataList or mSelectList
		// show in either adapter after a notify call.
		mLocationAdapter     = new SchoolLocationAdapter(mDataList,mSelectList,SCHOOL_NAME_TYPE.LOCATION);
		mLocationRv.setAdapter(mLocationAdapter);
		mLocationAdapter.setOnItemClickListener(this);
		mReturnBtn.setOnClickListener(this);
		mClickLayout.setOnClickListener(this);
		mLocationFailtTv.setOnClickListener(this);
		mSearchFailTv = (TextView) findViewById(R.id.search_fail_tv);
		mSearchFailLayout    = (LinearLayout) findViewById(R.id.search_fail_layout);
		mSearchLayout        = (FrameLayout) findViewById(R.id.search_layout);
		mSearchEt            = (ClearEditText) findViewById(R.id.search_school_et);
		mCancelTv            = (TextView) findViewById(R.id.search_school_cancel_tv);
		mSearchRv            = (RecyclerView) findViewById(R.id.search_recyclerview);
		mSearchLayoutManager = new LinearLayoutManager(this);
		mSearchRv.setLayoutManager(mSearchLayoutManager);
		mSearchAdapter       = new SchoolLocationAdapter(mDataList, mSelectList, SCHOOL_NAME_TYPE.SEARCH);
		mSearchRv.setAdapter(mSearchAdapter);
		mCancelTv.setOnClickListener(this);
		mSearchEt.addTextChangedListener(this);
		mSearchAdapter.setOnItemClickListener(this);
		mSearchFailTv.setOnClickListener(this);
	}

	//initialize baidu location
	protected void initLocation(){
		// A fix counts only when the location is non-null and reports a network location type;
		// otherwise the failure layout is shown and the flag is cleared so the next resume
		// retries.
		activityBaiduLocation = new ActivityBaiduLocation(SchoolActivity.this, new ActivityBaiduLocation.LocationListener() {
			@Override
			public void getLocation(BDLocation location) {
				if(location != null && location.getNetworkLocationType() != null){
					longtitude = location.getLongitude();
					latitude   = location.getLatitude();
					province   = location.getProvince();
					isLocationSuccess = true;
					mLocationRv.setVisibility(View.VISIBLE);
					mFailLayout.setVisibility(View.GONE);
					// province is set just above, before initData trims and sends it.
					initData();
				}else{
					mFailLayout.setVisibility(View.VISIBLE);
					mLocationRv.setVisibility(View.GONE);
					mStatusTv.setText("定位失败");
					isLocationSuccess = false;
				}

			}
		});
		activityBaiduLocation.start();
	}

	//get data by province
	protected void initData(){
		// The last character of the province name is dropped before querying, so a five-character
		// name is sent as its first four.
		SchoolUtils.getSchoolsForProvince(this,province.substring(0, province.length() - 1), new  JsonHttpResponseHandler("UTF-8"){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				boolean success = SchoolUtils.isSuccess(statusCode, response);
				try {
					//if get response successful
					if (success) {
						List<SchoolEntity> tempData = JSONArray.parseArray(response.getJSONArray("results").toString(),SchoolEntity.class);
						if(tempData != null){
							for(int i = 0; i < tempData.size(); i++){
								// Each school's distance from the current fix is filled in before
								// sorting, so sort compares computed values.
								tempData.get(i).setDistance(LoginUtils.DistanceOfTwoPoints(tempData.get(i).getLatitude(),tempData.get(i).getLongtitude(),latitude,longtitude));
							}
							sort(tempData);
							// Only the ten nearest are kept: with 25 results, indices 0 to 9 of
							// the sorted list are added to mDataList.
							if(tempData.size() > 10){
								mDataList.addAll(tempData.subList(0, 10));
							}else{
								mDataList.addAll(tempData);
							}
							mLocationAdapter.notifyDataSetChanged();
							mStatusTv.setText("您附近的学校");
							// mDataList already holds its own references from addAll, so clearing
							// the parsed list does not empty the shown one.
							tempData.clear();
							// The names are loaded again; each reply replaces the ones held.
							insertSchools();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	//sort by distance, nearest first
	private void sort(List<SchoolEntity> mDataList) {
		// Bubble sort in ascending distance: each pass moves the farthest remaining school to the
		// end, and equal distances keep their order. For distances 5, 2, 8 the first pass swaps
		// the first pair and yields 2, 5, 8.
		for(int i=0;i<mDataList.size()-1;i++){
			for(int j=0;j<mDataList.size()-i-1;j++){
				if(mDataList.get(j).getDistance() > mDataList.get(j+1).getDistance()){
					SchoolEntity school = mDataList.get(j);
					mDataList.set(j, mDataList.get(j+1));
					mDataList.set(j+1, school);
				}
			}
		}
	}

	//get all schools
	private void insertSchools(){
		// Fetches every school name for keyword search, read from the names array of a successful
		// reply.
		SchoolUtils.getAllSchools(this, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean success = SchoolUtils.isSuccess(statusCode, response);
				try {
					if (success) {
						org.json.JSONArray array = response.getJSONArray("names");
						// Old names are dropped only after the names array has been read, so a
						// failed request or bad reply leaves the previous list in place for
						// searching.
						mSchoolList.clear();
						for(int i=0;i<array.length();i++){
							mSchoolList.add(array.getString(i));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The locator exists only once onResume has run initLocation, hence the null check.
		if(activityBaiduLocation != null){
			activityBaiduLocation.onStopLocation();
		}

		super.onDestroy();
	}

	@Override
	public void onItemClick(View view, RecyclerView.ViewHolder holder,
			int position) {
		// position indexes mDataList in location mode and mSelectList in search mode, matching
		// what each adapter displays.
		if(type == SCHOOL_NAME_TYPE.LOCATION){
			EventBus.getDefault().post(new Event.SchoolEvent(mDataList.get(position).getName()));
		}else{
			EventBus.getDefault().post(new Event.SchoolEvent(mSelectList.get(position)));
		}
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opening search hides every location view and switches click handling to the match list.
		case R.id.search_click_layout:
			mSearchLayout.setVisibility(View.VISIBLE);
			mLocationRv.setVisibility(View.GONE);
			mFailLayout.setVisibility(View.GONE);
			mNormalLayout.setVisibility(View.GONE);
			KeyBoardUtils.openKeybord(mSearchEt, this);
			mSearchEt.requestFocus();
			type = SCHOOL_NAME_TYPE.SEARCH;
			break;

		case R.id.location_return_btn:
			AppManager.getAppManager().finishActivity();
			break;

		case R.id.search_school_cancel_tv:
			mSearchLayout.setVisibility(View.GONE);
			mNormalLayout.setVisibility(View.VISIBLE);
			// Restores whichever location view applies: the nearest-school list after a fix, the
			// failure layout otherwise.
			if(isLocationSuccess){
				mLocationRv.setVisibility(View.VISIBLE);
			}else{
				mFailLayout.setVisibility(View.VISIBLE);
			}
			type = SCHOOL_NAME_TYPE.LOCATION;
			KeyBoardUtils.closeKeybord(mSearchEt, SchoolActivity.this);
			break;

		case R.id.search_fail_tv:
		// Both failure links open the province-based school browser, passing the user's stored
		// school under the key school.
		case R.id.location_fail_tv:
			KeyBoardUtils.closeKeybord(mSearchEt, SchoolActivity.this);
			Intent intent = new Intent(SchoolActivity.this,SelectSchoolActivity.class);
			intent.putExtra("school", UserUtils.getInstance(this).getSchool());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Matches are rebuilt from scratch on every change, and the adapter is notified at once so
		// it never reads stale positions.
		mSelectList.clear();
		mSearchAdapter.notifyDataSetChanged();
		if (!TextUtils.isEmpty(s)) {
			CharSequence trim = s.toString().trim();
			for (String schoolName : mSchoolList) {
				boolean matched = true;
				// The trimmed query is split on single spaces, and a name matches only if it
				// contains every piece, case-sensitively: for art college, Fine art college
				// matches but Art College does not. Consecutive spaces produce an empty piece,
				// which every name contains.
				String[] keywords = trim.toString().split(" ");
				for (String keyword : keywords) {
					if (!schoolName.contains(keyword)) {
						matched = false;
						break;
					}
				}
				if (matched) {
					mSelectList.add(schoolName);
				}
			}
			// Any match shows the list; no match shows the search failure layout with its link to
			// the browser.
			if(mSelectList.size() > 0){
				mSearchAdapter.notifyDataSetChanged();
				mSearchFailLayout.setVisibility(View.GONE);
				mSearchRv.setVisibility(View.VISIBLE);
			}else{
				mSearchFailLayout.setVisibility(View.VISIBLE);
				mSearchRv.setVisibility(View.GONE);
			}
		} else {
			// Empty input shows the list, which is empty because mSelectList was just cleared.
			mSearchFailLayout.setVisibility(View.GONE);
			mSearchRv.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode the way cancel does, but without closing the keyboard;
		// only outside search does it finish the activity.
		if(mSearchLayout.getVisibility() == View.VISIBLE){
			mSearchLayout.setVisibility(View.GONE);
			if(isLocationSuccess){
				mLocationRv.setVisibility(View.VISIBLE);
			}else{
				mFailLayout.setVisibility(View.VISIBLE);
			}
			mNormalLayout.setVisibility(View.VISIBLE);
			type = SCHOOL_NAME_TYPE.LOCATION;
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume without a fix restarts location, stopping any running locator before making
		// a new one; names are fetched here only if none are held yet.
		if(!isLocationSuccess){
			mStatusTv.setText("定位中...");
			if(activityBaiduLocation != null){
				activityBaiduLocation.onStopLocation();
			}
			initLocation();
			if(mSchoolList.size() == 0){
				insertSchools();
			}
		}
	}
	
}
