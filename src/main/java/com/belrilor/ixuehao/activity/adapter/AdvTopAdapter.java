/*
 * Fills banner pages with ad images, one page per entry of the views list, where the first and
 * last pages repeat the last and first data entries. Each page loads its picture from the entry's
 * url through ImageLoader and hides a spinner once the picture arrives. A tap first raises the
 * ad's click count kept through SQLiteDao. It then reads the scheme before the first colon of the
 * click URL to open a web page, an HTML5 game or a topic's posts. A game given only by id is first
 * looked up on the server.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdvTopAdapter extends PagerAdapter {

	/**
	 * Only the size of this list is read: it sets the page count and bounds destroyItem, while
	 * each page's view is inflated fresh in instantiateItem.
	 */
	private List<View> views = null;

	/**
	 * Pages 1 to views.size() - 2 read entries 0 to views.size() - 3, so a shorter list leaves
	 * some middle pages unbound (see the size check before addView).
	 */
	private List<FeeResponseBean> mDataList;

	private Context context;

	/**
	 * Store of per-ad click and display counts, read and written on every tap.
	 */
	private SQLiteDao dao;

	public final String ACTIVITY = "activity";
	public final String CIRCLE = "circle";
	public final String RAKING = "raking";
	public final String IMAGE = "image";
	public final String IN = "in";
	public final String OUT = "out";

	private ImageSize imageSize;

	public AdvTopAdapter(List<View> views, List<FeeResponseBean> DataList,
			Context context, SQLiteDao dao) {
		this.views = views;
		this.context = context;
		this.mDataList = DataList;
		this.dao = dao;
		// Target decode size for ImageLoader, the same 6:1 ratio as the page's width by width/6
		// layout.
		imageSize = new ImageSize(600, 100);
	}

	@Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		// Removes the page only when its position is below the page count.
		if (arg1 < views.size()) {
			((ViewPager) arg0).removeView((View) arg2);
		}
	}

	@Override
	public void finishUpdate(View arg0) {

	}

	@Override
	public int getCount() {
		// The page count comes from views, not from mDataList.
		return views.size();
	}

	/**
	 * Builds page arg1: it inflates a new layout, sizes and binds its image, wires the click
	 * handling, and adds the view to the container only when the mapped data index is within
	 * mDataList.
	 */
	@Override
	public Object instantiateItem(final ViewGroup arg0, final int arg1) {
		// page index -> data index (first and last pages wrap around)
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// With 5 pages and 3 data entries, page 0 shows entry 2, pages 1 to 3 show entries 0 to 2,
		// and page 4 shows entry 0.
		if (arg1 == 0) {
			map.put(arg1, mDataList.size() - 1);
		} else if (arg1 == views.size() - 1) {
			map.put(arg1, 0);
		} else {
			map.put(arg1, arg1 - 1);
		}
		View v = LayoutInflater.from(context).inflate(
				R.layout.activity_home_pager, arg0, false);
		final ImageView imageView = (ImageView) v
				.findViewById(R.id.home_pager_image);
		// Full screen width by one sixth of it; on a 1080-pixel-wide screen the banner is 1080 by
		// 180.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ScreenUtils.getScreenWidth(context),
				ScreenUtils.getScreenWidth(context) / 6);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Spinner shown while the image downloads; the load listener below hides it.
		final ProgressBar share_loading = (ProgressBar) v
				.findViewById(R.id.home_pager_loading);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// map holds one entry, this page's data index. The ad's stored counts are loaded,
				// the click count is raised by one and written back with that index before any
				// navigation, so a URL without a colon still counts the click.
				FeeBean fee = dao.getFeeInfo((int) mDataList.get(
						map.get(arg1)).getAd_id());
				fee.setClicks(fee.getClicks() + 1);

				dao.setFeeInfo(mDataList.get(
						map.get(arg1)).getAd_id(), map.get(arg1), fee.getClicks(), fee.getDisplays());

				// A click URL with no colon opens nothing. Otherwise the text before the first
				// colon picks the target: http or https, game, or topic; any other scheme opens
				// nothing.
				if (mDataList.get(map.get(arg1))
						.getClick_url()
						.indexOf(":") > -1) {
					if (mDataList.get(
							map.get(arg1)).getClick_url()
							.substring(
									0,
									mDataList.get(
											map.get(arg1))
											.getClick_url()
											.indexOf(":"))
							.equals("http")
							|| mDataList.get(map.get(arg1)).getClick_url()
							.substring(0, mDataList.get(map.get(arg1)).getClick_url().indexOf(":"))
							.equals("https")) {

						// Web links pass the whole URL, scheme included, to PlaceSearchActivity.
						Intent intent = new Intent(context,
								PlaceSearchActivity.class);
						intent.putExtra("place_url",
								mDataList.get(map.get(arg1))
										.getClick_url());
						context.startActivity(intent);
						
						// The record is read again after the launch and written back with 1 in
						// place of the data index, keeping its click and display counts as they
						// are.
						FeeBean fee1 = dao.getFeeInfo((int) mDataList.get(
								map.get(arg1)).getAd_id());

						dao.setFeeInfo(mDataList.get(
								map.get(arg1)).getAd_id(), 1, fee1.getClicks(), fee1.getDisplays());
					} else if (mDataList
							.get(map.get(arg1))
							.getClick_url()
							.substring(
									0,
									mDataList
											.get(map
													.get(arg1))
											.getClick_url()
											.indexOf(":"))
							.equals("game")) {

						// Looks for a colon after index 1 in the part after game:. For
						// game:abc:def the part is abc:def with its colon at 3, so the game opens
						// directly; game:42 has no colon and game:a:b has it at 1, so both take
						// the lookup path with id 42 or a:b.
						if (mDataList
								.get(map.get(arg1))
								.getClick_url()
								.substring(
										mDataList
												.get(map
														.get(arg1))
												.getClick_url()
												.indexOf(":") + 1,
										mDataList
												.get(map
														.get(arg1))
												.getClick_url()
												.length())
								.indexOf(":") > 1) {

							// Direct launch: a fixed game name, and substring(5) drops the
							// 5-character game: prefix so the rest of the URL becomes the game
							// address.
							Intent intent = new Intent(context, Html5GameActivity.class);
							intent.putExtra("name", "愤怒的小红帽");
							intent.putExtra("url", mDataList.get(map.get(arg1))
									.getClick_url().substring(5));
							context.startActivity(intent);

						} else {
							// Everything after the first colon becomes the object id appended to
							// the lookup URL.
							final String id = mDataList
									.get(map.get(arg1))
									.getClick_url()
									.substring(
											mDataList
													.get(map
															.get(arg1))
													.getClick_url()
													.indexOf(":") + 1,
											mDataList
													.get(map
															.get(arg1))
													.getClick_url()
													.length());

							// Fetches the object's title, url, pic and share fields as JSON
							// decoded as UTF-8; the game opens only when the request succeeds with
							// a non-null body.
							HttpUtils
									.get(AppContacts.url("http://203.0.113.10:8888/common/object/")
													+ id,
											new JsonHttpResponseHandler("UTF-8") {

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {
													super.onSuccess(
															statusCode,
															headers,
															response);

													if (response != null) {

														// A missing field makes getString throw, and the
														// catch only prints the trace, so the game does not
														// open.
														try {
															Intent intent = new Intent(
																	context,
																	Html5GameActivity.class);
															intent.putExtra(
																	"name",
																	response.getString("title"));
															intent.putExtra(
																	"url",
																	response.getString("url"));
															intent.putExtra(
																	"pic",
																	response.getString("pic"));
															intent.putExtra(
																	"share",
																	response.getString("share"));
															intent.putExtra(
																	"id", id);

															context.startActivity(intent);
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
					} else if (mDataList
							.get(map.get(arg1))
							.getClick_url()
							.substring(
									0,
									mDataList
											.get(map
													.get(arg1))
											.getClick_url()
											.indexOf(":"))
							.equals("topic")) {
						// substring(6) skips the 6-character topic: prefix; the rest must be a
						// decimal integer or Integer.parseInt throws NumberFormatException.
						Intent intent = new Intent(context, PostsActivity.class);
						intent.putExtra(
								"id",
								Integer.parseInt(mDataList
										.get(map.get(arg1))
										.getClick_url()
										.substring(
												6,
												mDataList
														.get(map
																.get(arg1))
														.getClick_url()
														.length())));

						context.startActivity(intent);
					}

				}
			}
		});
		// Page 0 maps to mDataList.size() - 1 and the last page to 0, so this bound fails only for
		// a middle page whose index has no entry; such a page is returned without being added to
		// the container.
		if (map.get(arg1) < mDataList.size()) {

			ImageLoader.getInstance().loadImage(
					mDataList.get(map.get(arg1)).getUrl(), imageSize,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							// Completion hides the spinner and shows the bitmap; no failure
							// callback is overridden, so after a failed load the spinner stays as
							// onLoadingStarted left it.
							share_loading.setVisibility(View.GONE);
							imageView.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							share_loading.setVisibility(View.VISIBLE);
							share_loading.setClickable(false);
						}
					});
			
			arg0.addView(v);
		}
		return v;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as its key, so identity is the match.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View arg0) {

	}
}
