/*
 * Feeds a list with two row kinds: activity cards, and fee rows that are marked by an id of -1 and
 * show a single banner image. getView inflates each kind once, caches its child views in a holder
 * stored as the row's tag, and fills them from the bean at that position on every bind. Head
 * icons, posters and game details arrive through asynchronous HTTP and image-loader callbacks.
 * Clicks open other screens, chosen from the row's phone numbers or from a prefixed click target.
 * Fee rows also count banner displays and clicks in a local database through the shared dao.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHomeAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Backing list, kept as the same list object that was passed in; getCount treats null as
	 * empty, but every other method indexes it directly.
	 */
	private List<ActivityDetailsFastBean> mDataList = null;
	/**
	 * Screen metrics, read once in the constructor; widthPixels sizes posters and fee banners to
	 * full width at a 3:1 ratio.
	 */
	private DisplayMetrics dm = null;
	/**
	 * Database access shared by every fee row and by FeeClick for reading and writing display and
	 * click counters.
	 */
	private SQLiteDao dao = null;
	/**
	 * Set by setNotify and cleared by the next fee banner whose load completes; that one load then
	 * skips its display count, so a refresh does not add a display on its own.
	 */
	private boolean refersh = false;

	/**
	 * Takes an Activity rather than a plain Context because the window manager is needed to read
	 * the display metrics.
	 */
	public ActivityHomeAdapter(Activity context,
			List<ActivityDetailsFastBean> dataList) {
		super();
		this.mContext = context;
		this.mDataList = dataList;
		dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);

		dao = new SQLiteDao(mContext);
		SQLiteDao.getDatabaseConn();

	}

	public int getCount() {
		// A null list yields zero rows, so the list never calls getView in that case.
		return mDataList == null ? 0 : mDataList.size();
	}

	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id; the bean's own id is used only to choose the view
		// type.
		return position;
	}

	/**
	 * Raises refersh before redrawing, so the first fee banner that finishes loading after the
	 * redraw is not counted as a display.
	 */
	public void setNotify() {
		refersh = true;
		notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// Type 0 is the fee layout; any other type gets the activity card.
		if (getItemViewType(position) != 0) {
			ViewHolder holder = null;
			// Views are inflated and looked up only for a new row; a recycled row reuses the
			// holder saved in its tag.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_more_activitis, null);

				holder.poster = (SelectableRoundedImageView) convertView
						.findViewById(R.id.activity_more_activitis_poster);

				holder.name = (TextView) convertView
						.findViewById(R.id.activity_more_activitis_name);
				holder.content = (TextView) convertView
						.findViewById(R.id.activity_more_activitis_content);

				holder.pagerClip = (ImageView) convertView
						.findViewById(R.id.activity_more_activitis_pager_clip);

				holder.status = (TextView) convertView
						.findViewById(R.id.activity_more_activitis_status);
				holder.number = (TextView) convertView
						.findViewById(R.id.activity_more_activitis_interest_number);

				holder.organizer = (ImageButton) convertView
						.findViewById(R.id.activity_more_activitis_organizer);

				holder.ambassadorLayout = (LinearLayout) convertView
						.findViewById(R.id.activity_more_activitis_ambassador_layout);

				holder.infoLayout = (LinearLayout) convertView
						.findViewById(R.id.activity_more_activity_info_layout);

				holder.ambassadorOne = (ImageView) convertView
						.findViewById(R.id.activity_more_activitis_ambassador_one);
				holder.ambassadorTwo = (ImageView) convertView
						.findViewById(R.id.activity_more_activitis_ambassador_two);
				holder.ambassadorThree = (ImageView) convertView
						.findViewById(R.id.activity_more_activitis_ambassador_three);

				holder.noAmbassadorTv = (TextView) convertView
						.findViewById(R.id.activity_no_ambassador_tv);

				holder.interestLayout = (LinearLayout) convertView
						.findViewById(R.id.activity_interest_layout);

				holder.posterLayout = (RelativeLayout) convertView
						.findViewById(R.id.activity_more_poster_layout);

				// The list order matches the ambassador slots, so loop index i below addresses the
				// same child as getChildAt(i).
				holder.imageList = new ArrayList<ImageView>();
				holder.imageList.add(holder.ambassadorOne);
				holder.imageList.add(holder.ambassadorTwo);
				holder.imageList.add(holder.ambassadorThree);

				holder.mSupportLayout = (FrameLayout) convertView
						.findViewById(R.id.activity_raking_support_layout);
				holder.mSupportNumber = (TextView) convertView
						.findViewById(R.id.activity_raking_support_number);
				holder.mSupportDescription = (TextView) convertView
						.findViewById(R.id.activity_raking_support_description);
				holder.mSupportNormal = (LinearLayout) convertView
						.findViewById(R.id.activity_raking_support_normal_layout);
				holder.mSupportOther = (ImageView) convertView
						.findViewById(R.id.activity_raking_support_other);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rebuilt on every bind: full screen width and one third of it as height, e.g. 1080 px
			// wide gives 1080 x 360. The BELOW rule keeps the poster under the separator line.
			RelativeLayout.LayoutParams posterLp = new RelativeLayout.LayoutParams(
					dm.widthPixels, dm.widthPixels / 3);
			posterLp.addRule(RelativeLayout.BELOW, R.id.activity_more_activity_line);
			holder.posterLayout.setLayoutParams(posterLp);

			holder.name
					.setShadowLayer(10, 11, 5, mContext.getResources().getColor(
							R.color.grey));
			holder.content
					.setShadowLayer(10, 11, 5, mContext.getResources().getColor(
							R.color.grey));

			// The activity id is attached to the ambassador row so that the view itself carries
			// the id of the activity it shows.
			holder.ambassadorLayout
					.setTag(mDataList.get(position).getId());

			// Maps 0, 1 and 2 to "starting soon", "in progress" and "ended", each with its own
			// seal colour. Any other value leaves whatever text and background the recycled view
			// last had.
			if (mDataList.get(position).getStatus() == 0) {
				holder.status.setText("即将开始");
				holder.status
						.setBackgroundResource(R.drawable.common_red_seal_frame);
			} else if (mDataList.get(position).getStatus() == 1) {
				holder.status.setText("正在进行");
				holder.status
						.setBackgroundResource(R.drawable.common_green_seal_frame);
			} else if (mDataList.get(position).getStatus() == 2) {
				holder.status.setText("已经结束");
				holder.status
						.setBackgroundResource(R.drawable.common_grey_seal_frame);
			}

			// Alternates paper-clip and frame colours by row parity: even rows are yellow, odd
			// rows are blue.
			if (position % 2 == 0) {
				holder.pagerClip
						.setImageResource(R.drawable.activity_yellow_paper_clip);
				holder.infoLayout
						.setBackgroundResource(R.drawable.activity_list_yellow_frame);
			} else {
				holder.pagerClip
						.setImageResource(R.drawable.activity_blue_paper_clip);
				holder.infoLayout
						.setBackgroundResource(R.drawable.activity_list_blue_frame);
			}

			holder.name.setText(mDataList.get(position).getName());
			// The date must hold at least eight characters in yyyyMMdd order, e.g. "20150321"
			// becomes "2015-03-21"; a shorter string throws StringIndexOutOfBoundsException.
			holder.content.setText(mDataList.get(position).getSchool() + " "
					+ "•" + " "
					+ mDataList.get(position).getDate().substring(0, 4) + "-"
					+ mDataList.get(position).getDate().substring(4, 6) + "-"
					+ mDataList.get(position).getDate().substring(6, 8));
			// Shows participants plus ambassadors plus one, e.g. 10 participants and 2 ambassadors
			// display "13".
			holder.number
					.setText(String
							.valueOf(mDataList.get(position)
									.getParticipants_count()
									+ mDataList.get(position).getAmbassadors().length
									+ 1));

			// showPoster compares this tag with the starter phone before it loads anything.
			holder.poster.setTag(mDataList.get(position).getStarter());
			holder.poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.poster.setCornerRadiiDP(
					DensityUtil.dip2px(mContext, 3.0f),
					DensityUtil.dip2px(mContext, 3.0f),
					DensityUtil.dip2px(mContext, 3.0f),
					DensityUtil.dip2px(mContext, 3.0f));

			showPoster(mDataList.get(position).getPoster(), holder.poster,
					mDataList.get(position).getStarter());

			// The organizer button gets the starter's head icon, and below it a click that opens
			// the starter's page.
			getImageFromPhone(mDataList.get(position).getStarter(),
					holder.organizer);

			// Hides every slot first, so a recycled row that had more ambassadors shows no
			// leftover icons.
			for (int q = 0; q < holder.ambassadorLayout.getChildCount(); q++) {
				holder.ambassadorLayout.getChildAt(q).setVisibility(View.GONE);
			}

			// Capped at three because there are only three slots; five ambassadors show the first
			// three.
			int size = 0;
			if (mDataList.get(position).getAmbassadors().length > 3) {
				size = 3;
			} else {
				size = mDataList.get(position).getAmbassadors().length;
			}

			if (size != 0) {

				holder.noAmbassadorTv.setVisibility(View.GONE);
				holder.ambassadorLayout.setVisibility(View.VISIBLE);

				// Each visible slot loads that ambassador's head icon and opens that ambassador's
				// page when tapped.
				for (int i = 0; i < size; i++) {
					holder.ambassadorLayout.getChildAt(i).setVisibility(
							View.VISIBLE);
					getImageFromPhone(mDataList.get(position).getAmbassadors()[i]
							.getPhone(), holder.imageList.get(i));
					setClickListener(holder.imageList.get(i), mDataList.get(
							position).getAmbassadors()[i].getPhone());
				}

			} else {
				holder.ambassadorLayout.setVisibility(View.GONE);
				holder.noAmbassadorTv.setVisibility(View.VISIBLE);
			}

			setClickListener(holder.organizer,
					mDataList.get(position).getStarter());

			return convertView;
		} else {

			// Fee row: the holder carries only the banner image.
			FeeViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_fee_item, null);

				holder = new FeeViewHolder();
				holder.imageView = (SelectableRoundedImageView) convertView
						.findViewById(R.id.activity_fee_img);
				convertView.setTag(holder);
			} else {
				holder = (FeeViewHolder) convertView.getTag();
			}

			// Without a poster the default image is shown and the listener is cleared, so a
			// recycled view keeps no click from an earlier row.
			if (mDataList.get(position).getPoster() == null
					|| mDataList.get(position).getPoster().isEmpty()) {
				holder.imageView
						.setImageResource(R.drawable.activity_list_no_poster_default);
				holder.imageView.setOnClickListener(null);
			} else {

				// A "game" row fetches the object named by its content field and opens the game
				// screen with the title, url, pic and share fields from the reply.
				if (mDataList.get(position).getType() != null
						&& mDataList.get(position).getType().equals("game")) {
					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							HttpUtils.get(
									AppContacts.url("http://203.0.113.10:8888/common/object/")
											+ mDataList.get(position)
													.getContent(),
									new JsonHttpResponseHandler("UTF-8") {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											super.onSuccess(statusCode,
													headers, response);
											// A null reply is ignored; a reply that lacks one of
											// the keys throws inside the try, and the screen is
											// not opened.
											if (response != null) {
												try {
													Intent intent = new Intent(
															mContext,
															Html5GameActivity.class);
													intent.putExtra("name",
															response.getString("title"));
													intent.putExtra("url",
															response.getString("url"));
													intent.putExtra("pic",
															response.getString("pic"));
													intent.putExtra("share",
															response.getString("share"));
													intent.putExtra(
															"id",
															mDataList
																	.get(position)
																	.getContent());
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

					// For fee rows the starter field carries the click target and the status field
					// carries the statistics key. FeeClick rereads the stored counters before
					// writing them back.
					holder.imageView.setOnClickListener(new FeeClick(dao
							.getFeeInfo(mDataList.get(position).getStatus()),
							mDataList.get(position).getStarter(), mDataList
									.get(position).getStatus()));
				}

				// Same full-width 3:1 sizing as the card poster; FIT_XY stretches the banner to
				// fill it.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						dm.widthPixels, dm.widthPixels / 3);
				holder.imageView.setLayoutParams(lp);
				holder.imageView.setCornerRadiiDP(
						DensityUtil.dip2px(mContext, 3.0f),
						DensityUtil.dip2px(mContext, 3.0f),
						DensityUtil.dip2px(mContext, 3.0f),
						DensityUtil.dip2px(mContext, 3.0f));
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageView.setTag(mDataList.get(position).getPoster());

				// Fee items keep their statistics under the status value
				final int id = mDataList.get(position).getStatus();
				// Both branches below display the same URL with the same listener; the cache check
				// only decides whether the default image is shown first while the banner loads.
				if (holder.imageView.getTag().equals(
						mDataList.get(position).getPoster())) {
					if (ImageLoader
							.getInstance()
							.getMemoryCache()
							.get(mDataList.get(position).getPoster()) == null
							&& ImageLoader.getInstance().getDiskCache()
									.get(mDataList.get(position).getPoster()) == null) {
						holder.imageView
								.setImageResource(R.drawable.activity_list_no_poster_default);
						ImageLoader.getInstance().displayImage(
								mDataList.get(position).getPoster(),
								holder.imageView, Config.haibaoOptions,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// Consumes the refresh flag; otherwise it adds one display
										// to the stored counters, e.g. 4 becomes 5, and writes
										// them back with the stored click count unchanged.
										if (refersh) {
											refersh = false;
										} else {
											FeeBean bean = dao.getFeeInfo(id);
											bean.setDisplays(bean.getDisplays() + 1);
											dao.setFeeInfo(id, 1, bean.getClicks(),bean.getDisplays());
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});
					} else {
						ImageLoader.getInstance().displayImage(
								mDataList.get(position).getPoster(),
								holder.imageView, Config.haibaoOptions,
								new ImageLoadingListener() {
									@Override
									public void onLoadingStarted(
											String imageUri, View view) {

									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										if (refersh) {
											refersh = false;
										} else {
											FeeBean bean = dao.getFeeInfo(id);
											bean.setDisplays(bean.getDisplays() + 1);
											dao.setFeeInfo(id, 1, bean.getClicks(),bean.getDisplays());
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {

									}
								});

					}
				}

			}

			return convertView;
		}

	}

	/**
	 * Tags the view with the phone first, so that show, which runs only after the reply arrives,
	 * can tell whether a recycled view has since moved to another user.
	 */
	private void getImageFromPhone(final String phone, final ImageView imageView) {
		imageView.setTag(phone);
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/user/") + phone, new JsonHttpResponseHandler(
				"UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A null reply, or one that carries an errno key, leaves the view unchanged.
				if (response == null || response.has("errno")) {
				} else {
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
	 * An empty icon URL shows the default head; otherwise the image loads only while the view's
	 * tag still equals this phone.
	 */
	private void show(String url, ImageView view, String phone) {
		if (url.isEmpty()) {
			if (view.getTag().toString().equals(phone)) {
				view.setImageResource(R.drawable.default_head);
			}
		} else {
			if (phone.equals(view.getTag().toString())) {

				// The default head is placed first only when the icon is in neither the memory
				// cache nor the disk cache; a cached icon loads directly.
				if (ImageLoader.getInstance().getMemoryCache().get(url) == null
						&& ImageLoader.getInstance().getDiskCache().get(url) == null) {
					view.setImageResource(R.drawable.default_head);
					ImageLoader.getInstance().displayImage(url, view,
							Config.headOptions);
				} else {
					ImageLoader.getInstance().displayImage(url, view,
							Config.headOptions);
				}

			}
		}
	}

	/**
	 * An empty URL displays a built-in drawable resource URI. Otherwise the large variant is tried
	 * first, and the original URL is used when that load fails.
	 */
	private void showPoster(final String url, final ImageView view, String phone) {
		if (url.isEmpty()) {
			if (view.getTag().toString().equals(phone)) {
				ImageLoader.getInstance().displayImage(
						"drawable://2130837582",
						view);
			}
		} else {
			// Replaces the last four characters with "_big.jpg", e.g. "p/a.jpg" becomes
			// "p/a_big.jpg"; a URL shorter than four characters throws
			// StringIndexOutOfBoundsException.
			final String big_url = url.substring(0, url.length() - 4)
					+ "_big.jpg";
			if (phone.equals(view.getTag().toString())) {

				if (ImageLoader.getInstance().getMemoryCache().get(big_url) == null
						&& ImageLoader.getInstance().getDiskCache()
								.get(big_url) == null) {

					// Both cache branches issue the same request; the fallback in onLoadingFailed
					// targets the outer view, because the callback's own parameter is named
					// failedView.
					ImageLoader.getInstance().displayImage(big_url, view,
							Config.haibaoOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								// Fall back to the normal-size poster
								@Override
								public void onLoadingFailed(String imageUri,
										View failedView, FailReason failReason) {
									ImageLoader.getInstance().displayImage(url,
											view, Config.haibaoOptions);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} else {
					ImageLoader.getInstance().displayImage(big_url, view,
							Config.haibaoOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View failedView, FailReason failReason) {
									ImageLoader.getInstance().displayImage(url,
											view, Config.haibaoOptions);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {

								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				}

			}
		}
	}

	/**
	 * Caches one card's child views so that rebinding avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		SelectableRoundedImageView poster;
		TextView name;
		TextView content;
		ImageView pagerClip;
		TextView status;
		TextView number;

		ImageButton organizer;

		LinearLayout ambassadorLayout;
		/**
		 * Holds ambassadorOne to ambassadorThree in slot order.
		 */
		List<ImageView> imageList;
		TextView noAmbassadorTv;
		ImageView ambassadorOne;
		ImageView ambassadorTwo;
		ImageView ambassadorThree;

		LinearLayout interestLayout;

		RelativeLayout posterLayout;
		FrameLayout mSupportLayout;
		TextView mSupportNumber;
		TextView mSupportDescription;
		LinearLayout mSupportNormal;
		ImageView mSupportOther;

		LinearLayout infoLayout;
	}

	/**
	 * Replaces any earlier listener on a recycled view; the phone is passed to AttentionActivity
	 * as the "otherPhone" extra.
	 */
	private void setClickListener(View view, final String phone) {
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

	// Entries with id -1 are shown with the fee (sponsored) layout
	@Override
	public int getItemViewType(int position) {

		// getView checks only whether this value is zero, so these two values decide the layout.
		if (mDataList.get(position).getId() == -1) {
			return 0;
		} else {
			return 1;
		}

	}

	/**
	 * Must cover both types returned above so that the list recycles cards and fee rows
	 * separately; otherwise a recycled view could reach getView with the wrong holder in its tag,
	 * and the cast would fail.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	static class FeeViewHolder {
		SelectableRoundedImageView imageView;
	}

	/**
	 * Opens the screen named by a fee row's click target, which takes the form "scheme:rest".
	 */
	private class FeeClick implements View.OnClickListener {

		private String click_url;
		private final FeeBean feeBean;
		private int id;

		public FeeClick(FeeBean feeBean, String url, int id) {
			this.feeBean = feeBean;
			this.click_url = url;
			this.id = id;
		}

		@Override
		public void onClick(View v) {

			// A target without a colon does nothing; the text before the first colon selects the
			// branch, and an unknown prefix also does nothing.
			if (click_url.indexOf(":") > -1) {
				if (click_url.substring(0, click_url.indexOf(":")).equals(
						"http")) {
					Intent intent = new Intent(mContext,
							PlaceSearchActivity.class);
					intent.putExtra("place_url", click_url);
					mContext.startActivity(intent);

					// Only this branch counts clicks: it rereads the stored counters and adds one,
					// e.g. 2 clicks become 3, keeping the display count as stored.
					FeeBean current = dao.getFeeInfo(this.id);
					current.setClicks(current.getClicks() + 1);
					dao.setFeeInfo(this.id, 1, current.getClicks(),
							current.getDisplays());

				} else if (click_url.substring(0, click_url.indexOf(":"))
						.equals("game")) {
					if (click_url.substring(click_url.indexOf(":") + 1,
							click_url.length()).indexOf(":") > 1) {
						Intent intent = new Intent(mContext,
								Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", click_url.substring(5));
						mContext.startActivity(intent);

					} else {
						// Shadows the field id; this is the object id for the request, not the
						// statistics key.
						final String id = click_url.substring(
								click_url.indexOf(":") + 1, click_url.length());

						HttpUtils.get(
								AppContacts.url("http://203.0.113.10:8888/common/object/") + id,
								new JsonHttpResponseHandler("UTF-8") {
									@Override
									public void onSuccess(int statusCode,
											Header[] headers,
											JSONObject response) {
										super.onSuccess(statusCode, headers,
												response);
										if (response != null) {
											try {
												Intent intent = new Intent(
														mContext,
														Html5GameActivity.class);
												intent.putExtra("name",
														response.getString("title"));
												intent.putExtra("url",
														response.getString("url"));
												intent.putExtra("pic",
														response.getString("pic"));
												intent.putExtra("share",
														response.getString("share"));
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

				} else if (click_url.substring(0, click_url.indexOf(":"))
						.equals("topic")) {
					// Drops the six-character "topic:" prefix and parses the rest, e.g. "topic:17"
					// opens topic 17; non-numeric text throws NumberFormatException.
					Intent intent = new Intent(mContext, PostsActivity.class);
					intent.putExtra("id",
							Integer.parseInt(click_url.substring(6,
									click_url.length())));
					mContext.startActivity(intent);
				}
			}
		}
	}

}
