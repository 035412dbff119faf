/*
 * Binds each OfferBean of the list it was given to one inflated activity_offer_item row. The list
 * is held by reference, so the owner's notifyDataSetChanged calls decide when rows redraw.
 * onBindViewHolder compares the type with Config.PART to choose the heading and message, then
 * fills the greeting and contact lines. It colours the value part of the position, salary and
 * start-date lines through getSpannable, and getJobDate formats the date. Row clicks go to the
 * listener set with setOnItemClickListener, if one is set.
 */
package com.belrilor.ixuehao.other;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder>{

	private List<OfferBean> mDataList;
	private ItemClickSupport.onItemClickListener onItemClickListener;
	
	public OfferAdapter(List<OfferBean> list){
		mDataList = list;
	}
	
	@Override
	public int getItemCount() {
		// A null list reports zero rows instead of throwing.
		return mDataList==null?0:mDataList.size();
	}

	protected static class ViewHolder extends RecyclerView.ViewHolder{
		protected TextView mTypeTv;
		protected TextView mUserTv;
		protected TextView mContentTv;
		protected TextView mOfficeTv;
		protected TextView mSalaryTv;
		protected TextView mDateTv;
		protected TextView mContactTv;
		protected TextView mPhoneTv;
		protected TextView mCompanyTv;
		
		public ViewHolder(View view){
			super(view);
			mTypeTv = (TextView)view.findViewById(R.id.offer_type_tv);
			mUserTv = (TextView)view.findViewById(R.id.offer_user_tv);
			mContentTv = (TextView)view.findViewById(R.id.offer_content_tv);
			mOfficeTv = (TextView)view.findViewById(R.id.offer_office_tv);
			mSalaryTv = (TextView)view.findViewById(R.id.offer_salary_tv);
			mDateTv = (TextView)view.findViewById(R.id.offer_date_tv);
			mContactTv = (TextView)view.findViewById(R.id.offer_contacts_tv);
			mPhoneTv = (TextView)view.findViewById(R.id.offer_phone_tv);
			mCompanyTv = (TextView)view.findViewById(R.id.offer_company_tv);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		// getType() must not be null, and any value other than Config.PART is shown as full-time.
		if (mDataList.get(position).getType().equals(Config.PART)) {
			holder.mTypeTv.setText("兼职");
			holder.mContentTv.setText("恭喜您已被我公司录取。");
		} else {
			holder.mTypeTv.setText("全职");
			holder.mContentTv.setText("恭喜您已通过我公司初步筛选。");
		}
		holder.mUserTv.setText("亲爱的" + mDataList.get(position).getName() + "同学，你好！");
		// The label "职位:" is 3 characters, so the span runs from 3 to the title length plus 3 and
		// covers only the title; a 7-character title colours indexes 3 to 10.
		holder.mOfficeTv.setText(getSpannable("职位:" + mDataList.get(position).getTitle(), 3,
				mDataList.get(position).getTitle().length() + 3, Color.parseColor("#FF7300")),
				TextView.BufferType.SPANNABLE);
		String s = "";
		if (!mDataList.get(position).isHas_lunch()) {
			s = "工资:" + mDataList.get(position).getSalary() + "元/天";
		} else {
			s = "工资:" + mDataList.get(position).getSalary() + "元/天＋餐补";
		}
		// The span runs to the end of s, so the amount, the unit and any meal-allowance suffix are
		// all coloured; a salary of 120 without lunch gives "工资:120元/天", 9 characters, coloured
		// from 3 to 9.
		holder.mSalaryTv.setText(getSpannable(s, 3, s.length(), Color.parseColor("#FF3333")), TextView.BufferType.SPANNABLE);
		// The prefix "请您于" is 3 characters and yyyy年MM月dd日 yields 11, so the span runs from 3 to
		// 14 and leaves "到岗" uncoloured.
		holder.mDateTv.setText(
				getSpannable("请您于" + getJobDate(mDataList.get(position).getJob_date()) + "到岗",
						3, getJobDate(mDataList.get(position).getJob_date()).length() + 3,
						Color.parseColor("#323232")),
				TextView.BufferType.SPANNABLE);
		holder.mContactTv.setText("联系人:" + mDataList.get(position).getContact());
		holder.mPhoneTv.setText("联系电话:" + mDataList.get(position).getContact_phone());
		holder.mCompanyTv.setText(mDataList.get(position).getCompany());
		
		// A new listener is attached on each bind, and it reports the position captured at bind
		// time.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onItemClickListener!=null) {
					onItemClickListener.onItemClick(holder.itemView, holder, position);
				}
			}
		});

	}

	@Override
	public OfferAdapter.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		return new ViewHolder(LayoutInflater.from(arg0.getContext()).inflate(R.layout.activity_offer_item, arg0, false));
	}
	
	public void setOnItemClickListener(ItemClickSupport.onItemClickListener listener){
		this.onItemClickListener = listener;
	}
	
	/**
	 * The string must parse as a long of epoch milliseconds, or Long.parseLong throws
	 * NumberFormatException; the result uses the device's default time zone.
	 */
	protected String getJobDate(String string){
		Date date = new Date(Long.parseLong(string));
		SimpleDateFormat formate = new SimpleDateFormat("yyyy年MM月dd日");
		return formate.format(date);
	}
	
	/**
	 * start and end must lie within the string, or setSpan throws; SPAN_INCLUSIVE_INCLUSIVE means
	 * text inserted later at either edge takes the colour too.
	 */
	protected SpannableStringBuilder getSpannable(String string, int strat,
			int end, int color) {
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(
				string);
		spannableBuilder
				.setSpan(new ForegroundColorSpan(color), strat, end,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return spannableBuilder;
	}
}
