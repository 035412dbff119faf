/*
 * Shows up to four campus label names, each wrapped as "# name #". The explain text and the
 * divider lines are shown or hidden according to the row's position.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;

/**
 * 校内标签列表适配器
 *
 */
public class CampusLabalAdapter extends BaseAdapter {
	private List<String> mDataList; // 标签名称集合
	
	public CampusLabalAdapter(List<String> dataList){
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		// Caps the row count at four: a null list gives 0, 2 labels give 2, and 6 labels give 4.
		return mDataList == null ? 0 : mDataList.size() < 4 ? mDataList.size() : 4;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_campus_label_item, null);
			holder.labelTv = (TextView) convertView.findViewById(R.id.activity_campus_label_tv);
			holder.explainTv = (TextView) convertView.findViewById(R.id.activity_campus_label_explain_tv);
			holder.line = convertView.findViewById(R.id.activity_campus_labal_line);
			holder.bottomLine = convertView.findViewById(R.id.activity_campus_label_bottom_line);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.labelTv.setText("# " + getItem(position).toString() + " #");
		// Each visibility is set in both branches so recycled rows reset. The explain text shows
		// only at position 0, the side line at even positions 0 and 2, and the bottom line at
		// positions 0 and 1.
		if(position == 0){
			holder.explainTv.setVisibility(View.VISIBLE);
		}else{
			holder.explainTv.setVisibility(View.GONE);
		}
		if(position % 2 == 0){
			holder.line.setVisibility(View.VISIBLE);
		}else{
			holder.line.setVisibility(View.GONE);
		}
		if(position <=1){
			holder.bottomLine.setVisibility(View.VISIBLE);
		}else{
			holder.bottomLine.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	static class ViewHolder{
		TextView labelTv;
		TextView explainTv;
		View line;
		View bottomLine;
	}

}
