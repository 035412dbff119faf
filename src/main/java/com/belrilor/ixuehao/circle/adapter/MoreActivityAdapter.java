/*
 * Fills ListView rows with activity entries: a status label, a yellow or blue style chosen by row
 * parity, the name, "school • date", the participant count and a poster. For each row it also
 * requests the organizer and up to three ambassador profiles over HTTP by phone number, then loads
 * their icons with the Universal Image Loader. Each image view's tag carries the state. A Boolean
 * marks whether an ambassador slot should load, a fresh token object marks a request in flight,
 * and the icon URL replaces the token once a response arrives. A callback only touches its view
 * while the tag is still its own token, so responses meant for an earlier bind of a recycled row
 * are dropped.
 */
package com.belrilor.ixuehao.circle.adapter;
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
import com.belrilor.ixuehao.activity.bean.UserBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.circle.entity.SiteSearchActivitisEntity;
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

public class MoreActivityAdapter extends BaseAdapter {

	/** the context */
	private Context mContext = null;

	/** data source */
	private List<SiteSearchActivitisEntity> mDataList = null;

	public MoreActivityAdapter(Context context, List<SiteSearchActivitisEntity> dataList) {
		mContext = context;
		mDataList = dataList;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row view is inflated only when ListView offers none to reuse; otherwise its ViewHolder
		// is read back from the view tag.
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_more_activitis, null);

