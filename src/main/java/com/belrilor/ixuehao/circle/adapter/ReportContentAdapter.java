/*
 * Binds report records into list rows for a moderation screen, where each row shows the avatar and
 * nickname of the entity's friend record, a relative timestamp, and a styled sentence naming the
 * reported post's author and reason with a tappable suffix that opens the post. Two image controls
 * drive moderation: one marks the report processed while keeping the post, and the other first
 * deletes the topic and then marks the report processed. processPosts writes the outcome into the
 * shared entity, so any later rebinding shows it, and it touches row views only when the tag set
 * in getView still points at that entity. A post id of 0 is the deleted marker, read by the
 * rendering, the link click and the button handlers.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.ReportContentEntity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportContentAdapter extends BaseAdapter {

	private List<ReportContentEntity> list;
	private Context context;

	public ReportContentAdapter(Context context,
			List<ReportContentEntity> list) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_reportcontentitem, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// On reuse a fresh holder is built from the recycled row instead of being read back
			// from its tag; the lookups return the same child views either way.
			holder = new ViewHolder(convertView);
		}
		final ReportContentEntity entity = list.get(position);
		// The entity is stored on this view so processPosts can tell, when a response arrives,
		// whether this row still shows the same record.
		holder.adapter_reportcontent_no.setTag(entity);

		ImageLoader.getInstance().displayImage(entity.getFriend().icon,
				holder.adapter_reportcontent_heard, Config.headOptions);
		holder.adapter_reportcontent_name.setText(entity.getFriend().nickname);
		// created_at is read as epoch milliseconds; a non-numeric value throws
		// NumberFormatException here.
		long time = Long.parseLong(entity.getCreated_at());
		long now = System.currentTimeMillis();
		long between = now - time;
		// Integer division truncates, so 150 seconds gives 2 minutes, and 90 minutes falls to the
		// hour branch as 90 / 60 = 1 hour.
		int minuts = (int) (between / 1000 / 60);
		// Anything under 120 seconds, including a future timestamp that gives a negative
		// difference, shows the just-now label.
		if (minuts <= 1) {
			holder.adapter_reportcontent_time.setText("刚刚");
		} else if (minuts < 60) {
			holder.adapter_reportcontent_time.setText(String.valueOf(minuts)
					+ "分钟前");
		} else if (minuts < 24 * 60) {
			holder.adapter_reportcontent_time.setText(String
					.valueOf(minuts / 60) + "小时前");
		} else {
			Date date = new Date(time);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(date);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String sd = sdf.format(gc.getTime());
			// Dropping the first two characters removes the century digits, leaving a two-digit
			// year followed by month and day.
			sd = sd.substring(2, sd.length());
			holder.adapter_reportcontent_time.setText(sd);
		}
		// 举报<昵称>的帖子包含<原因>内容[查看详情]
		SpannableStringBuilder style = new SpannableStringBuilder("举报"
				+ entity.getPosts().getNickname() + "的帖子包含"
				+ entity.getReason() + "内容[查看详情]");
		// Offsets are rebuilt from the same pieces as the text, so the red span covers exactly the
		// reason; with nickname "ab" and reason "xy" the prefix is 2 + 2 + 5 = 9 characters,
		// giving the range 9 to 11.
		style.setSpan(new ForegroundColorSpan(Color.RED),
				("举报" + entity.getPosts().getNickname() + "的帖子包含")
						.length(),
				("举报" + entity.getPosts().getNickname() + "的帖子包含"
						+ entity.getReason()).length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// The gray span starts after the reason and its two-character suffix and runs to the end;
		// in the same example that is 13 to 19, the six bracketed characters.
		style.setSpan(new ForegroundColorSpan(Color.GRAY), ("举报"
				+ entity.getPosts().getNickname() + "的帖子包含"
				+ entity.getReason() + "内容").length(), ("举报"
				+ entity.getPosts().getNickname() + "的帖子包含"
				+ entity.getReason() + "内容[查看详情]").length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		// A post id of 0 means the post was deleted, so a toast is shown instead of opening
		// PostsActivity with the id extra.
		OnClickListener goPostsActivity = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.getPosts().getId() == 0) {
					Toast.makeText(context, "帖子已经被删除", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, PostsActivity.class);
					intent.putExtra("id", entity.getPosts().getId());
					context.startActivity(intent);
				}
			}
		};
		// The clickable span covers the same range as the gray span, so only the bracketed suffix
		// reacts to taps.
		style.setSpan(new Clickable(goPostsActivity),
				("举报" + entity.getPosts().getNickname() + "的帖子包含"
						+ entity.getReason() + "内容").length(), ("举报"
						+ entity.getPosts().getNickname() + "的帖子包含"
						+ entity.getReason() + "内容[查看详情]").length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		holder.adapter_reportcontent_content.setText(style);
		// Without LinkMovementMethod the TextView does not pass taps to ClickableSpan, and the
		// suffix would not open the post.
		holder.adapter_reportcontent_content.setMovementMethod(LinkMovementMethod.getInstance());
		// Three states: processed with id 0 is deleted, processed with a live id is kept, and
		// unprocessed shows both actions.
		if (entity.isProcessed()) {
			if (entity.getPosts().getId() == 0) {
				holder.adapter_reportcontent_no.setVisibility(View.GONE);
				holder.adapter_reportcontent_yes.setVisibility(View.VISIBLE);

				holder.adapter_reportcontent_text_no
						.setVisibility(View.VISIBLE);
				holder.adapter_reportcontent_text_yes.setVisibility(View.GONE);
				holder.adapter_reportcontent_text_no
						.setClickable(false);
			} else {
				holder.adapter_reportcontent_no.setVisibility(View.VISIBLE);
				holder.adapter_reportcontent_yes.setVisibility(View.GONE);
				holder.adapter_reportcontent_text_no.setVisibility(View.GONE);
				holder.adapter_reportcontent_text_yes.setVisibility(View.VISIBLE);
				holder.adapter_reportcontent_no
						.setClickable(false);
			}
		} else {
			holder.adapter_reportcontent_no.setVisibility(View.VISIBLE);
			holder.adapter_reportcontent_yes.setVisibility(View.GONE);
			holder.adapter_reportcontent_text_no.setVisibility(View.VISIBLE);
			holder.adapter_reportcontent_text_yes.setVisibility(View.GONE);
		}
		// Keep action: marks the report processed without deleting the post; it is ignored once
		// the entity is processed.
		holder.adapter_reportcontent_text_no
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (entity.isProcessed()) return;
						processPosts(entity, holder, 1);
					}
				});
		// Delete action: removes the topic first and marks the report processed only if that
		// succeeds.
		holder.adapter_reportcontent_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entity.isProcessed()) return;
				// The topic is addressed by school and post id, with the user's phone as a query
				// parameter.
				HttpUtils.delete(
						context,
						AppContacts.url("http://203.0.113.10:8888/") + "/school/"
								+ UserUtils.getInstance(context).getSchool()
								+ "/topics/" + entity.getPosts().getId()
								+ "?phone="
								+ UserUtils.getInstance(context).getPhone(),
						BaseActivity.initHeader(), new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// Both isSuccess and the "success" flag must hold before views
								// change.
								if (response != null
										&& JsonLoginRegiste.isSuccess(response)) {
									try {
										if (response.getBoolean("success")) {
											processPosts(entity, holder, 2);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
			}
		});
		return convertView;
	}

	/**
	 * 处理帖子:删除或者保留
	 */
	public void processPosts(final ReportContentEntity entity,
			final ViewHolder holder, final int action) {
		// Marks one report as processed on the server, addressed by the report's own id rather
		// than the post id.
		HttpUtils.delete(
				context,
				AppContacts.url("http://203.0.113.10:8888/") + "/school/"
						+ UserUtils.getInstance(context).getSchool()
						+ "/topics/reports/" + entity.getId() + "/process",
				BaseActivity.initHeader(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null
								&& JsonLoginRegiste.isSuccess(response)) {
							try {
								// The entity keeps the new state, so a rebound row shows it too.
								if (response.getBoolean("success")) {
									// Action 2 zeroes the post id, which getView and the link
									// listener read as deleted.
									entity.setProcessed(true);
									if (action == 2) {
										entity.getPosts().setId(0);
									}
								}
								if (response.getBoolean("success")
										&& holder.adapter_reportcontent_no.getTag() == entity) {
									// Action 1 produces the same layout as the kept state in
									// getView, and action 2 the same as the deleted state.
									if (action == 1) {
										holder.adapter_reportcontent_text_no
												.setVisibility(View.GONE);
										holder.adapter_reportcontent_text_yes
												.setVisibility(View.VISIBLE);
										holder.adapter_reportcontent_no
												.setVisibility(View.VISIBLE);
										holder.adapter_reportcontent_yes
												.setVisibility(View.GONE);
										holder.adapter_reportcontent_no
												.setClickable(false);
									} else if (action == 2) {
										holder.adapter_reportcontent_text_no
												.setVisibility(View.VISIBLE);
										holder.adapter_reportcontent_text_yes
												.setVisibility(View.GONE);
										holder.adapter_reportcontent_no
												.setVisibility(View.GONE);
										holder.adapter_reportcontent_yes
												.setVisibility(View.VISIBLE);
										holder.adapter_reportcontent_text_no
												.setClickable(false);
									}
								}
							} catch (JSONException e) {
								// A missing or non-boolean success key lands here and leaves both
								// entity and views unchanged.
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Caches the row's child views looked up by id.
	 */
	class ViewHolder {
		YuanImageView adapter_reportcontent_heard;
		// 名字
		TextView adapter_reportcontent_name;
		// 时间
		TextView adapter_reportcontent_time;
		// 内容
		TextView adapter_reportcontent_content;
		// 删除
		ImageView adapter_reportcontent_no;
		// 已删除
		ImageView adapter_reportcontent_yes;
		/**
		 * Acts as the keep control; its tapped state is shown by adapter_reportcontent_text_yes.
		 */
		ImageView adapter_reportcontent_text_no;
		ImageView adapter_reportcontent_text_yes;

		public ViewHolder(View view) {
			adapter_reportcontent_heard = (YuanImageView) view
					.findViewById(R.id.adapter_reportcontent_heard);
			adapter_reportcontent_name = (TextView) view
					.findViewById(R.id.adapter_reportcontent_name);
			adapter_reportcontent_time = (TextView) view
					.findViewById(R.id.adapter_reportcontent_time);
			adapter_reportcontent_content = (TextView) view
					.findViewById(R.id.adapter_reportcontent_content);
			adapter_reportcontent_no = (ImageView) view
					.findViewById(R.id.adapter_reportcontent_no);
			adapter_reportcontent_yes = (ImageView) view
					.findViewById(R.id.adapter_reportcontent_yes);
			adapter_reportcontent_text_no = (ImageView) view
					.findViewById(R.id.adapter_reportcontent_text_no);
			adapter_reportcontent_text_yes = (ImageView) view
					.findViewById(R.id.adapter_reportcontent_text_yes);
		}
	}

	/**
	 * Adapts an OnClickListener to a text span so the same listener object can serve both.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private final OnClickListener mListener;

		public Clickable(OnClickListener l) {
			mListener = l;
		}

		/**
		 * 重写父类点击事件
		 */
		@Override
		public void onClick(View v) {
			// ClickableSpan passes the TextView that was tapped, which is forwarded unchanged.
			mListener.onClick(v);
		}
	}
}
