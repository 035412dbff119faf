/*
 * Shows one circle entity as a single row, using the same row layout as the guess list's entries.
 * getView inflates a new view on every call without reusing convertView. It then copies the
 * entity's name, type, member and topic counts and icon into that view. Unlike the guess list, the
 * member count is shown as stored, without adding one.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 我创建的圈子
 * 我加入的圈子
 */
public class CircleHomeHeaderAdapter extends BaseAdapter {

	private Context mContext;
	private CircleDetailsEntity mCircleDetailsEntity;
	public CircleHomeHeaderAdapter(Context context, CircleDetailsEntity circleDetailsEntity){
		this.mContext = context;
		this.mCircleDetailsEntity = circleDetailsEntity;
	}
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// The lone row returns null here and 0 as its id, so the entity can't be read back through
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_title_item, null);
		ImageButton head = (ImageButton)convertView.findViewById(R.id.activity_circle_home_guess_head);
		TextView name = (TextView)convertView.findViewById(R.id.activity_circle_home_guess_name);
		TextView type = (TextView)convertView.findViewById(R.id.activity_circle_home_guess_type);
		TextView number = (TextView)convertView.findViewById(R.id.activity_circle_home_guess_number);
		TextView topicNumber = (TextView)convertView.findViewById(R.id.activity_circle_home_guess_topic_number);
		name.setText(mCircleDetailsEntity.getName());
		type.setText(mCircleDetailsEntity.getType());
		number.setText(mCircleDetailsEntity.getMember_count()+"");
		topicNumber.setText(mCircleDetailsEntity.getTopic_count()+"");
		ImageLoader.getInstance().displayImage(
				mCircleDetailsEntity.getIcon(), head, Config.headOptions);
		return convertView;
	}

}
