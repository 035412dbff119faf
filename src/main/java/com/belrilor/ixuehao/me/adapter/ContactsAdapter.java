/*
 * Shows a list of users with avatar, name, school and a relation button, and opens
 * AttentionActivity for a row when it is tapped. Each bind sends a GET for the relation code
 * between the current user and the row's user and picks the button drawable from that code. When
 * type is 1, the current user's own row hides the button. The eachOther field is overwritten by
 * each reply.
 */
package com.belrilor.ixuehao.me.adapter;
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
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.entity.SearchFriendEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAdapter extends BaseAdapter {
	private Context context;
	private List<SearchFriendEntity> list;
	private int eachOther;
	DisplayImageOptions options;
	/**
	 * Mode flag from the caller; only the value 1 is checked, and it hides the relation button on
	 * the current user's own row.
	 */
	private int type;

	public ContactsAdapter(List<SearchFriendEntity> list, Context context,int type) {
		this.list = list;
		this.context = context;
		// default_head is shown while loading, for an empty URI and on failure; RGB_565 uses two
		// bytes per pixel instead of four, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head).
				showImageForEmptyUri(R.drawable.default_head).
				showImageOnFail(R.drawable.default_head).cacheInMemory(true).
				cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		this.type = type;
	}

	@Override
	public int getCount() {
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
					R.layout.adapter_contacts_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder holderRef = holder;
		final SearchFriendEntity entity = list.get(position);
		// The entity itself is stored as the tag so a late reply can check, by reference, that the
		// view still shows this row.
		holder.contacts_nexus.setTag(entity);
		ImageLoader.getInstance().displayImage(entity.icon, holder.adapter_contacts_head, options);
		holder.adapter_contacts_name.setText(entity.nickname);
		holder.adapter_contacts_school.setText(entity.getSchool());
		// Requested anew each time the row is bound, so a recycled row waits for its own reply
		// before its drawable is right.
		HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//user/")
				+ UserUtils.getInstance(context).getPhone()
				+ "/" + entity.phone, new JsonHttpResponseHandler() {
			public void onSuccess(int i, Header[] headers,JSONObject jsonObject) {
				super.onSuccess(i, headers, jsonObject);
				// Reference comparison: if the view was rebound to another entity while this
				// request was pending, the reply is ignored.
				if (holderRef.contacts_nexus.getTag() != entity) {
					return;
				}
				if (jsonObject != null) {
					boolean b = JsonLoginRegiste.isSuccess(jsonObject);
					if (b) {
						try {
							// Type 1 compares the row's phone with the current user's phone; on a
							// match the button is hidden and the relation code is not read.
							if (type == 1) {
								if (list.get(position).getPhone().equals(UserUtils.getInstance(context).getPhone())) {
									holderRef.contacts_nexus.setVisibility(View.GONE);
								} else {
									holderRef.contacts_nexus.setVisibility(View.VISIBLE);
									// Code 0 or 2 shows the add drawable, 1 the reduce drawable, 3
									// the mutual drawable; any other code keeps the previous one.
									eachOther = jsonObject.getInt("relation");
									if (eachOther == 0) {
										holderRef.contacts_nexus
												.setBackgroundResource(R.drawable.me_attention_add);
									} else if (eachOther == 1) {
										holderRef.contacts_nexus
												.setBackgroundResource(R.drawable.me_attention_reduce);
									} else if (eachOther == 3) {
										holderRef.contacts_nexus
												.setBackgroundResource(R.drawable.me_attention_each_other);
									} else if (eachOther == 2) {
										holderRef.contacts_nexus
												.setBackgroundResource(R.drawable.me_attention_add);
									}
								}
							} else {
								// Other types always show the button, even on the current user's
								// own row.
								holderRef.contacts_nexus.setVisibility(View.VISIBLE);
								eachOther = jsonObject.getInt("relation");
								if (eachOther == 0) {
									holderRef.contacts_nexus.setBackgroundResource(R.drawable.me_attention_add);
								} else if (eachOther == 1) {
									holderRef.contacts_nexus.setBackgroundResource(R.drawable.me_attention_reduce);
								} else if (eachOther == 3) {
									holderRef.contacts_nexus.setBackgroundResource(R.drawable.me_attention_each_other);
								} else if (eachOther == 2) {
									holderRef.contacts_nexus.setBackgroundResource(R.drawable.me_attention_add);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(context, JsonLoginRegiste.getError(jsonObject), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		// The whole row opens the attention screen, passing the row's phone as the "otherPhone"
		// extra.
		holder.contacts_relative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,AttentionActivity.class);
				intent.putExtra("otherPhone", list.get(position).phone);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Holds the five row views found once per inflated layout; it is nested in this adapter, so it
	 * is a different type from the holder in AddAttentionAdapter.
	 */
	class ViewHolder {
		ImageView adapter_contacts_head;
		TextView adapter_contacts_name;
		TextView adapter_contacts_school;
		ImageView contacts_nexus;
		RelativeLayout contacts_relative;
		public ViewHolder(View view) {
			adapter_contacts_head = (ImageView) view
					.findViewById(R.id.adapter_contacts_head);
			adapter_contacts_name = (TextView) view
					.findViewById(R.id.adapter_contacts_name);
			adapter_contacts_school = (TextView) view
					.findViewById(R.id.adapter_contacts_school);
			contacts_nexus = (ImageView) view
					.findViewById(R.id.contacts_nexus);
			contacts_relative = (RelativeLayout) view.findViewById(R.id.contacts_relative);
		}
	}
}
