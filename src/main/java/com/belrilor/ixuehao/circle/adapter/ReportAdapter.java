/*
 * Lists report reasons, one row per string in the array, each row holding a text label and a check
 * box. The row view keeps a Viewholder in its tag so recycled rows skip the view lookups. Only the
 * label is bound here; the check box is reached by outside code through the holder.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

/**
 * 举报原因列表：每行一个原因和一个勾选框（点行时由界面切换勾选）
 */
public class ReportAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must be non-null: getCount and getItem index it directly, and its length is the row count.
	 */
	private String[] titles;

	public ReportAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		// A fresh row gets a Viewholder stored in its tag; a recycled row returns the holder it
		// was given when it was first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_report_item, null);
			holder = new Viewholder();
			holder.title = (TextView) convertView.findViewById(R.id.adapter_report_textview);
			holder.itemcheck = (CheckBox) convertView.findViewById(R.id.adapter_report_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// Only the text is rebound here, so the check box keeps whatever state it had when the row
		// is recycled.
		holder.title.setText(titles[position]);
		return convertView;
	}

	/**
	 * itemcheck is public, so a click handler holding the row's tag can toggle the check box.
	 */
	public static class Viewholder {
		TextView title;
		public CheckBox itemcheck;
	}
}
