/*
 * Shows up to three topic search results, filling each row from a TopicsDetailsEntity and loading
 * the creator's nickname over HTTP in the background. getView reuses rows through a Viewholder
 * kept as the row's tag, binds the local fields, and tags the nickname TextView with the request
 * URL before starting a MyTask. The task remembers that tag when it is built and later compares it
 * with the view's current tag, so a recycled row never shows a nickname fetched for an earlier
 * position.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.circle.entity.TopicsDetailsEntity;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleSearchTopicAdapter extends BaseAdapter {
	private Context mContext;
	private List<TopicsDetailsEntity> mTopicsEntityList;
	/**
	 * Positions whose nickname request has already been started.
	 */
	private List<Integer> list;

	public CircleSearchTopicAdapter(Context context,
			List<TopicsDetailsEntity> topicsEntityList) {
		this.mContext = context;
		this.mTopicsEntityList = topicsEntityList;
		list = new ArrayList<Integer>();
	}

	@Override
	public int getCount() {
		// Caps the row count at three: 5 topics give 3 rows, 2 topics give 2, and an empty list
		// gives none.
		return mTopicsEntityList.size() < 3 ? mTopicsEntityList.size() : 3;
	}

	@Override
	public Object getItem(int position) {
		return mTopicsEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_circle_topic_item, null);
			holder = new Viewholder();
			holder.fine = (ImageView) convertView
					.findViewById(R.id.activity_circle_topic_fine);
			holder.has_image = (ImageView) convertView
					.findViewById(R.id.activity_circle_topic_has_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.activity_circle_topic_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.activity_circle_topic_date);
			holder.people_name = (TextView) convertView
					.findViewById(R.id.activity_circle_topic_people_name);
			holder.sex = (ImageView) convertView
					.findViewById(R.id.activity_circle_topic_people_sex);
			holder.praise_number = (TextView) convertView
					.findViewById(R.id.activity_circle_topic_praise_number);
			holder.reply_number = (TextView) convertView
					.findViewById(R.id.activity_circle_topic_reply_number);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}
		// A non-empty picture array shows the image marker; GONE rather than INVISIBLE removes its
		// space from the row.
		if (mTopicsEntityList.get(position).getPics().length != 0) {
			holder.has_image.setVisibility(View.VISIBLE);
		} else {
			holder.has_image.setVisibility(View.GONE);
		}
		holder.name.setText(mTopicsEntityList.get(position).getTitle());
		// Only a value of 1 selects the male icon; every other value, including 0, gets the other
		// drawable.
		if (mTopicsEntityList.get(position).getSex() == 1) {
			holder.sex.setImageResource(R.drawable.sex_man);
		} else {
			holder.sex.setImageResource(R.drawable.ex_women);
		}

		holder.praise_number.setText(mTopicsEntityList.get(position)
				.getLikes_count() + "");
		holder.reply_number.setText(mTopicsEntityList.get(position)
				.getReplys_count() + "");
		holder.date.setText(changeDate((mTopicsEntityList.get(position)
				.getUpdated_at())));
		// Every binding starts a request; only the latest request for a view updates its text.
		String userUrl = AppContacts.url("http://203.0.113.10:8888/user/")
				+ mTopicsEntityList.get(position).getCreator();
		// Must run before MyTask is constructed, because the task's constructor reads this tag as
		// its request identity.
		holder.people_name.setTag(userUrl);
		// Clears the text a reused row may still show from its previous position while the new
		// request is pending.
		holder.people_name.setText("");
		if (!list.contains(position)) {
			list.add(position);
		}
		new MyTask(holder.people_name).execute(new String[] { userUrl });
		return convertView;
	}

	class Viewholder {
		ImageView fine;
		ImageView has_image;
		TextView name;
		TextView date;
		TextView people_name;
		ImageView sex;
		TextView praise_number;
		TextView reply_number;
	}

	/**
	 * Reads the string as epoch milliseconds and formats it as yyyy-MM-dd in the device's default
	 * time zone, e.g. "86400000" gives 1970-01-02 in UTC; a non-numeric string makes
	 * Long.parseLong throw out of getView.
	 */
	private String changeDate(String string) {
		Date date = new Date(Long.parseLong(string));
		Calendar mycal = Calendar.getInstance();
		mycal.setTime(date);
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(mycal.getTime());
	}

	class MyTask extends AsyncTask<String, Void, String> {

		TextView nickname;
		Object requestTag;

		public MyTask(TextView nickname) {
			this.nickname = nickname;
			// The tag is captured now, on the main thread, so onPostExecute can tell whether the
			// view was rebound during the request.
			this.requestTag = nickname.getTag();
		}

		/**
		 * Runs off the main thread and creates its own client, which the finally block shuts down.
		 * It returns the body only for status 200; any other status or a protocol or I/O error
		 * yields null.
		 */
		protected String doInBackground(String... params) {
			// 创建客户端对象
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String userInfo = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					return userInfo;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Skips a failed request and any view whose tag has changed since the task started, as
			// happens when the row is reused for another creator.
			if (result != null && requestTag != null
					&& requestTag.equals(nickname.getTag())) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply carrying an "errno" key counts as an error and leaves the text
					// blank; unparseable JSON is only logged.
					if (!jsonObject.has("errno")) {
						nickname.setText(jsonObject.getString("nickname"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
