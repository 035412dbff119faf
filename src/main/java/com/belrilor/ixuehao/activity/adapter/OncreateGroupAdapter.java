/*
 * Binds a list of SearchFriendEntity records to rows with an avatar, a nickname and a checkbox, so
 * members can be picked for a group. A row whose phone appears in alreadyList hides its checkbox
 * and shows the already_user label instead. Checked states live in a static map from list position
 * to Boolean, which callers read and replace through getIsSelected and setIsSelected. The
 * constructor installs an empty map and initDate fills it.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 创建组Adapter
 *
 */
public class OncreateGroupAdapter extends BaseAdapter {
	/** list集合 */
	public List<SearchFriendEntity> list;
	private Context context;
	/**
	 * Static, so all instances and outside callers share one map, keyed by row position rather
	 * than by entity; constructing another adapter replaces it for everyone.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private List<String> alreadyList;

	public OncreateGroupAdapter(List<SearchFriendEntity> list, Context context, List<String> alreadyList) {
		this.list = list;
		this.context = context;
		// Until initDate runs, every lookup returns null and getView leaves each checkbox's
		// checked state as the view already had it.
		isSelected = new HashMap<Integer, Boolean>();
		this.alreadyList = alreadyList;
	}

	/**
	 * Needs a non-null list; puts false for positions 0 to size-1, so calling it again clears
	 * every earlier selection.
	 */
	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		OncreateGroupAdapter.isSelected = isSelected;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 存放控件
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// 获取控件对象
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_oncreategroup, null);
			holder.oncreate_item_name = (TextView) convertView.findViewById(R.id.oncreate_item_name);
			holder.oncreate_item_head = (ImageView) convertView.findViewById(R.id.oncreate_item_head);
			holder.oncreate_item_checkbox = (CheckBox) convertView.findViewById(R.id.oncreate_item_checkbox);
			holder.already_user = (TextView) convertView.findViewById(R.id.already_user);
			// 缓存
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchFriendEntity model = list.get(position);
		// 加载头像
		ImageLoader.getInstance().displayImage(model.icon, holder.oncreate_item_head, Config.headOptions);
		holder.oncreate_item_name.setText(model.nickname);
		// 判断当前群已经包含的成员
		for (int i = 0; i < alreadyList.size(); i++) {
			if (alreadyList.get(i).equals(model.getPhone())) {
				holder.oncreate_item_checkbox.setVisibility(View.GONE);
				holder.already_user.setVisibility(View.VISIBLE);
				break;
			} else {
				holder.oncreate_item_checkbox.setVisibility(View.VISIBLE);
				holder.already_user.setVisibility(View.GONE);
			}
		}

		// The Boolean is unboxed by setChecked, so the null check is what keeps positions missing
		// from the map from throwing.
		if (getIsSelected().get(position) != null) {
			holder.oncreate_item_checkbox.setChecked(getIsSelected().get(position));
		}
		return convertView;
	}

	public class ViewHolder {
		/** 昵称 */
		public TextView oncreate_item_name;
		/** 头像 */
		public ImageView oncreate_item_head;
		/** 复选框 */
		public CheckBox oncreate_item_checkbox;
		/** 已经在群里的成员 */
		public TextView already_user;

	}

}
