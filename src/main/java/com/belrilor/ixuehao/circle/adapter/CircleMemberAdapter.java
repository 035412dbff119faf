/*
 * Lists circle members, one row per SearchFriendEntity, showing nickname, school, a sex icon and
 * the avatar. Each bind also sends an HTTP request for the relation between the phone stored in
 * sqUser and the member's phone, and the response sets the row's relation icon. The relation
 * view's tag holds the bound position, so a reply that arrives after the row was recycled is
 * dropped. Tapping a row opens AttentionActivity with the member's phone as "otherPhone".
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleMemberAdapter extends BaseAdapter {
	private List<SearchFriendEntity> list;
	private Context context;
	private SQuser sqUser;

	public CircleMemberAdapter(List<SearchFriendEntity> list, Context context) {
		this.list = list;
		this.context = context;
		// sqUser is queried with selectString("phone") on every bind, both for the request path
		// and for hiding the icon on the user's own row.
		sqUser = new SQuser(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks getItem and getView for no positions.
		return (list == null) ? 0 : list.size();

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_circlemember, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.circlemeber_item_name.setText(list.get(position).getNickname());
		holder.circlemeber_item_school.setText(list.get(position).getSchool());
		// Only a sex value of 0 picks the women icon; any other value shows the man icon.
		if (list.get(position).getSex() == 0) {
			holder.circlemeber_item_sex.setBackgroundResource(R.drawable.ex_women);
		} else {

			holder.circlemeber_item_sex.setBackgroundResource(R.drawable.sex_man);
		}
		ImageLoader.getInstance().displayImage(
				list.get(position).getIcon(), holder.circlemeber_item_image,
				options);
		// The anonymous handler can only capture a final local. The response writes into this
		// holder only while it still shows the same row.
		final ViewHolder callbackHolder = holder;
		callbackHolder.circlemember_nexus.setTag(Integer.valueOf(position));
		// 查询当前用户与该成员的关注关系
		HttpUtils.get(AppContacts.url("http://203.0.113.20:8888//")
				+ "user/"
				+ sqUser.selectString("phone")
				+ "/" + list.get(position).getPhone(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Example: a view bound to position 2 is recycled for position 7 before
						// the first reply arrives; the tag now reads 7, so the reply for 2 returns
						// here without touching the row.
						if (!Integer.valueOf(position).equals(
								callbackHolder.circlemember_nexus.getTag())) {
							return;
						}
						if (response != null) {
							// When isSuccess reports true, the relation is read. Otherwise the
							// error text from the response is shown as a toast.
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									// On the current user's own row the relation icon is hidden;
									// every other row makes it visible again, which matters
									// because a recycled view may have been hidden.
									if(list.get(position).getPhone().equals(sqUser.selectString("phone"))){
										callbackHolder.circlemember_nexus
											.setVisibility(View.GONE);
									}else{
										callbackHolder.circlemember_nexus
											.setVisibility(View.VISIBLE);
									// getInt throws JSONException when "relation" is missing or
									// not numeric; the catch then leaves the icon's previous
									// background.
									eachOther = response.getInt("relation");
									// Values 0 and 2 both show the add icon, 1 shows the reduce
									// icon and 3 the each-other icon; any other value keeps
									// whatever background the view already had.
									if (eachOther == 0) {
										callbackHolder.circlemember_nexus
												.setBackgroundResource(R.drawable.me_attention_add);
									} else if (eachOther == 1) {
										callbackHolder.circlemember_nexus
												.setBackgroundResource(R.drawable.me_attention_reduce);
									} else if (eachOther == 3) {
										callbackHolder.circlemember_nexus
												.setBackgroundResource(R.drawable.me_attention_each_other);
									} else if (eachOther == 2) {
										callbackHolder.circlemember_nexus
												.setBackgroundResource(R.drawable.me_attention_add);
									}
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								
								Toast.makeText(context,
										JsonLoginRegiste.getError(response),
										Toast.LENGTH_SHORT).show();
							}

						}

					}

				});
		// A new listener is set on every bind, replacing the one from the view's previous row, so
		// a tap always uses the position bound last.
		holder.cirlce_member_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AttentionActivity.class);
				intent.putExtra("otherPhone", list.get(position).getPhone());
				context.startActivity(intent);
			}
		});

		return convertView;

	}

	/**
	 * Written by each row's callback and read only right after, within that same callback.
	 */
	private int eachOther;
	/**
	 * The default head image is shown while loading, for an empty URI and on failure; images are
	 * cached in memory and on disk and decoded as RGB_565, two bytes per pixel.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_head)
			.showImageForEmptyUri(R.drawable.default_head)
			.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	class ViewHolder {
		ImageView circlemeber_item_image;
		TextView circlemeber_item_name;
		ImageView circlemeber_item_sex;
		TextView circlemeber_item_school;
		RelativeLayout cirlce_member_item;
		ImageView circlemember_nexus;

		public ViewHolder(View view) {

			circlemeber_item_image = (ImageView) view
					.findViewById(R.id.circlemeber_item_image);
			circlemeber_item_name = (TextView) view
					.findViewById(R.id.circlemeber_item_name);
			circlemeber_item_sex = (ImageView) view
					.findViewById(R.id.circlemeber_item_sex);

			circlemeber_item_school = (TextView) view
					.findViewById(R.id.circlemeber_item_school);
			cirlce_member_item = (RelativeLayout) view
					.findViewById(R.id.cirlce_member_item);
			circlemember_nexus = (ImageView) view
					.findViewById(R.id.circlemember_nexus);

		}
	}

}
