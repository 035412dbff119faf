/*
 * Builds rows for a list of searched users: nickname, school, sex icon with a matching name
 * colour, and an avatar. Tapping a row opens AttentionActivity for that user. Each row also has a
 * relation button whose state is cached through SPUtils under the key "other user's phone +
 * Config.RELATIVE". When the key is missing, the state is fetched over HTTP and stored. Tapping
 * the button posts an Event.RelativeEvent on EventBus, advances the cached state, and redraws the
 * list from the cache.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ypy.eventbus.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<SiteSearchUsersEntity> mSiteSearch = null;
	/**
	 * The signed-in user's phone, read once at construction. It is the first path segment of the
	 * relation query.
	 */
	private String phone = null;

	public UserListAdapter(Context context, List<SiteSearchUsersEntity> siteSearch) {
		this.mContext = context;
		this.mSiteSearch = siteSearch;
		phone = UserUtils.getInstance(context).getPhone();
	}

	@Override
	public int getCount() {
		return mSiteSearch == null ? 0 : mSiteSearch.size();
	}

	@Override
	public Object getItem(int position) {
		return mSiteSearch.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_school_user_item, null);
			viewHolder.head = (RoundImageView) convertView.findViewById(R.id.activity_school_user_head);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.activity_school_user_name);
			viewHolder.schoolName = (TextView) convertView.findViewById(R.id.activity_school_user_school_name);
			viewHolder.sex = (ImageView) convertView.findViewById(R.id.activity_school_user_sex);
			viewHolder.school_user_item_people = (RelativeLayout) convertView.findViewById(R.id.school_user_item_people);
			viewHolder.userSign = (ImageButton) convertView.findViewById(R.id.activity_user_sign);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.userName.setText(mSiteSearch.get(position).getNickname());
		viewHolder.schoolName.setText(mSiteSearch.get(position).getSchool());

		// Only sex 1 gets the boy icon and man colour. Every other value, including 0, falls to
		// the girl branch.
		if (mSiteSearch.get(position).getSex() == 1) {
			viewHolder.sex.setImageResource(R.drawable.common_boy_sign);
			viewHolder.userName.setTextColor(mContext.getResources().getColor(R.color.man));
		} else {
			viewHolder.sex.setImageResource(R.drawable.common_girl_sign);
			viewHolder.userName.setTextColor(mContext.getResources().getColor(R.color.woman));
		}

		// Resets the avatar before any load, so a recycled row does not keep the previous user's
		// picture.
		viewHolder.head.setImageResource(R.drawable.default_head);
		// The icon is loaded only when it is non-null and non-empty. Otherwise the placeholder
		// stays.
		if (null != mSiteSearch.get(position) && null != mSiteSearch.get(position).getIcon()
				&& !mSiteSearch.get(position).getIcon().isEmpty()) {
			ImageLoader.load(viewHolder.head, mSiteSearch.get(position).getIcon(), Config.headOptions);
		} else {
			viewHolder.head.setImageResource(R.drawable.default_head);
		}

		// The listener is set again on every bind, so the captured position always matches the row
		// now shown.
		viewHolder.school_user_item_people.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AttentionActivity.class);
				intent.putExtra("otherPhone", mSiteSearch.get(position).getPhone());
				mContext.startActivity(intent);
			}
		});

		// The row entity is stored as the tag so the async callback can tell whether this button
		// has since been rebound to another user.
		viewHolder.userSign.setTag(mSiteSearch.get(position));
		// -1 means the relation to this user is not cached yet
		if ((Integer) SPUtils.get(mContext, mSiteSearch.get(position).getPhone() + Config.RELATIVE, -1) == -1) {
			// Blanks the button while the request is in flight, so a recycled row shows no stale
			// relation.
			viewHolder.userSign.setImageDrawable(null);
			// These final copies let the anonymous callback reach this holder and this row's
			// entity.
			final ViewHolder viewHolder1 = viewHolder;
			final SiteSearchUsersEntity rowItem = mSiteSearch.get(position);
			// The path is the base URL, then the current user's phone, then "/", then the listed
			// user's phone.
			HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone + "/" + mSiteSearch.get(position).getPhone(),
					new JsonHttpResponseHandler("UTF-8") {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (null != response) {
								// A response holding errno stores nothing and leaves the button
								// blank.
								if (!response.has("errno")) {
									try {
										int relation = response.getInt("relation");
										// The relation is cached before the recycle check. Even if
										// this row now shows someone else, the next bind of this
										// user reads the cached value and skips the request.
										SPUtils.put(mContext, mSiteSearch.get(position).getPhone() + Config.RELATIVE,
												relation);
										// This is a reference comparison. If the button's tag is
										// no longer this entity, the view was reused and must not
										// be drawn on.
										if (viewHolder1.userSign.getTag() != rowItem) {
											return;
										}
										// Relations 0 and 2 show the add button, 1 shows the ok
										// button, and 3 shows the mutual button. Any other value
										// leaves the button blank.
										if (relation == 0) {
											viewHolder1.userSign.setImageResource(R.drawable.user_list_add_friend_btn);
										} else if (relation == 1) {
											viewHolder1.userSign.setImageResource(R.drawable.user_list_ok_friend_btn);
										} else if (relation == 2) {
											viewHolder1.userSign.setImageResource(R.drawable.user_list_add_friend_btn);
										} else if (relation == 3) {
											viewHolder1.userSign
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
		} else {
			// This branch runs only when the key exists, so the default 0 is not reached in
			// practice.
			int relation = (Integer) SPUtils.get(mContext, mSiteSearch.get(position).getPhone() + Config.RELATIVE, 0);
			if (relation == 0) {
				viewHolder.userSign.setImageResource(R.drawable.user_list_add_friend_btn);
			} else if (relation == 1) {
				viewHolder.userSign.setImageResource(R.drawable.user_list_ok_friend_btn);
			} else if (relation == 2) {
				viewHolder.userSign.setImageResource(R.drawable.user_list_add_friend_btn);
			} else if (relation == 3) {
				viewHolder.userSign.setImageResource(R.drawable.user_list_each_other_friend_btn);
			}
		}

		final ViewHolder viewHolder1 = viewHolder;
		viewHolder.userSign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event carries the relation read before the update below, plus the phone,
				// position, entity and button.
				EventBus.getDefault().post(new Event.RelativeEvent((Integer) SPUtils.get(mContext,
						mSiteSearch.get(position).getPhone() + Config.RELATIVE, 0),
						mSiteSearch.get(position).getPhone(), position, mSiteSearch.get(position), viewHolder1.userSign));
				
				// The cached state is updated at once, before any server reply: 0 becomes 1 and 2
				// becomes 3, while 1 and 3 stay unchanged. For example, relation 2 shows the add
				// button; one tap stores 3, and notifyDataSetChanged rebinds the row with the
				// mutual button.
				if ((Integer) SPUtils.get(mContext,
						mSiteSearch.get(position).getPhone() + Config.RELATIVE, 0) == 0) {
					SPUtils.put(mContext, mSiteSearch.get(position).getPhone() + Config.RELATIVE,
							1);
					notifyDataSetChanged();
				} else if ((Integer) SPUtils.get(mContext,
						mSiteSearch.get(position).getPhone() + Config.RELATIVE, 0) == 2) {
					SPUtils.put(mContext, mSiteSearch.get(position).getPhone() + Config.RELATIVE,
							3);
					notifyDataSetChanged();
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the six child views of one row so each inflated row is searched only once.
	 */
	static class ViewHolder {
		RoundImageView head;
		TextView userName;
		TextView schoolName;
		ImageView sex;
		RelativeLayout school_user_item_people;
		ImageButton userSign;
	}
}
