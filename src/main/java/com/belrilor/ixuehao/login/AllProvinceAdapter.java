/*
 * Shows a list of strings as rows and highlights one selected row. The selected row gets the
 * common background, orange text and its left line, with the right and bottom lines hidden. Every
 * other row gets a white background, grey text, no left line, and the right and bottom lines
 * shown. Calling setPosition moves the highlight and redraws the list.
 */
package com.belrilor.ixuehao.login;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;

public class AllProvinceAdapter extends BaseAdapter {
	private List<String> mDataList = null;
	private Context mContext = null;
	
	public AllProvinceAdapter(Context context, List<String> list) {
		this.mDataList = list;
		this.mContext = context;
	}
	
	/**
	 * This starts at 0 because it is never assigned, so the first row is highlighted until
	 * setPosition is called.
	 */
	private int selectPosition;
	
	public void setPosition(int position) {
		selectPosition = position;
		// This makes the list call getView again for the visible rows, which clears the old
		// highlight and draws the new one.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list is reported as having no rows.
		return mDataList == null ? 0 : mDataList.size();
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
		// A recycled row reuses the holder stored in its tag, so the five findViewById lookups
		// happen only once per inflated row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_all_regiter_province_item,null);
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.all_school_layout);
			holder.tv = (TextView) convertView.findViewById(R.id.all_school_tv);
			holder.left = convertView.findViewById(R.id.left_line);
			holder.right = convertView.findViewById(R.id.right_line);
			holder.bottom = convertView.findViewById(R.id.bottom_line);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(mDataList.get(position));
		// Both branches set the background, the text colour and all three lines, because a
		// recycled row may still carry the other state.
		if (position == selectPosition) {
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.common_background));
			holder.tv.setTextColor(Color.parseColor("#FF7300"));
			holder.left.setVisibility(View.VISIBLE);
			holder.right.setVisibility(View.GONE);
			holder.bottom.setVisibility(View.GONE);
		}else {
			holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			holder.left.setVisibility(View.GONE);
			holder.right.setVisibility(View.VISIBLE);
			holder.bottom.setVisibility(View.VISIBLE);
			holder.tv.setTextColor(Color.parseColor("#323232"));
		}
		return convertView;
	}
	
	static class ViewHolder {
		RelativeLayout layout;
		TextView tv;
		View left;
		View right;
		View bottom;
	}

}
