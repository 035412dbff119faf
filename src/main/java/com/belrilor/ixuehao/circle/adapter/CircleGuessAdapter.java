/*
 * Feeds a pinned-section list whose row 0 is a header and whose rows 1 to n show
 * mCircleDetailsEntityList entries at index position - 1. getView builds the header fresh on every
 * call. Its more button opens AllCircleActivity and its refresh button broadcasts the FILTER
 * action. An HTTP request for a fixed circle ID fills the header's summary views once a 200
 * response is parsed. Entry rows use the usual convertView and ViewHolder tag reuse.
 * getItemViewType, getViewTypeCount and isItemViewTypePinned agree on two types, with type 0 as
 * the pinned header.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.ui.AllCircleActivity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.widget.PinnedSectionListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 猜你想加入的圈子
 */
public class CircleGuessAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context mContext;
	private List<CircleDetailsEntity> mCircleDetailsEntityList;

	public CircleGuessAdapter(Context context,
			List<CircleDetailsEntity> circleDetailsEntityList) {
		this.mContext = context;
		this.mCircleDetailsEntityList = circleDetailsEntityList;
	}

	/**
	 * Broadcast action sent by the header's refresh button, with an int extra "tag" of 0; only
	 * receivers registered for this exact string react.
	 */
	private String FILTER = "LISTEN_CIRCLE_HOME_REFERSH";

	@Override
	public int getCount() {
		// One extra row is added for the header, so an empty list still gives a count of 1 and a
		// list of 3 entries gives 4.
		return mCircleDetailsEntityList.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The header has no backing entity, so position 0 returns null; position 3 returns list
		// index 2.
		return 0 == position ? null : mCircleDetailsEntityList.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// Ids are shifted by one, so the header gets 1 and the first entry gets 2.
		return position + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0 == position ? 0 : 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		int type = getItemViewType(position);
		// The header branch ignores convertView and always inflates a new view, so each call also
		// sends a new network request; this holder is never stored as a tag.
		if (isItemViewTypePinned(type)) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_circle_title_pinned_item, null);
			viewHolder.more = (Button) convertView
					.findViewById(R.id.activity_circle_home_pinned_more);
			viewHolder.refersh = (ImageButton) convertView
					.findViewById(R.id.activity_circle_home_pinned_refersh);

			viewHolder.head = (ImageView) convertView
					.findViewById(R.id.activity_circle_home_guess_head);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.activity_circle_home_guess_name);
			viewHolder.type = (TextView) convertView
					.findViewById(R.id.activity_circle_home_guess_type);
			viewHolder.number = (TextView) convertView
					.findViewById(R.id.activity_circle_home_guess_number);
			viewHolder.topicNumber = (TextView) convertView
					.findViewById(R.id.activity_circle_home_guess_topic_number);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.activity_circle_home_ixuehao_circle_layout);
			// 按下更多
			viewHolder.more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AllCircleActivity.class);
					mContext.startActivity(intent);
				}
			});
			// 点击刷新
			viewHolder.refersh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FILTER);
					intent.putExtra("tag", 0);
					mContext.sendBroadcast(intent);
				}
			});
			// 猜你让我加入的圈子 推荐的圈子
			final Map<Integer, ViewHolder> map = new HashMap<Integer, ViewHolder>();
			map.put(position, viewHolder);
			String cirleID = "103";
			String urlGuess = AppContacts.url("http://203.0.113.10:8888//social_circle/")
					+ cirleID;
			HttpUtils.get(urlGuess, new JsonHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Only an exact 200 fills the header; any other status, or a failure, leaves
					// the inflated layout's defaults and no click listener on the layout.
					if (statusCode == 200) {
						final CircleDetailsEntity mCircleDetailsEntity = JSON
								.parseObject(response.toString(),
										CircleDetailsEntity.class);
						map.get(position).name.setText(mCircleDetailsEntity
								.getName());
						map.get(position).type.setText(mCircleDetailsEntity
								.getType());
						// With a numeric count the addition runs before the string concatenation,
						// so a member count of 5 shows as 6; the entry rows add one the same way.
						map.get(position).number.setText(mCircleDetailsEntity
								.getMember_count() + 1 + "");
						map.get(position).topicNumber
								.setText(mCircleDetailsEntity.getTopic_count()
										+ "");
						ImageLoader.getInstance().displayImage(
								mCircleDetailsEntity.getIcon(),
								map.get(position).head, Config.headOptions);

						// 创建其布局的点击监听方法
						map.get(position).layout
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										int circleID = mCircleDetailsEntity
												.getId();
										Bundle bundle = new Bundle();
										bundle.putInt("circleID", circleID);
										Intent intent = new Intent(mContext,
												EnterCircleActivity.class);
										intent.putExtras(bundle);
										mContext.startActivity(intent);
									}
								});

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});
		} else {
			// Entry rows reuse convertView, and the tag set here is read back on recycle, so views
			// of this type must always carry a ViewHolder tag.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_circle_title_item, null);
				viewHolder.head = (ImageView) convertView
						.findViewById(R.id.activity_circle_home_guess_head);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.activity_circle_home_guess_name);
				viewHolder.type = (TextView) convertView
						.findViewById(R.id.activity_circle_home_guess_type);
				viewHolder.number = (TextView) convertView
						.findViewById(R.id.activity_circle_home_guess_number);
				viewHolder.topicNumber = (TextView) convertView
						.findViewById(R.id.activity_circle_home_guess_topic_number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 猜你让我加入的圈子
			viewHolder.name
					.setText(mCircleDetailsEntityList
							.get(position - 1).getName());
			viewHolder.type
					.setText(mCircleDetailsEntityList
							.get(position - 1).getType());
			viewHolder.number
					.setText(mCircleDetailsEntityList
							.get(position - 1).getMember_count() + 1 + "");
			viewHolder.topicNumber
					.setText(mCircleDetailsEntityList
							.get(position - 1).getTopic_count() + "");
			ImageLoader.getInstance().displayImage(
					mCircleDetailsEntityList
							.get(position - 1).getIcon(),
					viewHolder.head, Config.headOptions);
		}
		return convertView;
	}

	/**
	 * Shared by both row kinds: entry rows fill only the five text and image fields, while more,
	 * refersh and layout are set only for the header.
	 */
	class ViewHolder {
		ImageView head;
		TextView name;
		TextView type;
		TextView number;
		TextView topicNumber;
		Button more;
		ImageView refersh;
		LinearLayout layout;// 盛放布局的容器
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return 0 == viewType;
	}
}
