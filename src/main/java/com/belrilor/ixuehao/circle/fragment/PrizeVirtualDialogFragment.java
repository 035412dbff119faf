/*
 * Shows a dialog with a prize memo string and reports the user's choice back to the host activity.
 * The memo comes in through the constructor and is also stored in the fragment arguments. onCreate
 * reads it back from there, so an instance rebuilt through the empty constructor still has it.
 * onAttach requires the activity to implement OnPrizeSelectedListener. onCreateView inflates the
 * layout, and initView sizes the panel and fills in the text. A click on confirm or cancel calls
 * selectVirtual on that listener.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ScreenUtils;

@SuppressLint("ValidFragment")
public class PrizeVirtualDialogFragment extends DialogFragment implements View.OnClickListener{

	private View view = null;
	
	private LinearLayout mPrizeVirtualLayout = null;
	private TextView mPrizeVirtualContentTv = null;
	private RelativeLayout mPrizeVirtualConfirm = null;
	private RelativeLayout mPrizeVirtualCancel = null;
	
	private String memo = null;
	
	private OnPrizeSelectedListener mListener = null;
	
	public PrizeVirtualDialogFragment(){}

	/**
	 * The memo is written to the arguments bundle as well as the field, because an instance the
	 * system recreates goes through the empty constructor and only the arguments carry the value.
	 */
	public PrizeVirtualDialogFragment(String memo){
		this.memo = memo;
		Bundle args = new Bundle();
		args.putString("memo", memo);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			memo = getArguments().getString("memo");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		try {
			// An activity that does not implement the listener makes this cast fail, and the
			// failure is rethrown as a ClassCastException naming the activity.
			mListener = (OnPrizeSelectedListener)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()+" must be implement OnPrizeSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The dialog's title bar is removed here, in onCreateView, before the dialog's content
		// view is set.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); 
		view = inflater.inflate(R.layout.prize_virtual_dialog,null);
		initView();
		return view;
	}

	private void initView() {

		mPrizeVirtualLayout = (LinearLayout) view.findViewById(R.id.prize_virtual_dialog_layout);
		mPrizeVirtualContentTv = (TextView) view.findViewById(R.id.prize_virtual_tv);
		mPrizeVirtualConfirm = (RelativeLayout) view.findViewById(R.id.prize_virtual_confirm);
		mPrizeVirtualCancel = (RelativeLayout) view.findViewById(R.id.prize_virtual_cancel);
		
		mPrizeVirtualConfirm.setOnClickListener(this);
		mPrizeVirtualCancel.setOnClickListener(this);
		
		// The panel is as wide as the screen minus 100 dp and as tall as its content, centred in
		// its parent; on a 1080 px screen at density 3 that is 1080 - 300 = 780 px.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPrizeVirtualLayout.setLayoutParams(lp);
		
		mPrizeVirtualContentTv.setText(memo);
	}
	
	@Override
	public void onClick(View v) {

		final int id = v.getId();
		
		// Confirm returns true with the memo that was shown; cancel returns false with an empty
		// string in place of the memo.
		if(id == mPrizeVirtualConfirm.getId()){
			mListener.selectVirtual(true, memo);
		}else if(id == mPrizeVirtualCancel.getId()){
			mListener.selectVirtual(false, "");
		}
	}
}
