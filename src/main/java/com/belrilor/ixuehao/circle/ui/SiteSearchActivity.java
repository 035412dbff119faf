/*
 * Shows a search screen for campus posts with a free-text box, a cloud of hot tags from the
 * server, a tag list under a fixed header row, and optionally one banner ad. initView wires the
 * views and starts getLabel, whose response fills wordList and is passed through the handler into
 * wordflow; labelList backs the list adapter and is filled by getlabel. A text search or a tapped
 * list row opens PostsListActivity in SEARCH mode, and the header row returns its text to the
 * caller with result code 3. The banner shows the first stored fee entry tagged
 * Config.SEARCH_BOTTOM and counts its displays and clicks through SQLiteDao.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolLabelAdapter;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.KeywordsFlow;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 * 
 */
public class SiteSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Cloud of hot tag words; it is filled only after the default-tags request succeeds, by way of
	 * the handler.
	 */
	private KeywordsFlow wordflow;
	private TextView schoollabel_back, schoollabel_search;
	private EditText schoollabel_content;
	private ListView schoollabel_listview;
	/**
	 * Rows of the tag list, appended by getlabel and shown through adapter; list positions are
	 * offset by the one header view.
	 */
	private List<String> labelList;
	private SchoolLabelAdapter adapter;
	/**
	 * Hot tag words from getLabel's response, read by the handler when message 1 arrives.
	 */
	private List<String> wordList;
	/**
	 * The intent that started this activity; the header click writes the label extra into it and
	 * returns it as result data.
	 */
	private Intent intent;
	private TextView school_label_heard;
	View view;
	String label;

	/**
	 * Banner ad image; it is set up only when stored fee info contains an entry tagged
	 * Config.SEARCH_BOTTOM.
	 */
	private ImageView mSearchFeeImg = null;
	private DisplayMetrics dm = null;
	/**
	 * Created only when fee info is present, so it is non-null inside the banner listeners that
	 * use it.
	 */
	private SQLiteDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_search_label);
		initView();
	}

	private void initView() {
		dm = new DisplayMetrics();
		// Screen metrics are read first because the banner height is derived from the screen
		// width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wordList = new ArrayList<String>();
		labelList = new ArrayList<String>();
		intent = getIntent();
		wordflow = (KeywordsFlow) findViewById(R.id.wordflow);
		schoollabel_back = (TextView) findViewById(R.id.schoollabel_back);
		schoollabel_content = (EditText) findViewById(R.id.schoollabel_content);
		schoollabel_search = (TextView) findViewById(R.id.schoollabel_search);
		schoollabel_listview = (ListView) findViewById(R.id.schoollabel_listview);
		mSearchFeeImg = (ImageView) findViewById(R.id.activity_search_fee_img);
		wordflow.setDuration(800);
		wordflow.setOnItemClickListener(this);
		schoollabel_search.setOnClickListener(this);
		schoollabel_back.setOnClickListener(this);
		getLabel();
		// The header is added before setAdapter, the order older ListView versions require for
		// header views.
		addHeard();
		adapter = new SchoolLabelAdapter(labelList, this);
		schoollabel_listview.setAdapter(adapter);
		schoollabel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SiteSearchActivity.this, PostsListActivity.class);
				intent.putExtra("ACTION", "SEARCH");
				// List positions include the header, so the header count is subtracted: with one
				// header, position 1 maps to labelList index 0. The header row has its own click
				// listener in addHeard.
				intent.putExtra("key", labelList.get(arg2 - schoollabel_listview.getHeaderViewsCount()));
				startActivity(intent);

			}
		});

		// Stored fee info is parsed as a JSON array of FeeResponseBean; missing data, an empty
		// string or an empty array ends setup here, leaving the banner and dao untouched.
		String feeStr = Util.getFeeInfo(SiteSearchActivity.this);
		if (feeStr == null || feeStr.isEmpty()) {
			return;
		}
		final List<FeeResponseBean> list = JSON.parseArray(feeStr, FeeResponseBean.class);
		if (list == null || list.size() == 0) {
			return;
		}
		dao = new SQLiteDao(SiteSearchActivity.this);
		// The static connection call comes before any listener below reads or writes counts
		// through dao.
		SQLiteDao.getDatabaseConn();

		// Only the first entry whose ad tag equals Config.SEARCH_BOTTOM is used; the break after
		// it stops the scan.
		for (int i = 0; i < list.size(); i++) {
			// Copied to a final local so the anonymous listeners capture the current loop
			// position.
			final int index = i;
			if (list.get(i).getAd_tag().equals(Config.SEARCH_BOTTOM)) {

				mSearchFeeImg.setVisibility(View.VISIBLE);
				// Full screen width and one eighth of it as height: a 1080-pixel-wide screen gives
				// a 1080 x 135 banner.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 8);
				mSearchFeeImg.setLayoutParams(lp);

				mSearchFeeImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click URL is dispatched on the scheme before its first colon; a URL
						// with no colon does nothing.
						if (list.get(index).getClick_url().indexOf(":") > -1) {
							if (list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("http")
									|| list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("https")) {
								Intent intent = new Intent(SiteSearchActivity.this, PlaceSearchActivity.class);
								intent.putExtra("place_url", list.get(index).getClick_url());
								startActivity(intent);
								// Only http and https banner clicks add one to the stored click
								// count; the display count is written back unchanged.
								FeeBean fee = dao.getFeeInfo((int) list.get(index).getAd_id());
								fee.setClicks(fee.getClicks() + 1);
								dao.setFeeInfo(list.get(index).getAd_id(), 1, fee.getClicks(), fee.getDisplays());
							} else if (list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("game")) {
								if (list.get(index).getClick_url().substring(
										list.get(index).getClick_url().indexOf(":") + 1,
										list.get(index).getClick_url().length()).indexOf(":") > 1) {
									Intent intent = new Intent(SiteSearchActivity.this, Html5GameActivity.class);
									intent.putExtra("name", "愤怒的小红帽");
									intent.putExtra("url", list.get(index).getClick_url().substring(5));
									startActivity(intent);

								} else {
									// The id is everything after the first colon; it is fetched
									// from the common object endpoint, and the response's title,
									// url, pic and share fields go to Html5GameActivity.
									final String id = list.get(index).getClick_url()
											.substring(list.get(index).getClick_url().indexOf(":") + 1,
													list.get(index).getClick_url().length());
									HttpUtils.get(AppContacts.url("http://203.0.113.30:8888/common/object/") + id,
											new JsonHttpResponseHandler("UTF-8") {
												@Override
												public void onFinish() {
													super.onFinish();
												}

												@Override
												public void onSuccess(int statusCode, Header[] headers,
														JSONObject response) {
													super.onSuccess(statusCode, headers, response);
													if (response != null) {
														// If any of the four fields is missing, getString
														// throws, no game page opens and the exception is
														// only printed.
														try {
															Intent intent = new Intent(SiteSearchActivity.this,
																	Html5GameActivity.class);
															intent.putExtra("name", response.getString("title"));
															intent.putExtra("url", response.getString("url"));
															intent.putExtra("pic", response.getString("pic"));
															intent.putExtra("share", response.getString("share"));
															intent.putExtra("id", id);
															startActivity(intent);
														} catch (Exception e) {
															e.printStackTrace();

														}
													}

												}
											});

								}

							} else if (list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("topic")) {
								Intent intent = new Intent(SiteSearchActivity.this, PostsActivity.class);
								// topic: is six characters, so substring(6) leaves the post id:
								// topic:123 opens PostsActivity with id 123.
								intent.putExtra("id", Integer.parseInt(list.get(index).getClick_url().substring(
										6, list.get(index).getClick_url().length())));
								startActivity(intent);
							}
						}
					}
				});

				ImageLoader.getInstance().displayImage(list.get(i).getUrl(), mSearchFeeImg, Config.haibaoOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								// When the image finishes loading, the stored display count for
								// this ad goes up by one and the click count is written back
								// unchanged.
								FeeBean feeBean = dao.getFeeInfo((int) list.get(index).getAd_id());
								feeBean.setDisplays(feeBean.getDisplays() + 1);
								dao.setFeeInfo((int) list.get(index).getAd_id(), 1, feeBean.getClicks(),
										feeBean.getDisplays());
							}

							@Override
							public void onLoadingCancelled(String arg0, View arg1) {

							}
						});

				break;
			} else {
				continue;
			}

		}
	}

	/**
	 * 获取热门标签
	 */
	public void getLabel() {
		// Builds the default hot-tag URL from the current user's school.
		String tagsUrl = AppContacts.url("http://203.0.113.22:8888//school/") + UserUtils.getInstance(this).getSchool() + "/tags/default";
		HttpUtils.get(tagsUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// Words are added only when the response passes JsonLoginRegiste.isSuccess; a
					// JSONException stops the loop before the message is sent, so the cloud is not
					// fed.
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							JSONArray jsons = response.getJSONArray("results");
							for (int i = 0; i < jsons.length(); i++) {

								wordList.add((String) jsons.get(i));
							}
							// Message 1 makes the handler feed the collected words into the cloud.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by clicked view: search button, back button, or any other TextView passed in,
		// for example by wordflow, which was given this activity as its item click listener.
		int id = v.getId();
		if (id == schoollabel_search.getId()) {// 搜索
			// Empty search text does nothing; the text is not trimmed, so spaces alone still start
			// a search.
			if (!schoollabel_content.getText().toString().isEmpty()) {
				Intent intent = new Intent(this, PostsListActivity.class);
				intent.putExtra("ACTION", "SEARCH");
				intent.putExtra("key", schoollabel_content.getText().toString());
				startActivity(intent);
			}
		} else if (id == schoollabel_back.getId()) {// 返回
			AppManager.getAppManager().finishActivity();
		} else if (v instanceof TextView) {
			Intent intent = new Intent(this, CampusActivity.class);
			intent.putExtra("isother", true);
			// The clicked word, trimmed, becomes the campus screen's title, with isother set to
			// true.
			intent.putExtra("title", ((TextView) v).getText().toString().trim());
			startActivity(intent);

		}
	}

	/**
	 * Created while the activity is constructed, so it runs its messages on the main thread's
	 * looper, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 热门标签
				for (int i = 0; i < wordList.size(); i++) {
					wordflow.feedKeyword(wordList.get(i));
				}
				wordflow.go2Show(1);
			}
		}
	};

	/**
	 * 头部标签
	 */
	public void addHeard() {
		// Inflated with no parent and added as the list's first header, which is why row positions
		// are shifted by one.
		view = LayoutInflater.from(this).inflate(R.layout.activity_schoollabel_heard, null);
		school_label_heard = (TextView) view.findViewById(R.id.school_label_heard);
		schoollabel_listview.addHeaderView(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The header's text goes back to the caller as the label extra with result code 3,
				// then this screen closes.
				label = school_label_heard.getText().toString();
				intent.putExtra("label", label);
				setResult(3, intent);
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	/**
	 * 获取标签
	 * 
	 * @param label
	 */
	public void getlabel(final String label) {

		// Searches tags matching label, first page of ten, for the user's school; label is
		// appended to the query as given.
		String tagsUrl = AppContacts.url("http://203.0.113.22:8888//school/") + UserUtils.getInstance(this).getSchool() + "/tags/search?tag=" + label + "&page_num=1&page_size=10";
		HttpUtils.get(tagsUrl, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {

					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							JSONArray jsons = response.getJSONArray("results");
							for (int i = 0; i < jsons.length(); i++) {
								// Matches are appended after existing rows rather than replacing
								// them, then the adapter is refreshed.
								labelList.add((String) jsons.get(i));
							}
							adapter.notifyDataSetChanged();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
