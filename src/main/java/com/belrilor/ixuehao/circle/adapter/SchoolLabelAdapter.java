/*
 * Shows one text row per string label. A null label list counts as zero rows. Each row's TextView
 * is cached in the row's tag, so recycled rows are rebound without searching the view tree again.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;

/**
 * 标签列表，每行一个标签
 */
public class SchoolLabelAdapter extends BaseAdapter {
	private List<String> mLabelList;
	private Context mContext;

	public SchoolLabelAdapter(List<String> labelList, Context context) {
		this.mLabelList = labelList;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		// A null list reports zero, so getItem and getView are never called on it.
		return mLabelList == null ? 0 : mLabelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mLabelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text;
		if (convertView == null) {
			// Inflating with the parent but attachToRoot false gives the row its layout params
			// from the list without adding it to the list.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_schoollabel, parent, false);
			text = (TextView) convertView.findViewById(R.id.adapter_schoollabel_text);
			// The tag holds the TextView itself, not a holder object, so getTag is cast straight
			// back to TextView.
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(mLabelList.get(position));
		return convertView;
	}
}
