/*
 * Search screen for activities that offers three ways out: a typed keyword, a set of fixed
 * quick-search labels shown in a KeywordsFlow, and at most one advertising banner. Clicking a
 * label opens SearchMoreActivity with a query URL that ends in "page_num=", so the callee appends
 * the page number. Banner data comes from the fee info string that Util stores. The first entry
 * tagged SEARCH_BOTTOM is shown, its click opens a target chosen by the URL scheme, and SQLiteDao
 * records click and display counts for it.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.SchoolLabelAdapter;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.widget.KeywordsFlow;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ActivitisSearchActivity extends BaseActivity implements View.OnClickListener {

	private SQLiteDao dao;
	private KeywordsFlow wordflow;
	private List<String> wordList;
	private TextView schoollabel_search;
	private EditText schoollabel_content;
	private TextView schoollabel_back;
	private ListView schoollabel_listview;
	private ImageView mSearchFeeImg;
	private List<String> labelList;
	private DisplayMetrics dm;
	String label;
	private SchoolLabelAdapter adapter;
	View view;
	/**
	 * labels and labelsUrl are parallel arrays, and onClick maps a clicked label to its URL by
	 * position.
	 */
	public String[] labels = { "即将开始", "正在进行", "已经结束", "三天内", "一周内", "一月内", "三月内" };
	/**
	 * These URLs are built once, when the activity instance is constructed. Day ranges use getDate
	 * with true (today to today+3 or +7 days), and month ranges use false (today to one or three
	 * months ahead).
	 */
	public String[] labelsUrl = { AppContacts.url("http://203.0.113.20:8888/search_fast?status=0&page_num="), // 即将开始
			AppContacts.url("http://203.0.113.20:8888/search_fast?status=1&page_num="), // 正在进行
			AppContacts.url("http://203.0.113.20:8888/search_fast?status=2&page_num="), // 已经结束
			AppContacts.url("http://203.0.113.20:8888/search_fast?date_begin=") + getDate(0, true)
					+ "&date_end=" + getDate(3, true) + "&page_num=", // 3天
			AppContacts.url("http://203.0.113.20:8888/search_fast?date_begin=") + getDate(0, true)
					+ "&date_end=" + getDate(7, true) + "&page_num=", // 1周
			AppContacts.url("http://203.0.113.20:8888/search_fast?date_begin=") + getDate(0, false)
					+ "&date_end=" + getDate(1, false) + "&page_num=", // 1月
			AppContacts.url("http://203.0.113.20:8888/search_fast?date_begin=") + getDate(0, false)
					+ "&date_end=" + getDate(3, false) + "&page_num=" // 3月
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_activitis_label);
		initView();
	}


	private void initView() {
		wordList = new ArrayList<String>();
		labelList = new ArrayList<String>();
		dm = new DisplayMetrics();
		// The screen width is read here so the banner can be sized: width by width/8, so 1080 px
		// wide gives 135 px tall.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		wordflow = (KeywordsFlow) findViewById(R.id.wordflow);
		schoollabel_back = (TextView) findViewById(R.id.schoollabel_back);
		schoollabel_content = (EditText) findViewById(R.id.schoollabel_content);
		schoollabel_search = (TextView) findViewById(R.id.schoollabel_search);
		schoollabel_listview = (ListView) findViewById(R.id.schoollabel_listview);
		mSearchFeeImg = (ImageView)findViewById(R.id.activity_search_fee_img);
		wordflow.setDuration(800l);
		// Keyword clicks go to this activity's onClick, whose last branch matches the clicked
		// TextView's text against labels.
		wordflow.setOnItemClickListener(this);

		schoollabel_search.setOnClickListener(this);
		schoollabel_back.setOnClickListener(this);

		// Must run after wordflow and wordList are set above, since it fills both.
		getLabel();

		adapter = new SchoolLabelAdapter(labelList, this);
		schoollabel_listview.setAdapter(adapter);
		schoollabel_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any list row click simply closes the current activity through AppManager.
				AppManager.getAppManager().finishActivity();
			}
		});

		final List<FeeResponseBean> list;
		String data = Util.getFeeInfo(this);
		// With no stored fee info the method returns before any banner setup or DAO creation.
		if(data == null || data.isEmpty()){
			return ;
		}
		list = JSON.parseArray(data, FeeResponseBean.class);
		if(list == null || list.size() == 0){
			return ;
		}
		// The DAO is opened only once there is at least one ad entry to count.
		dao = new SQLiteDao(this);
		SQLiteDao.getDatabaseConn();
		for(int i = 0; i < list.size(); i++){
			// Copied into a final local so the click and image listeners can reach this entry
			// later.
			final int index = i;
			if(list.get(i).getAd_tag().equals(Config.SEARCH_BOTTOM)){
				mSearchFeeImg.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels/8);
				mSearchFeeImg.setLayoutParams(lp);
				mSearchFeeImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A click_url without a colon matches no scheme, so the click does
						// nothing.
						if(list.get(index).getClick_url().indexOf(":") > -1){
							// "http" or "https" opens the full URL and adds one to the stored click
							// count for this ad.
							if(list.get(index).getClick_url().substring(0,list.get(index).getClick_url().indexOf(":")).equals("http")
									|| list.get(index).getClick_url().substring(0,list.get(index).getClick_url().indexOf(":")).equals("https")){
								Intent i=new Intent(ActivitisSearchActivity.this,PlaceSearchActivity.class);
								i.putExtra("place_url", list.get(index).getClick_url());
								startActivity(i);
								// Reads the stored counters by ad id, adds one click, then writes
								// clicks and displays back together.
								FeeBean fee = dao.getFeeInfo((int)list.get(index).getAd_id());
								fee.setClicks(fee.getClicks()+1);
								dao.setFeeInfo(list.get(index).getAd_id(),1,fee.getClicks(),fee.getDisplays());
								
							}else if(list.get(index).getClick_url().substring(0,list.get(index).getClick_url().indexOf(":")).equals("game")){
								if(list.get(index).getClick_url().substring(list.get(index).getClick_url().indexOf(":") + 1, list.get(index).getClick_url().length()).indexOf(":") > 1){
									Intent i=new Intent(ActivitisSearchActivity.this,Html5GameActivity.class);
									i.putExtra("name", "愤怒的小红帽");
									// substring(5) drops the five characters "game:" and passes
									// the rest as the game URL.
									i.putExtra("url", list.get(index).getClick_url().substring(5));
									startActivity(i);
								}else{
									final String id = list.get(index).getClick_url().substring(list.get(index).getClick_url().indexOf(":") + 1, list.get(index).getClick_url().length());
									// The id is fetched as an object whose title, url, pic and
									// share fields fill the game screen.
									HttpUtils.get(AppContacts.url("http://203.0.113.20:8888/common/object/") + id, new JsonHttpResponseHandler("UTF-8") {
										public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
											super.onSuccess(statusCode, headers, response);
											if (response != null){
												try{
													Intent i = new Intent(ActivitisSearchActivity.this,Html5GameActivity.class);
									   				i.putExtra("name", response.getString("title"));
									   				i.putExtra("url", response.getString("url"));
													i.putExtra("pic", response.getString("pic"));
													i.putExtra("share", response.getString("share"));
													i.putExtra("id",id);
									       			startActivity(i);
												}catch (Exception e){
													e.printStackTrace();
												}
											}
										}
										public void onFinish() {
											super.onFinish();
										}
									});
								}

							}else if(list.get(index).getClick_url().substring(0,list.get(index).getClick_url().indexOf(":")).equals("topic")){
								Intent i = new Intent(ActivitisSearchActivity.this, PostsActivity.class);
								// substring(6) removes "topic:", so "topic:15" opens post 15.
								// Non-numeric text makes parseInt throw.
								i.putExtra("id", Integer.parseInt(list.get(index).getClick_url().substring(6, list.get(index).getClick_url().length())));
								startActivity(i);
							}
						}
					}
				});
				ImageLoader.getInstance().displayImage(list.get(i).getUrl(), mSearchFeeImg, Config.haibaoOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						// Each finished image load adds one display to the stored counters for
						// this ad.
						FeeBean fee = dao.getFeeInfo((int)list.get(index).getAd_id());
						fee.setDisplays(fee.getDisplays()+1);
						dao.setFeeInfo((int)list.get(index).getAd_id(),1,fee.getClicks(),fee.getDisplays());
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}
				});
				// Stops after the first SEARCH_BOTTOM entry, so later matching entries are
				// ignored.
				break;
			}
		}
		
	}

	public void getLabel() {
		for (int i = 0; i < labels.length; i++) {
			wordList.add(labels[i]);
		}
		for (int j = 0; j < wordList.size(); j++) {
			wordflow.feedKeyword(wordList.get(j));
		}
		// Shows the keywords only after every label has been fed in.
		wordflow.go2Show(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == schoollabel_search.getId()) {
			// Blank or whitespace-only input does nothing. Otherwise the trimmed text is sent as
			// the search key and this screen closes.
			if (!schoollabel_content.getText().toString().trim().isEmpty()) {
				Intent intent = new Intent(ActivitisSearchActivity.this, PostsListActivity.class);
				intent.putExtra("ACTION", "SEARCH");
				intent.putExtra("key", schoollabel_content.getText().toString().trim());
				startActivity(intent);
				AppManager.getAppManager().finishActivity();
			}
		} else if (v.getId() == schoollabel_back.getId()) {
			AppManager.getAppManager().finishActivity();
		} else if (v instanceof TextView) {
			label = ((TextView) v).getText().toString();
			for (int i = 0; i < labels.length; i++) {
				if (label.equals(labels[i])) {
					Intent intent = new Intent(ActivitisSearchActivity.this, SearchMoreActivity.class);
					intent.putExtra("url", labelsUrl[i]);
					intent.putExtra("title", labels[i]);
					startActivity(intent);
					return;
				}
			}
		}
	}

	/**
	 * Returns today shifted by add days (DayOrMonth true) or add months (false), formatted
	 * yyyyMMdd; add 0 gives today's date.
	 */
	private String getDate(int add, boolean DayOrMonth) {
		Date date = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		if (DayOrMonth) {
			c.add(Calendar.DATE, add);
		} else {
			c.add(Calendar.MONTH, add);
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(c.getTime());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
