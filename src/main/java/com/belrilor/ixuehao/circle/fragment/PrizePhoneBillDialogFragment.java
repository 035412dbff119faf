/*
 * Collects a phone number for a phone-bill prize. On creation it centres a body that is the screen
 * width less 100 dp and opens the keyboard on the number field. Confirm requires a trimmed number
 * of exactly 11 characters, then closes the keyboard and calls selectPhoneBill(true, phone).
 * Cancel closes it and calls selectPhoneBill(false, ""). The host activity must implement
 * OnPrizeSelectedListener.
 */
package com.belrilor.ixuehao.circle.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;

public class PrizePhoneBillDialogFragment extends DialogFragment implements View.OnClickListener {

	private View view;
	private EditText mPrizePhoneBillEt = null;
	private LinearLayout mPrizePhoneBillLayout = null;
	private RelativeLayout mPrizePhoneBillConfirm;
	private RelativeLayout mPrizePhoneBillCancel;
	private OnPrizeSelectedListener mListener;
	
	/** 绑定回调接口 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface fails here with a ClassCastException.
			mListener = (OnPrizeSelectedListener)activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()+ " must be implement OnPriseSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);   // 关闭标题栏添加这条语句
		view = inflater.inflate(R.layout.prize_phone_bill_dialog, null);
		initView();
		return view;
	}

	private void initView(){
		mPrizePhoneBillEt = (EditText)view.findViewById(R.id.prize_phone_bill_et);
		mPrizePhoneBillConfirm = (RelativeLayout)view.findViewById(R.id.prize_phone_bill_confirm);
		mPrizePhoneBillCancel = (RelativeLayout)view.findViewById(R.id.prize_phone_bill_cancel);
		mPrizePhoneBillLayout = (LinearLayout)view.findViewById(R.id.prize_phone_bill_dialog_layout);
		
		mPrizePhoneBillConfirm.setOnClickListener(this);
		mPrizePhoneBillCancel.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPrizePhoneBillLayout.setLayoutParams(lp);
		
		// The keyboard opens as the dialog is built, with focus on the single number field.
		KeyBoardUtils.openKeybord(mPrizePhoneBillEt, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			if(v.getId() == mPrizePhoneBillConfirm.getId()){
				String phone = mPrizePhoneBillEt.getText().toString().trim();
				// An empty or all-space entry gets its own prompt, separate from the wrong-length
				// message below.
				if(phone.isEmpty()){
					T.showShort(getActivity(), "请输入手机号码");
				}else{
					// For example, " 13800138000 " trims to 11 characters and passes; a
					// 12-character entry shows the toast and keeps the dialog open.
					if(phone.trim().length() == 11){
						KeyBoardUtils.closeKeybord(mPrizePhoneBillEt, getActivity());
						mListener.selectPhoneBill(true,phone);
					}else{
						T.showShort(getActivity(), "请输入正确的手机号码");
					}
				}
			}else if(v.getId() == mPrizePhoneBillCancel.getId()){
				KeyBoardUtils.closeKeybord(mPrizePhoneBillEt, getActivity());
				// An empty number is passed with false when the prize is declined.
				mListener.selectPhoneBill(false,"");
			}
			break;
		}
	}
	
}
