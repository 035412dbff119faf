/*
 * Shows string labels, one release_item_type row per string, and sizes each row's RelativeLayout
 * from the screen width according to the ITEM_TYPE given at construction. Each getView call builds
 * fresh LayoutParams, centres them, sets the parent's horizontal padding and writes the label
 * text.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.NewReleaseActivity;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ScreenUtils;

import java.util.List;

public class ActivityReleaseTypeAdapter extends BaseAdapter {
	private NewReleaseActivity.ITEM_TYPE type;
	public ActivityReleaseTypeAdapter(List<String> dataList, NewReleaseActivity.ITEM_TYPE type) {
		mDataList = dataList;
		this.type = type;
	}
	
	private List<String> mDataList = null;
	private LinearLayout.LayoutParams params;
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested; getItem and getView still need a
		// non-null list.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.release_item_type, null);
			holder.tv = (TextView) convertView.findViewById(R.id.release_item_tv);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.release_item_layout);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (type == NewReleaseActivity.ITEM_TYPE.ACTIVITY) {
			// ACTIVITY width is the screen width less 20dp, divided by 40 and then multiplied by 9
			// in integer math, so the division floors first. With a 1080px screen and 20dp as
			// 60px, that gives (1020/40)*9 = 25*9 = 225px; height is 40dp for both types.
			params = new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(parent.getContext())
					- DensityUtil.dip2px(parent.getContext(), 20))/40*9,
					DensityUtil.dip2px(parent.getContext(), 40));
			
		}else {
			// Every other type takes half of the screen width less 40dp, e.g. (1080 - 120)/2 =
			// 480px when 40dp is 120px.
			params = new LinearLayout.LayoutParams((ScreenUtils.getScreenWidth(parent.getContext())
					- DensityUtil.dip2px(parent.getContext(),40))/2,
					DensityUtil.dip2px(parent.getContext(),40));
		}
		params.gravity = Gravity.CENTER;
		// Padding is in raw pixels, not dp, and is reapplied to the parent on every row.
		parent.setPadding(10,0,10,0);
		holder.layout.setLayoutParams(params);
		holder.tv.setText(mDataList.get(position));
		
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout layout;
		TextView tv;
	}
}
