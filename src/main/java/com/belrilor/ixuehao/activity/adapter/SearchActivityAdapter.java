/*
 * Binds activity summaries into activity_more_activitis rows: a status label, yellow or blue
 * styling by row parity, name, school with a formatted date, participant count, poster, organizer
 * avatar and up to three ambassador avatars. The organizer and ambassador avatars come from
 * per-row HTTP requests to the user endpoint. Each target ImageView's tag holds the phone string
 * or image URL that the async callback checks before drawing, so a recycled view is not filled
 * with another row's result. Ambassador slots use their tag first as a Boolean visibility flag set
 * in getView, then initAmbassador reads it and replaces it.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.widget.RoundImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivityAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<ActivityDetailsFastBean> mDataList = null;
	
	public SearchActivityAdapter(Context mContext, List<ActivityDetailsFastBean> mDataList) {
		super();
		this.mContext = mContext;
		this.mDataList = mDataList;
	}

	@Override
	public int getCount() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the parent's layout params are not applied to the
			// row root.
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.activity_more_activitis, null);
			holder.poster = (RoundImageView) convertView.findViewById(R.id.activity_more_activitis_poster);
			holder.name = (TextView) convertView.findViewById(R.id.activity_more_activitis_name);
			holder.content = (TextView) convertView.findViewById(R.id.activity_more_activitis_content);
			holder.pagerClip = (ImageView) convertView.findViewById(R.id.activity_more_activitis_pager_clip);
			holder.status = (TextView) convertView.findViewById(R.id.activity_more_activitis_status);
			holder.number = (TextView) convertView.findViewById(R.id.activity_more_activitis_interest_number);
			holder.organizer = (ImageButton) convertView
					.findViewById(R.id.activity_more_activitis_organizer);
			holder.ambassadorLayout = (LinearLayout) convertView.findViewById(R.id.activity_more_activitis_ambassador_layout);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.activity_more_activity_info_layout);
			holder.ambassadorOne = (ImageView) convertView.findViewById(R.id.activity_more_activitis_ambassador_one);
			holder.ambassadorTwo = (ImageView) convertView.findViewById(R.id.activity_more_activitis_ambassador_two);
			holder.ambassadorThree = (ImageView) convertView.findViewById(com.belrilor.ixuehao.R.id.activity_more_activitis_ambassador_three);
			// Slot order matches ambassador order, so slot i shows getAmbassadors()[i].
			holder.imageList = new ArrayList<ImageView>();
			holder.imageList.add(holder.ambassadorOne);
			holder.imageList.add(holder.ambassadorTwo);
			holder.imageList.add(holder.ambassadorThree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only statuses 0, 1 and 2 set a label; any other value leaves the text a recycled row
		// already had.
		if(mDataList.get(position).getStatus() == 0){
			holder.status.setText("即将开始");
		}else if(mDataList.get(position).getStatus() == 1){
			holder.status.setText("正在进行");
		}else if(mDataList.get(position).getStatus() == 2){
			holder.status.setText("已经结束");
		}
		// Even positions get the yellow clip and frame, odd ones blue; for example, position 3 is
		// blue.
		if(position % 2 == 0){
			holder.pagerClip.setImageResource(R.drawable.activity_yellow_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_yellow_frame);
		}else{
			holder.pagerClip.setImageResource(R.drawable.activity_blue_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_blue_frame);
		}
		holder.name.setText(mDataList.get(position).getName());
		holder.content.setText(mDataList.get(position).getSchool() + " • " + getDate(mDataList.get(position).getDate()));
		holder.number.setText(String.valueOf(mDataList.get(position).getParticipants_count()));
		// The poster's tag must equal its URL before show is called, because show only loads when
		// the tag matches.
		holder.poster.setTag(mDataList.get(position).getPoster());
		show(mDataList.get(position).getPoster(),holder.poster);
		getImageFromPhone(mDataList.get(position).getStarter(),holder.organizer);
		// len caps the slot count at three; for example, 5 ambassadors give 3, and 2 give 2.
		int len = 0;
		if(mDataList.get(position).getAmbassadors().length > 3){
			len = 3;
		}else{
			len = mDataList.get(position).getAmbassadors().length;
		}
		// With 2 ambassadors, slots 0 and 1 are flagged true and slot 2 false, so slot 2 is
		// hidden. With three or more, all slots show the first three. With none, all three are
		// hidden. getAmbassadors() must not be null.
		if(len != 0){
			if(mDataList.get(position).getAmbassadors().length < 3){
				for(int i=0;i<3;i++){
					if(i< mDataList.get(position).getAmbassadors().length){
						holder.imageList.get(i).setTag(true);
					}else{
						holder.imageList.get(i).setTag(false);
					}
					initAmbassador(position, holder,i, mDataList.get(position).getAmbassadors().length,holder.imageList);
				}
			}else{
				for(int i=0;i<3;i++){
					holder.imageList.get(i).setTag(true);
					initAmbassador(position, holder,i, mDataList.get(position).getAmbassadors().length,holder.imageList);
				}
			}
		}else{
			for(int i=0;i<3;i++){
				holder.imageList.get(i).setTag(false);
				initAmbassador(position, holder,i, 0,holder.imageList);
			}
		}
		holder.ambassadorLayout.setTag(true);
		return convertView;
	}

	static class ViewHolder{
		RoundImageView poster;
		TextView name;
		TextView content;
		ImageView pagerClip;
		TextView status;
		TextView number;
		ImageButton organizer;
		LinearLayout ambassadorLayout;
		LinearLayout infoLayout;
		ImageView ambassadorOne;
		ImageView ambassadorTwo;
		ImageView ambassadorThree;
		List<ImageView> imageList;
	}
	
	/**Process users' head image .*/
	private void getImageFromPhone(final String phoneNumber,final ImageView imageView){
		imageView.setTag(phoneNumber);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phoneNumber, new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject response) {
				super.onSuccess(arg0, arg1, response);
				if(response!=null && !response.has("errno") && imageView.getTag() == phoneNumber){
					try {
						imageView.setTag(response.getString("icon"));
						show(response.getString("icon"), imageView);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**if head image not exits,set the default.*/
	@SuppressWarnings("deprecation")
	private void show(String img,ImageView holder){
		// An empty URL gives the default head. A URL that no longer matches the view's tag is
		// ignored, since the view was rebound. A cache miss first shows the default head as a
		// placeholder while the load runs.
		if (img.isEmpty()) {
			holder.setImageResource(R.drawable.default_head);
		} else if (img.equals(holder.getTag().toString())) {
			if (ImageLoader.getInstance().getMemoryCache()
					.get(img) != null
					|| ImageLoader.getInstance().getDiskCache()
							.get(img) != null) {
				ImageLoader.getInstance().displayImage(img,
						holder, Config.headOptions);
			} else {
				holder.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(
						img,holder, Config.headOptions);
			}
		}
	}
	
	/**Date exchange.*/
	private String getDate(String date){
		// The date string is read as epoch milliseconds and formatted in the device's default time
		// zone; for example, "0" gives "1970-01-01" in UTC. Non-numeric input throws
		// NumberFormatException.
		Date today = new Date(Long.parseLong(date));
        Calendar c = Calendar.getInstance();
        c.setTime(today);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(c.getTime());
	}
	
	/**
	 * Expects the slot's tag to be the Boolean set in getView: true makes the slot visible and
	 * fetches ambassador i, while false hides it. The phone string then becomes the tag so the
	 * callback can check by reference that the slot was not rebound meanwhile.
	 */
	private void initAmbassador(final int position,final ViewHolder holder,final int i,final int range,final List<ImageView> imageList){
		final ImageView imageView = imageList.get(i);
		if((Boolean)imageView.getTag()){
			imageView.setVisibility(View.VISIBLE);
			final String phone = mDataList.get(position).getAmbassadors()[i].getPhone();
			imageView.setTag(phone);
			HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone, new JsonHttpResponseHandler("utf-8") {
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject response) {
					super.onSuccess(code, headers, response);
						// Only an HTTP 200 reply whose slot still holds this phone object updates
						// the image.
						if(code == 200 && imageView.getTag() == phone){
							UserBean user = JSON.parseObject(response.toString(), UserBean.class);
							// The tag is replaced with the icon string, so getView must
							// set a Boolean again before the next call for this slot.
							imageView.setTag(user.getIcon());
							// Either way the default head is set as the background, so it stays
							// visible behind the loading icon, or alone when the icon is empty.
							if(!TextUtils.isEmpty(user.getIcon())){
									if (ImageLoader.getInstance().getMemoryCache().get(imageView.getTag().toString()) != null|| ImageLoader.getInstance().getDiskCache().get(imageView.getTag().toString()) != null) {
										imageView.setBackgroundResource(R.drawable.default_head);
										ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
									} else {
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

				// Failures only call super, so a failed request leaves the slot visible with
				// whatever it showed before.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
				}
			});
		}else{
			imageView.setVisibility(View.GONE);
		}
	}
}
