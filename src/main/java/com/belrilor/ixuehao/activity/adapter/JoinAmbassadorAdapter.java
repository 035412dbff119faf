/*
 * Lists activity participants, showing each one's nickname and avatar from the backing list;
 * tapping the avatar opens AttentionActivity for that participant's phone. Avatars load through
 * ImageLoader, with a default head when the icon is empty or not yet cached. A nested AsyncTask
 * fetches a user record by URL and rebinds the name, color, avatar and click target to the fetched
 * user. It reports "200017" errors with a toast.
 */
package com.belrilor.ixuehao.activity.adapter;

import android.app.Activity;
import android.content.Context;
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

public class JoinAmbassadorAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserPhoneResponseEntity> mList;
	private DisplayMetrics dm;
	/**
	 * A single holder field is reassigned on every getView call rather than being kept per call,
	 * so it always refers to the row bound most recently.
	 */
	private ViewHolder holder = null;
	public JoinAmbassadorAdapter(Activity context,List<UserPhoneResponseEntity> list){
		mContext = context;
		dm = new DisplayMetrics();
		// Fills dm with the current display's metrics at construction time.
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		mList = list;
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
		return position;
	}

    /**
     * Binds the participant at this position, inflating the row only when there is no recycled
     * view.
     */
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        
        
    	if (convertView == null){
			holder = new ViewHolder();
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_join_item, null);
			holder.PeopleIcon = (ImageView) convertView.findViewById(R.id.activity_join_item_image);
			holder.PeopleNumber = (TextView) convertView.findViewById(R.id.activity_join_item_text);
			holder.layout = (RelativeLayout)convertView.findViewById(R.id.activity_join_item_layout);
			
			convertView.setTag(holder);
			
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
    	holder.PeopleNumber.setText(mList.get(position).getInfo().getNickname());
    	// The neutral color is set on every bind because MyTask paints the name pink, and a
    	// recycled row would otherwise keep that color.
    	holder.PeopleNumber.setTextColor(Color.parseColor("#323232"));
    	
    	
    	// Icon URL kept as the view's tag and read back for the cache checks. An empty string
    	// shows the default head without a load.
    	holder.PeopleIcon.setTag(mList.get(position).getInfo().getIcon());
		if(!holder.PeopleIcon.getTag().toString().equals("")){
			if(ImageLoader.getInstance().getDiskCache().get(holder.PeopleIcon.getTag().toString()) != null||
					ImageLoader.getInstance().getMemoryCache().get(holder.PeopleIcon.getTag().toString()) != null){
				ImageLoader.getInstance().displayImage(holder.PeopleIcon.getTag().toString(), holder.PeopleIcon, Config.headOptions);
			}else{
				holder.PeopleIcon.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(holder.PeopleIcon.getTag().toString(), holder.PeopleIcon, Config.headOptions);
			}
		}else{
			holder.PeopleIcon.setImageResource(R.drawable.default_head);
		}
		
		// A new listener is attached on each bind, capturing this position. A recycled row
		// therefore opens the participant it currently shows, passing that participant's phone as
		// the "otherPhone" extra.
		holder.PeopleIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intentStart = new Intent(mContext,AttentionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("otherPhone", mList.get(position).getPhone());
				intentStart.putExtras(bundle);
				mContext.startActivity(intentStart);
			}
		});
		return convertView;
	}
   
    
   class MyTask extends AsyncTask<String, Void, String>{
		ImageView PeopleIcon;
		TextView PeopleNumber;
		private UserBean mUserBean;
		public MyTask(ImageView PeopleIcon,TextView PeopleNumber){
			this.PeopleIcon = PeopleIcon;
			this.PeopleNumber = PeopleNumber;
		}
		/**
		 * Blocking GET of params[0] off the UI thread. Returns the UTF-8 body only when the status
		 * is 200, and null on any other status or on a protocol or I/O exception.
		 */
		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			
			HttpGet get = new HttpGet(params[0]);
			try {
				HttpResponse response = client.execute(get);
				if(response.getStatusLine().getStatusCode() == 200){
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
			if(result != null){
				try {
					JSONObject object = new JSONObject(result);
					// 返回中带 errno 表示查询失败
					if(object.has("errno")){
						if(object.getString("errno").equals("200017")){
							Toast.makeText(mContext, "参与者手机号不存在！", Toast.LENGTH_SHORT).show();
						}
					}else{
						mUserBean = JSON.parseObject(result.toString(), UserBean.class);
						PeopleNumber.setTextColor(Color.parseColor("#FD3161"));
						PeopleNumber.setText(mUserBean.getNickname());
						ImageLoader.getInstance().displayImage(mUserBean.getIcon(), PeopleIcon,Config.options);
						// The new listener reads mUserBean when tapped, so it opens the fetched
						// user's phone and not the list entry's.
						PeopleIcon.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intentStart = new Intent(mContext,AttentionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("otherPhone", mUserBean.getPhone());
								intentStart.putExtras(bundle);
								mContext.startActivity(intentStart);
							}
						});
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only logged, leaving the views unchanged.
					e.printStackTrace();
				}
				
			}
		}
	}
	/**
	 * Views of one participant row, cached in the row's tag.
	 */
	class ViewHolder{
		ImageView PeopleIcon;
		TextView PeopleNumber;
		RelativeLayout layout;
	}
}
