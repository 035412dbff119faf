/*
 * Feeds a list widget with hot-city names, one row per string, and marks each row whose name also
 * appears in the selected-city list. The constructor and updateListView set both lists, and
 * getView reads them on every bind. Inflated rows are reused through a ViewHolder stored as the
 * view tag.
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
import java.util.List;

/**
 * 热门城市的适配器
 */
public class HotcityAdapter extends BaseAdapter {

	private List<String> list = null;// 热门城市列表数据
	private Context mContext;// 上下文
	/**
	 * Held by reference, not copied, so names the caller adds to this list show after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> mselect;// 上次选定的城市
	
	public HotcityAdapter(Context mContext, List<String> list, ArrayList<String> mSelectedCity) {
		this.mContext = mContext;
		// Null inputs become empty lists, so a fresh adapter shows zero rows instead of failing in
		// getCount.
		if (list == null) {
			list = new ArrayList<>();
		}
		if (mSelectedCity == null) {
			mSelectedCity = new ArrayList<>();
		}
		
		this.list = list;
		this.mselect = mSelectedCity;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 更新列表，让其显示刷新后的数据
	 * @param citylist 
	 * @param mSelectedCity
	 */
	public void updateListView(List<String> citylist, ArrayList<String> mSelectedCity){
		
		this.list = citylist;
		this.mselect=mSelectedCity;
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if(view==null){
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.hotcityselect, null);
			viewHolder.hotcity_img=(ImageView) view.findViewById(R.id.hot_city_img);
			viewHolder.hotcity_text = (TextView) view.findViewById(R.id.hot_city_text);
			viewHolder.hotlinedown=view.findViewById(R.id.linedown_p);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		
		
		// Both branches set the background, so a recycled row never keeps the previous city's
		// marker; e.g. list [A, B] with selected [B] marks only row 1.
		if(mselect.contains(list.get(position).toString())){
			viewHolder.hotcity_img.setBackgroundResource(R.drawable.choose_city_choose_yes);
			
		}else{
			viewHolder.hotcity_img.setBackgroundResource(R.drawable.choose_city_choose_no);
		}
		viewHolder.hotcity_text.setText(list.get(position).toString());
		return view;
	}

	
	final static class ViewHolder{
		ImageView hotcity_img;
		TextView hotcity_text;
		View hotlinedown;
	}

}
