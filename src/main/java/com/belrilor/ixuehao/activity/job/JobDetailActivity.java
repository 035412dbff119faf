/*
 * Shows one job, read from the SearchResult passed under "result", on two swipeable pages (job
 * info and company info) whose position stays in step with a radio group. It also handles applying
 * for the job. A part-time job applies through a reusable ApplyDialog. A full-time job opens
 * ResumeActivity for a result, and the returned resume is sent by apply(). When an application
 * succeeds, the job's isOk flag is set and the apply button is restyled. When the screen is left,
 * isOk decides whether the caller gets RESULT_OK or RESULT_CANCELED.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.belrilor.ixuehao.activity.job.entity.UserResumeEntity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolInsideFragmentAdapter;
import com.belrilor.ixuehao.utils.AppManager;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class JobDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,View.OnClickListener {

	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private List<Fragment> mFragments;
	private JobInfoFragment mJobInfoFragment;
	private CompanyInfoFragment mCompanyInfoFragment;
	private TextView titleTv;
	private Button applyBtn;
	private ApplyDialog mApplyDialog;
	/**
	 * Job being shown. Its job's isOk flag is shared state: the apply paths set it, and the click
	 * handler and both exit paths read it.
	 */
	public SearchResult searchResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView so that the listeners and the applied-state check can use it.
		searchResult = (SearchResult) getIntent().getSerializableExtra("result");
		setContentView(R.layout.job_detail);
        initView();
        // Built once after the views exist; every showDialog call reuses this instance and only
        // swaps its job id and listener.
        mApplyDialog = new ApplyDialog(activity); 
	}
	
	private void initView(){
		titleTv =(TextView) findViewById(R.id.activity_time_line_name);
		titleTv.setText("详情");
		
		applyBtn = (Button) findViewById(R.id.apply_btn);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.job_detail_group);
		mRadioGroup.setOnCheckedChangeListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.job_detail_container);
		mViewPager.setOnPageChangeListener(this);
		
		mFragments = new ArrayList<Fragment>();
		mJobInfoFragment = new JobInfoFragment();
		mCompanyInfoFragment = new CompanyInfoFragment();
		Bundle bundle = new Bundle();
		// Both fragments share this one Bundle, which holds the same extra again, read from the
		// intent rather than from searchResult.
		bundle.putSerializable("result", getIntent().getSerializableExtra("result"));
		mJobInfoFragment.setArguments(bundle);
		mCompanyInfoFragment.setArguments(bundle);
		
		// Add order sets the page indices: 0 is job info and 1 is company info, matching
		// onCheckedChanged and onPageSelected.
		mFragments.add(mJobInfoFragment);
		mFragments.add(mCompanyInfoFragment);
		
		SchoolInsideFragmentAdapter adapter = new SchoolInsideFragmentAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		findViewById(R.id.activity_time_line_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result code tells the caller whether the job ended up applied for on this
				// screen or earlier.
				if(searchResult.getJob().isOk){
					setResult(Activity.RESULT_OK);
				}else{
					setResult(Activity.RESULT_CANCELED);
				}
				
				AppManager.getAppManager().finishActivity();
			}
		});
		
		// A job that was already applied for opens with the button in its done state.
		if(searchResult!=null && searchResult.getJob()!=null
				&& searchResult.getJob().isOk){
			applyBtn.setBackgroundResource(R.drawable.jobs_apply_yet);
			applyBtn.setText("已经报名");
		}
		applyBtn.setOnClickListener(this);
		
	}

	@Override
	public void onBackPressed() {
		// Same result rule as the back arrow, so both ways out report the applied state.
		if(searchResult.getJob().isOk){
			setResult(Activity.RESULT_OK);
		}else{
			setResult(Activity.RESULT_CANCELED);
		}
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio to page; onPageSelected maps page to radio. check() there fires this listener
		// again, but it only re-selects the page already showing.
		switch (checkedId) {
		case R.id.job_info:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.company_info:
			mViewPager.setCurrentItem(1, true);
			break;
		}
		
	}

	@Override
	public void onPageScrollStateChanged(int stateChangeInt) {
		
	}

	@Override
	public void onPageScrolled(int index, float offsetFloat, int arg2) {
		
	}

	@Override
	public void onPageSelected(int index) {
		switch (index) {
		case 0:
			mRadioGroup.check(R.id.job_info);
			break;
		case 1:
			mRadioGroup.check(R.id.company_info);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_btn:
			// Once isOk is true, taps on the button do nothing.
			if(!searchResult.getJob().isOk){
				showDialog();
			}
			
			break;

		default:
			break;
		}
	}
	
	public void showDialog(){
		// Full-time path: the resume chosen on the next screen comes back through onActivityResult
		// and is sent by apply.
		if(searchResult.isFull){
			Intent intent = new Intent(activity, ResumeActivity.class);
			startActivityForResult(intent, JobConst.FULLTIME_APPLY_REQUESTCODE);
		}else{
			mApplyDialog.setJobId(searchResult.getJob().getId());
			// The listener is replaced on each call, so only the most recent one receives the
			// dialog's outcome.
			mApplyDialog.setmApplyListener(new ApplyDialog.ApplyListener() {
				@Override
				public void onSuccess(boolean isSuccess) {
					if(isSuccess){
						applyBtn.setBackgroundResource(R.drawable.jobs_apply_yet);
						applyBtn.setText("已经报名");
						// Setting isOk here makes exits return RESULT_OK and makes later button
						// taps be ignored. applySucces then replaces the contact prompt with the
						// real contact.
						searchResult.getJob().isOk = isSuccess;
						mJobInfoFragment.applySucces();
					}else{
						Toast.makeText(getBaseContext(), "报名失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			});
			
			mApplyDialog.show();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Neither requestCode nor resultCode is checked. Any returned Intent that carries a
		// "resume" UserResumeEntity triggers apply.
		if(data!=null){
			UserResumeEntity entity = (UserResumeEntity) data.getSerializableExtra("resume");
			if(entity != null)
				apply(entity);
		}
	}

	/**
	 * Sends the full-time application using the resume fields. The button changes only when the
	 * JSON has "success" true; otherwise, and on a failed request, a toast says it failed.
	 */
	private void apply(UserResumeEntity entity) {
		AppManager.getAppManager().getHttpRequestManager().applyFulltimeJob(activity,searchResult.getJob().getId(),
				entity.phoneNum, entity.realName,entity.major,entity.grade,
				entity.eduction,entity.homeAddress,entity.emailAddress,
				entity.interesting,entity.arrangment,new TextHttpResponseHandler(){

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						Toast.makeText(getBaseContext(), "报名失败", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, String response) {
						// fastjson's getBooleanValue yields false when "success" is absent, so
						// that case also shows the failure toast.
						JSONObject obje = JSON.parseObject(response);
						System.out.println(response);
						boolean isOk = obje.getBooleanValue("success");
						if(isOk){
							applyBtn.setBackgroundResource(R.drawable.jobs_apply_yet);
							applyBtn.setText("已经报名");
							searchResult.getJob().isOk = isOk;
						}else{
							Toast.makeText(getBaseContext(), "报名失败", Toast.LENGTH_SHORT).show();
						}
					}
			
				});
	}
}
