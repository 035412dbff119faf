/*
 * Lets the user pick a label for their school and returns it to the caller as the "label" extra
 * with result code 3. On start it fetches the school's default labels and shows them in an
 * animated keyword flow. Once the user types non-blank text, the flow is swapped for a list of
 * server search results, headed by a row holding the typed text itself. A keyword tap, a list row
 * or the header row sets the result and finishes. When cached fee info holds an entry with the
 * search-bottom tag, a banner is shown, and its image loads and clicks are counted in a local
 * database.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ShowToast", "InflateParams" })
public class SchoolLabelActivity extends BaseActivity implements OnClickListener{
	private KeywordsFlow wordflow;
	// Default labels from getLabel; the handler copies them into the keyword flow.
	private List<String> wordList;
	private ImageButton schoollabel_back;
	private TextView schoollabel_search;
	private EditText schoollabel_content;
	private ListView schoollabel_listview;
	private SchoolLabelAdapter adapter;
	// The launching intent, reused as the result data so the caller gets its own extras back plus
	// "label".
	private Intent intent;
	// Shared with the adapter as its backing list, so any change here must be followed by
	// notifyDataSetChanged.
	private List<String> labelList;
	String label;
	private TextView school_label_heard;
	View view;
	/** 广告位 */
	private ImageView mFeeImg = null;
	// Screen metrics, read once in initView and used to size the banner.
	private DisplayMetrics dm;
	private SQLiteDao dao;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoollabel);
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		wordList = new ArrayList<String>();
		labelList = new ArrayList<String>();
		dm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(dm);
		intent = getIntent();
		wordflow = (KeywordsFlow) findViewById(R.id.wordflow);
		schoollabel_back = (ImageButton) findViewById(R.id.schoollabel_back);
		schoollabel_content = (EditText) findViewById(R.id.schoollabel_content);
		schoollabel_search = (TextView) findViewById(R.id.schoollabel_search);
		schoollabel_listview = (ListView) findViewById(R.id.schoollabel_listview);
		mFeeImg = (ImageView) findViewById(R.id.activity_search_fee_img);
		wordflow.setDuration(800);
		wordflow.setOnItemClickListener(this);
		schoollabel_search.setOnClickListener(this);
		schoollabel_back.setOnClickListener(this);
		// The header must be added before setAdapter so that it takes list position 0.
		getLabel();
		addHeard();
		adapter = new SchoolLabelAdapter(labelList, this);
		schoollabel_listview.setAdapter(adapter);
		schoollabel_content.addTextChangedListener(mTextWatcher);
		schoollabel_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions count the header row as 0, so row n maps to labelList index n-1; for
				// example, position 1 is labelList.get(0).
				label = labelList.get(arg2 - 1);
				intent.putExtra("label", label);
				setResult(3, intent);
				AppManager.getAppManager().finishActivity();
			}
		});
		
		// The banner setup below runs only if fee info is present and parses to a non-empty list;
		// otherwise the method returns and the banner keeps its layout visibility.
		String str = Util.getFeeInfo(this);
		if(str == null || str.isEmpty()){
			return;
		}
		final List<FeeResponseBean> list = JSON.parseArray(str, FeeResponseBean.class);
		if(list == null || list.size() == 0){
			return;
		}
		dao = new SQLiteDao(this);
		SQLiteDao.getDatabaseConn();
		// Only the first entry tagged SEARCH_BOTTOM is used; the break at the end of the match
		// stops the loop.
		for(int i=0;i<list.size();i++){
			// A final copy of i, so the click and image-load callbacks read the same entry after
			// the loop has moved on.
			final int index = i;
			if(list.get(i).getAd_tag().equals(Config.SEARCH_BOTTOM)){
				mFeeImg.setVisibility(View.VISIBLE);
				// Full screen width at an 8:1 ratio; for example, a 1080 px wide screen gives a
				// 1080x135 banner.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels/8);
				mFeeImg.setLayoutParams(lp);
				mFeeImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click URL's prefix before its first colon selects the action: http
						// or https, game or topic. A URL without a colon, or with another prefix, does
						// nothing on click.
						if (list.get(index).getClick_url().indexOf(":") > -1) {
							if (list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("http")
									|| list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("https")) {
								Intent intent = new Intent(
										SchoolLabelActivity.this,
										PlaceSearchActivity.class);
								intent.putExtra("place_url",
										list.get(index).getClick_url());
								startActivity(intent);
								// Reads the stored record for this ad, adds one click and writes
								// it back with the display count unchanged.
								FeeBean fee = dao.getFeeInfo((int)list.get(index).getAd_id());
								fee.setClicks(fee.getClicks() + 1);
								dao.setFeeInfo(list.get(index).getAd_id(), 1, fee.getClicks(), fee.getDisplays());
							} else if (list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("game")) {
								if (list.get(index).getClick_url()
										.substring(list.get(index).getClick_url().indexOf(":") + 1, list.get(index).getClick_url().length()).indexOf(":")  > 1
										) {
									Intent intent = new Intent(
											SchoolLabelActivity.this,
											Html5GameActivity.class);
									intent.putExtra("name", "愤怒的小红帽");
									intent.putExtra("url", list.get(index)
											.getClick_url().substring(5));
									startActivity(intent);
								} else {
									// Otherwise the remainder is treated as an object id; for
									// example, "game:42" gives id "42".
									final String id = list
											.get(index)
											.getClick_url()
											.substring(
													list.get(index)
															.getClick_url()
															.indexOf(":") + 1,
													list.get(index)
															.getClick_url()
															.length());

									// Fetches the object's title, url, pic and share fields and
									// opens the game screen with them and the id; if any field is
									// missing, getString throws, the exception is printed and
									// nothing opens.
									HttpUtils.get(
											AppContacts.url("http://203.0.113.20:8888/common/object/")
													+ id,
											new JsonHttpResponseHandler("UTF-8") {
												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {
													super.onSuccess(
															statusCode,
															headers, response);
													if (response != null) {
														try {
															Intent intent = new Intent(
																	SchoolLabelActivity.this,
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
															intent.putExtra("id",
																	id);
															startActivity(intent);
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
							} else if(list.get(index).getClick_url()
									.substring(0, list.get(index).getClick_url().indexOf(":")).equals("topic")){
								Intent intent = new Intent(SchoolLabelActivity.this, PostsActivity.class);
								// substring(6) drops the six-character "topic:" prefix; for
								// example, "topic:15" opens post id 15.
								intent.putExtra("id", Integer.parseInt(list.get(index).getClick_url().substring(6, list.get(index).getClick_url().length())));
								startActivity(intent);
							}
						}
					}
				});
				ImageLoader.getInstance().displayImage(list.get(i).getUrl(), mFeeImg, Config.haibaoOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						// Each completed image load counts one display for this ad and keeps its
						// click count.
						FeeBean fee = dao.getFeeInfo((int)list.get(index).getAd_id());
						fee.setDisplays(fee.getDisplays() + 1);
						dao.setFeeInfo((int)list.get(index).getAd_id(), 1, fee.getClicks(), fee.getDisplays());
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
				break;
			}
		}
	}

	public void getLabel() {
		// Asks for the default labels of the user's school; a successful reply carries them as
		// strings in "results".
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(this).getSchool() + "/tags/default",
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							Log.i("biaoqian", response + "");
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									JSONArray mArray = response
											.getJSONArray("results");
									for (int i = 0; i < mArray.length(); i++) {
										wordList.add((String) mArray.get(i));
									}
									// Rendering is handed to the handler rather than done here,
									// once every result is in wordList.
									handler.sendEmptyMessage(1);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	// Message 1 feeds every default label into the keyword flow and starts its animation.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				for (int i = 0; i < wordList.size(); i++) {
					wordflow.feedKeyword(wordList.get(i));
				}
				wordflow.go2Show(1);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The search control is a TextView, so it must be tested before the TextView branch;
		// otherwise tapping it would return its own text as a label. It closes the screen without
		// setting a result.
		if (id == schoollabel_search.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (v instanceof TextView) {
			label = ((TextView) v).getText().toString();
			if (label != null) {
				intent.putExtra("label", label);
				setResult(3, intent);
				AppManager.getAppManager().finishActivity();
			}
		} else if (id == schoollabel_back.getId()) {
			AppManager.getAppManager().finishActivity();
		}
	}

	// Inflates the header row that mirrors the typed text; tapping it returns that text as the
	// label.
	public void addHeard() {
		view = LayoutInflater.from(this).inflate(
				R.layout.activity_schoollabel_heard, null);
		school_label_heard = (TextView) view
				.findViewById(R.id.school_label_heard);
		schoollabel_listview.addHeaderView(view);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				label = school_label_heard.getText().toString();
				intent.putExtra("label", label);
				setResult(3, intent);
				AppManager.getAppManager().finishActivity();
			}
		});

	}

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Only spaces are removed for this check, so input made only of spaces, such as "   ",
			// counts as empty and brings back the keyword flow.
			if (!schoollabel_content.getText().toString().replace(" ", "")
					.equals("")) {

				if (schoollabel_content.getText().toString().length() != 0) {
					schoollabel_listview.setVisibility(ListView.VISIBLE);
					wordflow.setVisibility(KeywordsFlow.GONE);
					// The header shows the input without spaces, so the user can choose exactly
					// what they typed even if the search finds nothing.
					school_label_heard.setText(schoollabel_content.getText()
							.toString().replace(" ", ""));
					// Old results are cleared at once; new ones are appended only when the
					// matching reply arrives.
					labelList.clear();
					// The query removes spaces and carriage returns; onSuccess compares against
					// the same normalisation.
					getlabel(schoollabel_content.getText().toString()
							.replace(" ", "").replace("\r", ""));
				} else if (schoollabel_content.getText().toString().length() == 0) {
					schoollabel_listview.setVisibility(ListView.GONE);
					wordflow.setVisibility(KeywordsFlow.VISIBLE);
				}
			} else {
				schoollabel_listview.setVisibility(ListView.GONE);
				wordflow.setVisibility(KeywordsFlow.VISIBLE);
			}
		}
	};

	public void getlabel(final String label) {
		String tag;
		try {
			// URL-encodes the tag for the query string and falls back to the raw text if UTF-8 is
			// reported unsupported.
			tag = URLEncoder.encode(label, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			tag = label;
		}
		// Requests the first page of up to 10 matching labels for the user's school.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(this).getSchool() + "/tags/search?tag=" + tag
				+ "&page_num=1&page_size=10", new JsonHttpResponseHandler() {
			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Replies whose tag no longer matches the current normalised input are dropped.
				// Without this, a slow reply to an earlier keystroke would add stale labels after
				// the list was cleared.
				if (response != null && label.equals(schoollabel_content.getText().toString()
						.replace(" ", "").replace("\r", ""))) {
					Log.i("dedao", response + "");
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							JSONArray mArray = response.getJSONArray("results");
							for (int i = 0; i < mArray.length(); i++) {
								labelList.add((String) mArray.get(i));
							}
							// Refreshes the list once this reply's labels have been appended.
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
