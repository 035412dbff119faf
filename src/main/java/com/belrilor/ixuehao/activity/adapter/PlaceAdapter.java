/*
 * Shows prebuilt styled strings, one per row, in a single text view inflated from
 * activity_select_place_item; any colouring comes from spans already inside each
 * SpannableStringBuilder, since the adapter only sets the text.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.ArrayList;

/**
 * 选择地点的联想列表：每行是地点名加灰色的城市和区
 */
public class PlaceAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<SpannableStringBuilder> mList;

	public PlaceAdapter(Context context, ArrayList<SpannableStringBuilder> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// mList must not be null; the adapter keeps the caller's list itself, so later changes
		// show once the adapter is notified.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is and only its text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_select_place_item, null);
		}
		((TextView) convertView.findViewById(R.id.activity_select_place_item_text)).setText(mList.get(position));
		return convertView;
	}
}
