/*
 * Binds each CircleDetailsEntity to a row with its name, icon, member and topic counts, and a
 * button whose look depends on the current user's relation to the circle. On every bind, getView
 * posts the circle id and the phone stored in SQuser to the relation endpoint, using headers from
 * initHeader that carry the stored token. The button is then styled from the first result. The
 * button's tag holds the row position, so replies that arrive after the row is recycled are
 * dropped. Tapping the row's enter area opens EnterCircleActivity for that circle.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceEntity;
import com.belrilor.ixuehao.circle.entity.GetCircleNexceListEntity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCircleItemAdapter extends BaseAdapter {
	Context context;
	public int foodpoition;
	ArrayList<CircleDetailsEntity> list;
	DisplayImageOptions options;
	private SQuser sqUser;

	public AllCircleItemAdapter(Context context,
			ArrayList<CircleDetailsEntity> list, int position) {
		this.context = context;
		this.list = list;
		this.foodpoition = position;
		// Uses the default head image as the stub, for an empty URI and on failure, and caches
		// images in memory and on disk in RGB_565.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_head)
				.showImageForEmptyUri(R.drawable.default_head)
				.showImageOnFail(R.drawable.default_head).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// SQuser supplies the phone for each request body and the token for each request header.
		sqUser = new SQuser(context);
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
					R.layout.adapter_all_circle_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The member count shown is one more than getMember_count, so 9 shows as 10.
		holder.all_circle_atten.setText(String.valueOf(list.get(position).getMember_count() + 1));
		holder.all_circle_item_title.setText(list.get(position).getName());
		holder.all_circle_theme.setText(String.valueOf(list.get(position).getTopic_count()));
		ImageLoader.getInstance().displayImage(list.get(position).getIcon(), holder.all_circle_head,Config.headOptions);
		
		StringEntity stringEntity = null;// 请求实体
		// The request body holds a one-element for_relation array with this circle's id and the
		// user's phone; fastjson serializes it to JSON, which is sent as UTF-8.
		GetCircleNexceListEntity nexceEntity = new GetCircleNexceListEntity();
		GetCircleNexceEntity[] circleNexceEntity = new GetCircleNexceEntity[1];
		circleNexceEntity[0] = new GetCircleNexceEntity();
		circleNexceEntity[0].setId(list.get(position).getId());
		circleNexceEntity[0].setPhone(sqUser.selectString("phone"));
		nexceEntity.setFor_relation(circleNexceEntity);
		try {
			stringEntity = new StringEntity(JSON.toJSON(nexceEntity).toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		final ViewHolder holder1 = holder;
		// Tags the button with the position right before the request; the reply checks this tag.
		holder1.all_circle_button.setTag(position);
		// A request goes out on every bind, so scrolling a row back into view asks the server
		// again.
		HttpUtils.post(context,AppContacts.url("http://203.0.113.11:8888//social_circle/member/relation"), initHeader(), "application/json", stringEntity,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// If the button's tag no longer equals this position, the row has been
						// rebound to another circle, and the reply is ignored so it cannot style
						// the wrong row.
						if (!Integer.valueOf(position).equals(holder1.all_circle_button.getTag())) {
							return;
						}
						if (response != null) {
							Log.i("response", "------------" + response);
							// Only a reply that JsonLoginRegiste accepts as a success, with a
							// non-empty results array, changes the button.
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									JSONArray array = response.getJSONArray("results");
									if (array.length()!=0 && array != null) {
										JSONObject jsonobject = array.getJSONObject(0);
										// Relation 0 shows the add button, 1 the owner button and
										// 2 the reduce button, while 3 hides the button; any other
										// value leaves it as it was.
										if(jsonobject.getInt("relation")==0){
											holder1.all_circle_button.setVisibility(View.VISIBLE);
											holder1.all_circle_button.setBackgroundResource(R.drawable.circle_add);
										}else if(jsonobject.getInt("relation")==2){
											holder1.all_circle_button.setVisibility(View.VISIBLE);
											holder1.all_circle_button.setBackgroundResource(R.drawable.circle_reduce);
										}else if(jsonobject.getInt("relation")==3){
											holder1.all_circle_button.setVisibility(View.GONE);
										}else if(jsonobject.getInt("relation")==1){
											holder1.all_circle_button.setVisibility(View.VISIBLE);
											holder1.all_circle_button.setBackgroundResource(R.drawable.circle_owner_circle_btn);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
		// position is final, so the listener opens the circle bound when it was created; a new
		// listener replaces it on each bind.
		holder.all_circle_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnterCircleActivity.class);
				intent.putExtra("circleID", list.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView all_circle_item_title;
		TextView all_circle_atten;
		TextView all_circle_theme;
		ImageButton all_circle_button;
		ImageView all_circle_head;
		RelativeLayout all_circle_enter;

		public ViewHolder(View view) {
			all_circle_item_title = (TextView) view
					.findViewById(R.id.all_circle_item_title);
			all_circle_atten = (TextView) view
					.findViewById(R.id.all_circle_atten);
			all_circle_theme = (TextView) view
					.findViewById(R.id.all_circle_theme);
			all_circle_button = (ImageButton) view
					.findViewById(R.id.all_circle_button);
			all_circle_head = (ImageView) view
					.findViewById(R.id.all_circle_head);
			all_circle_enter = (RelativeLayout) view
					.findViewById(R.id.all_circle_enter);
		}
	}
	
	/**
	 * Builds the Content-Type and token headers sent with the relation request; getElements
	 * returns null for both.
	 */
	public Header[] initHeader() {
		Header[] headers = new Header[] { new Header() {
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}

			@Override
			public String getValue() {
				return "Application/Json";
			}

			@Override
			public String getName() {
				return "Content-Type";
			}
		}, new Header() {
			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}

			@Override
			public String getValue() {
				// The token is read from SQuser each time getValue is called, not when the array
				// is built.
				return sqUser.selectString("token");
			}

			@Override
			public String getName() {
				return "token";
			}
		} };
		return headers;
	}

}
