/*
 * Shows the full description of one activity from the ActivityDetailsBean given at construction:
 * title, school, date, time range, schedule range, address, fee and body text. The address row is
 * the only tappable part. When the network is available it opens a map for the city and address;
 * otherwise it asks the hosting ActivityDetails to show a toast.
 */
package com.belrilor.ixuehao.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.ui.ActivityDetails;
import com.belrilor.ixuehao.activity.ui.DetailsToBaiDuMap;
import com.belrilor.ixuehao.netstate.NetWorkUtil;

/**
 * 活动详情下Info
 */
public class ActivityDetailsInfoFragment extends Fragment implements View.OnClickListener{

	private View view= null;
	/**
	 * Only the one-argument constructor sets this; when it is null the layout is shown unfilled
	 * and no listener is attached.
	 */
	private ActivityDetailsBean mDetailsBean = null;
	
	private TextView mTitltTv = null;
	private TextView mHoldSchooltv = null;
	private TextView mDateTv= null;
	private TextView mTimeTv = null;
	private TextView mScheduleTv = null;
	private TextView mAddressTv = null;
	private TextView mFeeTv = null;
	private TextView mContentTv = null;
	private LinearLayout mAddressLayout = null;
	
	public ActivityDetailsInfoFragment(){
	}
	
	public ActivityDetailsInfoFragment(ActivityDetailsBean detailsBean){
		mDetailsBean = detailsBean;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_details_info, null);
		initView();
		return view;
	}
	
	private void initView() {
		
		mTitltTv = (TextView) view.findViewById(R.id.activity_details_title_tv);
		mHoldSchooltv = (TextView) view.findViewById(R.id.activity_details_hold_school_tv);
		mDateTv = (TextView) view.findViewById(R.id.activity_details_date_tv);
		mTimeTv = (TextView) view.findViewById(R.id.activity_details_time_tv);
		mScheduleTv = (TextView) view.findViewById(R.id.activity_details_schedule_tv);
		mAddressTv = (TextView) view.findViewById(R.id.activity_details_address_tv);
		mAddressLayout = (LinearLayout) view.findViewById(R.id.activity_details_address_layout);
		mFeeTv = (TextView) view.findViewById(R.id.activity_details_fee_tv);
		mContentTv = (TextView) view.findViewById(R.id.activity_details_content_tv);
		if(mDetailsBean != null){
			
			mTitltTv.setText(mDetailsBean.getName());
			mHoldSchooltv.setText(mDetailsBean.getSchool());
			// The date is read as a yyyyMMdd string and shown with dashes as yyyy-MM-dd.
			mDateTv.setText(mDetailsBean.getDate().subSequence(0, 4) +"-"+ mDetailsBean.getDate().substring(4, 6) +"-" + mDetailsBean.getDate().substring(6, 8));
			// Times are four-digit HHmm strings; e.g. start 0930 and end 1130 show as 09:30 -
			// 11:30.
			mTimeTv.setText(mDetailsBean.getTime_start().substring(0, 2) + ":" + mDetailsBean.getTime_start().substring(2, 4) +" - "+
					mDetailsBean.getTime_end().substring(0, 2) + ":" + mDetailsBean.getTime_end().substring(2, 4));
			// The schedule range keeps only the month and day of each yyyyMMdd value, with spaces
			// around the separator.
			mScheduleTv.setText(mDetailsBean.getSchedule().getDate_start().substring(4,6)+"-"+mDetailsBean.getSchedule().getDate_start().substring(6,8)+" 至 "+
					mDetailsBean.getSchedule().getDate().substring(4,6)+"-"+mDetailsBean.getSchedule().getDate().substring(6,8));
			mAddressTv.setText(mDetailsBean.getAddress());
			// The budget is prefixed with a full-width yuan sign.
			mFeeTv.setText("￥" + mDetailsBean.getBudget());
			mContentTv.setText(mDetailsBean.getContent());
			
			mAddressLayout.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == mAddressLayout.getId()){
			if(NetWorkUtil.isNetworkAvailable(getActivity())){
				// The trimmed address text shown on screen, not the bean field, is sent to the map
				// helper along with the city.
				DetailsToBaiDuMap.getInstance().getAddressToMap(getActivity(), mDetailsBean.getCity(), mAddressTv.getText().toString().trim());
			}else{
				((ActivityDetails)getActivity()).showToast("请检查您的网络");
			}
		}
	}
}
