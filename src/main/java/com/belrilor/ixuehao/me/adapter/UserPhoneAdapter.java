/*
 * Shows phone contacts held as maps, one row per map. Each row has a name, a number, a bitmap and
 * an icon chosen by the map's register flag. Every value is read straight from the map at that
 * position each time a row is drawn.
 */
package com.belrilor.ixuehao.me.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;

import java.util.List;
import java.util.Map;

public class UserPhoneAdapter extends BaseAdapter {

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 数据来源
	 */
	private List<Map<String, Object>> mUsersList;

	
	public UserPhoneAdapter(Context context, List<Map<String, Object>> usersList) {
		this.mContext = context;
		this.mUsersList = usersList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The list must not be null; a null list throws here.
		return this.mUsersList.size();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return this.mUsersList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a freshly inflated row, so no row is reused.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.android_contact_list_item, null);
		ImageView iamge = (ImageView) convertView.findViewById(R.id.color_image);
		TextView title = (TextView) convertView.findViewById(R.id.color_title);
		TextView text = (TextView) convertView.findViewById(R.id.color_text);
		ImageView search_friend_relation = (ImageView) convertView.findViewById(R.id.riend_relation);

		/* 填充联系人的姓名、号码和头像 */
		title.setText(mUsersList.get(position).get("name").toString());
		// Each map needs non-null "name" and "number" entries, since toString is called on them,
		// and its "image" value must be a Bitmap.
		text.setText(mUsersList.get(position).get("number").toString());
		iamge.setImageBitmap((Bitmap) mUsersList.get(position).get("image"));
		/* 如果已注册，则显示添加好友按钮 */
		Boolean res = (Boolean) mUsersList.get(position).get("register");
		// A missing "register" entry unboxes null and throws; true shows the add-follow icon,
		// false the addition key icon.
		if (res) {
			search_friend_relation.setImageResource(R.drawable.me_attention_add);
		} else {
			search_friend_relation.setImageResource(R.drawable.addition_key);
		}
		return convertView;
	}
}
