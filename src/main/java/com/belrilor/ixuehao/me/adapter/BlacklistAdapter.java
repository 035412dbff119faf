/*
 * Binds a list of usernames to blacklist rows and fills each row in two steps. It first shows the
 * raw username and the default head at once, then fetches that user's record from the server by
 * appending the username to the user endpoint. On success it replaces them with the nickname and
 * the icon loaded through ImageLoader. Because rows are recycled while the reply is in flight, the
 * holder records which username it currently shows, and a reply for any other username is dropped.
 */
package com.belrilor.ixuehao.me.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 黑名单列表：每项是环信用户名（手机号的 md5），昵称和头像向服务器查询
 */
public class BlacklistAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public BlacklistAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final because the anonymous response handler below reads it after getView has returned.
		final Viewholder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_blacklist_item, null);
			holder = new Viewholder();
			holder.adapter_blacklist_head = (ImageView) convertView.findViewById(R.id.adapter_blacklist_head);
			holder.adapter_blacklist_name = (TextView) convertView.findViewById(R.id.adapter_blacklist_name);
			holder.adapter_blacklist_remove = (TextView) convertView.findViewById(R.id.adapter_blacklist_remove);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// The holder's username is overwritten on every bind, which is what lets an earlier
		// request for this recycled row see that it is stale.
		final String username = list.get(position);
		holder.username = username;
		holder.adapter_blacklist_name.setText(username);
		// The placeholder is reset before the request so a recycled row doesn't keep showing the
		// previous user's head and name while the new reply is pending.
		holder.adapter_blacklist_head.setImageResource(R.drawable.default_head);
		// A fresh request is issued on every bind, including each time a row scrolls back into
		// view.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + username, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// 行已被复用给其他用户时不再填写
				if (response == null || !username.equals(holder.username) || !response.has("nickname")) {
					return;
				}
				// With org.json, optString returns an empty string when "icon" is absent, and that
				// empty string is then passed to ImageLoader.
				holder.adapter_blacklist_name.setText(response.optString("nickname"));
				ImageLoader.getInstance().displayImage(response.optString("icon"), holder.adapter_blacklist_head, Config.headOptions);
			}
		});
		return convertView;
	}

	/**
	 * Cached on the row view through setTag, so findViewById runs only when a row is first
	 * inflated.
	 */
	public class Viewholder {
		/** 头像 */
		public ImageView adapter_blacklist_head;
		/** 昵称 */
		public TextView adapter_blacklist_name;
		/** 移出黑名单 */
		public TextView adapter_blacklist_remove;
		/** 当前行的用户名 */
		String username;
	}
}
