/*
 * Lists three fixed labels for the search state filter in rows inflated from
 * activity_search_state_item, reusing recycled rows; getItemId returns the position, so a
 * selection reports index 0, 1 or 2.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

/**
 * 搜索页的活动状态（0 预热中、1 进行中、2 已结束）选项，位置即 SearchActivity 所读的选项序号
 */
public class SearchActivityStateAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Array order is the state code order: swapping the first two labels would make the
	 * in-progress label report 0.
	 */
	private String[] mList = { "预热中", "进行中", "已结束" };

	public SearchActivityStateAdapter(Activity context) {
		this.mContext = context;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_search_state_item, null);
		}
		((TextView) convertView.findViewById(R.id.activity_search_state_item_text)).setText(mList[position]);
		return convertView;
	}
}
