/*
 * Row adapter for picking circle members. getView reuses row views through ViewHolder and fills
 * name, school, sex icon and avatar from the member at that position. The check box comes from the
 * static selection map, which the caller owns and hands in with setIsSelected. The adapter only
 * reads that map, so a caller changes a tick by updating the map and refreshing the list.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 发起群聊时选择圈子成员：每行一个成员和一个勾选框，勾选状态按行号存放
 */
public class CircleGroupAdapter extends BaseAdapter {
	/**
	 * Static, so every instance of this adapter reads the same map and the last setIsSelected call
	 * applies to all of them; keys are row positions, not member ids.
	 */
	private static HashMap<Integer, Boolean> isSelected;
	private List<SearchFriendEntity> list;
	private Context context;

	/**
	 * Same placeholder while loading, for an empty URI and on failure, with memory and disk
	 * caching.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	public CircleGroupAdapter(List<SearchFriendEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Keeps the caller's map itself, so changes the caller later makes to it show the next time
	 * rows are drawn.
	 */
	public static void setIsSelected(HashMap<Integer, Boolean> selected) {
		isSelected = selected;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_circlegroup, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchFriendEntity entity = list.get(position);
		holder.circlegroup_item_name.setText(entity.getNickname());
		holder.circlegroup_item_school.setText(entity.getSchool());
		// Sex 0 shows the women icon; any other value, unknown ones included, shows the man icon.
		holder.circlegroup_item_sex.setBackgroundResource(entity.getSex() == 0 ? R.drawable.ex_women : R.drawable.sex_man);
		ImageLoader.getInstance().displayImage(entity.getIcon(), holder.circlegroup_item_image, options);
		// A missing map, or a position with no entry, counts as unchecked; checked stays a Boolean
		// so a null entry is never unboxed.
		Boolean checked = isSelected == null ? null : isSelected.get(position);
		// Set on every call, false included, because a recycled row still shows the previous row's
		// tick.
		holder.circlemeber_item_checkbox.setChecked(checked != null && checked);
		return convertView;
	}

	public class ViewHolder {
		public CheckBox circlemeber_item_checkbox;
		ImageView circlegroup_item_image;
		TextView circlegroup_item_name;
		ImageView circlegroup_item_sex;
		TextView circlegroup_item_school;

		ViewHolder(View view) {
			circlemeber_item_checkbox = (CheckBox) view.findViewById(R.id.circlegroup_item_checkbox);
			circlegroup_item_image = (ImageView) view.findViewById(R.id.circlegroup_item_image);
			circlegroup_item_name = (TextView) view.findViewById(R.id.circlegroup_item_name);
			circlegroup_item_sex = (ImageView) view.findViewById(R.id.circlegroup_item_sex);
			circlegroup_item_school = (TextView) view.findViewById(R.id.circlegroup_item_school);
		}
	}
}
