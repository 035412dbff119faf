/*
 * Fills a grid of activity types: labels from the release_activity_type array are paired by index
 * with ten fixed drawables. Cells are sized from the screen width, which is measured once in the
 * constructor. The constructor needs an Activity so it can reach the window manager.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

public class SearchActivityTypeAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mList;
	private int[] mImgList;
	private DisplayMetrics dm;

	public SearchActivityTypeAdapter(Activity context) {
		this.mContext = context;
		mList = context.getResources().getStringArray(
				R.array.release_activity_type);
		// This order must match the string array. getCount uses the array length, so more than ten
		// labels would index past this list in getView.
		mImgList = new int[]{
				R.drawable.activity_search_type_study,
				R.drawable.activity_search_type_sport,
				R.drawable.activity_search_type_making_friends,
				R.drawable.activity_search_type_art,
				R.drawable.activity_search_type_chair,
				R.drawable.activity_search_type_game,
				R.drawable.activity_search_type_travel,
				R.drawable.activity_search_type_love,
				R.drawable.activity_search_type_meeting,
				R.drawable.activity_search_type_other
		};
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}

	@Override
	public int getCount() {
		return mList.length;
	}

	@Override
	public Object getItem(int position) {
		return mList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_search_type_item, null);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.activity_search_type_item_text);
			holder.image = (ImageView) convertView.findViewById(R.id.activity_search_type_item_image);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.activity_search_type_item_layout);
			holder.tag = (ImageView) convertView.findViewById(R.id.activity_search_type_tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.text.setText(mList[position]);
		// Sizes scale with screen width. For example, at 1080 px wide each cell is 216 by 350 px
		// and the icon is 206 px square.
		holder.layout.setLayoutParams(new LinearLayout.LayoutParams(dm.widthPixels / 5,dm.widthPixels / 3 - 10));
		holder.image.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels / 5 - 10,dm.widthPixels / 5 - 10));
		holder.image.setImageResource(mImgList[position]);
		return convertView;
	}

	class ViewHolder {
		TextView text;
		ImageView image;
		LinearLayout layout;
		ImageView tag;
	}
}
