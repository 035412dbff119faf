/*
 * Binds a list of ActivityDetailsBean records to ranking rows showing name, school, participant
 * count, rank and poster. Rows are reused through a ViewHolder kept in the view's tag. The poster
 * address is stored as the ImageView's tag and then decides whether the row shows the no-poster
 * image, a loading image, or the image straight from cache.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RakingAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityDetailsBean> mActivityDetailsBeanList;

	public RakingAdapter(Context context, List<ActivityDetailsBean> mActivityDetailsBeanList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated only when there is no view to reuse; a reused row keeps its holder
		// in the tag and all its fields are rewritten below.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_raking_item, null);
			mViewHolder.mTextCount = (TextView) convertView.findViewById(R.id.activity_raking_people_number);
			mViewHolder.mTextName = (TextView) convertView.findViewById(R.id.activity_raking_name);
			mViewHolder.mTextSchool = (TextView) convertView.findViewById(R.id.activity_raking_school);
			mViewHolder.mImageView = (ImageView) convertView.findViewById(R.id.activity_raking_poster);
			mViewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.activity_raking_poster_layout);
			mViewHolder.mTextNumber = (TextView) convertView.findViewById(R.id.activity_raking_number);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The count below adds 1 for the initiator to both array lengths, so 2 ambassadors and 5
		// participants show 8; both arrays must be non-null.
		mViewHolder.mTextName.setText(mActivityDetailsBeanList.get(position).getName());
		mViewHolder.mTextSchool.setText(mActivityDetailsBeanList.get(position).getSchool());
		// 参与人数：发起人 + 推广大使 + 参与者
		mViewHolder.mTextCount.setText(new StringBuilder(String.valueOf(mActivityDetailsBeanList.get(position).getAmbassadors().length + 1
				+ mActivityDetailsBeanList.get(position).getParticipants().length)).toString());
		mViewHolder.mTextNumber.setText(new StringBuilder(String.valueOf(mActivityDetailsBeanList.get(position).getRank())).toString());
		// The poster must be non-null, because the checks below call toString on this tag.
		mViewHolder.mImageView.setTag(mActivityDetailsBeanList.get(position).getPoster());

		// An empty or whitespace-only poster address shows the no-poster drawable and skips
		// loading.
		if (!TextUtils.isEmpty(mViewHolder.mImageView.getTag().toString().trim())) {
			// When the image is in neither the memory nor the disk cache, the loading drawable is
			// set first so a reused row does not keep showing the previous poster while the
			// download runs.
			if (ImageLoader.getInstance().getMemoryCache().get(mViewHolder.mImageView.getTag().toString()) != null
					|| ImageLoader.getInstance().getDiskCache().get(mViewHolder.mImageView.getTag().toString()) != null) {
				ImageLoader.getInstance().displayImage(mViewHolder.mImageView.getTag().toString(), mViewHolder.mImageView, Config.options);
			} else {
				mViewHolder.mImageView.setImageResource(R.drawable.poster_loading);
				ImageLoader.getInstance().displayImage(mViewHolder.mImageView.getTag().toString(), mViewHolder.mImageView, Config.options);
			}
		} else {
			mViewHolder.mImageView.setImageResource(R.drawable.poster_no);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTextCount;
		TextView mTextName;
		TextView mTextNumber;
		TextView mTextSchool;
		ImageView mImageView;
		RelativeLayout layout;
	}
}
