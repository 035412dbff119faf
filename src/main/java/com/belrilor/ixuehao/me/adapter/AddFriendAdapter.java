/*
 * Backs a fixed menu list whose items each pair an icon resource with a text label, matched by
 * position; the count comes from the icon array, so the text array must be at least as long.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

public class AddFriendAdapter extends BaseAdapter{
	private String[] textRes;
	private int[] imageRes;
	private Context mContext;
	
	public AddFriendAdapter(Context context,int[]imageRes,String[]textRes){
		this.mContext=context;
		this.imageRes=imageRes;
		this.textRes = textRes;
	}

	public int getCount() {
		return this.imageRes.length;
	}
 
	public Object getItem(int position) {
		
		return this.imageRes[position];
	}

	public long getItemId(int position) {
		return position;
	}


	/**
	 * Inflates a new item view on every call and ignores convertView, so nothing is recycled; the
	 * icon is set as the view background.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=LayoutInflater.from(mContext).inflate(R.layout.activity_add_friend_item, null);
		ImageView imageView=(ImageView)view.findViewById(R.id.add_friend_item_imageview);
		TextView textView=(TextView)view.findViewById(R.id.add_friend_item_textview);
		textView.setText(this.textRes[position]);
		imageView.setBackgroundResource(this.imageRes[position]);
		return view;
	}
}
