/*
 * Shows a fixed three-row menu, each row with an icon from imagelist and a label from the
 * me_informationg_name string array, and opens a screen when a row is tapped. The row count comes
 * from imagelist, so the string array needs at least three entries in the same order.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.me.AddFriendActivity;
import com.belrilor.ixuehao.me.BlacklistActivity;
import com.belrilor.ixuehao.me.SetActivity;

public class MeListAdapter extends BaseAdapter {
	/**
	 * 环境对象
	 */
	private Context context;
	/**
	 * Labels matched to imagelist by index.
	 */
	private String[] namelist;
	/**
	 * Row order fixes the click target chosen in getView: 0 add friend, 1 settings, 2 blacklist.
	 */
	private int[] imagelist = new int[] { R.drawable.me_search_friend_sign,
			R.drawable.me_setting_sign, R.drawable.me_blacklist_sign };

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            环境的对象
	 */
	public MeListAdapter(Context context) {
		super();
		this.context = context;
		namelist = context.getResources().getStringArray(
				R.array.me_informationg_name);
	}

	@Override
	public int getCount() {
		return imagelist == null ? 0 : imagelist.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the drawable resource id, boxed as an Integer.
		return imagelist[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_me_information, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.me_adapter_set.setBackgroundResource(imagelist[position]);
		holder.me_adapter_name.setText(namelist[position]);
		// A new listener is set on every bind, so a recycled row opens the screen for the position
		// it now shows.
		holder.me_linear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// position is final and captured, so each listener keeps the row it was made for.
				if (position == 0) {
					intent.setClass(context, AddFriendActivity.class);
				} else if (position == 1) {
					intent.setClass(context, SetActivity.class);
				} else if (position == 2) {
					intent.setClass(context, BlacklistActivity.class);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById.
	 */
	class ViewHolder {
		/**
		 * 标识
		 */
		ImageView me_adapter_set;
		/**
		 * 名字
		 */
		TextView me_adapter_name;
		/**
		 * 线性布局
		 */
		LinearLayout me_linear;

		public ViewHolder(View view) {
			me_adapter_set = (ImageView) view.findViewById(R.id.me_adapter_set);
			me_adapter_name = (TextView) view
					.findViewById(R.id.me_adapter_name);
			me_linear = (LinearLayout) view.findViewById(R.id.me_linear);
		}
	}
}
