/*
 * Binds a list of users to ListView rows showing avatar, nickname coloured by sex, school and a
 * sign button. With type 1 the sign marks row 0 as initiator and every other row as ambassador.
 * With type 2 it fetches the follow relation between the signed-in phone and each row's user, and
 * caches it as an Integer tag on the button. The signed-in phone is read once from SQuser in the
 * constructor. show() loads avatars through the shared ImageLoader singleton.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.widget.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Old_JoinPeopleAdapter extends BaseAdapter {

	private List<UserPhoneResponseEntity> mDataList = null;

	private Context mContext = null;
	private String phone = null;
	/**
	 * Values other than 1 and 2 leave userSign unchanged.
	 */
	private int type;// 1:活动用户列表 2:用户关注的人列表

	public Old_JoinPeopleAdapter(Context context,
			List<UserPhoneResponseEntity> data, int type) {
		this.mDataList = data;
		this.mContext = context;
		this.type = type;
		SQuser squser = new SQuser(context);
		// The "phone" value from SQuser becomes the first path segment of every relation request.
		phone = squser.selectString("phone");
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates a new row only when none is offered for reuse, then caches its child views in
		// the row's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_school_user_item, null);
			holder = new ViewHolder();
			holder.head = (RoundImageView) convertView
					.findViewById(R.id.activity_school_user_head);
			holder.userName = (TextView) convertView
					.findViewById(R.id.activity_school_user_name);
			holder.schoolName = (TextView) convertView
					.findViewById(R.id.activity_school_user_school_name);
			holder.sex = (ImageView) convertView
					.findViewById(R.id.activity_school_user_sex);
			holder.userSign = (ImageButton) convertView
					.findViewById(R.id.activity_user_sign);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userName.setText(mDataList.get(position).getInfo().getNickname());
		holder.schoolName.setText(mDataList.get(position).getInfo().getSchool());
		if (mDataList.get(position).getInfo().getSex() == 1) {
			holder.sex.setImageResource(R.drawable.common_boy_sign);
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.man));
		} else {
			holder.sex.setImageResource(R.drawable.common_girl_sign);
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.woman));
		}
		if (type == 1) {
			if (position == 0) {
				holder.userSign
						.setImageResource(R.drawable.activity_detail_initiator_sign);
			} else {
				holder.userSign
						.setImageResource(R.drawable.activity_detail_ambassador_sign);
			}
		} else if (type == 2) {
			// The relation is fetched only while the button has no tag. The Integer result is then
			// cached on the button and reused on later binds of the same user.
			final String userPhone = String.valueOf(mDataList.get(position).getInfo().getPhone());
			// Clears the cached relation when this row now shows a different user; String.valueOf
			// turns a null phone into "null".
			if (!userPhone.equals(holder.boundPhone)) {
				holder.boundPhone = userPhone;
				holder.userSign.setTag(null);
			}
			if (holder.userSign.getTag()==null) {
			// The request path is the AppContacts.url base, then the signed-in phone, "/", and the
			// row user's phone.
			HttpUtils.get(
					AppContacts.url("http://203.0.113.10:8888/user/") + phone + "/"
							+ userPhone,
					new JsonHttpResponseHandler("UTF-8") {
						
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response!=null) {
								// Error bodies are ignored and the tag stays null, so the next
								// bind asks again.
								if (!response.has("errno")) {
									try {
										int tag = response.getInt("relation");
										// The relation is parsed before this check, so a missing
										// field still ends in the catch. A reply for a user the
										// row no longer shows is dropped here.
										if (!userPhone.equals(holder.boundPhone)) {
											return;
										}
										// Cached even for values outside 0..3, which change no
										// icon.
										holder.userSign.setTag(tag);
										if (tag == 0) {
											
											// 未互相关注
											holder.userSign
													.setImageResource(R.drawable.user_list_add_friend_btn);
										} else if (tag == 1) {
											
											// 我关注对方
											holder.userSign
													.setImageResource(R.drawable.user_list_ok_friend_btn);
										} else if (tag == 2) {
											
											// 对方关注我
											holder.userSign
													.setImageResource(R.drawable.user_list_add_friend_btn);
										} else if (tag == 3) {
											
											// 互相关注
											holder.userSign
													.setImageResource(R.drawable.user_list_each_other_friend_btn);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}					
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}
					});
			}else {
				// Valid because userSign only ever carries null or the Integer stored by the
				// callback.
				int relation = (Integer) holder.userSign.getTag();
				if (relation == 0) {
					// 未互相关注
					holder.userSign
							.setImageResource(R.drawable.user_list_add_friend_btn);
				} else if (relation == 1) {
					
					// 我关注对方
					holder.userSign
							.setImageResource(R.drawable.user_list_ok_friend_btn);
				} else if (relation == 2) {
					
					// 对方关注我
					holder.userSign
							.setImageResource(R.drawable.user_list_add_friend_btn);
				} else if (relation == 3) {
					
					// 互相关注
					holder.userSign
							.setImageResource(R.drawable.user_list_each_other_friend_btn);
				}
			}
		}
		// Sets the tag just before show, so the URL comparison inside show matches for this call.
		holder.head.setTag(mDataList.get(position).getInfo().getIcon());
		show(mDataList.get(position).getInfo().getIcon(), holder.head);
		return convertView;
	}

	/**
	 * 加载图片
	 */
	private void show(String url, ImageView iv) {
		// An empty URL shows the default head and loads nothing.
		if (url.isEmpty()) {
			iv.setImageResource(R.drawable.default_head);
		} else if (url.equals(iv.getTag().toString())) {
			// MemoryCache和DiskCache中都没有时先显示默认头像，再用displayImage异步取图片
			if (ImageLoader.getInstance().getMemoryCache().get(url) == null && ImageLoader.getInstance().getDiskCache().get(url) == null) {
				iv.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(url, iv, Config.headOptions);
			}else {
				// At least one cache holds the image, so it is displayed without first showing the
				// default head.
				ImageLoader.getInstance().displayImage(url, iv, Config.headOptions);
			}
		}

	}

	/**
	 * boundPhone starts null in each new holder, so the first type 2 bind always clears the tag
	 * and requests the relation.
	 */
	static class ViewHolder {
		RoundImageView head;
		TextView userName;
		TextView schoolName;
		ImageView sex;
		ImageButton userSign;
		String boundPhone;
	}

}