			holder.poster = (RoundImageView) convertView.findViewById(R.id.activity_more_activitis_poster);
			holder.name = (TextView) convertView.findViewById(R.id.activity_more_activitis_name);
			holder.content = (TextView) convertView.findViewById(R.id.activity_more_activitis_content);
			holder.pagerClip = (ImageView) convertView.findViewById(R.id.activity_more_activitis_pager_clip);
			holder.status = (TextView) convertView.findViewById(R.id.activity_more_activitis_status);
			holder.number = (TextView) convertView.findViewById(R.id.activity_more_activitis_interest_number);
			holder.organizer = (ImageButton) convertView.findViewById(R.id.activity_more_activitis_organizer);
			holder.ambassadorLayout = (LinearLayout) convertView
					.findViewById(R.id.activity_more_activitis_ambassador_layout);
			holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.activity_more_activity_info_layout);
            holder.ambassadorOne = (ImageView)convertView.findViewById(R.id.activity_more_activitis_ambassador_one);
            holder.ambassadorTwo = (ImageView)convertView.findViewById(R.id.activity_more_activitis_ambassador_two);
            holder.ambassadorThree = (ImageView)convertView.findViewById(R.id.activity_more_activitis_ambassador_three);
            // Holds the three ambassador slots in index order 0 to 2, so the loops below can
            // address a slot by its ambassador index.
            holder.imageList = new ArrayList<ImageView>();
            holder.imageList.add(holder.ambassadorOne);
            holder.imageList.add(holder.ambassadorTwo);
            holder.imageList.add(holder.ambassadorThree);
            // Storing the holder on the row lets later getView calls skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Status values 0, 1 and 2 each select a label; any other value leaves the label text
		// unchanged.
		if (mDataList.get(position).getStatus() == 0) {
			holder.status.setText("即将开始");
		} else if (mDataList.get(position).getStatus() == 1) {
			holder.status.setText("正在进行");
		} else if (mDataList.get(position).getStatus() == 2) {
			holder.status.setText("已经结束");
		}
		// Even positions get the yellow clip and frame and odd ones the blue; for example position
		// 3 gets blue.
		if (position % 2 == 0) {
			holder.pagerClip.setImageResource(R.drawable.activity_yellow_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_yellow_frame);
		} else {
			holder.pagerClip.setImageResource(R.drawable.activity_blue_paper_clip);
			holder.infoLayout.setBackgroundResource(R.drawable.activity_list_blue_frame);
		}

		holder.name.setText(mDataList.get(position).getName());
		// Joins the school and the formatted date with a bullet character between them.
		holder.content.setText(mDataList.get(position).getSchool() + " \u2022 "
				+ getDate(mDataList.get(position).getDate()));
		holder.number.setText(String.valueOf(mDataList.get(position).getParticipants_count()));
		// The poster URL goes into the tag first because show only loads an image whose URL equals
		// the view's tag.
		holder.poster.setTag(mDataList.get(position).getPoster());
		show(mDataList.get(position).getPoster(), holder.poster);
        // The organizer icon is requested again on every bind, which replaces the button's tag
        // with a new token.
        getImageFromPhone(mDataList.get(position).getStarter(), holder.organizer);
        // size is capped at 3; for example 5 ambassadors give 3 and 2 give 2. Here it serves only
        // to test for zero.
        int size;
        if(mDataList.get(position).getAmbassadors().length > 3) {
            size = 3;
        }else {
            size = mDataList.get(position).getAmbassadors().length;
        }
		// With no ambassadors, the three slots are hidden on this bind.
		if (size != 0) {
			// With fewer than three ambassadors, say 2, slots 0 and 1 are tagged true and slot 2
			// false, so initAmbassador hides slot 2.
			if (mDataList.get(position).getAmbassadors().length < 3) {
				for (int i = 0; i < 3; i++) {
                    if(i < mDataList.get(position).getAmbassadors().length)
                        holder.imageList.get(i).setTag(true);
                    else
                        holder.imageList.get(i).setTag(false);
					initAmbassador(position, holder, i, mDataList.get(position).getAmbassadors().length, holder.imageList);
				}
			} else {
                // With three or more ambassadors, all three slots load, and only ambassadors 0 to
                // 2 are ever fetched.
                for (int i = 0; i < 3; i++) {
                    holder.imageList.get(i).setTag(true);
					initAmbassador(position, holder, i, mDataList.get(position).getAmbassadors().length, holder.imageList);
                }
			}
		} else {
			for (int i = 0; i < 3; i++) {
				holder.imageList.get(i).setTag(false);
				holder.imageList.get(i).setVisibility(View.GONE);
			}
		}
		holder.ambassadorLayout.setTag(true);
		return convertView;
	}

	static class ViewHolder {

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

    /**
     * 获取组织者头像地址
     */
	private void getImageFromPhone(String phone, final ImageView imageView) {

		final Object token = new Object();
		imageView.setTag(token);
		HttpUtils.get(AppContacts.url("http://203.0.113.30:8888/user/") + phone, new JsonHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (null != response && !response.has("errno") && imageView.getTag() == token) {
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

    /**
     * 加载图片，地址为空时显示默认头像
     */
	private void show(String imgUrl, ImageView view) {
		// An empty URL shows the default head. Otherwise the image loads only when the URL equals
		// the view's tag, so a view re-tagged for another row is skipped. When neither the memory
		// cache nor the disk cache holds the URL, the default head is set first as a placeholder.
		// Both branches then load with Config.headOptions.
		if (imgUrl.isEmpty()) {
			view.setImageResource(R.drawable.default_head);
		} else {
			if (imgUrl.equals(view.getTag().toString())) {
				/* 动态加载图片 */
				if (ImageLoader.getInstance().getMemoryCache().get(imgUrl) == null
						&& ImageLoader.getInstance().getDiskCache().get(imgUrl) == null) {
					view.setImageResource(R.drawable.default_head);
					ImageLoader.getInstance().displayImage(imgUrl, view, Config.headOptions);
				} else {
					ImageLoader.getInstance().displayImage(imgUrl, view, Config.headOptions);
				}
			}
		}
	}

    /**
     * 时间转换格式
     */
	private String getDate(String timeStamp) {

		// The string is read as milliseconds since the epoch and formatted as year-month-day in
		// the device's default time zone; for example "86400000" gives 1970-01-02 under UTC.
		// Non-numeric text throws NumberFormatException, and it is not caught here.
		long time = Long.parseLong(timeStamp);
		Date mDate = new Date(time);
		Calendar c = Calendar.getInstance();
		c.setTime(mDate);

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		return sf.format(c.getTime());
	}

	private void initAmbassador(final int position, ViewHolder holder, int iposition, int size,
			List<ImageView> imageList) {

        // The slot's tag must hold a Boolean at this point, because it is cast directly; getView
        // sets it just before each call.
        final ImageView imageView = imageList.get(iposition);
		if((Boolean)imageView.getTag()){
            // The Boolean is swapped for a token, so a second bind of the same slot before the
            // reply arrives makes this reply be ignored.
            final Object token = new Object();
            imageView.setTag(token);
            imageView.setVisibility(View.VISIBLE);
            HttpUtils.get(AppContacts.url("http://203.0.113.30:8888/user/") + mDataList.get(position).getAmbassadors()[iposition].getPhone(),
                    new JsonHttpResponseHandler("utf-8") {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The reply is applied only for HTTP 200 and only while this request's
                            // token still owns the view.
                            if (statusCode == 200 && imageView.getTag() == token) {

                                // The JSON body is mapped to a UserBean with fastjson, and the tag
                                // becomes the icon URL.
                                UserBean signinUserBean = JSON.parseObject(response.toString(), UserBean.class);
                                imageView.setTag(signinUserBean.getIcon());
                                if(!TextUtils.isEmpty(signinUserBean.getIcon())){
                                    // Both cache branches give the same result: the default head
                                    // as background and the icon loaded with default display
                                    // options.
                                    if (ImageLoader.getInstance().getMemoryCache().get(imageView.getTag().toString()) == null
                                            && ImageLoader.getInstance().getDiskCache().get(imageView.getTag().toString()) == null) {
                                        imageView.setBackgroundResource(R.drawable.default_head);
                                        ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
                                    } else {
                                        imageView.setBackgroundResource(R.drawable.default_head);
                                        ImageLoader.getInstance().displayImage(imageView.getTag().toString(), imageView);
                                    }
                                }else{
                                    // With no icon, any pending load for this view is cancelled
                                    // and the image cleared, leaving only the default head
                                    // background.
                                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                                    imageView.setImageDrawable(null);
                                    imageView.setBackgroundResource(R.drawable.default_head);
                                }

                            }

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // On failure the slot is reset to the default head, but only while the
                            // token still matches.
                            if (imageView.getTag() == token) {
                                ImageLoader.getInstance().cancelDisplayTask(imageView);
                                imageView.setImageDrawable(null);
                                imageView.setBackgroundResource(R.drawable.default_head);
                            }
                        }
                    });
        }else{
            // A false tag means this slot has no ambassador on this bind, so it is removed from
            // the layout.
            imageView.setVisibility(View.GONE);
        }
	}
}
