/*
 * Builds rows for a share popup, pairing icon resources with labels by index. The count comes from
 * textRes, so imageRes must be at least as long.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

/**
 * 
 * 点击PopupWindow ListView中的item对应图片适配器
 * 
 */
public class ShareWindowAdapter extends BaseAdapter {
	private Context context;
	private int[] imageRes;
	private String[] textRes;

	public ShareWindowAdapter(Context context, int[] imageRes, String[] textRes) {
		this.context = context;
		this.imageRes = imageRes;
		this.textRes = textRes;
	}

	@Override
	public int getCount() {
		return textRes.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so no holder is needed;
		// the null parent skips the parent's layout params.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_invitation_window_item, null);
		ImageView imageButton = (ImageView) view.findViewById(R.id.activity_promoters_invitation_window_image);
		TextView textView = (TextView) view.findViewById(R.id.activity_promoters_invitation_window_text);
		// The icon is set as the view's background, not its image source.
		imageButton.setBackgroundResource(imageRes[position]);
		textView.setText(textRes[position]);
		textView.setPadding(0, 0, 0, 10);
		return view;
	}
}
