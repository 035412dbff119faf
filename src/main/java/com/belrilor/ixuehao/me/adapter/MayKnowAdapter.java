/*
 * Lists users found by a search, showing each one's avatar, nickname and school plus an image for
 * the follow relation between the logged-in user and that user. Every getView call sends its own
 * GET request for the relation, built from the base URL, the logged-in user's phone and the listed
 * user's phone, and the response picks the relation image. The holder's boundEntity records which
 * user a recycled row shows, so a late response for an earlier binding is ignored.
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
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：听众和认识的人搜索排列
 */
public class MayKnowAdapter extends BaseAdapter {
	/**
	 * 存放数据的list
	 */
	private ArrayList<UserPhoneResponseEntity> list ;
	/**
	 * 环境对象
	 */
	private Context context;
	/**
	 * 与对方的关注关系
	 */
	private int eachOther;
	/**
	 * 构造函数
	 * 
	 * @param list
	 *            请求数据
	 * @param context
	 *            环境对象
	 */
	public MayKnowAdapter(ArrayList<UserPhoneResponseEntity> list, Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_searchfriend_iten, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept final so the response handler can compare it with the holder's current binding.
		final UserPhoneResponseEntity entity = list.get(position);
		holder.search_friend_school.setText(entity.getInfo().getSchool());
		ImageLoader.getInstance().displayImage(entity.getInfo().getIcon(), holder.search_friend, Config.headOptions);
		holder.search_friend_nickname.setText(entity.getInfo().getNickname());
		final ViewHolder holder1 = holder;
		// Recorded on the holder so the handler can tell whether the row was rebound to another
		// user before the response returned.
		holder1.boundEntity = entity;
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//user/") + UserUtils.getInstance(context).getPhone()+"/" +entity.getPhone(),new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Identity comparison: only a successful response for the user this row still
				// shows may change its image.
				if(holder1.boundEntity==entity&&response!=null&&JsonLoginRegiste.isSuccess(response)){
					try {
						// Stored in one field shared by all rows, so it holds the relation from
						// whichever response came last.
						eachOther = response.getInt("relation");
						// 0 and 2 both show the add image, 1 the reduce image and 3 the mutual
						// image; any other value leaves the background as it was.
						if(eachOther==0){
							holder1.search_friend_relation.setBackgroundResource(R.drawable.me_attention_add);
						}else if(eachOther == 1){
							holder1.search_friend_relation.setBackgroundResource(R.drawable.me_attention_reduce);
						}else if(eachOther==3){
							holder1.search_friend_relation.setBackgroundResource(R.drawable.me_attention_each_other);
						}else if(eachOther ==2){
							holder1.search_friend_relation.setBackgroundResource(R.drawable.me_attention_add);
						}
					} catch (JSONException e) {
						// A missing or non-integer relation is logged and the image is left
						// unchanged.
						e.printStackTrace();
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's views together with the user currently bound to it.
	 */
	class ViewHolder {
		/**
		 * 搜索出来的头像
		 */
		ImageView search_friend;
		/**
		 * 搜索出来的昵称
		 */
		TextView search_friend_nickname;
		/**
		 * 搜索出来的学校
		 */
		TextView search_friend_school;
		/**
		 * 关注还是取消关注
		 */
		ImageView search_friend_relation;
		/**
		 * 当前绑定的数据
		 */
		UserPhoneResponseEntity boundEntity;

		public ViewHolder(View view) {
			search_friend = (ImageView)view.findViewById(R.id.search_friend);
			search_friend_nickname = (TextView)view.findViewById(R.id.search_friend_nickname);
			search_friend_school = (TextView)view.findViewById(R.id.search_friend_school);
			search_friend_relation = (ImageView)view.findViewById(R.id.search_friend_relation);
		}
	}
}
