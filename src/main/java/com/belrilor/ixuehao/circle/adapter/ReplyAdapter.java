/*
 * Binds a list of Reply_ReplysEntity items to recycled reply-row views for display. getView
 * inflates or reuses a row through ViewHolder, then fills in several things: the emoji-converted
 * content, a relative timestamp, and the speaker and reply-target nicknames. The nicknames come
 * from asynchronous user lookups. Before each lookup the name TextView is tagged with the entity,
 * and the response is written only if the tag is still that entity, so a row recycled for another
 * position keeps its new data. Tapping either name opens AttentionActivity for that user's phone.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.entity.Reply_ReplysEntity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyAdapter extends BaseAdapter {
	List<Reply_ReplysEntity> list;
	Context context;

	public ReplyAdapter(List<Reply_ReplysEntity> list, Context context) {
		this.list = list;
		this.context = context;

	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView and getItem are never asked to index
		// it.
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
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_reply_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Reply_ReplysEntity entity = list.get(position);
		// This adapter always hides the extra row container.
		holder.adapter_reply_linear.setVisibility(View.GONE);
		// "lz" replies hide the reply-target line and skip its lookup. Every other type shows the
		// line and fetches the target's nickname.
		if (entity.getReply_type().equals("lz")) {
			holder.adapter_reply_item_linear.setVisibility(View.GONE);
		} else {
			holder.adapter_reply_item_linear.setVisibility(View.VISIBLE);
			final ViewHolder holder1 = holder;
			// Tagging before the request lets the callback detect that the row was rebound.
			// Clearing the text keeps a recycled row from showing the previous reply's nickname
			// while the lookup is pending.
			holder1.adapter_reply_item_to.setTag(entity);
			holder1.adapter_reply_item_to.setText("");
			HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + entity.getReply_to(),
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									// This compares by identity, so only the exact entity bound at
									// request time accepts the nickname.
									if (holder1.adapter_reply_item_to.getTag() == entity) {
										holder1.adapter_reply_item_to.setText(response.getString("nickname"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else {
								Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
							}

						}

					});
		}

		// The listener is attached even for "lz" rows, whose target line is hidden.
		holder.adapter_reply_item_to
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								AttentionActivity.class);
						intent.putExtra("otherPhone", entity.getReply_to());
						context.startActivity(intent);

					}
				});

		final ViewHolder holder1 = holder;
		holder1.adapter_reply_item_speak.setTag(entity);
		holder1.adapter_reply_item_speak.setText("");
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + entity.getCreator(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (JsonLoginRegiste.isSuccess(response)) {
							try {
								if (holder1.adapter_reply_item_speak.getTag() == entity) {
									holder1.adapter_reply_item_speak.setText(response.getString("nickname"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							Toast.makeText(context, "用户不存在", Toast.LENGTH_SHORT).show();
						}
					}

				});
		

		holder.adapter_reply_item_speak
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context,
								AttentionActivity.class);
						intent.putExtra("otherPhone", entity.getCreator());
						context.startActivity(intent);

					}
				});

		// 把文字转成表情
		Spannable span = SmileUtils.getSmiledText(context,
				entity.getContent());
		// 设置内容
		holder.adapter_reply_item_content.setText(span,
				TextView.BufferType.SPANNABLE);
		// updated_at must be a decimal millisecond string, otherwise parseLong throws
		// NumberFormatException.
		long createdTime = Long.parseLong(entity.getUpdated_at());

		// 距今的分钟数
		int m = (int) ((System.currentTimeMillis() - createdTime) / 1000 / 60);
		if (m <= 1) {
			holder.adapter_reply_date.setText("刚刚");
		} else if (m < 60) {
			holder.adapter_reply_date.setText(String.valueOf(m) + "分钟前");

		} else if (m < 60 * 24) {
			// For example, m = 150 gives 150 / 60 = 2 hours, because the remainder is dropped.
			holder.adapter_reply_date.setText(String.valueOf(m / 60) + "小时前");
		} else {
			// At 1440 minutes or more, an absolute date is shown instead. substring(2) drops the
			// first two digits of the four-digit year, leaving a yy-MM-dd form.
			Date dat = new Date(createdTime);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dat);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			String sb = format.format(gc.getTime());
			sb = sb.substring(2, sb.length());
			holder.adapter_reply_date.setText(sb);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row, so reuse skips the findViewById calls.
	 */
	class ViewHolder {
		TextView adapter_reply_item_speak;
		TextView adapter_reply_item_to;
		TextView adapter_reply_item_content;
		LinearLayout adapter_reply_item_linear;
		TextView adapter_reply_date;
		LinearLayout adapter_reply_linear;

		public ViewHolder(View view) {

			adapter_reply_item_speak = (TextView) view
					.findViewById(R.id.adapter_reply_item_speak);
			adapter_reply_item_to = (TextView) view
					.findViewById(R.id.adapter_reply_item_to);
			adapter_reply_item_content = (TextView) view
					.findViewById(R.id.adapter_reply_item_content);
			adapter_reply_item_linear = (LinearLayout) view
					.findViewById(R.id.adapter_reply_item_linear);
			adapter_reply_date = (TextView) view
					.findViewById(R.id.adapter_reply_date);
			adapter_reply_linear = (LinearLayout) view
					.findViewById(R.id.adapter_reply_linear);

		}
	}
}
