/*
 * List adapter for circle rows. getView inflates a row once and keeps its five views in a
 * ViewHolder stored as the row's tag. On every call, recycled or not, it rewrites all five from
 * the circle at that position, so nothing from a previous row is left behind. The list is held by
 * reference, so after it changes the caller must notify the adapter.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我（或他人）创建、加入的圈子列表：圈子图标（放在 creator_icon 中）、名称、类型、成员数、话题数
 */
public class LaunchCircleAdapter extends BaseAdapter {
	private Context mContext;
	private List<CircleDetailsEntity> mCircleList;

	public LaunchCircleAdapter(Context context, List<CircleDetailsEntity> circleList) {
		this.mContext = context;
		this.mCircleList = circleList;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return mCircleList == null ? 0 : mCircleList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCircleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_title_item, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.activity_circle_home_guess_head);
			holder.name = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_name);
			holder.type = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_type);
			holder.number = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_number);
			holder.topicNumber = (TextView) convertView.findViewById(R.id.activity_circle_home_guess_topic_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleDetailsEntity circle = mCircleList.get(position);
		holder.name.setText(circle.getName());
		holder.type.setText(circle.getType());
		// Evaluated left to right, so 1 is added before the empty string turns the result into
		// text: a numeric member_count of 4 shows "5", whereas "" + count + 1 would show "41".
		holder.number.setText(circle.getMember_count() + 1 + "");
		// Appending "" makes text; a bare int passed to setText would be taken as a string
		// resource id.
		holder.topicNumber.setText(circle.getTopic_count() + "");
		// The circle's image comes from creator_icon and is shown with the avatar placeholder
		// options.
		ImageLoader.getInstance().displayImage(circle.getCreator_icon(), holder.head, Config.headOptions);
		return convertView;
	}

	static class ViewHolder {
		ImageView head;
		TextView name;
		TextView type;
		TextView number;
		TextView topicNumber;
	}
}
