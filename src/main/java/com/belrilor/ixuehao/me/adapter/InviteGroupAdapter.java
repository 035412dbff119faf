/*
 * Lists groups by name, each with a checkbox whose state comes from a static map of position to
 * Boolean. The constructor rebuilds that map with false for every current position, and other code
 * reaches it through getIsSelected. getView only reads the map, so the map is where selection is
 * changed, followed by a refresh.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.belrilor.ixuehao.R;

import java.util.HashMap;
import java.util.List;

/**
 * 选择要分享/邀请的群（可多选）
 */
public class InviteGroupAdapter extends BaseAdapter {
	private List<EMGroup> list;
	private Context context;
	/** 每个位置是否选中 */
	private static HashMap<Integer, Boolean> isSelected;

	public InviteGroupAdapter(List<EMGroup> list, Context context) {
		this.list = list;
		this.context = context;
		// The map is static, so constructing another adapter replaces it and discards the earlier
		// adapter's selections. Positions added to the list after construction have no entry.
		isSelected = new HashMap<Integer, Boolean>();
		for (int i = 0; i < getCount(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Returns the live map, not a copy, so writes through it show up in the next getView.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_invitegroup, null);
			holder.invitegroup_item_name = (TextView) convertView.findViewById(R.id.invitegroup_item_name);
			holder.invitegroup_item_checkbox = (CheckBox) convertView.findViewById(R.id.invitegroup_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.invitegroup_item_name.setText(list.get(position).getGroupName());
		Boolean selected = isSelected.get(position);
		// A position with no entry, such as one past the size seen at construction, is drawn
		// unchecked.
		holder.invitegroup_item_checkbox.setChecked(selected != null && selected);
		return convertView;
	}

	public class ViewHolder {
		/** 群名称 */
		public TextView invitegroup_item_name;
		/** 复选框 */
		public CheckBox invitegroup_item_checkbox;
	}
}
