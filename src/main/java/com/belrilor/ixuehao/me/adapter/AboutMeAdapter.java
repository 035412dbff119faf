/*
 * Binds a list of strings to ListView rows, inflating adapter_aboutme_item for each and showing
 * the string as the row's label. The list is kept by reference, not copied.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;

/**
 * 关于我们页面的菜单列表（产品介绍、意见反馈、邀请同学）
 */
public class AboutMeAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public AboutMeAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows instead of throwing.
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the ListView has no recycled view to hand back, but the
			// label is set on every call, so a reused row never keeps an old label.
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_aboutme_item, null);
		}
		((TextView) convertView.findViewById(R.id.aboutme_item_name)).setText(list.get(position));
		return convertView;
	}
}
