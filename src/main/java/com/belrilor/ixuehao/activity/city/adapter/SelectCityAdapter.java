/*
 * Shows the chosen cities as rows, each with an icon and the name, and hides the icon for the
 * entry equal to "全国". The list is set by the constructor or updateListView and read on each
 * getView, with rows reused through a ViewHolder tag.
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

import java.util.ArrayList;

/**
 * 选定的城市列表的适配器
 */
public class SelectCityAdapter extends BaseAdapter {

	private ArrayList<String> selectedcity = null;// 选定城市列表数据
	private Context mContext;// 上下文
	
	public SelectCityAdapter(Context mContext, ArrayList<String> mselectedcity
	              ) {
		this.mContext = mContext;
		// A null list becomes empty, so the adapter starts with zero rows.
		if (mselectedcity == null) {
			mselectedcity = new ArrayList<>();
		}
		this.selectedcity = mselectedcity;
	}
	/**
	 * 更新选定城市列表，让其显示刷新后的数据
	 * @param selectlist
	 */
	public void updateListView(ArrayList<String> selectlist) {
		// Swaps the reference before notifying, so the widget re-reads counts and rows from the
		// new list.
		this.selectedcity = selectlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return selectedcity.size();
	}

	@Override
	public Object getItem(int position) {
		return selectedcity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.city_select_item, null);
			viewHolder.selectcity_img = (ImageView) view
					.findViewById(R.id.selectcity_img);
			viewHolder.selectcity_text = (TextView) view
					.findViewById(R.id.selectcity_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Visibility is reset in both branches because a recycled row may come from a hidden-icon
		// entry; e.g. [全国, X] hides the icon on row 0 only.
		if(selectedcity.get(position).toString().equals("全国")){
			viewHolder.selectcity_img.setVisibility(View.GONE);
		}else{
			viewHolder.selectcity_img.setVisibility(View.VISIBLE);
		}
		
		viewHolder.selectcity_text.setText(selectedcity.get(position).toString());

		return view;
	}

	final static class ViewHolder {
		ImageView selectcity_img;
		TextView selectcity_text;
	}

}
