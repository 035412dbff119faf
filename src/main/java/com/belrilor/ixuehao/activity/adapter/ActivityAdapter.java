/*
 * Binds a mixed list of activity rows and sponsored (fee) banner rows, choosing the layout per row
 * through getItemViewType, where an id of -1 means a fee item. Normal rows show the poster, title,
 * head count, date and status, rank crown, sponsor or stored text, and the starter's nickname and
 * school. The nickname and school come from SharedPreferences, or from the user endpoint, which
 * then caches them. Fee rows show a banner whose click opens a game, a web place page or a topic,
 * and the SQLiteDao fee record's display and click counters are updated along the way. setNotify
 * raises the refresh flag so that a data-change redraw is not counted as a new banner display.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.NewReleaseActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<ActivityDetailsFastBean> mDataList = null;
	private List<Integer> mInterestList;
	private SQLiteDao dao = null;
	/**
	 * Set by setNotify and cleared by the first fee banner load that completes afterwards; while
	 * set, that one load skips the display counter.
	 */
	private boolean refersh = false;
	private ImageSize feeImageSize;
	private ImageSize imageSize;

	public ActivityAdapter(Activity context, List<ActivityDetailsFastBean> dataList, List<Integer> interestList) {

		mContext = context;
		mDataList = dataList;
		mInterestList = interestList;
		// Head images are requested at 100x100. Banners are requested at screen width by a third
		// of it, for example 1080x360 on a 1080 px wide screen.
		imageSize = new ImageSize(100, 100);
		feeImageSize = new ImageSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) / 3);
		dao = new SQLiteDao(mContext);
		SQLiteDao.getDatabaseConn();
	}

	public int getCount() {

		// A null list counts as empty, so the ListView draws nothing instead of failing.
		return mDataList == null ? 0 : mDataList.size();
	}

	public Object getItem(int position) {

		return mDataList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	/**
	 * Call this instead of notifyDataSetChanged when the data is only being redrawn, so the
	 * re-bound banner is not counted twice.
	 */
	public void setNotify() {
		refersh = true;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Type 0 is the fee layout and anything else is the activity layout. The matching ListView
		// recycling is what makes the later getTag casts match the holder class.
		int type = getItemViewType(position);
		if (type != 0) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_item_layout, null);

				holder.poster = (SelectableRoundedImageView) convertView.findViewById(R.id.activity_more_activitis_poster);
				holder.name = (TextView) convertView.findViewById(R.id.activity_item_title_tv);
				holder.number = (TextView) convertView.findViewById(R.id.activity_item_mumber_tv);
				holder.date = (TextView) convertView.findViewById(R.id.activity_item_date_tv);
				holder.poster = (SelectableRoundedImageView) convertView.findViewById(R.id.activity_photo_img);
				holder.userinfo = (TextView) convertView.findViewById(R.id.activity_item_start_info_tv);
				holder.explain = (TextView) convertView.findViewById(R.id.activity_item_schedule_explain_tv);
				holder.explainLayout = (RelativeLayout) convertView.findViewById(R.id.activity_item_schedule_explain_layout);
				holder.crowm = (ImageView) convertView.findViewById(R.id.activity_item_crown_img);
				holder.bar = (ProgressBar) convertView.findViewById(R.id.activity_mumber_progressbar);
				holder.meet = (ImageView) convertView.findViewById(R.id.activity_item_meet_img);
				holder.award = (TextView) convertView.findViewById(R.id.activity_award_tv);
				holder.awardLayout = (FrameLayout) convertView.findViewById(R.id.activity_award_layout);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Builds a 20dp band pinned to the poster's bottom, left and right edges to carry the
			// rank label. It is rebuilt on every bind because recycled rows may carry the other
			// branch's margins.
			RelativeLayout.LayoutParams explainparams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 20));
			explainparams.addRule(RelativeLayout.ALIGN_BOTTOM, holder.poster.getId());
			explainparams.addRule(RelativeLayout.ALIGN_LEFT, holder.poster.getId());
			explainparams.addRule(RelativeLayout.ALIGN_RIGHT, holder.poster.getId());

			int editionNumber = mDataList.get(position).getParticipants_count();
			// The displayed head count is participants plus ambassadors plus one. For example, 190
			// + 9 + 1 = 200 reaches the threshold, which gives a 2dp gold border with the band
			// inset by 2dp so it sits inside the border.
			if (editionNumber + mDataList.get(position).getAmbassadors().length + 1 >= 200) {
				holder.poster.setBorderColor(Color.parseColor("#FFD700"));
				holder.poster.setBorderWidthDP(2);
				explainparams.setMargins(DensityUtil.dip2px(mContext, 2), 0, DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2));
				holder.explainLayout.setLayoutParams(explainparams);
			} else {
				explainparams.setMargins(0, 0, 0, 0);
				holder.explainLayout.setLayoutParams(explainparams);
				holder.poster.setBorderWidthDP(0);
			}

			// Only ranks 1 to 3 get a crown (gold, silver or copper) and a label band. Other ranks
			// hide both so a recycled row does not keep an old crown.
			if (mDataList.get(position).getRank() == 1 || mDataList.get(position).getRank() == 2 || mDataList.get(position).getRank() == 3) {

				holder.crowm.setVisibility(View.VISIBLE);
				holder.explainLayout.setVisibility(View.VISIBLE);

				if (mDataList.get(position).getRank() == 1) {

					holder.crowm.setImageResource(R.drawable.activity_list_golden);
					// Items in the summer schedule get a fixed summer-practice label. Others use
					// their schedule's description followed by the rank.
					if (mDataList.get(position).getSchedule_id() == NewReleaseActivity.mSummerCalendarId) {
						holder.explain.setText("暑期实践 No.1");
					} else {
						holder.explain.setText(mDataList.get(position).getSchedule().getDescription() + " No.1");
					}
				} else if (mDataList.get(position).getRank() == 2) {
					holder.crowm.setImageResource(R.drawable.activity_list_silver);
					if (mDataList.get(position).getSchedule_id() == NewReleaseActivity.mSummerCalendarId) {
						holder.explain.setText("暑期实践 No.2");
					} else {
						holder.explain.setText(mDataList.get(position).getSchedule().getDescription() + " No.2");
					}
				} else if (mDataList.get(position).getRank() == 3) {
					holder.crowm.setImageResource(R.drawable.activity_list_coppery);
					if (mDataList.get(position).getSchedule_id() == NewReleaseActivity.mSummerCalendarId) {
						holder.explain.setText("暑期实践 No.3");
					} else {
						holder.explain.setText(mDataList.get(position).getSchedule().getDescription() + " No.3");
					}
				}

			} else {

				holder.crowm.setVisibility(View.GONE);
				holder.explainLayout.setVisibility(View.GONE);
			}
			// The heart is red when the item's id is in the interest list or the current user's
			// phone matches the starter. Otherwise it is grey.
			boolean isJoin = false;
			for (Integer aMInterestList : mInterestList) {
				if (aMInterestList == mDataList.get(position).getId()) {
					isJoin = true;
					break;
				}
			}

			if (mDataList.get(position).getStarter().equals(UserUtils.getInstance(mContext).getPhone())) {
				isJoin = true;
			}
			if (isJoin) {
				holder.meet.setImageResource(R.drawable.activity_list_heart_red);
			} else {
				holder.meet.setImageResource(R.drawable.activity_list_heart_grey);
			}
			holder.name.setText(mDataList.get(position).getName());
			// Uses the same participants + ambassadors + 1 sum as the border threshold and the
			// progress bar.
			holder.number.setText(String.valueOf(mDataList.get(position).getParticipants_count() + mDataList.get(position).getAmbassadors().length + 1));

			String status;

			// Status 0 reads as starting soon and 1 as in progress. Any other value reads as
			// ended.
			if (mDataList.get(position).getStatus() == 0) {
				status = "  即将开始";
			} else if (mDataList.get(position).getStatus() == 1) {
				status = "  正在进行";
			} else {
				status = "  已经结束";
			}

			// Expects the date as at least eight digits, year, month, day. For example "20150712"
			// becomes "2015.07.12" followed by the status text.
			holder.date.setText(mDataList.get(position).getDate().substring(0, 4) + "." + mDataList.get(position).getDate().substring(4, 6) + "." + mDataList.get(position).getDate().substring(6, 8) + status);
			holder.bar.setProgress(mDataList.get(position).getParticipants_count() + mDataList.get(position).getAmbassadors().length + 1);

			if (mDataList.get(position).getSupport() != 0) {
				holder.awardLayout.setVisibility(View.VISIBLE);
				String strAward = "赞助金额\n" + mDataList.get(position).getSupport() + "元";

				Spannable span = new SpannableString(strAward);

				// The span runs from index 4 to one before the end. With a support of 500 the text
				// "赞助金额\n500元" has length 9, so indices 4 to 7 ("\n500") get the 30dp size and the
				// trailing currency character keeps the default size.
				span.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 30)), 4, strAward.length() - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				holder.award.setText(span, TextView.BufferType.SPANNABLE);
				holder.award.setLineSpacing(0, 0.8f);
			} else {
				// Without sponsorship, any non-empty text stored in preferences under
				// Config.PUNISH plus the item id is shown instead. Otherwise the box is hidden and
				// the line spacing is restored to 1.0.
				if (SPUtils.get(mContext, Config.PUNISH + mDataList.get(position).getId(), "") != null && !SPUtils.get(mContext, Config.PUNISH + mDataList.get(position).getId(), "").toString().isEmpty()) {
					holder.awardLayout.setVisibility(View.VISIBLE);
					holder.award.setText(SPUtils.get(mContext, Config.PUNISH + mDataList.get(position).getId(), "").toString());

				} else {
					holder.awardLayout.setVisibility(View.GONE);
					holder.award.setText("");
					holder.award.setLineSpacing(0, 1.0f);
				}
			}

			RelativeLayout.LayoutParams awardParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			awardParams.addRule(RelativeLayout.CENTER_VERTICAL);
			awardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			holder.award.setLayoutParams(awardParams);

			// The starter phone is stored as the tag so that the async user lookup can check
			// whether this TextView still belongs to the same starter.
			holder.userinfo.setTag(mDataList.get(position).getStarter());
			// The cached nickname and school are preferred. The network lookup runs only when no
			// nickname is stored yet.
			if (SPUtils.get(mContext, "nickname" + mDataList.get(position).getStarter(), "") != null&&!SPUtils.get(mContext, "nickname" + mDataList.get(position).getStarter(), "").toString().isEmpty()) {
				holder.userinfo.setText(SPUtils.get(mContext, "nickname" + mDataList.get(position).getStarter(), "").toString() + " | " + SPUtils.get(mContext, Config.SCHOOL + mDataList.get(position).getStarter(), "").toString());
			} else {
				getUserInfoFromPhone(mDataList.get(position).getStarter(), holder.userinfo);
			}
			// The poster URL is stored as the tag before loading, and the default head is shown
			// until the bitmap arrives.
			holder.poster.setTag(mDataList.get(position).getPoster());

			holder.poster.setImageResource(R.drawable.default_head);
			ImageLoader.getInstance().loadImage(mDataList.get(position).getPoster(), imageSize, Config.headOptions, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					super.onLoadingComplete(imageUri, view, loadedImage);
					// Checks the list bounds and the tag, so a load that finishes after the list
					// shrank, or after the row was recycled for another poster, does not write a
					// stale image.
					if (mDataList.size() != 0 && mDataList.size() > position) {

						if (holder.poster.getTag().equals(mDataList.get(position).getPoster())) {
							holder.poster.setImageBitmap(loadedImage);
						}
					}
				}

			});

		} else {

			FeeViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_fee_item, null);
				holder = new FeeViewHolder();
				holder.imageView = (SelectableRoundedImageView) convertView.findViewById(R.id.activity_fee_img);
				convertView.setTag(holder);
			} else {
				holder = (FeeViewHolder) convertView.getTag();
			}

			// Every fee bind starts from the loading placeholder so a recycled row never shows the
			// previous banner.
			holder.imageView.setImageResource(R.drawable.activity_list_default_loading_picture);
			if (mDataList.get(position).getPoster() != null && !mDataList.get(position).getPoster().isEmpty()) {

				// Game items fetch their object description by the item's content value, then open
				// Html5GameActivity with its title, url, pic, share and id.
				if (mDataList.get(position).getType() != null && mDataList.get(position).getType().equals("game")) {
					holder.imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/common/object/") + mDataList.get(position).getContent(), new JsonHttpResponseHandler("UTF-8") {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

									super.onSuccess(statusCode, headers, response);
									if (response != null ) {

										try {

											Intent intent = new Intent(mContext, Html5GameActivity.class);
											intent.putExtra("name", response.getString("title"));
											intent.putExtra("url", response.getString("url"));
											intent.putExtra("pic", response.getString("pic"));
											intent.putExtra("share", response.getString("share"));
											intent.putExtra("id", mDataList.get(position).getContent());
											mContext.startActivity(intent);
										} catch (Exception e) {

											e.printStackTrace();
										}
									}
								}

								@Override
								public void onFinish() {

									super.onFinish();

								}
							});

						}
					});
				} else {
					// For fee rows the starter field is passed as the click target and the status
					// value as the fee record key.
					holder.imageView.setOnClickListener(new FeeClick(dao.getFeeInfo(mDataList.get(position).getStatus()), mDataList.get(position).getStarter(), mDataList.get(position).getStatus()));
				}

				// Sizes the banner to full screen width by a third of it, matching feeImageSize.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) / 3);
				holder.imageView.setLayoutParams(lp);
				holder.imageView.setCornerRadiiDP(DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3), DensityUtil.dip2px(mContext, 3));
				holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.imageView.setTag(mDataList.get(position).getPoster());

				// The status value is the key of this banner's fee record in the DAO, captured for
				// the load callback.
				final int id = mDataList.get(position).getStatus();
				holder.imageView.setTag(mDataList.get(position).getPoster());
				ImageLoader.getInstance().loadImage(mDataList.get(position).getPoster(), feeImageSize, Config.posterOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						super.onLoadingComplete(imageUri, view, loadedImage);

						// A banner load that still matches this row counts one display in the fee
						// record, unless it comes from a setNotify redraw.
						if (position < mDataList.size() && holder.imageView.getTag().toString().equals(mDataList.get(position).getPoster())) {
							holder.imageView.setImageBitmap(loadedImage);

							// a refresh-triggered reload is not counted as a new display
							if (refersh) {

								refersh = false;
							} else {
								FeeBean aFeeBean = dao.getFeeInfo(id);
								aFeeBean.setDisplays(aFeeBean.getDisplays() + 1);
								dao.setFeeInfo(id, 1, aFeeBean.getClicks(), aFeeBean.getDisplays());
							}

						}

					}

				});
			} else {
				// Without a poster, the row shows the no-poster image and its click listener is
				// cleared so a recycled row does not keep the old action.
				holder.imageView.setImageResource(R.drawable.activity_list_no_poster_default);
				holder.imageView.setOnClickListener(null);
			}

		}

		return convertView;
	}

	/**
	 * Looks up a user by phone, shows "nickname | school" on the TextView if it is still tagged
	 * with that phone, and caches both values under the same preference keys that getView reads.
	 */
	private void getUserInfoFromPhone(final String phone, final TextView tv) {

		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone, new JsonHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);

				// A response containing an "errno" key is treated as a failure and ignored, so
				// nothing is cached.
				if (response != null&&!response.has("errno")) {

					try {
						if (phone != null && phone.equals(tv.getTag())) {
							tv.setText(response.getString("nickname") + " | " + response.getString("school"));
						}
						SPUtils.put(mContext, "nickname" + phone, response.getString("nickname"));
						SPUtils.put(mContext, Config.SCHOOL + phone, response.getString("school"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	/**
	 * Each row's type is derived from its item id, so the list must not change between getCount
	 * and getView.
	 */
	@Override
	public int getItemViewType(int position) {

		// an id of -1 marks a sponsored (fee) item
		if (mDataList.get(position).getId() == -1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {

		// Must equal the number of distinct values getItemViewType returns (0 and 1) so the
		// ListView keeps a separate recycle pool for each layout.
		return 2;

	}

	static class FeeViewHolder {
		SelectableRoundedImageView imageView;
	}

	public static class ViewHolder {
		SelectableRoundedImageView poster;
		TextView name;
		TextView number;
		TextView date;
		TextView userinfo;
		TextView explain;
		TextView award;
		FrameLayout awardLayout;
		public ImageView meet;
		RelativeLayout explainLayout;
		ImageView crowm;
		ProgressBar bar;
	}

	/**
	 * Opens the banner's target according to the scheme before the first colon: http or https,
	 * game, or topic. Only the http and https path increments the stored click counter. A target
	 * with no colon does nothing.
	 */
	private class FeeClick implements View.OnClickListener {

		private final FeeBean feeBean;
		private int id;
		private String click_url;

		public FeeClick(FeeBean bean, String click_url, int id) {
			this.feeBean = bean;
			this.click_url = click_url;
			this.id = id;
		}

		@Override
		public void onClick(View arg0) {

			if (click_url.indexOf(":") > -1) {
				if (click_url.substring(0, click_url.indexOf(":")).equals("http")
						|| click_url.substring(0, click_url.indexOf(":")).equals("https")) {
					Intent intent = new Intent(mContext, PlaceSearchActivity.class);
					intent.putExtra("place_url", click_url);
					mContext.startActivity(intent);
					FeeBean current = dao.getFeeInfo(id);
					current.setClicks(current.getClicks() + 1);
					dao.setFeeInfo(id, 1, current.getClicks(), current.getDisplays());
				} else if (click_url.substring(0, click_url.indexOf(":")).equals("game")) {
					if (click_url.substring(click_url.indexOf(":") + 1, click_url.length()).indexOf(":") > 1) {

						Intent intent = new Intent(mContext, Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", click_url.substring(5));
						mContext.startActivity(intent);

					} else {

						final String id = click_url.substring(click_url.indexOf(":") + 1, click_url.length());
						HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/common/object/") + id, new JsonHttpResponseHandler("UTF-8") {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

								super.onSuccess(statusCode, headers, response);
								if (response != null) {

									try {
										Intent intent = new Intent(mContext, Html5GameActivity.class);
										intent.putExtra("name", response.getString("title"));
										intent.putExtra("url", response.getString("url"));
										intent.putExtra("pic", response.getString("pic"));
										intent.putExtra("share", response.getString("share"));
										intent.putExtra("id", id);
										mContext.startActivity(intent);
									} catch (Exception e) {

										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFinish() {

								super.onFinish();

							}
						});
					}
				} else if (click_url.substring(0, click_url.indexOf(":")).equals("topic")) {

					Intent intent = new Intent(mContext, PostsActivity.class);
					// Drops the six-character "topic:" prefix and parses the rest as the post id,
					// for example "topic:17" gives 17. A non-numeric id throws
					// NumberFormatException.
					intent.putExtra("id", Integer.parseInt(click_url.substring(6, click_url.length())));
					mContext.startActivity(intent);
				}

			}

		}
	}
}
