/*
 * Shows a list of activities as home-page rows, filling each recycled row's date, name, school,
 * type, head count, status badge and poster from the bean at that position. Up to three ambassador
 * avatars per row are fetched asynchronously: getView marks each of the three slots with a Boolean
 * tag, and initAmbassador requests that ambassador's user record and then loads the icon through
 * ImageLoader. Each request's URL is stored in the row's ViewHolder, so a response that arrives
 * after the row has been rebound to another position is ignored.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HomeActivityAdapter extends BaseAdapter {

	/**
	 * Context used for inflating row layouts; the constructor requires an Activity so it can also
	 * read the display metrics.
	 */
	private Context mContext;
	/**
	 * Backing list read directly by position; the adapter does not copy it, so changes to it show
	 * after the list is refreshed.
	 */
	private List<ActivityDetailsFastBean> mList;
	private DisplayMetrics dm;
	
	public HomeActivityAdapter(Activity context,List<ActivityDetailsFastBean> list){
		mContext = context;
		mList = list;
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	/**
	 * Row count is the size of the backing list.
	 */
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Uses the position as the id, so ids are only stable while the list order stays the same.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds one row, inflating and caching the views in a ViewHolder only when there is no view to
	 * recycle. Every field is rewritten on each call, because a recycled view still shows the
	 * previous position's data.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder= null;
		if (convertView == null){
			holder = new ViewHolder();
			holder.layoutList = new ArrayList<>();
			holder.imageList = new ArrayList<>();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_home_item, null);
			holder.mActivityHomeDate = (TextView) convertView.findViewById(R.id.activity_home_date);
			holder.mActivityHomeName = (TextView) convertView.findViewById(R.id.activity_home_name);
			holder.mActivityHomeUniversity = (TextView) convertView.findViewById(R.id.activity_home_university);
			holder.mActivityHomeType = (TextView) convertView.findViewById(R.id.activity_home_type);
			holder.mActivityNumber = (TextView) convertView.findViewById(R.id.activity_home_number);
			holder.mActivityHomeStatus = (TextView) convertView.findViewById(R.id.activity_home_status);
			holder.mActivityHomePoster = (ImageView) convertView.findViewById(R.id.activity_home_poster);
			holder.typeLayout = (RelativeLayout) convertView.findViewById(R.id.activity_home_item_type_frame);
			holder.mAmbassadorLayout = (LinearLayout) convertView.findViewById(R.id.ambassador_layout);
			holder.mActivityAmbassadorInvitioning = (TextView)convertView.findViewById(R.id.ambassador_invitationing);
			holder.layout_01 = (RelativeLayout) convertView.findViewById(R.id.activity_home_item_layout_01);
			holder.layout_02 = (RelativeLayout) convertView.findViewById(R.id.activity_home_item_layout_02);
			holder.layout_03 = (RelativeLayout) convertView.findViewById(R.id.activity_home_item_layout_03);
			holder.image_01 = (ImageView) convertView.findViewById(R.id.activity_home_item_image_01);
			holder.image_02 = (ImageView) convertView.findViewById(R.id.activity_home_item_image_02);
			holder.image_03 = (ImageView) convertView.findViewById(R.id.activity_home_item_image_03);
			
			holder.supportLayout = (FrameLayout) convertView.findViewById(R.id.activity_home_support_layout);
			holder.supportNumber = (TextView) convertView.findViewById(R.id.activity_home_item_support_number);
			holder.supportDescription = (TextView) convertView.findViewById(R.id.activity_home_item_support_description);
			holder.supportNormalLayout = (LinearLayout) convertView.findViewById(R.id.activity_home_support_normal_layout);
			holder.supportOther = (ImageView) convertView.findViewById(R.id.activity_home_support_other);
			
			// The two lists let the ambassador code address the three slots by index 0 to 2
			// instead of by field name.
			holder.imageList.add(holder.image_01);
			holder.imageList.add(holder.image_02);
			holder.imageList.add(holder.image_03);
			
			holder.layoutList.add(holder.layout_01);
			holder.layoutList.add(holder.layout_02);
			holder.layoutList.add(holder.layout_03);
			
			
			convertView.setTag(holder);
			
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// The poster URL is kept in the view's tag and read back below to decide between the
		// placeholder and the cached image.
		holder.mActivityHomePoster.setTag(mList.get(position).getPoster());  // 为每一个图片设置Tag
		// 初始化大使信息，通过接口获取用户头像
		if(mList.get(position).getAmbassadors() != null&&mList.get(position).getAmbassadors().length != 0){
			holder.mActivityAmbassadorInvitioning.setVisibility(View.GONE);
			holder.mAmbassadorLayout.setVisibility(View.VISIBLE);
			// With fewer than three ambassadors, slots past the end are tagged false so
			// initAmbassador hides their image. For example, 2 ambassadors give the tags true,
			// true, false. The Boolean tags must be set before each initAmbassador call, because
			// an earlier response may have replaced the tag with an icon string, and
			// initAmbassador casts the tag to boolean.
			if(mList.get(position).getAmbassadors().length < 3){
				for(int i=0;i<3;i++){
					if(i<mList.get(position).getAmbassadors().length){
						holder.imageList.get(i).setTag(true);
					}else{
						holder.imageList.get(i).setTag(false);
					}
					initAmbassador(position,holder,i,mList.get(position).getAmbassadors().length,holder.layoutList,holder.imageList);
				}
			}else{
				// With three or more ambassadors, only the first three get a slot; the rest are
				// not shown.
				for(int i=0;i<3;i++){
				    holder.imageList.get(i).setTag(true);
					initAmbassador(position,holder,i,mList.get(position).getAmbassadors().length,holder.layoutList,holder.imageList);
				}
			}
		}else{
            // No ambassadors: the invitation text replaces the avatar row.
            holder.mActivityAmbassadorInvitioning.setVisibility(View.VISIBLE);
            holder.mAmbassadorLayout.setVisibility(View.GONE);
        }
		// 初始化活动时间
		holder.mActivityHomeDate.setText(""+mList.get(position).getDate().substring(4, 6)+"-"+mList.get(position).getDate().substring(6, 8)+" "+mList.get(position).getTime_start().substring(0, 2)
				+":"+mList.get(position).getTime_start().substring(2, 4)+"-"+mList.get(position).getTime_end().substring(0, 2)+":"+mList.get(position).getTime_end().substring(2, 4));
		// Assumes the date has at least 8 characters and both times have at least 4, because the
		// line above slices them. Characters 4–5 and 6–7 of the date become the "MM-DD" part.
		// Times such as "0930" and "1130" become "09:30-11:30".
		holder.mActivityHomeName.setText(mList.get(position).getName());
		holder.mActivityHomeUniversity.setText(mList.get(position).getSchool());
		holder.mActivityHomeType.setText(mList.get(position).getType());
		// The figure combines the participant count, the ambassador count (0 when the array is
		// null) and a further 1.
		holder.mActivityNumber.setText(mList.get(position).getParticipants_count()+(mList.get(position).getAmbassadors() == null ? 0 : mList.get(position).getAmbassadors().length)+1+"");
		// Status 0, 1 and 2 each set their own label and badge background. Any other value leaves
		// the text and background the recycled row already had.
		if(mList.get(position).getStatus() == 0){
			holder.mActivityHomeStatus.setText("即将开始");
			holder.typeLayout.setBackgroundResource(R.drawable.type_frame);
		}else if(mList.get(position).getStatus() == 1){
			holder.mActivityHomeStatus.setText("正在进行");
			holder.typeLayout.setBackgroundResource(R.drawable.homepage_green);
		}else if(mList.get(position).getStatus() == 2){
			holder.mActivityHomeStatus.setText("已经结束");
			holder.typeLayout.setBackgroundResource(R.drawable.homepage_grey);
		}
		
		// An empty poster URL shows the no-poster drawable. Otherwise, when the image is not found
		// in the caches, the loading drawable is set first so the recycled row doesn't briefly
		// show an old poster.
		if(!TextUtils.isEmpty(holder.mActivityHomePoster.getTag().toString())){
			if(ImageLoader.getInstance().getMemoryCache().get(holder.mActivityHomePoster.getTag().toString()) != null||
					ImageLoader.getInstance().getDiskCache().get(holder.mActivityHomePoster.toString()) != null){
				ImageLoader.getInstance().displayImage(holder.mActivityHomePoster.getTag().toString(), holder.mActivityHomePoster, Config.options);
			}else{
				holder.mActivityHomePoster.setImageResource(R.drawable.poster_loading);
				final String url = holder.mActivityHomePoster.getTag().toString();
				ImageLoader.getInstance().displayImage(url, holder.mActivityHomePoster, Config.options);
			}
			
		}else{
			holder.mActivityHomePoster.setImageResource(R.drawable.poster_no);
		}
		return convertView;
	}

	/**
	 * Fills ambassador slot i of a row. It reads the Boolean tag set by getView, then either
	 * requests that ambassador's user record by phone number or hides the slot's image and clears
	 * its stored URL. The slot's layout is made visible in both cases, and only the image
	 * visibility changes.
	 */
	private void initAmbassador(int position,final ViewHolder holder,final int i,int length,List<RelativeLayout> layoutList,List<ImageView> imageList){
		layoutList.get(i).setVisibility(View.VISIBLE);
		final ImageView imageView = imageList.get(i);
		boolean flag = (boolean) imageView.getTag();
		if(flag){
			imageView.setVisibility(View.VISIBLE);
			// The request URL ends with the ambassador's phone number. It is recorded in
			// holder.ambassadorUrls[i] so the callback can tell whether this row still belongs to
			// the same ambassador.
			final String requestUrl = AppContacts.url("http://203.0.113.10:8888/user/")+mList.get(position).getAmbassadors()[i].getPhone();
			holder.ambassadorUrls[i] = requestUrl;
			HttpUtils.get(requestUrl, new JsonHttpResponseHandler("utf-8"){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				super.onSuccess(statusCode, headers, response);
				// A response is used only when the status is 200 and the stored URL for slot i
				// still equals this request's URL. If the row has been recycled and rebound in the
				// meantime, the old response is dropped instead of drawing the wrong avatar.
				if(statusCode == 200 && requestUrl.equals(holder.ambassadorUrls[i])){
					UserBean userBean = JSON.parseObject(response.toString(), UserBean.class);
					// The tag switches from the Boolean marker to the icon URL. getView resets it
					// to a Boolean on the next bind.
					imageView.setTag(userBean.getIcon());
					// Both branches set the default head background and then load the icon over
					// it. An empty icon leaves only the default head.
					if(!TextUtils.isEmpty(userBean.getIcon())){
						if(ImageLoader.getInstance().getMemoryCache().get(imageView.getTag().toString()) != null||
								ImageLoader.getInstance().getDiskCache().get(imageView.getTag().toString()) != null){
							imageView.setBackgroundResource(R.drawable.default_head);
							ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
						}else{
							imageView.setBackgroundResource(R.drawable.default_head);
							ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
						}
					}else{
						imageView.setBackgroundResource(R.drawable.default_head);
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			
			});
		}else{
			// Clearing the URL makes any in-flight response for this slot fail the equality check
			// in onSuccess.
			holder.ambassadorUrls[i] = null;
			imageView.setVisibility(View.GONE);
		}
		
		
	}
	/**
	 * 请求用户信息并加载其头像
	 */
	class MyTask extends AsyncTask<String, Void, String>{

		/**
		 * Target view that receives the fetched user's icon once the task finishes.
		 */
		private ImageView imageView;
		public MyTask(ImageView imageView){
			this.imageView = imageView;
		}
		/**
		 * Runs a blocking GET for the URL passed as the first parameter, off the UI thread.
		 * Returns the UTF-8 body only on status 200. Any other status, a protocol error or an I/O
		 * error returns null.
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
		/**
		 * Runs on the UI thread. A null result leaves the view untouched. Otherwise the body is
		 * parsed into a UserBean, and its icon URL becomes the view's tag and is loaded, with the
		 * default head behind it when the image is not cached.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				UserBean userBean= JSON.parseObject(result, UserBean.class);
				imageView.setTag(userBean.getIcon());
				if(!TextUtils.isEmpty(imageView.getTag().toString())){
					if(ImageLoader.getInstance().getMemoryCache().get(imageView.getTag().toString()) != null||
							ImageLoader.getInstance().getDiskCache().get(imageView.getTag().toString()) != null){
						ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView,Config.options);
					}else{
						imageView.setBackgroundResource(R.drawable.default_head);
						ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView,Config.options);
					}
				}else{
					imageView.setBackgroundResource(R.drawable.default_head);
				}
			}
		}
	}
	/**
	 * Views of one row, cached in the row's tag so findViewById runs only when the row is
	 * inflated.
	 */
	private static class ViewHolder{
		TextView mActivityHomeDate;
		TextView mActivityHomeName;
		TextView mActivityHomeUniversity;
		TextView mActivityHomeType;
		TextView mActivityNumber;
		TextView mActivityHomeStatus;
		ImageView mActivityHomePoster;
		RelativeLayout typeLayout;
		LinearLayout mAmbassadorLayout;
		TextView mActivityAmbassadorInvitioning;
		RelativeLayout layout_01;
		RelativeLayout layout_02;
		RelativeLayout layout_03;
		
		ImageView image_01;
		ImageView image_02;
		ImageView image_03;
		
		FrameLayout supportLayout;
		LinearLayout supportNormalLayout;
		TextView   supportNumber;
		TextView   supportDescription;
		ImageView  supportOther;
		List<RelativeLayout> layoutList;
		List<ImageView> imageList;
		/**
		 * Last request URL issued for each of the three avatar slots, or null when the slot is
		 * hidden. It is compared with the URL a response belongs to before that response is
		 * applied.
		 */
		String[] ambassadorUrls = new String[3];
		
	}
}
