/*
 * Binds each SiteSearchActivitisEntity in the list to a row with a poster, a status badge, the
 * school and date, a count, the organizer's avatar and up to three ambassador avatars. Avatars are
 * fetched by phone. getImageFromPhone tags the view with the phone, requests that user's record
 * and passes its icon URL to show. show draws only if the view's tag still equals that phone, so a
 * recycled row ignores late replies meant for its previous item. Tapping the organizer or an
 * ambassador opens AttentionActivity for that phone.
 */
package com.belrilor.ixuehao.circle.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.circle.entity.SiteSearchActivitisEntity;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园活动搜索  更多活动的列表适配器
 *
 */
public class ActivitySearchMoreAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<SiteSearchActivitisEntity> mDataList = null;
	/**
	 * Filled once in the constructor with the default display's metrics; getView sizes every
	 * poster from its widthPixels.
	 */
	private DisplayMetrics dm = null;
	
	/**
	 * Takes an Activity rather than a plain Context because the window manager is needed to read
	 * the screen metrics.
	 */
	public ActivitySearchMoreAdapter(Activity context, List<SiteSearchActivitisEntity> dataList){
		this.mContext = context;
		this.mDataList = dataList;
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder kept in the view's tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_more_activitis, null);
			holder.poster = (SelectableRoundedImageView) convertView.findViewById(R.id.activity_more_activitis_poster);
			holder.name = (TextView) convertView.findViewById(R.id.activity_more_activitis_name);
			holder.content = (TextView) convertView.findViewById(R.id.activity_more_activitis_content);
			holder.pagerClip = (ImageView) convertView.findViewById(R.id.activity_more_activitis_pager_clip);
			holder.status = (TextView) convertView.findViewById(R.id.activity_more_activitis_status);
			holder.number = (TextView) convertView.findViewById(R.id.activity_more_activitis_interest_number);
			holder.organizer = (ImageButton) convertView.findViewById(R.id.activity_more_activitis_organizer);
			holder.ambassadorLayout = (LinearLayout) convertView.findViewById(R.id.activity_more_activitis_ambassador_layout);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.activity_more_activity_info_layout);
			holder.ambassadorOne = (ImageView) convertView.findViewById(R.id.activity_more_activitis_ambassador_one);
			holder.ambassadorTwo = (ImageView) convertView.findViewById(R.id.activity_more_activitis_ambassador_two);
			holder.ambassadorThree = (ImageView) convertView.findViewById(R.id.activity_more_activitis_ambassador_three);
			holder.noAmbassadorTv = (TextView) convertView.findViewById(R.id.activity_no_ambassador_tv);
			holder.interestLayout = (LinearLayout) convertView.findViewById(R.id.activity_interest_layout);
			holder.posterLayout = (RelativeLayout) convertView.findViewById(R.id.activity_more_poster_layout);
			
			// Keeps the ambassador images in display order so the binding loop can reach them by
			// index 0 to 2.
			holder.imageList = new ArrayList<ImageView>();
			holder.imageList.add(holder.ambassadorOne);
			holder.imageList.add(holder.ambassadorTwo);
			holder.imageList.add(holder.ambassadorThree);
			
			holder.mSupportLayout = (FrameLayout) convertView.findViewById(R.id.activity_raking_support_layout);
			holder.mSupportNumber = (TextView) convertView.findViewById(R.id.activity_raking_support_number);
			holder.mSupportDescription = (TextView) convertView.findViewById(R.id.activity_raking_support_description);
			holder.mSupportNormal = (LinearLayout) convertView.findViewById(R.id.activity_raking_support_normal_layout);
			holder.mSupportOther = (ImageView) convertView.findViewById(R.id.activity_raking_support_other);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置海报的缩放比例
		RelativeLayout.LayoutParams posterLp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3);
		// The poster area is as wide as the screen and a third as tall, so a width of 1080 px
		// gives 1080 by 360; it is placed below the divider line.
		posterLp.addRule(RelativeLayout.BELOW, R.id.activity_more_activity_line);
		holder.posterLayout.setLayoutParams(posterLp);
		holder.ambassadorLayout.setTag(mDataList.get(position).getId()); // 这个位置 的活动ID
		
		// 活动状态
		if(mDataList.get(position).getStatus() ==0){
			// Status 0, 1 and 2 map to "about to start", "in progress" and "ended", with a red,
			// green or grey seal background respectively.
			holder.status.setText("即将开始");
			holder.status.setBackgroundResource(R.drawable.common_red_seal_frame);
		}else if(mDataList.get(position).getStatus() == 1){
			holder.status.setText("正在进行");
			holder.status.setBackgroundResource(R.drawable.common_green_seal_frame);
		}else if(mDataList.get(position).getStatus() == 2){
			holder.status.setText("已经结束");
			holder.status.setBackgroundResource(R.drawable.common_grey_seal_frame);
		}
		
		
		// Rows alternate in style: even positions get the yellow clip and frame, odd positions the
		// blue ones.
		if(position % 2 == 0){
			holder.pagerClip.setImageResource(R.drawable.activity_yellow_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_yellow_frame);
		}else{
			holder.pagerClip.setImageResource(R.drawable.activity_blue_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_blue_frame);
		}
		holder.name.setText(mDataList.get(position).getName());
		// The date is read as at least eight characters and reformatted from its first four, next
		// two and next two, so school "X" with date "20150321" shows as "X • 2015-03-21".
		holder.content.setText(new StringBuilder()
			.append(mDataList.get(position).getSchool())
			.append(" \u2022 ")
			.append(mDataList.get(position).getDate().substring(0, 4))
			.append("-").append(mDataList.get(position).getDate().substring(4, 6))
			.append("-").append(mDataList.get(position).getDate().substring(6, 8))
			.toString()
			);
		// The count adds the participants, the ambassadors and one more, so 5 participants and 2
		// ambassadors show 8.
		holder.number.setText(String.valueOf(mDataList.get(position).getParticipants_count() + mDataList.get(position).getAmbassadors().length + 1));
		
		// 海报和头像显示时,,,Phone充当Tag
		holder.poster.setTag(mDataList.get(position).getStarter());
		// The poster's tag was set to the starter's phone just above, so show's tag check passes
		// for the poster; the organizer avatar instead goes through the network lookup.
		show(mDataList.get(position).getPoster(), holder.poster, mDataList.get(position).getStarter());
		getImageFromPhone(mDataList.get(position).getStarter(), holder.organizer);
		
		// 展示大使，，，显示布局以外，，， Phone充当Tag
		int size = 3;
		// Every child of the ambassador layout is hidden first, so a recycled row does not keep
		// avatars from its previous item.
		for(int q = 0; q < holder.ambassadorLayout.getChildCount(); q ++){
			holder.ambassadorLayout.getChildAt(q).setVisibility(View.GONE);
		}
		// At most three ambassadors are shown: 5 ambassadors give size 3, 2 give 2, and none
		// switches to the no-ambassador text.
		size = (mDataList.get(position).getAmbassadors().length) > 3 ? 3 : mDataList.get(position).getAmbassadors().length;
		if(size != 0){
			holder.noAmbassadorTv.setVisibility(View.GONE);
			holder.ambassadorLayout.setVisibility(View.VISIBLE);
			for(int i = 0; i < size; i++){
				// Child i of the layout and image i of imageList are paired only by index, so the
				// layout's child order must match the holder's list.
				holder.ambassadorLayout.getChildAt(i).setVisibility(View.VISIBLE);
				getImageFromPhone(mDataList.get(position).getAmbassadors()[i].getPhone(), holder.imageList.get(i));
				setClickListener(holder.imageList.get(i), mDataList.get(position).getAmbassadors()[i].getPhone());
			}
		}else{
			holder.ambassadorLayout.setVisibility(View.GONE);
			holder.noAmbassadorTv.setVisibility(View.VISIBLE);
		}
		// Listeners are reassigned on every bind and replace any that a recycled row carried.
		setClickListener(holder.organizer, mDataList.get(position).getStarter());
		
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder{
		SelectableRoundedImageView poster;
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
		TextView noAmbassadorTv;
		LinearLayout interestLayout;
		RelativeLayout posterLayout;
		
		FrameLayout mSupportLayout;   // 赞助商家跟随会员数那里三个布局 
		TextView mSupportNumber;   // 赞助商家的数量
		TextView mSupportDescription;  // 赞助商家的描述
		LinearLayout mSupportNormal; // 那个加号的位置
		ImageView mSupportOther; // 随便弄了一个填充位置的图片
		
		List<ImageView> imageList;
	}
	
	/**
	 * 利用phone获取图片
	 */
	private void getImageFromPhone(final String phone, final ImageView imageView){
		// The view is tagged before the request so show can discard the reply if the view has
		// since been rebound to another phone.
		imageView.setTag(phone);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A reply that carries an errno field leaves the current image in place; otherwise
				// its icon URL goes to show, which checks the tag again.
				if(response != null && !response.has("errno")){
					try {
						show(response.getString("icon"), imageView, phone);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 加载全局的ImageLoader工具类
	 */
	private void show(String url, ImageView view, String phone) {
		// Draws only when the view's tag equals phone; an empty URL for the current phone shows
		// the default picture.
		if (url.isEmpty() && view.getTag().toString().equals(phone)) {
			view.setImageResource(R.drawable.activity_list_default_loading_picture);
		}else if (phone.equals(view.getTag().toString())) {
			// An image already in the memory or disk cache is displayed directly. Otherwise the
			// default picture is set first, so the view does not keep its previous image while the
			// download runs.
			if ( ImageLoader.getInstance().getMemoryCache().get(url) != null
					|| ImageLoader.getInstance().getDiskCache().get(url) != null) {
				ImageLoader.getInstance().displayImage(url, view, Config.haibaoOptions);
			} else {
				view.setImageResource(R.drawable.activity_list_default_loading_picture);
				ImageLoader.getInstance().displayImage(url, view, Config.haibaoOptions);
			}
		}
	}
	
	/**
	 * 根据phone给View设置点击监听
	 */
	private void setClickListener(View view, final String phone){
		// Each tap starts AttentionActivity with the phone passed under the extra key otherPhone.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AttentionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("otherPhone", phone);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
	}
}
