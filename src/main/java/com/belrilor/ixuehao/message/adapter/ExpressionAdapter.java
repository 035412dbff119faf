/*
 * Grid adapter that turns each string item into an image by looking the string up as a drawable
 * name at display time.
 */
package com.belrilor.ixuehao.message.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.belrilor.ixuehao.R;

import java.util.List;

/**
 * 表情网格：每项是一个表情图片名（ee_N，或删除键 delete_expression），显示同名的图片。
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a new row_expression view is inflated only when the grid offers none
		// to reuse.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		String filename = getItem(position);
		// Resolved by name in this app's package at run time, so item ee_3 yields the id of
		// R.drawable.ee_3; getIdentifier returns 0 when no drawable has that name.
		int resId = getContext().getResources().getIdentifier(filename, "drawable", getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
