/*
 * Shows a list of school records, each row with the school's name and logo. getView reuses row
 * views through a ViewHolder kept in the view tag. The logo URL is stored as the logo's tag, and
 * the image is loaded with the Universal Image Loader using Config.schoolOptions. An empty URL
 * shows the default school badge instead.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MoreHotSchoolAdapter extends BaseAdapter {

	/** context */
	private Context mContext = null;

	/** data source */
	private List<SchoolDetailsEntity> mSiteSearchSchoolsList = null;

	public MoreHotSchoolAdapter(Context context, List<SchoolDetailsEntity> searchEntities) {
		mContext = context;
		mSiteSearchSchoolsList = searchEntities;
	}

	@Override
	public int getCount() {
		return mSiteSearchSchoolsList == null ? 0 : mSiteSearchSchoolsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSiteSearchSchoolsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder mHolder = null;
		// A row is inflated only when no view is offered for reuse.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_more_school_item, null);
			mHolder.logo = (ImageView) convertView.findViewById(R.id.activity_more_school_item_logo);
			mHolder.name = (TextView) convertView.findViewById(R.id.activity_more_school_item_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.name.setText(mSiteSearchSchoolsList.get(position).getName());
		// The tag is set to this row's icon URL, so the equality check below passes for this bind.
		mHolder.logo.setTag(mSiteSearchSchoolsList.get(position).getIcon());
		// An empty icon string gives the default school badge and no network load.
		if (mSiteSearchSchoolsList.get(position).getIcon().isEmpty()) {
			mHolder.logo.setImageResource(R.drawable.common_school_badge_default);
		} else {
			if (mHolder.logo.getTag().toString().equals(mSiteSearchSchoolsList.get(position).getIcon())) {
				// When the URL is in neither the memory cache nor the disk cache, the default head
				// is shown first as a placeholder; both branches then load the same URL.
				if (ImageLoader.getInstance().getMemoryCache()
						.get(mSiteSearchSchoolsList.get(position).getIcon()) == null
						&& ImageLoader.getInstance().getDiskCache()
								.get(mSiteSearchSchoolsList.get(position).getIcon()) == null) {
					mHolder.logo.setImageResource(R.drawable.default_head);
					ImageLoader.getInstance().displayImage(mSiteSearchSchoolsList.get(position).getIcon(), mHolder.logo,
							Config.schoolOptions);
				} else {
					ImageLoader.getInstance().displayImage(mSiteSearchSchoolsList.get(position).getIcon(), mHolder.logo,
							Config.schoolOptions);
				}
			}
		}

		return convertView;
	}

	static class ViewHolder {

		ImageView logo;
		TextView name;
	}

}
