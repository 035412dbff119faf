/*
 * Lists circle group names as rows and highlights at most one of them. The row at selectedPosition
 * gets the highlight colour and the selected frame; every other row gets black text on the plain
 * frame.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

public class AllCircleGroupAdapter extends BaseAdapter {
	
	Context context;
	String[] group;
	int last_item;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	
	public AllCircleGroupAdapter(Context context,String[] group,int last_item) {
		this.context = context;
		this.group = group;
		this.last_item = last_item;
	}
	
	/**
	 * Only stores the index. The highlight appears when getView next runs, so the list must be
	 * redrawn (for example with notifyDataSetChanged) to show it.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return group == null ? 0 : group.length;
	}

	@Override
	public Object getItem(int position) {
		return group[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_all_circle_group, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.allcircletitle.setText(group[position]);
		holder.allcircletitle.setTextColor(Color.BLACK);
		// Both branches set the text colour and the background, so a recycled row never keeps an
		// earlier highlight.
		if (selectedPosition == position) {
			holder.allcircletitle.setTextColor(Color.parseColor("#ff7301"));
			holder.all_circle_group.setBackgroundResource(R.drawable.circle_type_small_frame_selected);
		} else {
			holder.allcircletitle.setTextColor(Color.BLACK);
			holder.all_circle_group.setBackgroundResource(R.drawable.circle_type_small_frame);
		}
		return convertView;
	}

	class ViewHolder {
		TextView allcircletitle;
		RelativeLayout all_circle_group;

		public ViewHolder(View view) {
			allcircletitle = (TextView) view
					.findViewById(R.id.all_circle_groupname);
			all_circle_group = (RelativeLayout) view
					.findViewById(R.id.all_circle_group);
		}
	}

}
