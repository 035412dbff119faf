/*
 * Binds a map of circle lists keyed by group title to an expandable list with a pinned header. The
 * title array fixes group order and count, and each title picks its child list from the map. Group
 * rows show an expand arrow, the title and the child count, while child rows show four text fields
 * of a MyCircleEntity. The pinned header gets the same title and count, and its state comes from
 * the child position and whether the group is expanded. The list view writes and reads a click
 * status for each group, kept in a sparse array.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.entity.MyCircleEntity;
import com.belrilor.ixuehao.widget.PinnedHeaderExpandableListView;

import java.util.HashMap;
import java.util.List;

public class MyCircleAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpandableListView.HeaderAdapter {
	/**
	 * Child lists keyed by title. Every entry of group must be a key here, or getChild,
	 * getChildView and getChildrenCount fail on a null list.
	 */
	private HashMap<String, List<MyCircleEntity>> hashMap;
	private String[] group;
	private Context context;
	private PinnedHeaderExpandableListView listView;
	private View view;
	/**
	 * Click status per group position, written and read only through setGroupClickStatus and
	 * getGroupClickStatus.
	 */
	private SparseIntArray groupStatusMap = new SparseIntArray();
	public MyCircleAdapter(HashMap<String, List<MyCircleEntity>> map,
			String[] title, Context context,
			PinnedHeaderExpandableListView listView, View view) {
		this.hashMap = map;
		this.group = title;
		this.context = context;
		this.listView = listView;
		this.view = view;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return hashMap.get(group[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		MyCircleEntity entity = hashMap.get(group[groupPosition]).get(
				childPosition);
		// Recycled rows are expected to come from createChildrenView, so the same four text ids
		// are found on them.
		if (convertView == null)
			convertView = createChildrenView();
		TextView mycircle_item_name = (TextView) convertView
				.findViewById(R.id.mycircle_item_name);
		mycircle_item_name.setText(entity.myCircleName);
		TextView mycircle_item_mark = (TextView) convertView
				.findViewById(R.id.mycircle_item_mark);
		mycircle_item_mark.setText(entity.myCircleMark);
		TextView mycircle_item_people = (TextView) convertView
				.findViewById(R.id.mycircle_item_people);
		mycircle_item_people.setText(entity.myCirclePeople);
		TextView mycircle_item_theme = (TextView) convertView
				.findViewById(R.id.mycircle_item_theme);
		mycircle_item_theme.setText(entity.myCircleTheme);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return hashMap.get(group[groupPosition]).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return group[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return group.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createGroupView();
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.mycircle_group_sign);
		// Set on every bind because a recycled group row keeps its previous arrow image: down when
		// expanded, right when collapsed.
		if (isExpanded)
			iv.setImageResource(R.drawable.circle_down_sign);
		else
			iv.setImageResource(R.drawable.circle_right_sign);
		TextView text = (TextView) convertView
				.findViewById(R.id.mycircle_group_name);
		text.setText(group[groupPosition]);
		TextView textnume = (TextView) convertView
				.findViewById(R.id.mycircle_group_nume);
		// The count comes from the mapped list's size, so it matches the number of child rows the
		// list shows.
		textnume.setText(String.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View createGroupView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.adapter_mycircle_item_group, null);
		return view;
	}

	private View createChildrenView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.mycircle_item, null);
		return view;
	}

	@Override
	public int getHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		// A group with no children gives childCount - 1 = -1, so its own header row (childPosition
		// -1) takes this branch and reports 2 rather than 0.
		if (childPosition == childCount - 1) {
			// header pushed up by the next group
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			// header hidden
			return 0;
		} else {
			// header visible
			return 1;
		}
	}

	@Override
	public void configureHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// Shows the same title and child count as getGroupView, in the header layout's own text
		// ids.
		String groupData = group[groupPosition];
		((TextView) header.findViewById(R.id.head_mycircle_names))
				.setText(groupData);
		((TextView) header.findViewById(R.id.head_mycircle_numes))
				.setText(String.valueOf(getChildrenCount(groupPosition)));

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		// The key is checked first so that groups never set report 0.
		if (groupStatusMap.indexOfKey(groupPosition) >= 0) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}
}
