/*
 * Lists part-time job search results in a pull-to-refresh list, with four dropdown filters for
 * distance, job type, settlement and publish time. onAttach loads the filter option lists from
 * cache and then from the server config. onCreateView builds the views and, on first use, saves
 * the school's location before searching. Every search goes requestSearch → search →
 * requestSuccess, which merges or replaces `results` and posts UPDATE_LIST or UPDATE_LIST_SUCCESS
 * to `handler`. The handler builds or refreshes PartTimeJobAdapter and then asks the server which
 * loaded jobs the user has applied to. Apply and cancel flows change one row through updateApply,
 * and mPage, the current filter fields and `array` are shared by all these steps.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.CompanyEntity;
import com.belrilor.ixuehao.activity.job.entity.PartTimeJobEntity;
import com.belrilor.ixuehao.activity.job.entity.ResultObject;
import com.belrilor.ixuehao.activity.job.entity.SchooleEntity;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.other.OtherUtils;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SharePreferenceManager;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;

/**
 * 兼职fragment
 */
public class ParttimeJobFragment extends BaseFragment implements
		ActivityToFragmentListener,
		SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Index of the filter tab last opened: 0 distance, 1 type, 2 settlement, 3 publish time. It
	 * decides which list switchPressed puts in `array` and which filter field selectCondition
	 * writes.
	 */
	protected int currentClickIndex = 0;

	/**
	 * Filter values passed to every searchPartTimeJob call. selectCondition sets one to null when
	 * the first entry, the "不限" option, is picked, so that filter is dropped.
	 */
	protected String currentDistance, currentType, currentChecks,
			currentPublishTime;

	/**
	 * Page to request next. requestSearch sets it, and isShouldAdd advances it after a load whose
	 * total reaches 10 rows, so onLoardMore asks for the following page.
	 */
	private AtomicInteger mPage = new AtomicInteger(1);

	// City and keywords of the last search, sent again when more pages are loaded.
	private String searchCity, searchKey;

	protected View mNearbyLayout;

	protected View mJobTypeLayout;

	protected View mJobPayTypeLayout;

	protected View mJobPublishTimeLayout;

	protected String[] defaultTitle = { "附近", "类别", "结算", "时间", };

	protected TextView mNearbyTv = null;

	protected TextView mJobTypeTv = null;

	protected TextView mJobPayTypeTv = null;

	protected TextView mJobPublishTimeTV = null;

	protected ImageView mNearByList;

	protected ImageView mJobTypeList;

	protected ImageView mJobPayTypeList;

	protected ImageView mJobPublishList;

	protected SwipeRefreshLayout mSwipeLayout;

	protected ListView mAutoListView;

	protected PartTimeJobAdapter mPartTimeJobAdapter;

	/**
	 * Option lists for tabs 0 to 2: distances, types and checks. onInit leaves index 3 null, in
	 * which case the time tab reads timeTitles and timeValues instead.
	 */
	protected JSONArray[] arrays = new JSONArray[4];

	protected ListView selectorList;

	protected SelecortAdapter selectorAdapter;

	protected View mView;

	/**
	 * List the selector popup is showing. switchPressed points it at arrays[currentClickIndex],
	 * and SelecortAdapter and selectCondition read it.
	 */
	protected JSONArray array;

	/**
	 * Parallel resource arrays for the time tab: the same index gives the value sent to the server
	 * and the label shown.
	 */
	protected String[] timeValues, timeTitles;

	private View emptyView;

	/**
	 * Set in onScroll as firstVisibleItem + visibleItemCount - 1. With first 5 and count 4 it is
	 * 8.
	 */
	private int visibleLastIndex; // 最后的可视项索引

	private int visibleCount = 0; // 当前窗口可视项总数

	/**
	 * When true, setUserVisibleHint and the first-run school lookup skip their automatic page-1
	 * search.
	 */
	protected boolean isNotLoard = false;

	/**
	 * Set by isShouldAdd: true once the accumulated results hold fewer than 10 rows, or none.
	 */
	protected boolean isloardMax = false;

	protected static ParttimeJobFragment instance = null;

	/**
	 * All rows loaded so far. Page 1 replaces it, later pages append to it, and an empty page 1
	 * sets it to null. The adapter is given this same object when it is built or updated.
	 */
	protected ResultObject results;

	private LoardListener loardListener;

	/**
	 * Indicator views under the four tabs. isPressed shows only the active tab's one.
	 */
	protected View image1, image2, image3, image4;

	protected SharePreferenceManager shareManager;

	protected ApplyDialog mApplyDialog;

	protected TextView fullSearch;

	/**
	 * Row opened in the detail screen. It is read when the apply request code comes back, so it
	 * must be set before that result arrives.
	 */
	protected int clickPosition;

	/**
	 * Returns the value it was given.
	 */
	public boolean setIsNotLoard(boolean isLoard) {
		this.isNotLoard = isLoard;
		return isLoard;
	}

	@Override
	public void onAttach(Activity activity) {
		// shareManager is needed by onInit, so it is fetched before onInit runs at the end of this
		// method.
		shareManager = AppManager.getAppManager().getShareManager(activity);

		super.onAttach(activity);
		
		mApplyDialog = new ApplyDialog(activity);
		onInit();
	}

	protected void onInit() {
		// Start from the option lists cached by an earlier config response. Those were saved after
		// the "不限" entry was prepended, so they already begin with it.
		arrays[1] = JSON.parseArray(shareManager
				.getValueByKey("types"));
		arrays[2] = JSON.parseArray(shareManager
				.getValueByKey("checks"));
		arrays[0] = JSON.parseArray(shareManager
				.getValueByKey("distances"));

		// A fresh config replaces the cached lists. On failure the cached ones stay in use.
		httpRequestManager.getConfig(new TextHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				JSONObject object = JSON.parseObject(responseString);
				arrays[1] = object.getJSONArray("types");
				arrays[2] = object.getJSONArray("checks");
				arrays[0] = object.getJSONArray("distances");

				// Position 0 of every list becomes the no-filter entry. selectCondition treats
				// position 0 as clearing that filter. The distance entry carries a title and an
				// empty val, while types and checks share one object with val "不限" only.
				JSONObject noDistances = new JSONObject();
				noDistances.put("title", "不限");
				noDistances.put("val", "");

				arrays[0].add(0, noDistances);
				JSONObject notype = new JSONObject();
				notype.put("val", "不限");
				arrays[1].add(0, notype);
				arrays[2].add(0, notype);

				// The lists are cached with the prepended entry, so the next cache load needs no
				// insertion.
				shareManager.saveValue("types", arrays[1]
						.toJSONString());
				shareManager.saveValue("checks", arrays[2]
						.toJSONString());
				shareManager.saveValue("distances", arrays[0]
						.toJSONString());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Starts location lookup and registers this fragment as the activity's listener, so the
		// fix arrives in onReceiveLocation.
		activity.startLocal();
		activity.setlistener(this);
		mView = inflater.inflate(R.layout.selector_titlebar, null);
		// The order matters. initDate creates selectorList and selectorAdapter before
		// initPopupWindow uses the list, and initView finds the tab views before switchPressed(0)
		// styles them and refreshes the adapter.
		initDate();
		initPopupWindow(selectorList);
		initView();
		switchPressed(0);
		// Only on first use: the user's school location is fetched and stored as both the current
		// and the full location, then page 1 is searched with that saved city.
		boolean first = AppManager.getAppManager().getShareManager(activity)
				.isFirst();
		if (first) {
			httpRequestManager.getSchoolInfo(
					UserUtils.getInstance(activity).getSchool(),
					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String str) {
							SchooleEntity entity = JSON.parseObject(str,
									SchooleEntity.class);
							AppManager
									.getAppManager()
									.getShareManager(activity)
									.saveLocation(entity.getCity(),
											entity.getLatitude(),
											entity.getLongtitude());
							AppManager
									.getAppManager()
									.getShareManager(activity)
									.saveFullLocation(entity.getCity(),
											entity.getLatitude(),
											entity.getLongtitude());

							if (!isNotLoard) {
								requestSearch(1, null, null);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {

						}
					});

		}
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible, unless isNotLoard is set, the search restarts
		// from page 1 with the spinner on. onResume and onActivityCreated also come through here.
		if (getUserVisibleHint() && !isNotLoard) {
			mSwipeLayout.setRefreshing(true);
			requestSearch(1, null, null);
		}
	}

	private void initDate() {
		// selectorList is the content of the dropdown popup, and a tap on an entry applies that
		// filter through selectCondition.
		selectorList = new ListView(activity);
		timeValues = getResources().getStringArray(
				R.array.job_publish_times_value);
		timeTitles = getResources().getStringArray(R.array.job_publish_times);
		array = arrays[0];
		selectorAdapter = new SelecortAdapter();
		selectorList.setAdapter(selectorAdapter);
		selectorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectCondition(position);
			}
		});
	}

	/**
	 * City and keywords are stored so that onLoardMore can repeat them for later pages.
	 */
	protected void requestSearch(int page, String city, String key) {
		mPage.set(page);
		searchCity = city;
		searchKey = key;
		search(city, key);
	}

	/**
	 * Sends one search for page mPage with the current filters and 10 rows per page. The size
	 * matches the threshold in isShouldAdd.
	 */
	protected void search(String city, String key) {
		if (null != mPartTimeJobAdapter) {
			// Each search switches the adapter back to distance mode, the isfull = false layout.
			mPartTimeJobAdapter.setIsfull(false);
		}
		// The page is captured when the request is sent, so the response is merged against the
		// page that was asked for even if mPage changes meanwhile.
		final int page = mPage.get();
		// With no city given, the saved city_name is used, together with the saved city_lat and
		// city_ln.
		if (TextUtils.isEmpty(city)) {
			city = shareManager.getValueByKey("city_name");
		}
		httpRequestManager.searchPartTimeJob(currentDistance, currentType,
				currentChecks, currentPublishTime, city, key, page,
				10,
				shareManager.getValueByKey("city_lat"),
				shareManager.getValueByKey("city_ln"),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						System.out.println(responseString);
						// requestSuccess merges the rows and posts a handler message. The spinner
						// is stopped here whatever the page held.
						requestSuccess(page, responseString);
						mSwipeLayout.setRefreshing(false);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	private void initView() {
		fullSearch = (TextView) mView.findViewById(R.id.full_search_configer);
		mSwipeLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.id_swipe_ly);
		// This fragment handles pull-to-refresh through onRefresh.
		mSwipeLayout.setOnRefreshListener(this);
		mNearbyTv = (TextView) mView.findViewById(R.id.activity_school_inside_tv);
		mNearbyTv.setText(defaultTitle[0]);
		mJobTypeTv = (TextView) mView.findViewById(R.id.activity_school_outside_tv);
		mJobTypeTv.setText(defaultTitle[1]);
		mJobPayTypeTv = (TextView) mView.findViewById(R.id.activity_schoolmate_tv);
		mJobPayTypeTv.setText(defaultTitle[2]);
		mJobPublishTimeTV = (TextView) mView.findViewById(R.id.activity_school_ouyu_tv);
		mJobPublishTimeTV.setText(defaultTitle[3]);
		mNearbyLayout = mView.findViewById(R.id.nearby_layout);
		mJobPayTypeLayout = mView.findViewById(R.id.jobpay_layout);
		mJobTypeLayout = mView.findViewById(R.id.jobtype_layout);
		mJobPublishTimeLayout = mView.findViewById(R.id.jobpubtime_layout);
		// Each tab gets a listener carrying its index, which maps to arrays[index] in
		// switchPressed.
		mNearbyLayout.setOnClickListener(new MyOnClickListener(0));
		mJobTypeLayout.setOnClickListener(new MyOnClickListener(1));
		mJobPayTypeLayout.setOnClickListener(new MyOnClickListener(2));
		mJobPublishTimeLayout.setOnClickListener(new MyOnClickListener(3));
		mNearByList = (ImageView) mView.findViewById(R.id.nearby_list);
		mJobTypeList = (ImageView) mView.findViewById(R.id.jobtype_list);
		mJobPayTypeList = (ImageView) mView.findViewById(R.id.jobpay_list);
		mJobPublishList = (ImageView) mView.findViewById(R.id.jobpubtime_list);
		image1 = mView.findViewById(R.id.image1);
		image2 = mView.findViewById(R.id.image2);
		image3 = mView.findViewById(R.id.image3);
		image4 = mView.findViewById(R.id.image4);
		// Shows the spinner until the first search response arrives.
		mSwipeLayout.setRefreshing(true);
	}

	/**
	 * Called from the handler when an adapter is first created. It wires the result list's scroll,
	 * empty-view and row-click behaviour.
	 */
	private void initListview() {
		mAutoListView = (ListView) mView.findViewById(R.id.list_contaner);
		emptyView = mView.findViewById(R.id.empty);
		mAutoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mPartTimeJobAdapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1;

				// Every scroll state change requests page mPage again with the last city and
				// keywords. Rows already loaded are dropped from the response by requestSuccess.
				onLoad();

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				visibleCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		// With no rows, including after an empty page 1, the list shows the `empty` view.
		mAutoListView.setEmptyView(emptyView);
		mAutoListView.setOnItemClickListener(this);
	}

	/**
	 * Makes one tab active. It points `array` at that tab's options, highlights that tab and greys
	 * the other three, then refreshes the popup list.
	 */
	private void switchPressed(int index) {
		currentClickIndex = index;
		switch (index) {
		case 0:
			array = arrays[0];
			isPressed(mNearByList, mNearbyTv, image1, true);
			isPressed(mJobTypeList, mJobTypeTv, image2, false);
			isPressed(mJobPayTypeList, mJobPayTypeTv, image3, false);
			isPressed(mJobPublishList, mJobPublishTimeTV, image4, false);

			break;
		case 1:
			array = arrays[1];
			isPressed(mNearByList, mNearbyTv, image1, false);
			isPressed(mJobTypeList, mJobTypeTv, image2, true);
			isPressed(mJobPayTypeList, mJobPayTypeTv, image3, false);
			isPressed(mJobPublishList, mJobPublishTimeTV, image4, false);

			break;
		case 2:
			array = arrays[2];
			isPressed(mNearByList, mNearbyTv, image1, false);
			isPressed(mJobTypeList, mJobTypeTv, image2, false);
			isPressed(mJobPayTypeList, mJobPayTypeTv, image3, true);
			isPressed(mJobPublishList, mJobPublishTimeTV, image4, false);

			break;
		case 3:
			array = arrays[3];
			isPressed(mNearByList, mNearbyTv, image1, false);
			isPressed(mJobTypeList, mJobTypeTv, image2, false);
			isPressed(mJobPayTypeList, mJobPayTypeTv, image3, false);
			isPressed(mJobPublishList, mJobPublishTimeTV, image4, true);
			break;
		}
		// Needed because SelecortAdapter reads `array` and currentClickIndex directly.
		selectorAdapter.notifyDataSetChanged();
	}

	/**
	 * Message codes for `handler`. 1003 and 1004 are also handled below.
	 */
	protected final static int UPDATE_LIST = 10001;
	protected final static int UPDATE_LIST_SUCCESS = 10002;

	/**
	 * Handler bound to the looper of the thread that creates the fragment. The worker thread in
	 * isApplyJobResult posts 1003 here, so row updates run on that looper.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Posted after a page with rows. The first time it builds the list and adapter, and
			// later it hands the adapter the merged results. It then queries applied status for
			// all loaded jobs.
			case UPDATE_LIST:
				mSwipeLayout.setRefreshing(false);
				if (null == mPartTimeJobAdapter) {
					initListview();
					initAdapter();
				} else {
					mPartTimeJobAdapter.updateDatas(results);
				}
				if (null != results) {
					isApply();
				}
				break;
			// Posted after an empty page. For later pages the adapter is only redrawn. For page 1
			// the list and adapter are rebuilt around the now null results, so the empty view
			// appears.
			case UPDATE_LIST_SUCCESS:
				if (mPartTimeJobAdapter != null && mPage.get() != 1) {
					mPartTimeJobAdapter.notifyDataSetChanged();
				} else {
					initListview();
					initAdapter();
				}
				break;
			// arg1 is the row index that isApplyJobResult found to be applied.
			case 1003:
				updateApply(msg.arg1, true);
				break;
			// Searches page 1 with an empty city and keywords, so search falls back to the saved
			// city just changed by changeLocation.
			case 1004:
				requestSearch(1, "", "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResultForFragment(int requestCode, int resultCode,
			Intent data) {

		// Request code 1003 comes back from JobDetailActivity, so the row recorded in
		// clickPosition is marked applied. Code 1001 carries a city and keywords. Its
		// location is saved with zero coordinates before searching.
		switch (requestCode) {
		case JobConst.PARTTIME_APPLY_REQUESTCODE:
			if (resultCode == Activity.RESULT_OK) {
				updateApply(clickPosition, true);
			}
			break;
		case JobConst.PARTTIME_CITY_RQUESTCODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String city = data.getStringExtra("cityName");
				String keyWords = data.getStringExtra("key");
				shareManager.saveFullLocation(city, 0.0, 0.0);
				requestSearch(1, city, keyWords);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Styles one tab. The active tab gets the yellow arrow, the pressed text colour and a visible
	 * indicator. An inactive tab gets the grey arrow, the orange text and a hidden indicator.
	 */
	public void isPressed(ImageView iv, TextView tv, View v, boolean isPressed) {

		if (isPressed) {
			iv.setImageResource(R.drawable.jobs_pull_down_yellow);
			tv.setTextColor(getResources().getColor(R.color.selector_pressed));
			v.setVisibility(View.VISIBLE);
		} else {
			iv.setImageResource(R.drawable.jobs_pull_down_grey);
			tv.setTextColor(getResources().getColor(R.color.title_orange));
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests whatever page mPage holds. If isShouldAdd did not advance it, the same page is
	 * fetched again and its repeated rows are dropped in requestSuccess.
	 */
	protected void onLoardMore() {
		int i = mPage.get();
		L.i("page==" + i);
		requestSearch(mPage.get(), searchCity, searchKey);
	}

	// 按给定格式返回当前时间
	public static String getCurrentTime(String format) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(format,
				Locale.getDefault());
		return sdf.format(date);
	}

	/**
	 * Tab click handler. It opens the dropdown below the tapped tab, then loads that tab's options
	 * into it.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPopupWindow.showAsDropDown(v, 0, 0);
			switchPressed(index);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh starts over at page 1 with no city or keywords, which means the saved
		// city.
		mPage.set(1);

		requestSearch(1, null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list row index is used directly as the index into `results`.
		SearchResult result = getDealResult(position);
		Intent intent = new Intent(activity, JobDetailActivity.class);
		intent.putExtra("result", result);
		// The activity starts the detail screen for a result, so the outcome returns through
		// onActivityResultForFragment with the apply request code.
		activity.startActivityForResult(intent,JobConst.PARTTIME_APPLY_REQUESTCODE);
		clickPosition=position;
	}

	/**
	 * Reads from the fragment's `results`, the same object the adapter was last given.
	 */
	protected SearchResult getDealResult(int position) {
		return results.getResults().get(position);
	}

	/**
	 * Binds SearchResult rows to list items in two modes. With isfull false a row shows distance,
	 * date, type and sex. With isfull true it shows created date, city, an internship marker and
	 * resume-style button labels.
	 */
	public class PartTimeJobAdapter extends BaseAdapter {

		private ResultObject results;

		private Context mContext;

		PartTimeJobAdapter ptj;

		public boolean isfull = false;

		public PartTimeJobAdapter(Context ctx, ResultObject results) {
			updateDatas(results);
			mContext = ctx;
			ptj = this;
		}

		public void updateDatas(ResultObject results) {
			// A null result set becomes an empty ResultObject, so getCount can return 0 instead of
			// failing.
			this.results = results == null ? new ResultObject() : results;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return results.getResults() == null ? 0 : results.getResults()
					.size();
		}

		public void setIsfull(boolean isfull) {
			this.isfull = isfull;
		}

		@Override
		public Object getItem(int position) {
			return results.getResults().get(position).getJob();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds one job row and the apply button's state.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PartTimeJobEntity entity = results.getResults().get(position)
					.getJob();
			CompanyEntity company = results.getResults().get(position)
					.getCompany();

			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.parttime_job_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.distanceTv = (TextView) convertView
						.findViewById(R.id.distance_tv);
				viewHolder.jobPrize = (TextView) convertView
						.findViewById(R.id.job_prize);
				viewHolder.jobName = (TextView) convertView
						.findViewById(R.id.job_name);
				viewHolder.jobNeed = (TextView) convertView
						.findViewById(R.id.job_need);
				viewHolder.compName = (TextView) convertView
						.findViewById(R.id.comp_name);
				viewHolder.jobTopImg = (ImageView) convertView
						.findViewById(R.id.job_top);
				viewHolder.jobVImg = (ImageView) convertView
						.findViewById(R.id.job_v);
				viewHolder.applyJob = (TextView) convertView
						.findViewById(R.id.apply_job);
				// The mode-specific padding and visibility are applied only when a row is first
				// inflated. Recycled rows keep the layout they were created with.
				if (isfull) {
					viewHolder.distanceTv.setMinWidth(0);
					viewHolder.distanceTv.setVisibility(View.INVISIBLE);
					viewHolder.distanceTv.setPadding(0, 0, 0, 0);
					viewHolder.compName.setPadding(0,
							JobUtils.dip2px(mContext, 10), 0, 0);
				} else {
					viewHolder.distanceTv.setMinWidth(JobUtils.dip2px(
							mContext, 60));
				}

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (company.isVerified()) {
				viewHolder.jobVImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jobVImg.setVisibility(View.GONE);
			}
			if (company.isSettop()) {
				viewHolder.jobTopImg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jobTopImg.setVisibility(View.GONE);
			}
			// Distance is shown only in distance mode. In full mode the view was made invisible at
			// inflation.
			if (!isfull)
				dealDistance(viewHolder.distanceTv, entity.getDistance());

			viewHolder.setTextContent(viewHolder.jobName, entity.getTitle());
			// In full mode a work type of "实习" is appended to the title in parentheses.
			if (isfull) {
				if (entity.getWork_type().equals("实习")) {
					viewHolder.appendTextContent(viewHolder.jobName, "("
							+ entity.getWork_type() + ")");
				}
			}
			// When the start salary differs from salary_end, its fractional part is cut and the
			// end value is appended. The second cut then removes the end value's fraction. For
			// example, "100.00" and "150.00" become "100-150.00" and then "100-150". Equal values
			// "80.00" become "80". A cut is skipped when the value has no ".".
			String salary = entity.getSalary();
			if (!TextUtils.isEmpty(salary)) {
				if (!salary.equals(entity.getSalary_end())) {
					if (salary.lastIndexOf(".") != -1) {
						salary = salary.substring(0, salary.lastIndexOf("."));
					}
					salary = salary + "-" + entity.getSalary_end();
				}
			}
			if (!TextUtils.isEmpty(salary) && salary.lastIndexOf(".") != -1) {
				salary = salary.substring(0,salary.lastIndexOf("."));
			}
			setSalary(viewHolder.jobPrize, salary, entity.getSalary_unit(),
					entity.getHas_lunch());
			// The date comes from created_at in full mode and from date otherwise, and dateFormat
			// reshapes both.
			if (isfull) {
				viewHolder.setTextContent(viewHolder.jobNeed,
						dateFormat(entity.getCreated_at()) + " ");
			} else {

				viewHolder.setTextContent(viewHolder.jobNeed,
						dateFormat(entity.getDate()) + " ");
			}
			// Distance mode adds the job type and adds the sex only when it is not "不限". Full mode
			// adds the city.
			if (!isfull) {
				viewHolder.appendTextContent(viewHolder.jobNeed,
						entity.getType() + " ");
				if (!"不限".equals(entity.getSex().trim())) {
					viewHolder.appendTextContent(viewHolder.jobNeed,
							entity.getSex());
				}
			} else {
				viewHolder.appendTextContent(viewHolder.jobNeed,
						entity.getCity());
			}
			viewHolder.setTextContent(viewHolder.compName, company.getName());

			// The R.id.apply_job tag holds the row's SearchResult and the plain tag holds the
			// applied flag that the click handler reads. updateApply rewrites the plain tag so a
			// later click follows the new state.
			viewHolder.applyJob.setTag(R.id.apply_job, results.getResults()
					.get(position));
			viewHolder.applyJob.setTag(entity.isOk);
			if (entity.isOk) {
				viewHolder.applyJob.setTag(R.id.apply, false);
				if (isfull) {
					viewHolder.applyJob.setText("已投递");
				} else {
					viewHolder.applyJob.setText("取消报名");
				}
				viewHolder.applyJob.setBackgroundResource(R.drawable.apply_btn_unable);
			} else {
				viewHolder.applyJob.setBackgroundResource(R.drawable.apply_btn_bg);
				viewHolder.applyJob.setTag(R.id.apply, true);
				viewHolder.applyJob.setClickable(true);
				viewHolder.applyJob.setEnabled(true);
				if (isfull) {
					viewHolder.applyJob.setText("投简历");
				} else {
					viewHolder.applyJob.setText("立即报名");
				}
			}

			viewHolder.applyJob.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final SearchResult resultSearch = (SearchResult) v
							.getTag(R.id.apply_job);
					// A row not yet applied opens the apply dialog, and an applied row asks to
					// confirm cancelling.
					if (!(Boolean) v.getTag()) {
						onApply(position, resultSearch);
					} else {
						//针对取消工作的情况
						unApplyJob(position, resultSearch);
					}
				}
			});

			return convertView;
		}

		public class ViewHolder {
			TextView distanceTv, jobPrize, jobName, jobNeed, compName,
					applyJob;
			ImageView jobTopImg, jobVImg;

			public void setTextContent(TextView view, String str) {
				JobUtils.setTextContent(view, str);
			}

			public void appendTextContent(TextView view, String str) {
				JobUtils.appendTextContent(view, str);
			}
		}

		/**
		 * Writes the salary text with its unit in a 14-size span, then appends "+工作餐" in an
		 * 18-size span when lunch is included. A null unit defaults to "元/月". A salary starting
		 * with "0", such as "0" after trimming "0.00", shows "面议" with no unit.
		 */
		private void setSalary(TextView tv, String salary, String salary_unit,
				boolean hasFood) {
			if (salary_unit == null) {
				salary_unit = "元/月";
			}
			if (salary != null && salary.startsWith("0")) {
				tv.setText("面议");
			} else {
				tv.setText(salary);
				salary_unit = TextUtils.isEmpty(salary_unit) ? "" : salary_unit;
				SpannableString salary_unitStyle = JobUtils.setSub(mContext,
						salary_unit, R.dimen.fourteen_size_tv);
				tv.append(salary_unitStyle);
			}
			if (hasFood) {
				SpannableString food = JobUtils.setSub(mContext, "+工作餐",
						R.dimen.eighteen_size_tv);
				tv.append(food);
			}
		}
		/**
		 * The distance arrives in metres as text. Values from 1000 up to 100000 are
		 * shown in km with one decimal, so 2345 becomes "2.3km". Values above 100000 become
		 * ">100km". Anything under 1000 is shown in metres. An empty value
		 * shows "0m" with no separate unit span.
		 */
		public void dealDistance(TextView tv, String str) {
			String unit="";
			if (TextUtils.isEmpty(str)) {
				str = "0m";
			} else {
				double distance = Double.parseDouble(str);
				if (distance >= 1000 && distance <= 100000) {
					str = String.format("%.1f", (distance / 1000));
					unit = "km";
				}else if(distance>100000){
					str=">100km";
				}else{
					unit = "m";
				}
			}
			tv.setText(str);
			if (!TextUtils.isEmpty(unit)) {
				SpannableString spanStr = JobUtils.setSub(mContext, unit,
						R.dimen.fourteen_size_tv);
				tv.append(spanStr);
			}
		}

		/**
		 * Parses an eight-digit yyyyMMdd value and returns it in the %tF form yyyy-MM-dd. If
		 * parsing fails, the input string is returned unchanged.
		 */
		public String dateFormat(String str) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				Date date = sdf.parse(str);
				str = String.format("%tF", date);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return str;
		}

		public ResultObject getResults() {
			return results;
		}

	}

	/**
	 * Callback told true after a page with rows and false after an empty or unparsable one.
	 */
	public interface LoardListener {
		void onLoardComp(boolean isSucc);
	}

	public void onLoad() {
		onLoardMore();
	}

	public void setLoardListener(LoardListener loardListener) {
		this.loardListener = loardListener;
	}

	/**
	 * Does nothing for a job already applied. Otherwise it opens ApplyDialog for the job id, and
	 * on success marks the row applied and shows a toast.
	 */
	public void onApply(final int position, final SearchResult resultSearch) {
		if (!resultSearch.getJob().isOk) {
			mApplyDialog.setJobId(resultSearch.getJob().getId());
			mApplyDialog.setmApplyListener(new ApplyDialog.ApplyListener() {

				@Override
				public void onSuccess(boolean isSuccess) {
					if (isSuccess) {
						updateApply(position, true);
						Toast.makeText(activity, "报名成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "报名失败", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			mApplyDialog.show();
		}
	}

	/**
	 * Sends the user's phone and every loaded job id to the server. The reply goes to
	 * isApplyJobResult, which marks the applied rows.
	 */
	public void isApply() {
		String phone = UserUtils.getInstance(activity).getPhone();
		String jobsId = createJsonString(phone);
		httpRequestManager.isApplyPartTimeJob(activity, jobsId,
				new TextHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String str) {
						isApplyJobResult(str);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

					protected void showLocationDialog(final String city,
							final double la, final double longln, String str) {
						changeLocation(city, la, longln);
						handler.sendEmptyMessage(1004);
						if (activity instanceof JobActivity) {
							((JobActivity) activity).setLocation(city);
						}
					};

				});
	}

	/**
	 * Stores the applied flag in the model, then redraws only that row if it is on screen. The
	 * labelled block exits early for off-screen rows, which get the new state when getView next
	 * binds them.
	 */
	protected void updateApply(int position, boolean isApplied) {
		full: {
			mPartTimeJobAdapter.getResults().getResults().get(position).getJob().isOk = isApplied;// 更换数据

			int firstVisiblePosition = mAutoListView.getFirstVisiblePosition();
			int lastVisiblePosition = mAutoListView.getLastVisiblePosition();

			if (position < firstVisiblePosition
					|| position > lastVisiblePosition) {
				break full;
			}

			// The child index is relative to the first visible row. Position 12 with first visible
			// 9 is child 3.
			View view = mAutoListView.getChildAt(position
					- firstVisiblePosition);
			if (view.getTag() instanceof PartTimeJobAdapter.ViewHolder) {
				PartTimeJobAdapter.ViewHolder vh = (PartTimeJobAdapter.ViewHolder) view.getTag();
				vh.applyJob.setTag(isApplied);
				vh.applyJob.setBackgroundResource(R.drawable.apply_btn_unable);
				// In full mode the button always shows "已投递". In distance mode it toggles between
				// "取消报名" and "立即报名", and only the latter restores the active background.
				if (!mPartTimeJobAdapter.isfull) {
					if (isApplied) {
						vh.applyJob.setText("取消报名");
					} else {
						vh.applyJob.setText("立即报名");
						vh.applyJob
								.setBackgroundResource(R.drawable.apply_btn_bg);
					}

				} else {
					vh.applyJob.setText("已投递");
				}

			}
		}// 更新可见view 视觉刷新
	}

	/**
	 * Builds {"phone":…, "jobs":[{"id":…},…]} from every loaded row. The handler calls isApply
	 * only when `results` is non-null.
	 */
	protected String createJsonString(String phone) {
		JSONObject object = new JSONObject();
		object.put("phone", phone);
		JSONArray array = new JSONArray();
		for (int i = 0; i < results.getResults().size(); i++) {
			long id = results.getResults().get(i).getJob().getId();
			JSONObject obj = new JSONObject();
			obj.put("id", id);
			array.add(obj);
		}
		object.put("jobs", array);
		return object.toJSONString();
	}

	@Override
	public void onReceiveLocation(String cityName, double lat, double ln) {
		if (TextUtils.isEmpty(cityName)) {
			activity.startLocal();
		} else {
			String city = "";
			if (cityName.endsWith("市")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			city = cityName;
			final double la = lat;
			final double longln = ln;
			isShowLocationDialog(cityName, lat, ln, city, la, longln);

		}

	}

	protected void isShowLocationDialog(String cityName, double lat, double ln,
			final String city, final double la, final double longln) {
		// isShowDialog returns the prompt text, and an empty result means no prompt.
		String str = AppManager.getAppManager().getShareManager(activity)
				.isShowDialog(cityName, lat, ln);
		if (!TextUtils.isEmpty(str)) {
			showLocationDialog(city, la, longln, str);
		}
	}

	/**
	 * Asks whether to switch to the detected city. Confirming saves the location, posts 1004 to
	 * search page 1 there and tells a JobActivity host the new city.
	 */
	protected void showLocationDialog(final String city, final double la,
			final double longln, String str) {
		tipDialog.setTitleText("位置提醒").setContentText(str).setCancelText("取消")
				.setConfirmText("确定").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						changeLocation(city, la, longln);
						handler.sendEmptyMessage(1004);
						if (activity instanceof JobActivity) {
							((JobActivity) activity).setLocation(city);
						}
						sweetAlertDialog.dismiss();
					}
				});
		// Shown only while the activity is alive, the dialog is not already up and this fragment
		// is visible.
		if (getActivity() != null && !getActivity().isFinishing()) {
			if (tipDialog != null && !tipDialog.isShowing()) {
				if (getUserVisibleHint()) {
					tipDialog.show();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks the fragment visible, which starts a page-1 search unless isNotLoard is set.
		setUserVisibleHint(true);
	}

	@Override
	public void onDestroyView() {
		// tipDialog is cleared so a later view does not reuse a dismissed dialog.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		super.onDestroyView();
	}

	/**
	 * Parses the applied-status reply on a worker thread while holding the adapter's result set as
	 * a lock. Each entry with an id becomes a probe SearchResult holding only that id and flag.
	 * indexOf finds a loaded row only if SearchResult equality matches the probe, and only rows
	 * reported applied are posted as 1003 with their index.
	 */
	protected void isApplyJobResult(final String str) {
		new Thread("thread_update") {
			public void run() {
				synchronized (mPartTimeJobAdapter.getResults()) {
					JSONObject object = JSON.parseObject(str);
					JSONArray array = object.getJSONArray("results");
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj = array.getJSONObject(i);
						PartTimeJobEntity entity = new PartTimeJobEntity();
						if (obj.containsKey("id")) {
							entity.setId(obj.getLongValue("id"));
							entity.isOk = obj.getBooleanValue("is");
							SearchResult result = new SearchResult();
							result.setJob(entity);
							if (null != mPartTimeJobAdapter.getResults()
									&& null != mPartTimeJobAdapter.getResults()
											.getResults()) {
								int index = mPartTimeJobAdapter.getResults()
										.getResults().indexOf(result);
								if (index != -1) {
									if (entity.isOk) {
										Message msg = handler.obtainMessage();
										msg.what = 1003;
										msg.arg1 = index;
										handler.sendMessage(msg);
									}
								}

							}
						}
					}
				}
			}
		}.start();
	};

	/**
	 * Merges one page of search results into `results`, then posts the matching handler message.
	 */
	protected void requestSuccess(int page, String arg2) {
		ResultObject parseResult = JSON.parseObject(arg2, ResultObject.class);
		if (parseResult != null && parseResult.getResults() != null
				&& parseResult.getResults().size() != 0) {
			// For pages after the first, rows already loaded are removed from the new page before
			// appending. The i-- keeps the loop on the element that moved into the removed slot.
			// With 10 loaded and a page of 10 that holds 2 repeats, 8 are appended for a total of
			// 18.
			if (page != 1) {
				// 去掉已加载过的重复项
				for (int i = 0; i < parseResult.getResults().size(); i++) {
					int index = results.getResults().indexOf(
							parseResult.getResults().get(i));
					if (index != -1) {
						parseResult.getResults().remove(i);
						i--;
					}
				}
				results.addAll(parseResult);
			} else {
				results = parseResult;
			}
			if (null != loardListener) {
				loardListener.onLoardComp(true);
			}
			// mPage is set before isShouldAdd, which may advance it to the next page.
			mPage.set(page);
			isShouldAdd();
			handler.sendEmptyMessage(UPDATE_LIST);
		} else {
			if (null != loardListener) {
				loardListener.onLoardComp(false);
			}
			// Only an empty first page clears the results. An empty later page keeps what is
			// loaded.
			if (page == 1) {
				results = null;
			}
			handler.sendEmptyMessage(UPDATE_LIST_SUCCESS);
		}
	}

	/**
	 * Advances mPage when the accumulated rows number at least 10. After a first page of 10, mPage
	 * goes from 1 to 2, while 7 rows leave it unchanged and show the "no more" toast.
	 */
	protected void isShouldAdd() {
		if (null != results && null != results.getResults()) {
			if (results.getResults().size() >= 10) {
				isloardMax = false;
				mPage.incrementAndGet();
			} else {
				isloardMax = true;
				Toast.makeText(activity, "加载完成，没有更多了", 1000).show();
			}
		} else {
			isloardMax = true;
			Toast.makeText(activity, "加载完成，没有更多了", 1000).show();
		}
	};

	/**
	 * Creates the adapter around the current results, sets its display mode, then attaches it. The
	 * mode must be set before setAdapter so the first rows inflate with the right layout.
	 */
	protected void initAdapter() {
		mPartTimeJobAdapter = new PartTimeJobAdapter(activity, results);
		setInitAdatperType();
		mAutoListView.setAdapter(mPartTimeJobAdapter);
	}

	/**
	 * Sets distance mode. Other display modes would change it here.
	 */
	protected void setInitAdatperType() {
		mPartTimeJobAdapter.setIsfull(false);
	}

	/**
	 * Saves the location with saveLocation. The full location is left as it is.
	 */
	protected void changeLocation(final String city, final double la,
			final double longln) {
		AppManager.getAppManager().getShareManager(activity)
				.saveLocation(city, la, longln);
	}

	@Override
	public void onPause() {
		// Stops location updates, hides any prompt and marks the fragment hidden. The pending HTTP
		// requests for the activity are then cancelled, so late responses do not touch paused
		// views.
		super.onPause();
		activity.stopLocal();
		if (tipDialog.isShowing())
			tipDialog.dismiss();
		setUserVisibleHint(false);
		httpRequestManager.cancle(getActivity());
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Set before super, so the first page-1 search starts as soon as the activity is created.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces tipDialog with a confirmation dialog. Confirming calls cancelApply for this row.
	 */
	public void unApplyJob(final int postion, final SearchResult resultSearch){
		tipDialog=new SweetAlertDialog(activity);
		tipDialog.showCancelButton(true);
		tipDialog.setTitleText("确定取消报名吗?");
		tipDialog.setCancelText("取消");
		tipDialog.setConfirmText("确定");
		tipDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				cancelApply(postion, resultSearch);
			}
		});
		tipDialog.show();
	}
	ColaProgress cp;
	/**
	 * Shows a progress spinner, closes the confirmation and sends the cancel request for the job
	 * id. On a response that SchoolUtils.isSuccess accepts, the row is marked not applied, and
	 * every callback dismisses the spinner.
	 */
	private void cancelApply(final int postion, final SearchResult resultSearch) {
		cp = ColaProgress.show(getActivity(), "", true, false, null);
		
		tipDialog.dismiss();
		long id = resultSearch.getJob().getId();
		OtherUtils.cancelJobPart(getActivity(), id, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					org.json.JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				System.out.println(response.toString()+"/////");
				if (SchoolUtils.isSuccess(statusCode, response)) {
					updateApply(postion, false);
				}
				cp.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				throwable.printStackTrace();
				cp.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, org.json.JSONObject errorResponse) {
				throwable.printStackTrace();
				cp.dismiss();
			}
		});
	} 
	
	/**
	 * Applies the tapped option to the open tab. It stores the entry's val as the filter and shows
	 * its title if present, else the val. Position 0 restores the tab's default title and clears
	 * the filter. The time tab with no option list uses timeValues and timeTitles by position.
	 * Afterwards it searches page 1 and closes the popup.
	 */
	private void selectCondition(int position) {
		String distancName;
		switch (currentClickIndex) {
		case 0:
			currentDistance = ((JSONObject) array.get(position))
					.getString("val");
			distancName = currentDistance;
			if (array.getJSONObject(position).containsKey("title")) {
				distancName = ((JSONObject) array.get(position))
						.getString("title");
			}
			if(position==0){
				distancName=defaultTitle[0];
				currentDistance = null;
			}
			mNearbyTv.setText(distancName);
			break;
		case 1:
			currentType = ((JSONObject) array.get(position)).getString("val");
			distancName = currentType;
			if (array.getJSONObject(position).containsKey("title")) {
				distancName = ((JSONObject) array.get(position))
						.getString("title");
			}
			mJobTypeTv.setText(distancName);
			if (position == 0) {
				mJobTypeTv.setText(defaultTitle[1]);
				currentType = null;
			}
			break;
		case 2:
			currentChecks = ((JSONObject) array.get(position))
					.getString("val");
			distancName = currentChecks;
			if (array.getJSONObject(position).containsKey("title")) {

				distancName = ((JSONObject) array.get(position))
						.getString("title");
			}
			mJobPayTypeTv.setText(distancName);
			if (position == 0) {
				mJobPayTypeTv.setText(defaultTitle[2]);
				currentChecks = null;
			}
			break;
		case 3:
			if (array == null) {
				currentPublishTime = timeValues[position];
				mJobPublishTimeTV.setText(timeTitles[position]);
			} else {
				currentPublishTime = ((JSONObject) array.get(position))
						.getString("val");
				distancName = currentPublishTime;
				if (array.getJSONObject(position).containsKey("title")) {
					distancName = ((JSONObject) array.get(position))
							.getString("title");
				}
				mJobPublishTimeTV.setText(distancName);
			}
			if (position == 0) {
				mJobPublishTimeTV.setText(defaultTitle[3]);
				currentPublishTime = null;
			}
			break;
		default:
			break;
		}
		mPage.set(1);
		getTypes(currentDistance, currentType, currentChecks,
				currentPublishTime);
		mPopupWindow.dismiss();
	}

	/**
	 * The arguments are not read. requestSearch uses the current filter fields directly.
	 */
	protected void getTypes(String... str) {

		requestSearch(1, null, null);
	}

	/**
	 * Feeds the dropdown from `array`, or from timeTitles for the time tab.
	 */
	class SelecortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if(array==null){
				// On the time tab the count is timeTitles.length whether or not `array` is set.
				// Any other tab with no list shows nothing.
				return currentClickIndex==3? timeTitles.length:0;
			}else{
				return (currentClickIndex == 3) ? timeTitles.length : array
						.size();
			}
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			if (array == null && currentClickIndex == 3) {
				o = timeTitles[position];
			} else {
				try {
					o = array.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. Its label is the entry's title, else its val,
			// else the time title on the time tab.
			View view = getLayoutInflater(getArguments()).inflate(
					R.layout.job_type_item, null);
			TextView typeName = (TextView) view.findViewById(R.id.type_name);
			if (array == null && currentClickIndex == 3) {
				typeName.setText(timeTitles[position]);
			} else {
				JSONObject object = (JSONObject) getItem(position);
				if (object != null) {
					try {
						if (object.containsKey("title")) {
							String name = object.getString("title");
							typeName.setText(name);
						} else if (object.containsKey("val")) {
							String value = object.getString("val");
							typeName.setText(value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return view;
		}
	}

}
