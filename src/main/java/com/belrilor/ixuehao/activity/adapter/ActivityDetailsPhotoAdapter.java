/*
 * Feeds a horizontal photo strip on the activity details screen, with one ImageButton per PicsBean
 * whose URL is loaded through Universal Image Loader using Config.posterOptions. Rows are recycled
 * through the ViewHolder stored in each view's tag.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.PicsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivityDetailsPhotoAdapter extends BaseAdapter {

	private Context mContext;

	private PicsBean[] mPicsBeans;

	public ActivityDetailsPhotoAdapter(Context mContext, PicsBean[] mPicsBeans) {

		super();
		this.mContext = mContext;
		this.mPicsBeans = mPicsBeans;
	}

	public int getCount() {

		// The row count is the array length, fixed at construction.
		return mPicsBeans.length;
	}

	public Object getItem(int position) {

		return mPicsBeans[position];
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_details_gallery_item, null);
			holder.ActivityPhoto = (ImageButton) convertView.findViewById(R.id.activity_details_gallery_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Adds a 3 px right padding to each photo to leave a gap between neighbours. It is
		// reapplied on every bind, including for recycled views.
		holder.ActivityPhoto.setPadding(0, 0, 3, 0);
		ImageLoader.getInstance().displayImage(mPicsBeans[position].getUrl(), holder.ActivityPhoto, Config.posterOptions);
		return convertView;
	}

	class ViewHolder {

		ImageButton ActivityPhoto;

	}
}
