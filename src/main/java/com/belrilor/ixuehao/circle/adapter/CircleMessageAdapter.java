/*
 * Builds one mixed message list for circles out of four entity lists: new topics, replies to
 * topics, replies to replies, and likes on topics. The update list gives each row's type in
 * display order, and getItemViewType reads it. indexInType counts earlier rows of the same type to
 * pick the entry from the matching list, and getView binds that entry into one shared row layout,
 * showing or hiding the parts each type needs. Nicknames are fetched per user URL by MyTask and
 * kept in the nicknames map, so later binds of that URL fill at once. Like rows show the signed-in
 * user from UserUtils.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.CircleMessageEntity;
import com.belrilor.ixuehao.circle.entity.NewReplyReplyEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicReplyEntity;
import com.belrilor.ixuehao.circle.entity.TopicLikesEntity;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ScrollListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子消息列表适配器
 */
public class CircleMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleMessageEntity> mCircleMessageEntityList;
	private List<NewTopicEntity> mNewTopicEntityList;
	private List<NewTopicReplyEntity> mNewTopicReplyEntityList;
	private List<NewReplyReplyEntity> mNewReplyReplyEntityList;
	private List<TopicLikesEntity> mTopicLikesEntityList;
	/**
	 * One map per row, in display order; its "type" value, read as a string "0" to "3", picks the
	 * entity list the row comes from. It must hold at least as many entries as getCount returns,
	 * because getItemViewType indexes it by row position.
	 */
	private List<Map<String, Object>> update;
	/**
	 * Per-type cursors: getView sets each from indexInType before reading and steps it after
	 * binding, and setNotify(true) resets all four to 0.
	 */
	private int newTopicCount = 0, NewTopicReplyCount = 0, NewReplyReplyCount = 0, TopicLikesCount = 0;
	/**
	 * Nickname cache keyed by the full lookup URL. MyTask fills it on the UI thread and
	 * bindNickname reads it; nothing here removes entries, so it lasts as long as the adapter.
	 */
	private Map<String, String> nicknames = new HashMap<String, String>();

	/**
	 * Keeps the given lists by reference, so later changes the caller makes to them appear after
	 * the next notifyDataSetChanged or setNotify.
	 */
	public CircleMessageAdapter(Context context, List<NewTopicEntity> newTopicEntities, List<NewTopicReplyEntity> newTopicReplyEntities, List<NewReplyReplyEntity> newReplyReplyEntities, List<TopicLikesEntity> newLikesEntities, List<Map<String, Object>> update) {
		this.mContext = context;
		this.mNewTopicEntityList = newTopicEntities;
		this.mNewTopicReplyEntityList = newTopicReplyEntities;
		this.mNewReplyReplyEntityList = newReplyReplyEntities;
		this.mTopicLikesEntityList = newLikesEntities;
		this.update = update;
	}

	@Override
	public int getCount() {
		// Row count is the sum of the four list sizes, not the size of update. For example, 2
		// topics, 1 reply, 0 reply-replies and 3 likes give 6 rows, and update then needs 6 type
		// entries.
		return this.mNewTopicEntityList.size() + this.mNewTopicReplyEntityList.size() + this.mNewReplyReplyEntityList.size() + this.mTopicLikesEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		// The row's type chooses the list and its rank among rows of that type chooses the index;
		// a type of -1 returns null.
		int index = indexInType(position);
		switch (getItemViewType(position)) {
		case 0: return this.mNewTopicEntityList.get(index);
		case 1: return this.mNewTopicReplyEntityList.get(index);
		case 2: return this.mNewReplyReplyEntityList.get(index);
		case 3: return this.mTopicLikesEntityList.get(index);
		default: return null;
		}
	}

	/**
	 * Returns how many rows before position share its type, which is the row's index inside its
	 * own entity list. With types 0,1,0,3 in update, position 2 is type 0 and has one earlier
	 * type-0 row, so it maps to index 1 of the topic list. Each call rescans from row 0, so the
	 * cost grows with the position.
	 */
	private int indexInType(int position) {
		int type = getItemViewType(position);
		int index = 0;
		for (int i = 0; i < position; i++) {
			if (getItemViewType(i) == type) {
				index++;
			}
		}
		return index;
	}

	/**
	 * The view is tagged with the URL before any lookup starts, because MyTask captures that tag
	 * when it is created and later writes only if the tag still matches; a recycled view rebound
	 * to another user therefore ignores the old reply. Each cache miss starts a new task, so two
	 * binds of one URL before the first reply arrives make two requests.
	 */
	private void bindNickname(TextView view, String url) {
		view.setTag(url);
		if (nicknames.containsKey(url)) {
			view.setText(nicknames.get(url));
		} else {
			view.setText("");
			new MyTask(view).execute(url);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Recycled views are pooled per type 0 to 3, but every type inflates the same layout, so
		// the ViewHolder cast in getView holds for any recycled view.
		return 4;
	}
	
	@Override
	public int getItemViewType(int position) {
		// An empty update makes every row type -1, which equals AdapterView.ITEM_VIEW_TYPE_IGNORE,
		// and getView then binds nothing for that row. A type value outside "0" to "3" also falls
		// through to -1.
		if (update.size() != 0) {
			if (update.get(position).get("type").toString().equals("0"))
				return 0;
			else if (update.get(position).get("type").toString().equals("1"))
				return 1;
			else if (update.get(position).get("type").toString().equals("2"))
				return 2;
			else if (update.get(position).get("type").toString().equals("3"))
				return 3;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates once per new view and stores the found children in a ViewHolder set as the
		// view's tag. Recycled views reuse it, so each field must be set again for every row, or
		// it keeps the previous row's value.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_circle_message_item, null);
			holder.head = (ImageView) convertView.findViewById(R.id.activity_circle_message_head);
			holder.name = (TextView) convertView.findViewById(R.id.activity_circle_message_name);
			holder.sex = (ImageView) convertView.findViewById(R.id.activity_circle_message_sex);
			holder.updateTime = (TextView) convertView.findViewById(R.id.activity_circle_message_update_time);
			holder.school = (TextView) convertView.findViewById(R.id.activity_circle_message_school);
			holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.activity_circle_message_reply_layout);
			holder.ReplyText = (TextView) convertView.findViewById(R.id.activity_circle_message_reply_text);
			holder.WasReplyText = (TextView) convertView.findViewById(R.id.activity_circle_message_was_reply_text);
			holder.WasReplyContent = (TextView) convertView.findViewById(R.id.activity_circle_message_reply_content);
			holder.replyContent = (TextView) convertView.findViewById(R.id.activity_circle_message_reply_content);
			holder.messageReplyLayout = (LinearLayout) convertView.findViewById(R.id.activity_circle_message_layout);
			holder.content_02 = (TextView) convertView.findViewById(R.id.activity_circle_message_reply_content_02);
			holder.topicName = (TextView) convertView.findViewById(R.id.activity_circle_message_topic_name);
			holder.circleName = (TextView) convertView.findViewById(R.id.activity_circle_message_circle_name);
			holder.content_to = (TextView) convertView.findViewById(R.id.activity_circle_message_reply_content_to);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each row type reads its data through its own cursor field, which is first set from the
		// position: a row shows the entry whose index is the number of earlier rows of the same
		// type in update. If that index reaches its list size, the row keeps whatever the
		// recycled view last held.
		if (getItemViewType(position) == 0) {
			newTopicCount = indexInType(position);
			if (newTopicCount < mNewTopicEntityList.size()) {
				// The icon URL is stored in the head view's tag and read back below for the cache
				// check and the load.
				holder.head.setTag(mNewTopicEntityList.get(newTopicCount).getIcon());
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.replyLayout.setVisibility(View.GONE);
				holder.updateTime.setText(changeDate(mNewTopicEntityList.get(newTopicCount).getUpdated_at() + ""));
				if (mNewTopicEntityList.get(newTopicCount).getSex() == 1) {
					holder.sex.setImageResource(R.drawable.sex_man);
				} else {
					holder.sex.setImageResource(R.drawable.ex_women);
				}
				holder.school.setText(mNewTopicEntityList.get(newTopicCount).getSchool());
				holder.replyContent.setText("在您的圈子内发布了一个话题");
				// An empty icon shows the default head. Otherwise, when neither the memory cache
				// nor the disk cache has the image, the default is set first so a recycled row
				// does not show the previous user's picture while the load runs; both paths then
				// pass the trimmed URL to ImageLoader.
				if (!TextUtils.isEmpty(holder.head.getTag().toString())) {
					if (ImageLoader.getInstance().getMemoryCache().get(holder.head.getTag().toString()) == null && ImageLoader.getInstance().getDiskCache().get(holder.head.getTag().toString()) == null) {
						holder.head.setImageResource(R.drawable.default_head);
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					} else {
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					}
				} else {
					holder.head.setImageResource(R.drawable.default_head);
				}
				holder.updateTime.setText(changeDate(mNewTopicEntityList.get(newTopicCount).getUpdated_at() + ""));
				holder.messageReplyLayout.setVisibility(View.GONE);
				holder.topicName.setText(mNewTopicEntityList.get(newTopicCount).getTitle());
				holder.circleName.setText(mNewTopicEntityList.get(newTopicCount).getCircle_name());

				// name is tagged with its lookup URL and filled from the nickname cache, or cleared
				// until that lookup arrives.
				bindNickname(holder.name, AppContacts.url("http://203.0.113.10:8888/user/") + mNewTopicEntityList.get(newTopicCount).getCreator());
				// Stepping the cursor has no effect on the next row, since every row reassigns its
				// cursor from indexInType before use.
				newTopicCount++;
			}
		} else if (getItemViewType(position) == 1) {
			NewTopicReplyCount = indexInType(position);
			if (NewTopicReplyCount < mNewTopicReplyEntityList.size()) {
				holder.head.setTag(mNewTopicReplyEntityList.get(NewTopicReplyCount).getIcon().toString().trim());
				// Topic-reply rows put the reply text in replyContent and hide both reply blocks,
				// like topic rows.
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.replyLayout.setVisibility(View.GONE);
				if (mNewTopicReplyEntityList.get(NewTopicReplyCount).getSex() == 1) {
					holder.sex.setImageResource(R.drawable.sex_man);
				} else {
					holder.sex.setImageResource(R.drawable.ex_women);
				}
				holder.school.setText(mNewTopicReplyEntityList.get(NewTopicReplyCount).getSchool());
				holder.replyContent.setText(mNewTopicReplyEntityList.get(NewTopicReplyCount).getContent());
				if (!TextUtils.isEmpty(holder.head.getTag().toString())) {
					if (ImageLoader.getInstance().getMemoryCache().get(holder.head.getTag().toString()) == null && ImageLoader.getInstance().getDiskCache().get(holder.head.getTag().toString()) == null) {
						holder.head.setImageResource(R.drawable.default_head);
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					} else {
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					}
				} else {
					holder.head.setImageResource(R.drawable.default_head);
				}
				holder.updateTime.setText(changeDate(mNewTopicReplyEntityList.get(NewTopicReplyCount).getUpdated_at() + ""));
				holder.messageReplyLayout.setVisibility(View.GONE);
				holder.topicName.setText(mNewTopicReplyEntityList.get(NewTopicReplyCount).getTopic_name());
				holder.circleName.setText(mNewTopicReplyEntityList.get(NewTopicReplyCount).getCircle_name());
				
				bindNickname(holder.name, AppContacts.url("http://203.0.113.10:8888/user/") + mNewTopicReplyEntityList.get(NewTopicReplyCount).getCreator());
				NewTopicReplyCount++;
			}
		} else if (getItemViewType(position) == 2) {
			NewReplyReplyCount = indexInType(position);
			if (NewReplyReplyCount < mNewReplyReplyEntityList.size()) {
				holder.head.setTag(mNewReplyReplyEntityList.get(NewReplyReplyCount).getIcon().toString().trim());
				// Reply-to-reply rows show both reply blocks and hide replyContent. content_02
				// ends up holding getContent_to, because the later set on it replaces the earlier
				// one, and content_to holds getContent.
				holder.messageReplyLayout.setVisibility(View.VISIBLE);
				holder.replyContent.setVisibility(View.GONE);
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.content_02.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getContent());
				if (mNewReplyReplyEntityList.get(NewReplyReplyCount).getSex() == 1) {
					holder.sex.setImageResource(R.drawable.sex_man);
				} else {
					holder.sex.setImageResource(R.drawable.ex_women);
				}
				holder.content_02.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getContent_to());
				holder.content_to.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getContent());
				holder.topicName.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getTopic_name());
				holder.circleName.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getCircle_name());
				holder.school.setText(mNewReplyReplyEntityList.get(NewReplyReplyCount).getSchool());
				// The replied-to side is labelled with the fixed text meaning "me".
				holder.WasReplyText.setText("我");
				holder.updateTime.setText(changeDate(mNewReplyReplyEntityList.get(NewReplyReplyCount).getUpdated_at() + ""));
				holder.messageReplyLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(holder.head.getTag().toString())) {
					if (ImageLoader.getInstance().getMemoryCache().get(holder.head.getTag().toString()) == null && ImageLoader.getInstance().getDiskCache().get(holder.head.getTag().toString()) == null) {
						holder.head.setImageResource(R.drawable.default_head);
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					} else {
						ImageLoader.getInstance().displayImage(holder.head.getTag().toString().trim(), holder.head, Config.headOptions);
					}
				} else {
					holder.head.setImageResource(R.drawable.default_head);
				}
				
				// Both name and ReplyText are bound to the creator's URL; on a cache miss each
				// view starts its own lookup.
				bindNickname(holder.name, AppContacts.url("http://203.0.113.10:8888/user/") + mNewReplyReplyEntityList.get(NewReplyReplyCount).getCreator());
				bindNickname(holder.ReplyText, AppContacts.url("http://203.0.113.10:8888/user/") + mNewReplyReplyEntityList.get(NewReplyReplyCount).getCreator());
				NewReplyReplyCount++;
			}
		} else if (getItemViewType(position) == 3) {
			TopicLikesCount = indexInType(position);
			if (TopicLikesCount < mTopicLikesEntityList.size()) {
				holder.replyContent.setVisibility(View.VISIBLE);
				holder.replyLayout.setVisibility(View.GONE);
				holder.messageReplyLayout.setVisibility(View.GONE);
				holder.topicName.setText(mTopicLikesEntityList.get(TopicLikesCount).getTopic_name());
				holder.circleName.setText(mTopicLikesEntityList.get(TopicLikesCount).getCircle_name());
				holder.updateTime.setText(changeDate(mTopicLikesEntityList.get(TopicLikesCount).getCreated_at() + ""));
				// Builds the message with the like count in red. For 12 likes the inserted piece
				// is " 12 ", and the span covers its whole length, from 0 to 4.
				SpannableStringBuilder sb = new SpannableStringBuilder();
				sb.append("你的话题得到了一个赞，点赞人数达到: ");
				SpannableString ss = new SpannableString(" " + mTopicLikesEntityList.get(TopicLikesCount).getLikes() + " ");
				ss.setSpan(new ForegroundColorSpan(Color.RED), 0, (" " + mTopicLikesEntityList.get(TopicLikesCount).getLikes() + " ").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				sb.append(ss);
				sb.append(" 人");
				holder.replyContent.setText(sb);
				// Like rows describe the user's own topic, so head, school, nickname and sex come
				// from the signed-in user's UserUtils record, not from the entity.
				ImageLoader.getInstance().displayImage(UserUtils.getInstance(mContext).getIcon(), holder.head, Config.headOptions);
				holder.school.setText(UserUtils.getInstance(mContext).getSchool());
				// Clearing the tag makes any pending MyTask for this recycled view fail its tag
				// check, so a late nickname cannot replace the user's own.
				holder.name.setTag(null);
				holder.name.setText(UserUtils.getInstance(mContext).getNickName());
				if (UserUtils.getInstance(mContext).getSex() == 1) {
					holder.sex.setImageResource(R.drawable.sex_man);
				} else {
					holder.sex.setImageResource(R.drawable.ex_women);
				}
				TopicLikesCount++;
			}
		}

		return convertView;
	}
	
	/**
	 * Treats the string as milliseconds since the epoch and formats it as month, day and 24-hour
	 * time in the device's default time zone, giving text like "03月05日 14:07". A non-numeric
	 * string makes Long.parseLong throw NumberFormatException.
	 */
	private String changeDate(String dateStr) {
		Date date = new Date(Long.parseLong(dateStr));
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
		StringBuilder sb = new StringBuilder();
		sb.append(format.format(c.getTime()));
		return sb.toString();
	}

	/**
	 * Child views found once per inflated row and reused while the view is recycled.
	 */
	class ViewHolder {
		ImageView head, sex;
		TextView name, updateTime, school, replyContent, WasReplyText, ReplyText, WasReplyContent, content_02, topicName, circleName, content_to;
		LinearLayout replyLayout, messageReplyLayout;
		ScrollListView listView;
	}
	
	/**
	 * Passing true rewinds all four per-type cursors to 0; getView sets each cursor from the row
	 * position before use. Passing false only asks for a redraw and leaves the cursors
	 * where they are.
	 */
	public void setNotify(boolean isTop) {
		if (isTop) {
			newTopicCount = 0;
			NewTopicReplyCount = 0;
			NewReplyReplyCount = 0;
			TopicLikesCount = 0;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Fetches a user record, caches its nickname by URL and writes it into the TextView it was
	 * given, only if that view still carries the tag it had when the task was created.
	 */
	class MyTask extends AsyncTask<String, Void, String> {
		TextView nickname;
		/**
		 * The view's tag at construction time, which is the lookup URL when bindNickname creates
		 * the task; it is compared again on completion.
		 */
		Object tag;
		String url;

		public MyTask(TextView nickname) {
			this.nickname = nickname;
			this.tag = nickname.getTag();
		}

		@Override
		protected String doInBackground(String... params) {
			// The URL is kept for onPostExecute, which uses it as the cache key.
			url = params[0];
			// A new DefaultHttpClient is made for each request, and the finally block shuts its
			// connection manager down on every path, including errors.
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				// Only a 200 response returns its body, decoded as UTF-8. Any other status, or a
				// protocol or I/O error, returns null and leaves the view blank.
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread. A body with an errno key is ignored. Otherwise the nickname
			// is cached even if the view has moved on, and it is written to the view only when the
			// view's tag still equals the one captured at creation. A missing nickname key or
			// malformed JSON throws JSONException, which is caught and printed.
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (!object.has("errno")) {
						String name = object.getString("nickname");
						nicknames.put(url, name);
						if (tag != null && tag.equals(nickname.getTag())) {
							nickname.setText(name);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
