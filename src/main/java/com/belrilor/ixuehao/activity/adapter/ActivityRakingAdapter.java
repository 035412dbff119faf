/*
 * Binds a list of ActivityDetailsBean entries to list rows, one row per entry in list order.
 * getView inflates activity_raking_item only when no row can be reused and keeps its child views
 * in a ViewHolder stored as the row's tag. It then fills in the name, school, headcount and rank,
 * an optional support panel, and a poster loaded through the shared ImageLoader with
 * Config.options. The adapter holds the caller's list by reference rather than a copy, so getCount
 * and getView always read its current contents.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityRakingAdapter extends BaseAdapter {
	/**
	 * Caller's list, held by reference; getCount, getItem and getView all read it directly, so it
	 * must be non-null before the adapter is used.
	 */
	private List<ActivityDetailsBean> mActivityDetailsBeanList;
	private Context context;

	public ActivityRakingAdapter(Context context,List<ActivityDetailsBean> mActivityDetailsBeanList) {
		this.context = context;
		this.mActivityDetailsBeanList = mActivityDetailsBeanList;
	}
	
	@Override
	public int getCount() {
		return mActivityDetailsBeanList.size();
	}

	@Override
	public Object getItem(int position) {
		return mActivityDetailsBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse, so the layout is inflated and
		// its children looked up once. The holder is then tagged on the row so later recycled
		// calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_raking_item, null);
			holder.mTextCount = (TextView) convertView.findViewById(R.id.activity_raking_people_number);
			holder.mTextName = (TextView) convertView.findViewById(R.id.activity_raking_name);
			holder.mTextSchool = (TextView) convertView.findViewById(R.id.activity_raking_school);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.activity_raking_poster);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.activity_raking_poster_layout);
			holder.mTextNumber = (TextView) convertView.findViewById(R.id.activity_raking_number);
			holder.mSupportLayout = (FrameLayout) convertView.findViewById(R.id.activity_raking_support_layout);
			holder.mSupportNumber = (TextView) convertView.findViewById(R.id.activity_raking_support_number);
			holder.mSupportDescription = (TextView) convertView.findViewById(R.id.activity_raking_support_description);
			holder.mSupportNormal = (LinearLayout) convertView.findViewById(R.id.activity_raking_support_normal_layout);
			holder.mSupportOther = (ImageView) convertView.findViewById(R.id.activity_raking_support_other);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The support panel shows only for a non-zero support value. The else branch hides it
		// explicitly because a recycled row may still show it from an earlier entry.
		if(mActivityDetailsBeanList.get(position).getSupport() != 0){
			holder.mSupportLayout.setVisibility(View.VISIBLE);
			// The amount is shown as the ￥ sign followed by the number, e.g. support 50 gives
			// "￥50"; the description text comes from the entry's schedule.
			holder.mSupportNumber.setText("￥"+String.valueOf(mActivityDetailsBeanList.get(position).getSupport()));
			holder.mSupportDescription.setText(mActivityDetailsBeanList.get(position).getSchedule().getDescription());
		}else {
			holder.mSupportLayout.setVisibility(View.GONE);
		}
		holder.mTextName.setText(mActivityDetailsBeanList.get(position).getName());
		holder.mTextSchool.setText(mActivityDetailsBeanList.get(position).getSchool());
		// The headcount is ambassadors plus participants plus one, e.g. 2 ambassadors and 5
		// participants show 8.
		holder.mTextCount.setText(new StringBuilder(String.valueOf(mActivityDetailsBeanList.get(position).getAmbassadors().length+1+mActivityDetailsBeanList.get(position).getParticipants().length)).toString());
		holder.mTextNumber.setText(new StringBuilder(String.valueOf(mActivityDetailsBeanList.get(position).getRank())).toString());
		// The poster URL is stored as the image view's tag and read back below as the key for the
		// cache lookups and for displayImage.
		holder.mImageView.setTag(mActivityDetailsBeanList.get(position).getPoster());
		// A blank or whitespace-only poster shows the poster_no drawable and starts no load.
		if (TextUtils.isEmpty(holder.mImageView.getTag().toString().trim())) {
			holder.mImageView.setImageResource(R.drawable.poster_no);
		}else {
			// On a memory or disk cache hit, displayImage is called directly with no placeholder
			// set first.
			if (ImageLoader.getInstance().getMemoryCache().get(holder.mImageView.getTag().toString())
					!= null
					|| ImageLoader.getInstance().getDiskCache().get(holder.mImageView.getTag().toString())
					!= null) {
				ImageLoader.getInstance().displayImage(holder.mImageView.getTag().toString(), holder.mImageView, Config.options);
			}else {
				// On a cache miss, poster_loading is put in place before the image is requested,
				// unlike the cache-hit branch.
				holder.mImageView.setImageResource(R.drawable.poster_loading);
				ImageLoader.getInstance().displayImage(holder.mImageView.getTag().toString(), holder.mImageView, Config.options);
			}	
		}
		return convertView;
	}

	/**
	 * Holds the row's child views, found once at inflation and reached afterwards through the
	 * row's tag.
	 */
	class ViewHolder{
		TextView mTextCount;
		TextView mTextName;
		TextView mTextSchool;
		ImageView mImageView;
		TextView mTextNumber;
		FrameLayout mSupportLayout;
		TextView mSupportNumber;
		TextView mSupportDescription;
		RelativeLayout layout;
		LinearLayout mSupportNormal;
		ImageView mSupportOther;
	}
}
