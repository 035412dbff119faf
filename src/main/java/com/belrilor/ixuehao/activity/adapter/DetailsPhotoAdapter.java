/*
 * Shows photo URLs as square cells a third of the screen wide, each loaded through ImageLoader
 * with the poster display options, while a loading dialog stays up until a cell is bound or the
 * list reports no photos.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DetailsPhotoAdapter extends BaseAdapter {

	private Context mContext;

	private List<String> mUrlList;

	/**
	 * Screen metrics read once in the constructor; the cell size is derived from widthPixels.
	 */
	private DisplayMetrics dm;

	private ColaProgress cp;

	/**
	 * Takes an Activity so it can reach the window manager for the display metrics.
	 */
	public DetailsPhotoAdapter(Activity context, List<String> UrlList) {

		this.mContext = context;

		this.mUrlList = UrlList;

		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// A loading dialog shows as soon as the adapter is built. It is dismissed when the first
		// cell is bound, or when the list turns out to be empty.
		cp = ColaProgress.show(mContext, "加载中", true, false, null);

	}

	@Override
	public int getCount() {
		if (mUrlList.isEmpty()) {
			cp.dismiss();
		}
		return mUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a cell's two image views, stored in the view's tag.
	 */
	class ViewHolder {
		ImageView Photo;
		ImageView tag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_photo_header, null);

			holder.Photo = (ImageView) convertView
					.findViewById(R.id.activity_photo_image);

			holder.tag = (ImageView) convertView
					.findViewById(R.id.activity_details_photo_tag);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Each cell is a square one third of the screen width; on a 1080-pixel screen that is 360
		// by 360.
		holder.Photo.setLayoutParams(new RelativeLayout.LayoutParams(
				dm.widthPixels / 3, dm.widthPixels / 3));

		// The tag image is hidden in every cell, whether new or reused.
		holder.tag.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(mUrlList.get(position),
				holder.Photo, Config.posterOptions);

		// Dismissed whenever any cell is bound, not only the first time.
		cp.dismiss();

		return convertView;
	}

}
