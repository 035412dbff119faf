/*
 * Hosts the part-time and full-time job lists under a radio group, swapping them into
 * R.id.container with switchFragment. When hosted by JobActivity, it tells that activity which
 * mode is active through isFull and, for part-time, setLocation with the saved city. The part-time
 * list is the one set up first.
 */
package com.belrilor.ixuehao.activity.job;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.belrilor.ixuehao.R;

public class MainJobFragment extends BaseFragment implements RadioGroup.OnCheckedChangeListener{

	private View mView;
	public RadioGroup mRadioGroup;
	private ParttimeJobFragment mPartTimeJob;
	private FullTimeMainFragment mFullTimeJob;
	/**
	 * getInstance builds a new fragment on every call and overwrites this field, so it always
	 * returns a fresh object.
	 */
	private static MainJobFragment instance;
	
	public static MainJobFragment getInstance(){
		instance = new MainJobFragment();
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.job_main_fragment, null);
		initView();
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a JobActivity host is updated: mode resets to part-time, and the saved city is
		// pushed only when it is non-empty.
		if(activity instanceof JobActivity){
			((JobActivity)activity).isFull =false;
			String city = shareManager.getValueByKey("city_name");
			if(!TextUtils.isEmpty(city)){
				((JobActivity)activity).setLocation(city);
			}
		}
	}
	
	private void initView() {
		mRadioGroup = (RadioGroup) mView.findViewById(R.id.radio_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		mPartTimeJob = new ParttimeJobFragment();
		mFullTimeJob = new FullTimeMainFragment();
		// Same argument order as the part-time case in onCheckedChanged, so the initial state
		// matches choosing part-time.
		switchFragment(mFullTimeJob,mPartTimeJob, R.id.container);
	}
	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.partofjob:
			group.setBackgroundResource(R.drawable.jobs_btn_01);
			// Unlike onActivityCreated, the saved city is passed here even when it is empty.
			switchFragment(mFullTimeJob,mPartTimeJob, R.id.container);
			if(activity instanceof JobActivity){
				((JobActivity)activity).isFull = false;
				((JobActivity)activity).setLocation(shareManager.getValueByKey("city_name"));
			}
			break;
		case R.id.all_time_job:
			group.setBackgroundResource(R.drawable.jobs_btn_02);
			switchFragment(mPartTimeJob,mFullTimeJob, R.id.container);
			if(activity instanceof JobActivity){
				((JobActivity)activity).isFull = true;
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
