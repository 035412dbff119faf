/*
 * Shows a city list grouped by first letter: getView puts a letter header on the first row of each
 * group and ticks cities whose names are in the selected list. getSectionForPosition reads a row's
 * letter and getPositionForSection scans for the first row with that letter, so each letter's rows
 * must sit together. updateListView swaps both lists and redraws.
 */
package com.belrilor.ixuehao.activity.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.city.widget.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 按拼音首字母分组的城市列表：每组第一行显示字母，已选城市打勾
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list = null;// 城市列表数据
	private ArrayList<String> mselect;// 已选定的城市
	private Context mContext;

	public SortAdapter(Context mContext, List<SortModel> list, ArrayList<String> mSelectedCity) {
		this.mContext = mContext;
		// Null inputs become empty lists, so getCount and contains work on them.
		this.list = list == null ? new ArrayList<SortModel>() : list;
		this.mselect = mSelectedCity == null ? new ArrayList<String>() : mSelectedCity;
	}

	/**
	 * 更新列表，让其显示刷新后的数据
	 */
	public void updateListView(List<SortModel> list, ArrayList<String> mSelectedCity) {
		this.list = list == null ? new ArrayList<SortModel>() : list;
		this.mselect = mSelectedCity == null ? new ArrayList<String>() : mSelectedCity;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// The holder keeps the three child views in the row's tag, so recycled rows skip
			// findViewById.
			view = LayoutInflater.from(mContext).inflate(R.layout.city_sort, null);
			viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
			viewHolder.title = (TextView) view.findViewById(R.id.title);
			viewHolder.tick = (ImageView) view.findViewById(R.id.title_rabtn);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// 每组的第一行显示字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			viewHolder.catalog.setVisibility(View.VISIBLE);
			viewHolder.catalog.setText(model.getSortLetters());
		} else {
			viewHolder.catalog.setVisibility(View.GONE);
		}
		viewHolder.title.setText(model.getName());
		// Selection is matched by exact city name.
		viewHolder.tick.setBackgroundResource(mselect.contains(model.getName())
				? R.drawable.choose_city_choose_yes : R.drawable.choose_city_choose_no);
		return view;
	}

	/**
	 * 该位置所在分组的字母
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 某字母分组第一行的位置，没有该分组时为 -1
	 */
	public int getPositionForSection(int section) {
		// Linear scan from the top, so each call may cost a full pass; the first matching row
		// wins.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0 && sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	final static class ViewHolder {
		TextView catalog;
		TextView title;
		ImageView tick;
	}
}
