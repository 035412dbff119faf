/*
 * Shows a timeline in which each row is one group of posts. The row's date comes from the group's
 * first post, and under it one child view is stacked per post. getItemViewType(position, i)
 * chooses each child's layout: text, forward, one to three pictures, or a grid of the first four
 * pictures. The static mPreDate holds the date of the last row bound. setNotify supplies mNowDate
 * and a row index, and that row hides its date and marker when the two dates are equal. Clicking a
 * post sends a Message carrying WHAT and the post id to TimeLineActivity's handler, so the Context
 * must be that activity.
 */
package com.belrilor.ixuehao.circle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.TimeLineActivity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 时间轴adapter
 */
public class TimeLineAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Each inner list is one row and must be non-empty, because getView reads get(0) for the date.
	 */
	private List<List<PostsDetailsEntity>> mDatasList = null;
	/**
	 * Shared by all instances. It holds the yyyyMMdd date of the last row's first post, written
	 * when that row is bound. The initial text never equals a formatted date.
	 */
	public  static String mPreDate = "mPreDate";
	public  static int mPrePosition = -1;
	private final int COUNT = 4;
	private boolean isRefersh;
	/**
	 * The row index whose date marker setNotify controls. The initial -1 matches no row.
	 */
	private int size;
	public String mNowDate = "";
	/**
	 * The four view-type constants 0 to 3 classify both rows and the child views of single posts.
	 */
	public static final int ONLY_TEXT = 0;
	public static final int SINGLE_IMAGE_ME = 1;
	public static final int SINGLE_IMAGE_FORWARD = 2;
	public static final int MULTIPLE_IMAGE = 3;
	/**
	 * Stays 0, so the one-argument getItemViewType classifies a row by its first post.
	 */
	private int index = 0;
	/**
	 * The message code that TimeLineActivity's handler receives for a post click. The post id
	 * travels in arg1.
	 */
	public static int WHAT = 65536;

	public TimeLineAdapter(Context context, List<List<PostsDetailsEntity>> list) {
		this.mContext = context;
		this.mDatasList = list;
		isRefersh = false;
		size = -1;
	}

	@Override
	public int getCount() {
		return mDatasList == null ? 0 : mDatasList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatasList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// This differs from the two-argument version in one case: a forward with no pictures gives
		// ONLY_TEXT here. For example, a non-forward post with 5 pictures gives MULTIPLE_IMAGE.
		if (index < mDatasList.get(position).size()) {
			if (mDatasList.get(position).get(index).isForward()) {
				return (mDatasList.get(position).get(index).getPics().size() == 0) ? ONLY_TEXT
						: SINGLE_IMAGE_FORWARD;
			} else if (mDatasList.get(position).get(index).getPics().size() < 4
					&& mDatasList.get(position).get(index).getPics().size() != 0) {
				return SINGLE_IMAGE_ME;
			} else if (mDatasList.get(position).get(index).getPics().size() > 3
					&& mDatasList.get(position).get(index).getPics().size() < 10) {
				return MULTIPLE_IMAGE;
			} else if (mDatasList.get(position).get(index).getPics().size() == 0) {
				return ONLY_TEXT;
			}
		}
		// Empty rows and posts with 10 or more pictures fall back to BaseAdapter's type 0.
		return super.getItemViewType(position);
	}

	public int getItemViewType(int position, int i) {
		// Forwards take SINGLE_IMAGE_FORWARD whatever their picture count. Otherwise 1–3 pictures
		// give SINGLE_IMAGE_ME, 4–9 give MULTIPLE_IMAGE, and 0 gives ONLY_TEXT. Counts of 10
		// and more fall through to BaseAdapter, which returns 0, so they are drawn as ONLY_TEXT.
		if (i < mDatasList.get(position).size()) {
			if (mDatasList.get(position).get(i).isForward()) {
				return SINGLE_IMAGE_FORWARD;
			} else if (mDatasList.get(position).get(i).getPics().size() < 4
					&& mDatasList.get(position).get(i).getPics().size() != 0) {
				return SINGLE_IMAGE_ME;
			} else if (mDatasList.get(position).get(i).getPics().size() > 3
					&& mDatasList.get(position).get(i).getPics().size() < 10) {
				return MULTIPLE_IMAGE;
			} else if (mDatasList.get(position).get(i).getPics().size() == 0) {
				return ONLY_TEXT;
			}
		}
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Four view types match the constants 0 to 3 that getItemViewType can return.
		return COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_time_line_item, null);
			holder.mDateTv = (TextView) convertView
					.findViewById(R.id.activity_time_line_date);
			holder.mViewLayout = (LinearLayout) convertView
					.findViewById(R.id.activity_time_line_layout);
			holder.mSignImage = (ImageView) convertView
					.findViewById(R.id.activity_time_line_sign);
			// A layout tag of false means the post views are not built yet. A sign tag of true
			// means the date and marker are shown.
			holder.mViewLayout.setTag(false);
			holder.mSignImage.setTag(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the row set by setNotify rechecks its marker. Its date and marker are hidden when
		// mPreDate equals mNowDate. The choice is stored in the sign tag, so the rebuild below
		// applies it again.
		if (position == size) {
			if (mPreDate.equals(mNowDate)) {
				holder.mSignImage.setVisibility(View.INVISIBLE);
				holder.mDateTv.setVisibility(View.INVISIBLE);
				holder.mSignImage.setTag(false);
			} else {
				holder.mSignImage.setVisibility(View.VISIBLE);
				holder.mDateTv.setVisibility(View.VISIBLE);
				holder.mSignImage.setTag(true);
			}
		}
		// getDate gives "yyyyMM-dd", and substring(4) drops the year. For example, "201503-07"
		// becomes "03-07".
		holder.mDateTv.setText(getDate(
				mDatasList.get(position).get(0).getCreated_at()).substring(4));// 设置日期
		// Post views are added on the first bind of an inflated row and rebuilt when the view is
		// rebound to another position. The tag starts false and is set true below, so later binds
		// of this view at the same position update only the date and marker.
		if (!(boolean) holder.mViewLayout.getTag() || holder.mPosition != position) {
			holder.mViewLayout.removeAllViews();
			holder.mPosition = position;
			for (int i = 0; i < mDatasList.get(position).size(); i++) {
				View view = null;	
				// Copied into a final local so the click listener can send it.
				final int id = mDatasList.get(position).get(i).getId();
				if (getItemViewType(position, i) == ONLY_TEXT) {
					// 文本消息
					view = LayoutInflater.from(mContext).inflate(
							R.layout.activity_time_line_time_only_text, null);
					RelativeLayout mContentLayout = (RelativeLayout) view
							.findViewById(R.id.activity_time_line_only_text_layout);
					TextView mContentTv = (TextView) view
							.findViewById(R.id.activity_time_line_only_text_tv);
					mContentLayout.setBackgroundColor(Color.parseColor("#F5F2F0"));
					Spannable span = SmileUtils.getSmiledText(mContext,
							mDatasList.get(position).get(i).getContent());
					mContentTv.setText(span, TextView.BufferType.SPANNABLE);
				} else if (getItemViewType(position, i) == SINGLE_IMAGE_FORWARD) {
					// 添加转发的消息
					view = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.activity_time_line_item_single_image_forward,
									null);
					TextView mTitleTv = (TextView) view
							.findViewById(R.id.activity_time_line_item_forward_title);
					ImageView mHeadImage = (ImageView) view
							.findViewById(R.id.activity_time_line_item_forward_head);
					TextView mContentTv = (TextView) view
							.findViewById(R.id.activity_time_line_item_forward_content_tv);
					// The title is first set to the reason, then replaced by the forward text when
					// that text is non-empty. Otherwise the title is hidden.
					mTitleTv.setText(mDatasList.get(position).get(i).getReason());
					Spannable span = SmileUtils.getSmiledText(mContext,
							mDatasList.get(position).get(i).getContent());		
					mContentTv.setText(span, TextView.BufferType.SPANNABLE);
					if (mDatasList.get(position).get(i).getForward_content().isEmpty()) {
						mTitleTv.setVisibility(View.GONE);
					} else {
						mTitleTv.setVisibility(View.VISIBLE);
						mTitleTv.setText(mDatasList.get(position).get(i).getForward_content());
					}
					
					// A forward without pictures shows the poster's icon, and one with pictures
					// shows its first picture. The tag is set to the same URL that showImage
					// compares against.
					if (mDatasList.get(position).get(i).getPics().size() == 0) {
						mHeadImage.setTag(mDatasList.get(position).get(i).getIcon());// 设置图片tag								
						showImage(mDatasList.get(position).get(i).getIcon(), mHeadImage);
					}else{
						mHeadImage.setTag(mDatasList.get(position).get(i).getPics().get(0));// 设置图片tag								
						showImage(mDatasList.get(position).get(i).getPics().get(0), mHeadImage);
					}
				} else if (getItemViewType(position, i) == SINGLE_IMAGE_ME) {
					// 添加单条图片自己说说
					view = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.activity_time_line_item_single_image_me,
									null);
					ImageView mHeadImage = (ImageView) view
							.findViewById(R.id.activity_time_line_me_head);
					TextView mContentTv = (TextView) view
							.findViewById(R.id.activity_time_line_content_tv);
					TextView mCountTv = (TextView) view
							.findViewById(R.id.activity_time_line_image_count_tv);
					Spannable span = SmileUtils.getSmiledText(mContext,
							mDatasList.get(position).get(i).getContent());		
					mContentTv.setText(span, TextView.BufferType.SPANNABLE);
					// The count reads "共 N 张", where N is the picture count (1 to 3 in this
					// branch).
					mCountTv.setText("共 " + String.valueOf(mDatasList.get(position).get(i).getPics().size() + " 张"));
					mHeadImage.setTag(mDatasList.get(position).get(i).getPics().get(0));// 设置图片
					showImage(mDatasList.get(position).get(i).getPics().get(0), mHeadImage);
				} else if (getItemViewType(position, i) == MULTIPLE_IMAGE) {
					// 添加多张图片说说
					view = LayoutInflater.from(mContext).inflate(
							R.layout.activity_time_line_item_multiple_image,
							null);
					ScrollGridView mMultipleImageGv = (ScrollGridView) view
							.findViewById(R.id.activity_time_line_multiple_gv);
					TextView mContentTv = (TextView) view
							.findViewById(R.id.activity_time_line_multiple_image_content_tv);
					TextView mCountTv = (TextView) view
							.findViewById(R.id.activity_time_line_multiple_image_count_tv);
					mCountTv.setText(String.valueOf("共 "
							+ +mDatasList.get(position).get(i).getPics().size())
							+ " 张");
					Spannable span = SmileUtils.getSmiledText(mContext,
							mDatasList.get(position).get(i).getContent());		
					mContentTv.setText(span, TextView.BufferType.SPANNABLE);
					List<String> mImageList = new ArrayList<String>();
					// MULTIPLE_IMAGE needs at least 4 pictures, so indices 0 to 3 are in range.
					// Only the first four reach the grid.
					for (int j = 0; j < 4; j++) {
						mImageList.add(mDatasList.get(position).get(i).getPics().get(j));
					}
					TimeLineMultipleImageAdapter mTimeLineMultipleImageAdapter = new TimeLineMultipleImageAdapter(
							mContext, mImageList);
					mMultipleImageGv.setAdapter(mTimeLineMultipleImageAdapter);
				}
				// view is never null here: each value getItemViewType(position, i) can return, 0
				// to 3, has its own branch above.
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Message.obtain takes a message from the shared pool. The cast requires
						// mContext to be a TimeLineActivity.
						Message message = Message.obtain();
						message.what = WHAT;
						message.arg1 = id;
						((TimeLineActivity)mContext).handler.sendMessage(message);
					}
				});
				holder.mViewLayout.addView(view);
			}
			// Binding the last row records its date in mPreDate for later comparison with
			// mNowDate.
			if(position == getCount()-1){
				mPreDate = changeData(mDatasList.get(position).get(0).getCreated_at());				
			}
			// Marks the posts as built, so later binds of this view at the same position skip the
			// rebuild.
			holder.mViewLayout.setTag(true);
			// Applies the marker state stored in the sign tag, which is either the inflate default
			// or the choice made for row size.
			if((boolean)holder.mSignImage.getTag()){
				holder.mSignImage.setVisibility(View.VISIBLE);
				holder.mDateTv.setVisibility(View.VISIBLE);
			}else{
				holder.mSignImage.setVisibility(View.INVISIBLE);
				holder.mDateTv.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	// 显示图片
	private void showImage(String image, ImageView image_view) {
		// An empty URL shows the default head. Otherwise the image loads only while the view's tag
		// still equals the URL. If the URL is in both the memory and disk caches, it is displayed
		// directly. Otherwise the default head shows first while the image loads. A null URL
		// throws NullPointerException.
		if (image.isEmpty()) {
			image_view.setImageResource(R.drawable.default_head);
		} else if (image_view.getTag().toString().equals(image)) {
			if (ImageLoader.getInstance().getMemoryCache().get(image) != null && ImageLoader.getInstance().getDiskCache().get(image) != null) {
				ImageLoader.getInstance().displayImage(image, image_view, Config.headOptions);
			} else {
				image_view.setImageResource(R.drawable.default_head);
				ImageLoader.getInstance().displayImage(image, image_view, Config.headOptions);
			}
		}
	}

	// 把时间戳转换成想要的日期格式
	private String getDate(String date) {
		// The string must be a millisecond timestamp, or parseLong throws NumberFormatException.
		// The date is formatted in the device's default time zone.
		Date da = new Date(Long.parseLong(date));
		Calendar cd = Calendar.getInstance();
		cd.setTime(da);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM-dd");
		return sdf.format(cd.getTime());
	}
	
	// 把时间戳转换成想要的比较的日期格式
	private String changeData(String date) {
		Date d = new Date(Long.parseLong(date));
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Gives a compact yyyyMMdd date, for example "20150307", which is the form stored in
		// mPreDate and compared with mNowDate.
		SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
		return format1.format(c.getTime());
	}

	/**
	 * Stores the comparison date and the row index, then redraws the list. Only row i applies the
	 * date check on that redraw.
	 */
	public void setNotify(String string, int i) {
		this.mNowDate = string;
		isRefersh = true;
		size = i;
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView mDateTv;
		LinearLayout mViewLayout;
		/**
		 * The row position the stacked post views were built for. A recycled view at another
		 * position is rebuilt.
		 */
		int mPosition;
		ImageView mSignImage;
	}

	static class OnlyTextHolder {
		TextView mContentTv;
		RelativeLayout mContentLayout;
	}

	static class SingleImageForwardHolder {
		TextView mTitleTv;
		ImageView mHeadImage;
		TextView mContentTv;
	}
	static class SingleImageMeHolder {
		TextView mContentTv;
		TextView mCountTv;
		ImageView mHeadImage;
	}
	static class MultipleImageHolder {
		ScrollGridView mMultipleImageGv;
		TextView mCountTv;
		TextView mContentTv;
	}

}
