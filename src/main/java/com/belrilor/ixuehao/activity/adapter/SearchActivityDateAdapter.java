/*
 * Lists four fixed labels for the search date filter, inflating activity_search_date_item only
 * when no recycled row is given; getItemId returns the position, so a selection reports the option
 * index 0 to 3.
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
 * 搜索页的活动日期（从今天起 3、7、30、60 天内）选项，位置即 SearchActivity 所读的选项序号
 */
public class SearchActivityDateAdapter extends BaseAdapter {
	private Activity mContext;
	/**
	 * Reordering these labels changes the index each one reports, so whatever reads that index
	 * must change with it.
	 */
	private String[] mList = { "三天内", "一周内", "一月内", "两月内" };

	public SearchActivityDateAdapter(Activity context) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_search_date_item, null);
		}
		((TextView) convertView.findViewById(R.id.activity_search_date_item_text)).setText(mList[position]);
		return convertView;
	}
}
