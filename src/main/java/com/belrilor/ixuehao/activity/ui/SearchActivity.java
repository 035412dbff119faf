/*
 * Builds a search query URL from a free-text box and three grid selections (activity type, date
 * range, status), then hands it back to the caller as the "url" extra with RESULT_OK. Each grid
 * tap updates shared fields (isType/TYPE, isDate/DATE_START/DATE_END, STATUS) and restyles both
 * the tapped item and the one tapped before it. The submit button checks the network and then
 * calls startSearch, which reads only those fields and the text box. onCreate must run initView
 * before initData, because initData binds adapters and listeners to the views initView looks up.
 * initDATE sets the start date that getDateEnd later offsets.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.SearchActivityDateAdapter;
import com.belrilor.ixuehao.activity.adapter.SearchActivityStateAdapter;
import com.belrilor.ixuehao.activity.adapter.SearchActivityTypeAdapter;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ClearEditText;
import com.belrilor.ixuehao.widget.ScrollGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * One onClick handles both the back and submit buttons, and one onItemClick handles all three
 * grids, telling them apart by view id.
 */
public class SearchActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private SearchActivityTypeAdapter mSearchActivityTypeAdapter; // 活动类型gridview
																	// 适配器
	private SearchActivityDateAdapter mSearchActivityDateAdapter; // 活动日期gridview
																	// 适配器
	private SearchActivityStateAdapter mSearchActivityStateAdapter; // 活动状态gridview
																	// 适配器
	private ScrollGridView mTypeScrollGridView;
	private ScrollGridView mDateScrollGridView;
	private ScrollGridView mStatusScrollGridView;

	/**
	 * Set true on any type tap and cleared only when the current type is tapped again and its tag
	 * hides; while false, no type parameter is sent.
	 */
	private boolean isType = false;// 是否勾选类型
	/**
	 * While false, the date range is left out of the URL even if DATE_END holds a value from an
	 * earlier pick.
	 */
	private boolean isDate = false;// 是否勾选时间
	private String TYPE = "";// 活动类型
	/**
	 * yyyyMMdd text holding today, set once in initDATE when the screen is created.
	 */
	private String DATE_START = "";// 查询日期范围内活动
	/**
	 * Stays empty until a date item is tapped; getDateEnd fills it.
	 */
	private String DATE_END = "";// 查询日期范围内活动
	/**
	 * Always written into the URL; -1 means no status is chosen, and 0 to 2 are the three grid
	 * positions.
	 */
	private int STATUS = -1;// 活动状态，默认为-1
	/**
	 * Shared by getDateEnd, which resets its time on every call so earlier additions don't pile
	 * up.
	 */
	private Calendar calendar = Calendar.getInstance();

	private DisplayMetrics dm;

	private ImageButton mSearchBack;// 返回
	private Button mSearchSubmit;// 提交

	private ImageView mPreImageView;// 上一个类别被点击的图片控件
	private RelativeLayout mPreStateLayout;// 上一个状态被点击的布局控件
	private TextView mPreStateText;// 上一个状态被点击的文本控件
	/**
	 * 1 while the last tapped status item is highlighted, 0 after a repeat tap turns it off.
	 */
	private int statusPosition;

	private RelativeLayout mPreDateLayout;// 上一个日期被点击的布局控件
	private TextView mPreDateText;// 上一个日期被点击的文本控件
	/**
	 * Same meaning as statusPosition, for the date grid.
	 */
	private int datePosition;

	private ClearEditText mSearchText;// 搜索框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initData();
		initDATE();
	}

	/**
	 * 获取当前日期
	 */
	public void initDATE() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		DATE_START = sf.format(new Date());
	}

	/**
	 * 获取日期period天之后的一天
	 * 
	 * @param period
	 */
	public void getDateEnd(int period) {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		try {
			// Works from the stored DATE_START, not the clock, so the end date counts from the day
			// the screen opened. Calendar.add rolls over month ends: 7 days after the 28th of a
			// 30-day month is the 5th of the next month. If parsing fails, DATE_END keeps its
			// previous value.
			calendar.setTime(sf.parse(DATE_START));
			calendar.add(Calendar.DATE, period);// 把日期往后增加period天
			Date end = calendar.getTime(); // 这个时间就是日期往后推period天的结果
			DATE_END = sf.format(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mSearchBack = (ImageButton) findViewById(R.id.activity_search_back);
		mSearchSubmit = (Button) findViewById(R.id.activity_search_submit);
		mSearchText = (ClearEditText) findViewById(R.id.activity_search_edittext);
		mTypeScrollGridView = (ScrollGridView) findViewById(R.id.activity_search_type);
		mDateScrollGridView = (ScrollGridView) findViewById(R.id.activity_search_date);
		mStatusScrollGridView = (ScrollGridView) findViewById(R.id.activity_search_status);

	}

	private void initData() {
		mSearchActivityTypeAdapter = new SearchActivityTypeAdapter(this);
		mSearchActivityDateAdapter = new SearchActivityDateAdapter(this);
		mSearchActivityStateAdapter = new SearchActivityStateAdapter(this);

		// 绑定适配器
		mTypeScrollGridView.setAdapter(mSearchActivityTypeAdapter);
		mDateScrollGridView.setAdapter(mSearchActivityDateAdapter);
		mStatusScrollGridView.setAdapter(mSearchActivityStateAdapter);

		// 绑定监听事件
		mSearchBack.setOnClickListener(this);
		mSearchSubmit.setOnClickListener(this);
		mTypeScrollGridView.setOnItemClickListener(this);
		mDateScrollGridView.setOnItemClickListener(this);
		mStatusScrollGridView.setOnItemClickListener(this);

		// 拿到手机屏幕的分辨率
		dm = new DisplayMetrics();
		// Fills dm with the screen size of the default display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/**
	 * 开始查询
	 */
	public void startSearch() {
		StringBuffer sb;
		// Activities launched with isMeLauncher get another endpoint. STATUS, the "params" extra
		// and the user's phone are joined in that order with no separator, so "params" must supply
		// whatever goes between them.
		if (getIntent().getBooleanExtra("isMeLauncher", false)) {
			sb = new StringBuffer(
					AppContacts.url("http://203.0.113.10:8888/search?status=")
							+ STATUS
							+ getIntent().getStringExtra("params")
							+ UserUtils.getInstance(SearchActivity.this).getPhone());
		} else {
			// Example: STATUS 1, key "abc", no type, date on gives
			// "...search_fast?status=1&key=abc&date_begin=<today>&date_end=<today+N>".
			sb = new StringBuffer(AppContacts.url("http://203.0.113.10:8888") + "/search_fast?status=" + STATUS);
		}
		// The trimmed text is sent only when it isn't blank, and it is URL-encoded so spaces and
		// symbols survive in the query string.
		if (!TextUtils.isEmpty(mSearchText.getText().toString().trim())) {
			sb.append("&key=" + Uri.encode(mSearchText.getText().toString().trim()));
		}
		if (isType) {
			sb.append("&type=" + TYPE);
		}
		if (isDate) {
			sb.append("&date_begin=" + DATE_START + "&date_end=" + DATE_END);
		}

		// 把查询地址传回调用者
		Intent intent = getIntent();
		intent.putExtra("url", sb.toString());
		setResult(Activity.RESULT_OK, intent);

		AppManager.getAppManager().finishActivity();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The grids share this listener, so the parent's id picks the branch.
		switch (parent.getId()) {
		case R.id.activity_search_type: // 类型
			isType = true;
			// The tag image inside the tapped cell marks the chosen type.
			ImageView typeImageView = (ImageView) v
					.findViewById(R.id.activity_search_type_tag);
			// Tapping the current type again flips its tag icon. isType follows the icon, so the
			// type is sent only while its tag is shown.
			if (mPreImageView == typeImageView) {
				if (mPreImageView.getVisibility() == View.VISIBLE) {
					mPreImageView.setVisibility(View.GONE);
				} else {
					mPreImageView.setVisibility(View.VISIBLE);
				}
				isType = mPreImageView.getVisibility() == View.VISIBLE;
				return;
			}
			// On the first tap no earlier cell is known, so the tag in the grid's first visible
			// child is hidden before the tapped one is shown.
			if (mPreImageView == null) {

				mPreImageView = (ImageView) parent.getChildAt(0).findViewById(
						R.id.activity_search_type_tag);
				mPreImageView.setVisibility(View.GONE);
			} else {
				// 把前一张图片设置为不显示
				mPreImageView.setVisibility(View.GONE);
			}
			typeImageView.setVisibility(View.VISIBLE);

			TextView typeTextView = (TextView) v
					.findViewById(R.id.activity_search_type_item_text);
			// The type value sent to the server is the cell's label text, trimmed.
			TYPE = typeTextView.getText().toString().trim();
			mPreImageView = typeImageView;

			break;
		case R.id.activity_search_date: // 时间
			// Set before the repeat-tap check, but the toggle below overrides it.
			isDate = true;
			RelativeLayout mDateLayout = (RelativeLayout) v
					.findViewById(R.id.activity_search_date_item_layout);
			// A repeat tap on the highlighted date turns it off and drops the range from the
			// query. Tapping it again turns it back on with the DATE_END already computed.
			if (mPreDateLayout == mDateLayout) {
				if (datePosition == 1) {
					mPreDateLayout
							.setBackgroundResource(R.drawable.activity_search_time_frame);
					mPreDateText.setTextColor(getResources().getColor(
							R.color.grey));
					datePosition = 0;
					isDate = false;
				} else {
					mPreDateLayout
							.setBackgroundResource(R.drawable.activity_search_time_frame_selected);
					mPreDateText.setTextColor(getResources().getColor(
							R.color.white));
					datePosition = 1;
					isDate = true;
				}
				return;
			}
			// As with the type grid, the first visible child is reset to the unselected style when
			// there is no earlier selection.
			if (mPreDateLayout == null) {
				View view = parent.getChildAt(0);
				mPreDateLayout = (RelativeLayout) view
						.findViewById(R.id.activity_search_date_item_layout);
				mPreDateText = (TextView) view
						.findViewById(R.id.activity_search_date_item_text);
				mPreDateLayout
						.setBackgroundResource(R.drawable.activity_search_time_frame);
				mPreDateText.setTextColor(getResources().getColor(R.color.grey));
			} else {
				mPreDateLayout
						.setBackgroundResource(R.drawable.activity_search_time_frame);
				mPreDateText.setTextColor(getResources().getColor(R.color.grey));
			}

			TextView mDateText = (TextView) v
					.findViewById(R.id.activity_search_date_item_text);
			mDateLayout
					.setBackgroundResource(R.drawable.activity_search_time_frame_selected);
			mDateText.setTextColor(Color.WHITE);
			mPreDateLayout = mDateLayout;
			mPreDateText = mDateText;
			// Grid position maps to a span in days: 0→3, 1→7, 2→30, 3→60. Position 1 makes
			// DATE_END seven days after DATE_START. Any other position leaves DATE_END unchanged.
			if (position == 0) {
				getDateEnd(3);
			} else if (position == 1) {
				getDateEnd(7);
			} else if (position == 2) {
				getDateEnd(30);
			} else if (position == 3) {
				getDateEnd(60);
			}
			datePosition = 1;

			break;
		case R.id.activity_search_status: // 状态
			RelativeLayout mStateLayout = (RelativeLayout) v
					.findViewById(R.id.activity_search_state_item_layout);
			// A repeat tap toggles the status. Turning it off sets STATUS back to -1, and turning
			// it on sets STATUS to the tapped position.
			if (mPreStateLayout == mStateLayout) {
				if (statusPosition == 1) {
					mPreStateLayout
							.setBackgroundResource(R.drawable.activity_search_state_frame);
					mPreStateText.setTextColor(getResources().getColor(
							R.color.grey));
					statusPosition = 0;
					STATUS = -1;
				} else {
					mPreStateLayout
							.setBackgroundResource(R.drawable.activity_search_state_frame_selected);
					mPreStateText.setTextColor(getResources().getColor(
							R.color.white));
					statusPosition = 1;
					STATUS = position;
				}
				return;
			}
			// The first tap has no earlier status, so the first visible child is reset to the
			// unselected style.
			if (mPreStateLayout == null) {
				View view = parent.getChildAt(0);
				mPreStateLayout = (RelativeLayout) view
						.findViewById(R.id.activity_search_state_item_layout);
				mPreStateText = (TextView) view
						.findViewById(R.id.activity_search_state_item_text);
				mPreStateLayout
						.setBackgroundResource(R.drawable.activity_search_state_frame);
				mPreStateText.setTextColor(getResources().getColor(R.color.grey));
			} else {
				mPreStateLayout
						.setBackgroundResource(R.drawable.activity_search_state_frame);
				mPreStateText.setTextColor(getResources().getColor(R.color.grey));
			}
			TextView mStateText = (TextView) v
					.findViewById(R.id.activity_search_state_item_text);
			mStateLayout
					.setBackgroundResource(R.drawable.activity_search_state_frame_selected);
			mStateText.setTextColor(Color.WHITE);
			mPreStateLayout = mStateLayout;
			mPreStateText = mStateText;
			RelativeLayout stateItemLayout = (RelativeLayout) v
					.findViewById(R.id.activity_search_state_item_layout);
			stateItemLayout
					.setBackgroundResource(R.drawable.activity_search_state_frame_selected);
			// Positions 0, 1 and 2 set STATUS to the same number. A position past 2 keeps the
			// earlier STATUS even though the cell is shown as selected.
			if (position == 0) {// 预热中
				STATUS = 0;
			} else if (position == 1) {// 进行中
				STATUS = 1;
			} else if (position == 2) {// 已结束
				STATUS = 2;
			}
			statusPosition = 1;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_back: // 返回
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.activity_search_submit: // 提交
			// With no network, the screen stays open and nothing is returned to the caller.
			if (NetWorkUtil.isNetworkAvailable(this)) {
				startSearch();
			} else {
				showToast("请检查您的网络");
			}

			break;
		}
	}
}
