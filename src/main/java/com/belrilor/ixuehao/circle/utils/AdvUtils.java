/*
 * Fills an ImageView with a locally configured ad whose tag matches, and decides what a tap on it
 * opens. loadAdv parses the stored fee info as a JSON array of ads. For each entry with the given
 * tag it loads the image at screen width by one eighth of that width, bumps the ad's display count
 * in SQLiteDao and installs a click listener. The click URL's text before its first colon picks
 * the action: http or https opens PlaceSearchActivity and counts a click, game opens
 * Html5GameActivity directly or after fetching game details, and topic opens PostsDetailActivity.
 */
package com.belrilor.ixuehao.circle.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.circle.ui.PostsDetailActivity;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: AdvUtils
 * @Description: 局部广告显示与点击
 */
public class AdvUtils {
	
	/**
	 * 广告显示与广告板块显示以及广告板块点击事件
	 * @param context
	 * @param image
	 * @param tag
	 */
	public static void loadAdv(final Context context, final ImageView image,
			final String tag) {
		// 固定广告宽高比是8:1
		ImageSize imageSize = new ImageSize(
				ScreenUtils.getScreenWidth(context),
				ScreenUtils.getScreenWidth(context) / 8);
		// Nothing is shown or counted when no fee info is stored or the stored value is empty.
		if ((Util.getFeeInfo(context) != null && !Util.getFeeInfo(context)
				.isEmpty())) {
			final List<FeeResponseBean> list = JSONArray
					.parseArray(Util.getFeeInfo(context), FeeResponseBean.class);
			for (final FeeResponseBean item : list) {
				// Every entry with a matching tag is processed, so with several matches each image
				// load and display count runs, and the last listener set stays on the view.
				if (item.getAd_tag().equals(tag)) {
					ImageLoader.load(image, item.getUrl(), imageSize,
							Config.haibaoOptions);
					FeeBean feeInfo = SQLiteDao.getInstance().getFeeInfo(
							(int) item.getAd_id());
					// The display count is read, incremented and written back each time the ad is
					// loaded, e.g. 4 stored becomes 5.
					feeInfo.setDisplays(feeInfo.getDisplays() + 1);
					SQLiteDao.getInstance().setFeeInfo((int) item.getAd_id(),
							1, feeInfo.getClicks(), feeInfo.getDisplays());
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A click URL without any colon does nothing.
							if (item.getClick_url().indexOf(":") > -1) {
								// 如果是http开头的，打开网页
								if (item.getClick_url().substring(0,
										item.getClick_url().indexOf(":"))
										.equals("http") || item.getClick_url().substring(0,
										item.getClick_url().indexOf(":"))
										.equals("https")) {
									Intent intent = new Intent(image
											.getContext(), PlaceSearchActivity.class);
									intent.putExtra("place_url", item
											.getClick_url());
									image.getContext().startActivity(intent);
									FeeBean feeInfo = SQLiteDao.getInstance()
											.getFeeInfo((int) item.getAd_id());
									feeInfo.setClicks(feeInfo.getClicks() + 1);
									SQLiteDao.getInstance().setFeeInfo(
											item.getAd_id(), 1,
											feeInfo.getClicks(),
											feeInfo.getDisplays());
									// 如果是game开头的，游戏
								} else if (item.getClick_url().substring(0,
										item.getClick_url().indexOf(":"))
										.equals("game")) {
									// game:1.H5的url地址，2.GAMEID
									if (item.getClick_url()
											.substring(
													item.getClick_url().indexOf(
															":") + 1,
													item.getClick_url()
															.length())
											.indexOf(":") > 1) {
										Intent intent = new Intent(image
												.getContext(), Html5GameActivity.class);
										intent.putExtra("name", "愤怒的小红帽");
										intent.putExtra("url", item
												.getClick_url().substring(5));
										image.getContext()
												.startActivity(intent);
									} else {
										// Otherwise the rest is taken as an id, e.g. game:12 gives
										// 12, and the title, url, pic and share fields are fetched
										// from the common object endpoint before launching.
										final String id = item
												.getClick_url()
												.substring(
														item.getClick_url()
																.indexOf(":") + 1,
														item.getClick_url()
																.length());
										HttpUtils.get(
												AppContacts.url("http://203.0.113.20:8888/common/object/")
														+ id,
												new JsonHttpResponseHandler(
														"UTF-8") {

													@Override
													public void onSuccess(
															int statusCode,
															Header[] headers,
															JSONObject response) {
														super
																.onSuccess(
																		statusCode,
																		headers,
																		response);
														if (response != null) {
															// A response missing any of the four fields throws
															// and the game is not opened; the error is only
															// printed.
															try {
																Intent intent = new Intent(
																		image
																				.getContext(),
																		Html5GameActivity.class);
																intent
																		.putExtra(
																				"name",
																				response.getString("title"));
																intent
																		.putExtra(
																				"url",
																				response.getString("url"));
																intent
																		.putExtra(
																				"pic",
																				response.getString("pic"));
																intent
																		.putExtra(
																				"share",
																				response.getString("share"));
																intent.putExtra(
																		"id",
																		id);
																image
																		.getContext()
																		.startActivity(
																				intent);
															} catch (Exception e) {
																e
																		.printStackTrace();
															}

														}
													}

													@Override
													public void onFinish() {
														super.onFinish();
													}

												});
									}
									// 如果是topic开头的，帖子详情
								} else if (item.getClick_url().substring(0,
										item.getClick_url().indexOf(":"))
										.equals("topic")) {
									Intent intent = new Intent(image
											.getContext(), PostsDetailActivity.class);
									// Skips the six-character topic: prefix and parses the rest as
									// the post id, e.g. topic:57 gives 57; non-numeric text throws
									// NumberFormatException.
									intent.putExtra("id",Integer.parseInt(item
											.getClick_url().substring(6,
													item.getClick_url()
															.length())));
									image.getContext().startActivity(intent);
								}
							}
						}
					});
				}
			}
		}
	}
}
