/*
 * Shows the provinces for a school name passed in the launching intent, and beside them an
 * AllSchoolFragment for the chosen province. setAdapter fetches the province names while a
 * progress dialog shows, fills the list and places a fragment for the first province. Tapping a
 * province replaces that fragment. The progress dialog is dismissed when the request finishes or
 * when the activity is destroyed, whichever comes first.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.login.AllProvinceAdapter;
import com.belrilor.ixuehao.circle.fragment.AllSchoolFragment;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSchoolActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mAllProviceLv = null;
	private FrameLayout mAllSchoolLayout = null;
	private ImageButton mAllSchoolBackBtn = null;
	
	private List<String> mAllProvinceList;
	private AllProvinceAdapter mAllProvinceAdapter = null;
	
	private String mSchoolName = null;
	private String mAllProvinceUrl = null;
	
	private AllSchoolFragment mAllSchoolFragment = null;
	
	private ColaProgress cp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_school);
		initView();
	}
	private void initView() {
		
		mAllProvinceList = new ArrayList<String>();
		mAllProviceLv = (ListView) findViewById(R.id.activity_all_school_provice);
		mAllSchoolLayout = (FrameLayout) findViewById(R.id.activity_all_school_school_layout);
		mAllSchoolBackBtn = (ImageButton) findViewById(R.id.activity_all_school_back);
		
		// Without an intent, nothing is requested and the back button gets no listener.
		if(getIntent() == null) return;
		mSchoolName = getIntent().getStringExtra("school");
		// The school name from the intent extra is placed in the request path, before
		// "/provinces".
		mAllProvinceUrl = AppContacts.url("http://203.0.113.10:8888/school/") + mSchoolName + "/provinces";
		
		mAllSchoolBackBtn.setOnClickListener(this);
		
		setAdapter();
	}
	
	private void setAdapter() {
		
		cp = ColaProgress.show(this, "", true, false, null);
		
		HttpUtils.get(mAllProvinceUrl, new JsonHttpResponseHandler("UTF-8"){

			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				
				super.onSuccess(statusCode, headers, response);
				
				try {
					if(response == null) return;
					
					// A missing "results" key throws JSONException, which is only printed; the
					// list stays empty and no fragment is placed.
					JSONArray nameList = response.getJSONArray("results");
					
					if(nameList == null) return;
					
					for (int i = 0; i < nameList.length(); i++) {
						mAllProvinceList.add(nameList.getString(i));
					}
					
					// If the server returned no provinces, no adapter, item listener or fragment
					// is installed.
					if(mAllProvinceList == null || mAllProvinceList.size() == 0 ) return;
					
					mAllProvinceAdapter = new AllProvinceAdapter(AllSchoolActivity.this, mAllProvinceList);
					mAllProviceLv.setAdapter(mAllProvinceAdapter);
					
					// The item listener is attached only after the adapter and list are filled, so
					// onItemClick always finds mAllProvinceAdapter set.
					mAllProviceLv.setOnItemClickListener(AllSchoolActivity.this);
					
					mAllSchoolFragment = new AllSchoolFragment(mSchoolName, mAllProvinceList.get(0));
					
					// commitAllowingStateLoss lets the transaction run even if the response
					// arrives after the activity's state has been saved; in that case the change
					// is not kept in the saved state.
					getSupportFragmentManager().beginTransaction().replace(mAllSchoolLayout.getId(), mAllSchoolFragment).commitAllowingStateLoss();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (cp != null) {
					cp.dismiss();
					cp = null;
				}
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		// This covers an activity destroyed before the request finishes, when the dialog is still
		// showing.
		if (cp != null) {
			cp.dismiss();
			cp = null;
		}
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Marks the tapped row in the adapter and replaces the current fragment with one for the
		// tapped province, in the same container as the first.
		mAllProvinceAdapter.setPosition(position);
		mAllSchoolFragment = new AllSchoolFragment(mSchoolName, mAllProvinceList.get(position));
		
		getSupportFragmentManager().beginTransaction().replace(mAllSchoolLayout.getId(), mAllSchoolFragment).commit();
	}
	@Override
	public void onClick(View v) {
		
		final int id = v.getId();
		
		// Back finishes the activity through AppManager rather than calling finish directly.
		if(id == mAllSchoolBackBtn.getId()){
			AppManager.getAppManager().finishActivity();
		}
	}
}
