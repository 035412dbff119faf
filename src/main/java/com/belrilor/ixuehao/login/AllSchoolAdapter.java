/*
 * ListView adapter over a list of SchoolDetailsEntity that draws each row as one TextView showing
 * the school name. Rows are recycled: the TextView is kept in the row's tag so a reused row skips
 * findViewById.
 */
package com.belrilor.ixuehao.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;

import java.util.List;

/**
 * 某省份的学校列表, 每行显示学校名
 */
public class AllSchoolAdapter extends BaseAdapter {
	private List<SchoolDetailsEntity> mDataList = null;
	private Context mContext = null;

	public AllSchoolAdapter(Context context, List<SchoolDetailsEntity> list) {
		this.mDataList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and getView index the list directly, which stays
		// valid because the ListView asks only for positions below getCount.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.select_all_school_item, parent, false);
			tv = (TextView) convertView.findViewById(R.id.all_school_tv);
			convertView.setTag(tv);
		} else {
			tv = (TextView) convertView.getTag();
		}
		// Always overwrites the text, so a recycled row never shows the previous school.
		tv.setText(mDataList.get(position).getName());
		return convertView;
	}
}
