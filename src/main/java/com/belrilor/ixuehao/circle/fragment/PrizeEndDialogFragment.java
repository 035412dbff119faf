/*
 * Shows a confirm/cancel dialog with a notice text. The two-argument constructor stores notify and
 * type in the fragment arguments, and onCreate reads them back, so a dialog recreated through the
 * no-argument constructor gets the same values. The body is sized to the screen width less 100 dp
 * and centred. Confirm calls selectEnd(true) on the host activity and cancel calls
 * selectEnd(false).
 */
package com.belrilor.ixuehao.circle.fragment;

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

public class PrizeEndDialogFragment extends DialogFragment implements View.OnClickListener{

	private View view = null;
	private LinearLayout mPrizeEndLayout = null;               //对话框父布局
	private TextView mPrizeEndContentTv = null;                //对话框通知文本
	private TextView mPrizeEndSchoolmateTv = null;             //交换目标
	private RelativeLayout mPrizeEndConfirm = null;            //确定按钮
	private RelativeLayout mPrizeEndCancel = null;             //取消按钮
	private OnPrizeSelectedListener mListener = null;        
	
	private String notify;
	private String type;
	
	/**
	 * Used when the system recreates the fragment; the fields are then filled from the arguments
	 * in onCreate.
	 */
	public PrizeEndDialogFragment(){}

	/**
	 * The constructor that supplies data, kept in the arguments for a recreated dialog. Both values
	 * must be non-null: notify is shown as-is, and equals() is called on type.
	 */
	public PrizeEndDialogFragment(String notify,String type){
		this.notify = notify;
		this.type = type;
		Bundle args = new Bundle();
		args.putString("notify", notify);
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fields keep their current values, which are null for a fragment
		// built with this no-argument constructor.
		if(getArguments() != null){
			notify = getArguments().getString("notify");
			type = getArguments().getString("type");
		}
	}

	/** 绑定点击奖品回调监听  */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement OnPrizeSelectedListener fails here with a
			// ClassCastException.
			mListener = (OnPrizeSelectedListener)activity;
		}catch (Exception e) {
			throw new ClassCastException(activity.toString() + " must be implement OnPrizeSelectedListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);  //关闭标题栏添加这条语句
		view = inflater.inflate(R.layout.prize_thanks_dialog, null);
		initView();
		return view;
	}
	
	private void initView(){
		mPrizeEndLayout = (LinearLayout)view.findViewById(R.id.prize_thanks_dialog_layout);
		mPrizeEndContentTv = (TextView)view.findViewById(R.id.prize_thanks_tv);
		mPrizeEndConfirm = (RelativeLayout)view.findViewById(R.id.prize_thanks_confirm);
		mPrizeEndCancel = (RelativeLayout)view.findViewById(R.id.prize_thanks_cancel);
		mPrizeEndSchoolmateTv = (TextView)view.findViewById(R.id.prize_end_diolog_schoolmate_tv);
		mPrizeEndConfirm.setOnClickListener(this);
		mPrizeEndCancel.setOnClickListener(this);
		
		// For example, a 1080 px screen and a 300 px margin make the body 780 px wide. Its height
		// wraps its content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mPrizeEndLayout.setLayoutParams(lp);
		mPrizeEndContentTv.setText(notify);
		// Either type sets the same label.
		if(type.equals("thanks")){
			mPrizeEndSchoolmateTv.setText("勾搭ta");
		}else{
			mPrizeEndSchoolmateTv.setText("勾搭ta");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			// Only the two buttons have this listener, so the two ids are the only cases; no other
			// id calls the listener.
			if(v.getId() == mPrizeEndConfirm.getId()){
				mListener.selectEnd(true);
			}else if(v.getId() == mPrizeEndCancel.getId()){
				mListener.selectEnd(false);
			}
			break;
		}
	}
	
}
