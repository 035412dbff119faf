/*
 * Backs a list of invitation options by pairing an image resource with a label at each position.
 * The label array sets the item count, so the image array needs at least as many entries. Each
 * getView call inflates a fresh row instead of reusing convertView.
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

public class InvitationAmbassadorAdapter extends BaseAdapter {

	private Context context;
	private int[] imageRes;
	private String[] textRes;
	
	public InvitationAmbassadorAdapter(Context context,int[] imageRes,String[] textRes){
		this.context = context;
		this.textRes = textRes;
		this.imageRes = imageRes;
	}
	
	@Override
	public int getCount() {
		return textRes.length;
	}

	@Override
	public Object getItem(int position) {
		return textRes[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(R.layout.activity_invitation_image_ambassador_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.activity_invitation_ambassador_image);
		TextView text = (TextView) view.findViewById(R.id.activity_invitation_ambassador_text);
		image.setImageResource(imageRes[position]);
		text.setText(textRes[position]);
		
		return view;
	}

}
