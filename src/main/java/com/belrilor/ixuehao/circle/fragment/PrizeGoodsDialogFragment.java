/*
 * Collects a name, phone number and address to claim a goods prize. On creation it centres a body
 * that is the screen width less 100 dp and opens the keyboard on the name field. Confirm checks
 * that all three trimmed fields are filled and the phone has 11 characters before it closes the
 * keyboard and calls selectGoods(true, name, phone, address). Cancel closes the keyboard and calls
 * selectGoods(false, "", "", "").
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

public class PrizeGoodsDialogFragment extends DialogFragment implements View.OnClickListener {

	private View view;
	private LinearLayout mPrizeGoodsLayout = null;
	private EditText mPrizeGoodsNameEt;
	private EditText mPrizeGoodsPhoneEt;
	private EditText mPrizeGoodsAddressEt;
	private RelativeLayout mPrizeGoodsConfirm;
	private RelativeLayout mPrizeGoodsCancel;
	
	private OnPrizeSelectedListener mListener;

	/** 绑定回调监听事件 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement OnPrizeSelectedListener fails here with a
			// ClassCastException.
			mListener = (OnPrizeSelectedListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()+ " must be implement OnPrizeSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  // 关闭标题栏添加这条语句
		view = inflater.inflate(R.layout.prize_goods_dialog, null);
		initView();
		return view;
	}
	
	private void initView(){
		mPrizeGoodsNameEt = (EditText)view.findViewById(R.id.prize_goods_dialog_name_et);
		mPrizeGoodsPhoneEt = (EditText)view.findViewById(R.id.prize_goods_dialog_phone_et);
		mPrizeGoodsAddressEt = (EditText)view.findViewById(R.id.prize_goods_dialog_address_et);
		mPrizeGoodsConfirm = (RelativeLayout)view.findViewById(R.id.prize_goods_confirm);
		mPrizeGoodsCancel = (RelativeLayout)view.findViewById(R.id.prize_goods_cancel);
		mPrizeGoodsLayout = (LinearLayout)view.findViewById(R.id.prize_goods_dialog_layout);
		mPrizeGoodsConfirm.setOnClickListener(this);
		mPrizeGoodsCancel.setOnClickListener(this);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPrizeGoodsLayout.setLayoutParams(lp);
		
		// The keyboard opens at once, so the user can start typing the name without tapping the
		// field.
		KeyBoardUtils.openKeybord(mPrizeGoodsNameEt, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			if(v.getId() == mPrizeGoodsConfirm.getId()){
				String name = mPrizeGoodsNameEt.getText().toString().trim();
				String phone = mPrizeGoodsPhoneEt.getText().toString().trim();
				String address = mPrizeGoodsAddressEt.getText().toString().trim();
				// Fields are trimmed first, so a field of only spaces counts as empty and shows
				// the "incomplete" toast.
				if(name.isEmpty() || phone.isEmpty() || address.isEmpty()){
					T.showShort(getActivity(), "信息不全，请重新填写");
				}else{
					// An 11-character trimmed number passes. A 10-character one shows the toast,
					// and the dialog stays open with its input kept.
					if(phone.trim().length() == 11){
						// The keyboard is closed on the address field; the call passes that view
						// along with the activity.
						KeyBoardUtils.closeKeybord(mPrizeGoodsAddressEt, getActivity());
						mListener.selectGoods(true,name,phone,address);
					}else{
						T.showShort(getActivity(), "请输入正确的手机号");
					}
				}
			}else if(v.getId() == mPrizeGoodsCancel.getId()){
				KeyBoardUtils.closeKeybord(mPrizeGoodsAddressEt, getActivity());
				// Empty strings stand for no data when the claim is declined.
				mListener.selectGoods(false,"", "", "");
			}
			break;
		}
	}
}
