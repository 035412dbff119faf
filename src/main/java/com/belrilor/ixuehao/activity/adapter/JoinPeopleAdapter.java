/*
 * Binds a list of participants to ListView rows that show each one's avatar and nickname. Tapping
 * an avatar opens AttentionActivity with that participant's phone in the "otherPhone" extra.
 * getView reuses rows through a ViewHolder kept in each row's tag. Avatars load through the shared
 * ImageLoader singleton, using default_head when there is no URL or while an uncached image loads.
 * The inner AsyncTask MyTask fetches one user's JSON from the URL passed as its first parameter,
 * then fills the given views and click listener on the UI thread.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinPeopleAdapter extends BaseAdapter {
	/**
	 * Reassigned on every getView call, so it only describes the row being bound in the current
	 * call.
	 */
	private ViewHolder holder = null;
	private DisplayMetrics dm;
	/**
	 * Kept as a BaseActivity because the constructor needs its window manager and the click
	 * handlers call startActivity on it.
	 */
	private BaseActivity mContext;

	/**
	 * Held by reference, not copied; getCount dereferences it directly, so it must not be null.
	 */
	private List<UserPhoneResponseEntity> mList;

	public JoinPeopleAdapter(BaseActivity context,
			List<UserPhoneResponseEntity> list) {
		this.mContext = context;
		dm = new DisplayMetrics();
		// Fills dm with the metrics of the activity's default display, once, at construction.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row: inflate it, look up its child views once and cache
		// them in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_join_item, null);
			holder.PeopleIcon = (ImageView) convertView
					.findViewById(R.id.activity_join_item_image);
			holder.PeopleNumber = (TextView) convertView
					.findViewById(R.id.activity_join_item_text);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.activity_join_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.PeopleNumber.setText(mList.get(position).getInfo().getNickname());
		holder.PeopleNumber.setTextColor(Color.parseColor("#323232"));
		// The icon URL is stored as a String tag, and the checks and loads below read it back; an
		// empty URL selects the default head.
		holder.PeopleIcon.setTag(mList.get(position).getInfo().getIcon());
		if (!holder.PeopleIcon.getTag().toString().equals("")) {

			// 缓存中都没有时先显示默认头像，再异步加载
			if (ImageLoader.getInstance()
					.getDiskCache()
					.get(holder.PeopleIcon.getTag().toString()) == null
					&& ImageLoader
							.getInstance()
							.getMemoryCache()
							.get(holder.PeopleIcon.getTag().toString()) == null) {
				holder.PeopleIcon.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(holder.PeopleIcon.getTag().toString(), holder.PeopleIcon,
						Config.headOptions);
			} else {
				// At least one cache holds the URL, so displayImage runs without first resetting
				// to the default head.
				ImageLoader.getInstance().displayImage(holder.PeopleIcon.getTag().toString(), holder.PeopleIcon,
						Config.headOptions);
			}
		} else {
			holder.PeopleIcon.setImageResource(R.drawable.default_head);
		}

		// A new listener is attached on every bind and captures this call's final position, so a
		// tap reads the phone of the item at that position.
		holder.PeopleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentStart = new Intent(mContext,
						AttentionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("otherPhone", mList.get(position).getPhone());
				intentStart.putExtras(bundle);
				mContext.startActivity(intentStart);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView PeopleIcon;
		TextView PeopleNumber;
		RelativeLayout layout;
	}

	/**
	 * params[0] is the request URL; doInBackground returns the body for an HTTP 200 response, or
	 * null otherwise.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		ImageView PeopleIcon;
		TextView PeopleNumber;

		private UserBean mUserBean;

		public MyTask(ImageView PeopleIcon, TextView PeopleNumber) {
			this.PeopleIcon = PeopleIcon;
			this.PeopleNumber = PeopleNumber;
		}

		@Override
		protected String doInBackground(String... params) {
			// Creates a new DefaultHttpClient for each task run.
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(params[0]);
			HttpResponse response = null;
			try {
				response = httpClient.execute(request);
				// Any status other than 200 falls through to return null, the same as a network
				// exception.
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(), "utf-8");
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A null result (failed request or non-200 status) leaves the views unchanged.
				if (result != null) {
					JSONObject jsonResult = new JSONObject(result);

					// An "errno" key marks an error body; only code 200017 shows a toast, and any
					// other code is ignored silently.
					if (jsonResult.has("errno")) {
						// 手机号不存在
						if (jsonResult.getString("errno").equals("200017")) {
							Toast.makeText(mContext, "参与者手机号不存在！", Toast.LENGTH_SHORT).show();
						}

					} else {
						// A body without "errno" is parsed whole by fastjson into a UserBean.
						mUserBean = JSON.parseObject(result.toString(),
								UserBean.class);
						PeopleNumber.setText(mUserBean.getNickname());
						PeopleNumber.setTextColor(Color.parseColor("#323232"));
						ImageLoader.getInstance().displayImage(mUserBean.getIcon(),
								PeopleIcon, Config.options);
						// This listener takes the phone from the parsed UserBean, not from mList.
						PeopleIcon.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intentStart = new Intent(mContext,
										AttentionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("otherPhone",
										mUserBean.getPhone());
								intentStart.putExtras(bundle);
								mContext.startActivity(intentStart);
							}
						});

					}

				}
			} catch (JSONException e) {
				// Malformed JSON is only logged; the views keep whatever they showed before.
				e.printStackTrace();
			}
		}
	}
}
