/*
 * Shows a filterable, paged list of part-time jobs and lets the user apply for a job or cancel an
 * application from each row. Filter options for distance, type and settlement are loaded from
 * SharePreferenceManager and refreshed from a config request. Choosing an option, pulling to
 * refresh, resuming or scrolling all go through requestSearch and search, which read the current
 * filter fields and mPage. requestSuccess merges each response into results and posts handler
 * messages that build or refresh PartTimeJobAdapter and then ask the server which listed jobs the
 * user has already applied for. Location callbacks can prompt the user to switch city and reload
 * the list.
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

public class ParentJob extends BaseFragment implements ActivityToFragmentListener,
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
	
	/**
	 * Root view inflated in onCreateView; every view lookup in initView and initListview reads
	 * from it.
	 */
	protected View mView;
	protected TextView mNearbyTv;
	protected TextView mJobTypeTv;
	protected TextView mJobPayTypeTv;
	protected TextView mJobPublishTimeTV;
	protected View image1;
	protected View image2;
	protected View image3;
	protected View image4;
	/**
	 * Not read or written anywhere in this class.
	 */
	protected static ParttimeJobFragment instance = null;
	/**
	 * Page number the next search asks for. It starts at 1, isShouldAdd advances it after a full
	 * page of 10, and refresh, resume and filter changes reset it to 1.
	 */
	protected AtomicInteger mPage = new AtomicInteger(1);
	/**
	 * Merged search results. Page 1 replaces it, later pages append to it, and the adapter is
	 * handed the same object through updateDatas.
	 */
	protected ResultObject results;
	protected SharePreferenceManager shareManager;

	protected ListView mAutoListView;
	protected View mNearbyLayout;
	protected View mJobTypeLayout;
	protected View mJobPayTypeLayout;
	protected View mJobPublishTimeLayout;

	protected ImageView mNearByList;
	protected ImageView mJobTypeList;
	protected ImageView mJobPayTypeList;
	protected ImageView mJobPublishList;
	protected PartTimeJobAdapter mPartTimeJobAdapter;
	protected SwipeRefreshLayout mSwipeLayout;
	protected ApplyDialog mApplyDialog;
	/**
	 * Index of the filter column whose popup is open: 0 distance, 1 type, 2 settlement, 3 publish
	 * time.
	 */
	protected int currentClickIndex = 0;
	/**
	 * Header labels for the four filter columns, in the same order as currentClickIndex.
	 * selectCondition restores one of them when the first option is chosen.
	 */
	protected String[] defaultTitle = new String[] { "\u9644\u8fd1", "\u7c7b\u522b", "\u7ed3\u7b97", "\u65f6\u95f4" };
	protected TextView fullSearch;
	/**
	 * Current filter values sent with every search; null means no filter for that column.
	 */
	protected String currentDistance;
	protected String currentType;
	protected String currentChecks;
	protected String currentPublishTime;
	/**
	 * Row opened in JobDetailActivity, kept so that a 1003 result can mark that row as applied.
	 */
	protected int clickPosition;
	// values and titles of the publish time filter
	protected String[] timeValues;
	protected String[] timeTitles;
	/**
	 * Option list shown in the selector popup; switchPressed points it at
	 * arrays[currentClickIndex].
	 */
	protected JSONArray array;
	/**
	 * Option lists per filter column, indexed like currentClickIndex. When entry 3 is null, the
	 * time column uses timeTitles and timeValues instead.
	 */
	protected JSONArray[] arrays = new JSONArray[4];

	protected SelecortAdapter selectorAdapter;
	protected ListView selectorList;
	ColaProgress cp;
	private int visibleLastIndex; // index of the last visible item
	private int visibleCount;

	private LoardListener loardListener;
	/**
	 * When true, becoming visible or finishing the first-launch school lookup does not start a
	 * search.
	 */
	protected boolean isNotLoard = false;
	/**
	 * Set when the last response held fewer than 10 results.
	 */
	protected boolean isloardMax = false;
	public View emptyView;
	/**
	 * Message codes: 1003 marks the row that equals msg.obj as applied, 1004 reloads with the
	 * stored city, 10001 builds or refreshes the list, checks apply status and stops the spinner,
	 * and 10002 builds or refreshes without that check. The Handler binds to the Looper of the
	 * thread that constructs the fragment, so these run there and not on thread_update.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1003:
				// indexOf relies on SearchResult equality, because msg.obj is a new object that
				// carries only the job id. If nothing matches, index is -1 and updateApply
				// swallows the resulting exception.
				int index = mPartTimeJobAdapter.getResults().getResults()
						.indexOf(msg.obj);
				updateApply(index, true);
				break;

			case 1004:
				requestSearch(1, "", "");

				break;
			case 10001:
				// The list view and adapter are created lazily on the first result message, so
				// initListview must run before initAdapter, which sets the adapter on
				// mAutoListView.
				if (mPartTimeJobAdapter == null) {
					initListview();
					initAdapter();
				} else {
					mPartTimeJobAdapter.updateDatas(results);
				}
				isApply();
				mSwipeLayout.setRefreshing(false);
				break;
			case 10002:
				if (mPartTimeJobAdapter == null) {
					initListview();
					initAdapter();
				} else {
					mPartTimeJobAdapter.updateDatas(results);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns the value it was given, so callers can use the call inside a condition.
	 */
	public boolean setIsNotLoard(boolean isLoard) {
		this.isNotLoard = isLoard;
		return isLoard;
	}

	@Override
	public void onAttach(Activity activity) {
		// shareManager is taken before onInit runs, since onInit reads the cached option lists
		// from it.
		shareManager = AppManager.getAppManager().getShareManager(activity);
		super.onAttach(activity);
		mApplyDialog = new ApplyDialog(activity);
		onInit();
	}

	/**
	 * Fills the option lists from the preference cache first, so the popups have data before the
	 * config request returns; a successful response then replaces them.
	 */
	protected void onInit() {
		arrays[1] = JSON.parseArray(shareManager.getValueByKey("types"));
		arrays[2] = JSON.parseArray(shareManager.getValueByKey("checks"));
		arrays[0] = JSON.parseArray(shareManager.getValueByKey("distances"));
		httpRequestManager.getConfig(new TextHttpResponseHandler("utf-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseBody) {
				JSONObject object = JSON.parseObject(responseBody);
				arrays[1] = object.getJSONArray("types");
				arrays[2] = object.getJSONArray("checks");
				arrays[0] = object.getJSONArray("distances");
				// A no-filter entry is put at position 0 of each list. selectCondition treats
				// position 0 as clearing that filter, so the order matters.
				JSONObject noDistances = new JSONObject();
				noDistances.put("title", "\u4e0d\u9650");
				noDistances.put("val", "");
				arrays[0].add(0, noDistances);
				// The same notype object is inserted into both the type and the settlement lists;
				// it has only a val, which SelecortAdapter shows as the label.
				JSONObject notype = new JSONObject();
				notype.put("val", "\u4e0d\u9650");
				arrays[1].add(0, notype);
				arrays[2].add(0, notype);
				// Lists are saved with the prepended entry, so the cached copy loaded at the next
				// attach already starts with it.
				shareManager.saveValue("types", arrays[1].toJSONString());
				shareManager.saveValue("checks", arrays[2].toJSONString());
				shareManager.saveValue("distances", arrays[0].toJSONString());

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable throwable) {
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters here: initDate creates selectorList and selectorAdapter, which
		// initPopupWindow and switchPressed use, and initView finds the header views that
		// switchPressed recolours.
		activity.startLocal();
		mView = inflater.inflate(R.layout.selector_titlebar, null);
		initDate();
		initPopupWindow(selectorList);
		initView();
		switchPressed(0);
		activity.setlistener(this);
		boolean first = AppManager.getAppManager()
				.getShareManager(activity).isFirst();
		// On the first launch the stored location is seeded from the user's school coordinates
		// before the first search runs.
		if (first) {
			httpRequestManager.getSchoolInfo(UserUtils.getInstance(activity)
					.getSchool(), new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseBody) {
					SchooleEntity entity = JSON.parseObject(responseBody,
							SchooleEntity.class);
					AppManager.getAppManager().getShareManager(activity)
							.saveLocation(entity.getCity(), entity.getLatitude(), entity.getLongtitude());
					AppManager.getAppManager().getShareManager(activity)
                            .saveFullLocation(entity.getCity(), entity.getLatitude(), entity.getLongtitude());
					if (!isNotLoard) {
						requestSearch(1, null, null);
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseBody, Throwable throwable) {
				}
			});
		}
		return mView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Any time the fragment is marked visible while loading is allowed, the spinner is shown
		// and a search starts. onActivityCreated and onResume both trigger this path.
		if (getUserVisibleHint() && !isNotLoard) {
			mSwipeLayout.setRefreshing(true);
			requestSearch(1, null, null);
		}
	}

	/**
	 * Builds the popup's list of options and routes a tap on an option to selectCondition; the
	 * time-filter arrays come from string resources.
	 */
	private void initDate() {
		selectorList = new ListView(activity);
		timeValues = getResources().getStringArray(R.array.job_publish_times_value);
		timeTitles = getResources().getStringArray(R.array.job_publish_times);
		array = arrays[0];
		this.selectorAdapter = new SelecortAdapter();
		selectorList.setAdapter(this.selectorAdapter);
		selectorList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						selectCondition(position);
					}

				});
	}

	/**
	 * The page argument is not used; search takes the page from mPage.
	 */
	protected void requestSearch(int page, String city, final String key) {
		search(city, key);
	}

	/**
	 * Sends one search request for 10 results using the current filters and the stored
	 * coordinates.
	 */
	protected void search(String city, final String key) {
		if (mPartTimeJobAdapter != null) {
			mPartTimeJobAdapter.setIsfull(false);
		}
		// The page is captured when the request is sent, so requestSuccess can tell whether the
		// response still matches mPage.
		final int page = mPage.get();
		// A null or empty city falls back to the stored city_name. This is how the 1004 message,
		// which passes "", still searches by city.
		if (TextUtils.isEmpty(city)) {
			city = shareManager.getValueByKey("city_name");
		}
		httpRequestManager.searchPartTimeJob(currentDistance, currentType,
				currentChecks, currentPublishTime, city, key, page, 10,
				shareManager.getValueByKey("city_lat"),
				shareManager.getValueByKey("city_ln"),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						requestSuccess(page, responseBody);
						mSwipeLayout.setRefreshing(false);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
						throwable.printStackTrace();
						mSwipeLayout.setRefreshing(false);
					}
				});
	}

	/**
	 * Binds the four filter headers to their default labels and click listeners. Column indices 0
	 * to 3 are fixed here and must match switchPressed and selectCondition.
	 */
	private void initView() {
		fullSearch = (TextView) mView.findViewById(R.id.full_search_configer);
		mSwipeLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.id_swipe_ly);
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
		// The spinner starts on so that the first search shows progress; search callbacks and the
		// 10001 message turn it off.
		mSwipeLayout.setRefreshing(true);

	}

	public void initListview() {
		mAutoListView = (ListView) mView.findViewById(R.id.list_contaner);
		emptyView = mView.findViewById(R.id.empty);
		mAutoListView.setEmptyView(emptyView);
		mAutoListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = mPartTimeJobAdapter.getCount() - 1;    // index of the last data item
                int lastIndex = itemsLastIndex + 1;
                // loads the next page on every scroll state change
                onLoad();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Updated on every scroll.
                visibleCount = visibleItemCount;
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }
        });
		mAutoListView.setOnItemClickListener(this);
	}

	/**
	 * Marks one filter header as active and greys out the other three, then points the popup at
	 * that column's option list. notifyDataSetChanged makes the open popup show the new list.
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
		default:
			break;
		}
		this.selectorAdapter.notifyDataSetChanged();
	}

	/**
	 * 1003 comes back from JobDetailActivity, started in onItemClick, and clickPosition identifies
	 * the row. 1001 carries a chosen city and key; the full location is stored with 0.0
	 * coordinates.
	 */
	@Override
	public void onActivityResultForFragment(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 1003:
			if (resultCode == Activity.RESULT_OK) {
				updateApply(clickPosition, true);
			}
			break;
        case JobConst.PARTTIME_CITY_RQUESTCODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				String city = data.getStringExtra("cityName");
				String key = data.getStringExtra("key");
                shareManager.saveFullLocation(city, 0.0, 0.0);
				requestSearch(1, city, key);

			}
			break;
		default:
			break;
		}
	}

	/**
	 * The active header gets the yellow arrow, the pressed text colour and a visible indicator
	 * view; the others get the grey arrow and hide their indicator.
	 */
	public void isPressed(ImageView iv, TextView tv, View v,
			boolean setPressed) {
		if (setPressed) {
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
	 * Requests whatever page mPage holds; isShouldAdd has already advanced it after the previous
	 * full page.
	 */
	protected void onLoardMore() {
		int i = mPage.get();
		L.i("page==" + i);
		requestSearch(mPage.get(), null, null);
	}

	/**
	 * Formats the current time with the given pattern in the default locale.
	 */
	public static String getCurrentTime(String timeForm) {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(timeForm, Locale.getDefault());
		return sdf.format(date);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts paging, so the response replaces results instead of appending
		// to them.
		mPage.set(1);
		requestSearch(1, null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// result is null when position is outside results; the detail screen still opens with a
		// null extra.
		SearchResult result = getDealResult(position); 
		Intent intent = new Intent(activity, JobDetailActivity.class);
		intent.putExtra("result", result);
		activity.startActivityForResult(intent, 1003);
		clickPosition = position;
	}

	protected SearchResult getDealResult(int position) {
		if (results != null && results.getResults() != null
				&& position < results.getResults().size()) {
			return results.getResults().get(position);
		}

		return null;
	}

	/**
	 * Adapter for the selector popup. For the time column with no JSON list, it reads timeTitles;
	 * otherwise it reads JSON option objects.
	 */
	class SelecortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The time column always reports timeTitles.length as its count, whether or not a JSON
			// list exists.
			if (array == null) {
				if (currentClickIndex == 3) {
					return timeTitles.length;
				}
				return 0;
			}
			if (currentClickIndex == 3) {
				return timeTitles.length;
			}
			return array.size();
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
			// A new row is inflated on every call; convertView is not reused.
			View view = getLayoutInflater(getArguments()).inflate(
					R.layout.job_type_item, null);
			TextView typeName = (TextView) view.findViewById(R.id.type_name);
			if (array == null && currentClickIndex == 3) {
				typeName.setText(timeTitles[position]);
			} else {

				JSONObject object = (JSONObject) getItem(position);

				if (object == null) {
					return view;
				}

				try {
					// A title is preferred as the label; entries with only a val, such as the
					// inserted no-filter entry for types and settlement, show that val.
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
			return view;
		}

	}

	public interface LoardListener {
		void onLoardComp(boolean isSuccess);
	}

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

	/**
	 * Job list adapter. isfull switches between two row layouts: distance, date, type and sex for
	 * the part-time layout, or creation date, city and a work-type suffix for the other.
	 */
	public class PartTimeJobAdapter extends BaseAdapter {

		private ResultObject results;
		private Context mContext;
		public boolean isfull = false;
		/**
		 * Holds a reference to the adapter itself.
		 */
		PartTimeJobAdapter ptj;

		public PartTimeJobAdapter(Context ctx, ResultObject results) {
			updateDatas(results);
			mContext = ctx;
			ptj = this;
		}

		public void updateDatas(ResultObject results) {
			// A null result becomes an empty ResultObject, so getCount and getView never see a
			// null holder.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			PartTimeJobEntity entity = results.getResults().get(position)
					.getJob();
			final CompanyEntity company = results.getResults().get(position)
					.getCompany();
			final ViewHolder viewHolder;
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
				// Width, padding and visibility of distanceTv are set only when a row is first
				// inflated; a recycled row keeps the mode it was inflated in.
				if (isfull) {
					viewHolder.distanceTv.setMinWidth(0);
					viewHolder.distanceTv.setVisibility(View.INVISIBLE);
					viewHolder.distanceTv.setPadding(0, 0, 0, 0);
					viewHolder.compName.setPadding(0,
							JobUtils.dip2px(mContext, 10.0F), 0, 0);
				} else {
					viewHolder.distanceTv.setMinWidth(JobUtils.dip2px(
							mContext, 60.0F));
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
			if (!isfull) {
				dealDistance(viewHolder.distanceTv, entity.getDistance());
			}
			viewHolder.setTextContent(viewHolder.jobName, entity.getTitle());
			if (isfull) {
				// Adds the work type in brackets after the title only when it equals the one
				// literal checked here.
				if (entity.getWork_type().equals("\u5b9e\u4e60")) {
					viewHolder.appendTextContent(viewHolder.jobName,
							"(" + entity.getWork_type() + ")");
				}
			}
			String salary = entity.getSalary();
			if (!TextUtils.isEmpty(salary)
					&& !salary.equals(entity.getSalary_end())) {
				if (salary.lastIndexOf(".") != -1) {
					salary = salary.substring(0, salary.lastIndexOf("."));
				}
				salary += "-" + entity.getSalary_end();
			}
			// Both cuts take text up to the last "." and are skipped when there is none. Example:
			// "80.00" with end "100.00" becomes
			// "80-100.00" above, then "80-100" here; equal bounds "80.00" become "80".
			if (!TextUtils.isEmpty(salary) && salary.lastIndexOf(".") != -1) {
				salary = salary.substring(0, salary.lastIndexOf("."));
			}
			setSalary(viewHolder.jobPrize, salary, entity.getSalary_unit(),
					entity.getHas_lunch());
			if (isfull) {
				viewHolder
						.setTextContent(viewHolder.jobNeed,
								dateFormat(entity.getCreated_at()) + " ");
			} else {
				viewHolder.setTextContent(viewHolder.jobNeed,
						dateFormat(entity.getDate()) + " ");
			}
			if (!isfull) {
				viewHolder.appendTextContent(viewHolder.jobNeed,
						entity.getType() + " ");
				// Sex is appended only when it differs from the literal checked here; trim makes
				// surrounding spaces irrelevant.
				if (!"\u4e0d\u9650".equals(entity.getSex().trim())) {
					viewHolder.appendTextContent(viewHolder.jobNeed,
							entity.getSex());
				}
			} else {
				viewHolder.appendTextContent(viewHolder.jobNeed,
						entity.getCity());
			}
			viewHolder.setTextContent(viewHolder.compName, company.getName());
			// Three tags on the button: under R.id.apply_job the row's SearchResult, as the plain
			// tag whether the job is already applied, and under R.id.apply the opposite flag.
			viewHolder.applyJob.setTag(R.id.apply_job,
					results.getResults().get(position));
			viewHolder.applyJob.setTag(entity.isOk);
			if (entity.isOk) {
				viewHolder.applyJob.setTag(R.id.apply, false);
				if (isfull) {
					viewHolder.applyJob.setText("\u5df2\u6295\u9012");
				} else {
					viewHolder.applyJob.setText("\u53d6\u6d88\u62a5\u540d");
				}
				viewHolder.applyJob
						.setBackgroundResource(R.drawable.apply_btn_unable);
			} else {
				viewHolder.applyJob
						.setBackgroundResource(R.drawable.apply_btn_bg);
				viewHolder.applyJob.setTag(R.id.apply, true);
				viewHolder.applyJob.setClickable(true);
				viewHolder.applyJob.setEnabled(true);
				if (isfull) {
					viewHolder.applyJob.setText("\u6295\u7b80\u5386");
				} else {
					viewHolder.applyJob.setText("\u7acb\u5373\u62a5\u540d");
				}
			}
			// The plain tag decides the action. Not yet applied opens the apply dialog, and
			// applied asks to cancel. updateApply flips this tag, so the next click takes the
			// other path.
			viewHolder.applyJob.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SearchResult resultSearch = (SearchResult) v
							.getTag(R.id.apply_job);
					if (!((boolean) v.getTag())) {
						onApply(position, resultSearch);
					} else {
						unApplyJob(position, resultSearch);
					}
				}

			});
			return convertView;
		}

		private void setSalary(TextView tv, String salary, String salary_unit,
				boolean hasFood) {
			// A missing unit falls back to a fixed literal; an empty unit adds no text.
			if (salary_unit == null) {
				salary_unit = "\u5143/\u6708";
			}
			// Any salary text beginning with "0", for example "0" or "0-0", is replaced by a fixed
			// literal, and the unit span is skipped.
			if (salary != null && salary.startsWith("0")) {
				tv.setText("\u9762\u8bae");
			} else {
				tv.setText(salary);
				String s = TextUtils.isEmpty(salary_unit) ? "" : salary_unit;
				// The unit is appended as a span sized by fourteen_size_tv, set apart from the
				// amount.
				SpannableString salary_unitStyle = JobUtils.setSub(mContext, s,
						R.dimen.fourteen_size_tv);
				tv.append(salary_unitStyle);
			}
			// When has_lunch is true, a further literal span sized by eighteen_size_tv is added
			// after the amount or its replacement.
			if (hasFood) {
				SpannableString food = JobUtils.setSub(mContext, "+\u5de5\u4f5c\u9910",
						R.dimen.eighteen_size_tv);
				tv.append(food);
			}
		}

		/**
		 * Distances arrive as metre strings. Examples: "999" shows "999" plus "m", "1500" shows
		 * "1.5" plus "km", "150000" shows ">100km" with no unit span. Exactly 100000 shows
		 * "100.0" plus "km". Empty input shows "0m" with no unit span, and non-numeric input
		 * makes parseDouble throw.
		 */
		public void dealDistance(TextView tv, String str) {
			String unit = "";
			if (TextUtils.isEmpty(str)) {
				str = "0m";
			} else {
				double distance = Double.parseDouble(str);
				if (distance >= 1000 && distance <= 100000) {
					// String.format uses the default locale, so the decimal separator follows the
					// device setting.
					str = String.format("%.1f", (distance / 1000.0));
					unit = "km";
				} else if (distance > 100000) {
					str = ">100km";
				} else {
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
		 * Turns an eight-digit yyyyMMdd string into yyyy-MM-dd using %tF. If parsing throws, for
		 * example on another format or on null, the input is returned unchanged.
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

		/**
		 * Caches the row's views in the row's tag. updateApply reads this tag to change a visible
		 * button without rebinding.
		 */
		public class ViewHolder {
			TextView distanceTv;
			TextView jobPrize;
			TextView jobName;
			TextView jobNeed;
			TextView compName;
			ImageView jobTopImg;
			ImageView jobVImg;
			TextView applyJob;

			public void setTextContent(TextView view, String str) {
				JobUtils.setTextContent(view, str);
			}

			public void appendTextContent(TextView view, String str) {
				JobUtils.appendTextContent(view, str);
			}

		}

		public ResultObject getResults() {
			return results;
		}
	}

	public void onLoad() {
		onLoardMore();
	}

	public void setLoardListener(LoardListener loardListener) {
		this.loardListener = loardListener;
	}

	/**
	 * The shared ApplyDialog gets this job's id and a new listener each time, so only the most
	 * recent row receives the result; jobs already applied do nothing.
	 */
	public void onApply(final int position, SearchResult resultSearch) {
		if (!resultSearch.getJob().isOk) {
			mApplyDialog.setJobId(resultSearch.getJob().getId());
			mApplyDialog.setmApplyListener(new ApplyDialog.ApplyListener() {
				@Override
				public void onSuccess(boolean isSuccess) {
					if (isSuccess) {
						updateApply(position, true);
						Toast.makeText(activity, "\u62a5\u540d\u6210\u529f", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(activity, "\u62a5\u540d\u5931\u8d25", Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
			mApplyDialog.show();
		}
	}

	/**
	 * Sends the user's phone and the ids of all loaded jobs; the answer marks the applied rows
	 * through isApplyJobResult.
	 */
	public void isApply() {
		String phone = UserUtils.getInstance(activity).getPhone();
		String jobsId = createJsonString(phone);
		httpRequestManager.isApplyPartTimeJob(activity, jobsId,
				new TextHttpResponseHandler("utf-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						isApplyJobResult(responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable throwable) {
					}
				});
	}

	/**
	 * Sets the model flag first, so later rebinds show the new state. A visible row's button is
	 * also changed directly, found at position minus the first visible position. Any exception,
	 * such as index -1 or a list that is not built yet, is swallowed.
	 */
	protected void updateApply(int position, boolean isApplied) {
		try {
			mPartTimeJobAdapter.getResults().getResults().get(position).getJob().isOk = isApplied;
			int firstVisiblePosition = mAutoListView.getFirstVisiblePosition();
			int lastVisiblePosition = mAutoListView.getLastVisiblePosition();
			if (position >= firstVisiblePosition
					&& position <= lastVisiblePosition) {
				View view = mAutoListView.getChildAt(position
						- firstVisiblePosition);
				if (view.getTag() instanceof PartTimeJobAdapter.ViewHolder) {
					PartTimeJobAdapter.ViewHolder vh = (PartTimeJobAdapter.ViewHolder) view.getTag();
					vh.applyJob.setTag(isApplied);
					vh.applyJob
							.setBackgroundResource(R.drawable.apply_btn_unable);
					if (!mPartTimeJobAdapter.isfull) {
						if (isApplied) {
							vh.applyJob.setText("\u53d6\u6d88\u62a5\u540d");
						} else {
							vh.applyJob.setText("\u7acb\u5373\u62a5\u540d");
							vh.applyJob
									.setBackgroundResource(R.drawable.apply_btn_bg);
						}
					} else {
						vh.applyJob.setText("\u5df2\u6295\u9012");
					}
				}
			}
			mPartTimeJobAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}

	/**
	 * For example, with two loaded jobs whose ids are 5 and 7 this returns
	 * {"phone":"<phone>","jobs":[{"id":5},{"id":7}]}. With no results, jobs is an empty array.
	 */
	protected String createJsonString(String phone) {
		JSONObject object = new JSONObject();
		object.put("phone", phone);
		JSONArray array = new JSONArray();
		if (results != null && results.getResults() != null) {
			for (int i = 0; i < results.getResults().size(); i++) {
				long id = results.getResults().get(i).getJob().getId();
				JSONObject obj = new JSONObject();
				obj.put("id", id);
				array.add(obj);
			}
		}
		object.put("jobs", array);
		return object.toJSONString();
	}

	@Override
	public void onReceiveLocation(String cityName, double lat, double ln) {
		// An empty city name restarts location lookup instead of prompting.
		if (TextUtils.isEmpty(cityName)) {
			activity.startLocal();
		} else {
			// A trailing one-character suffix literal is removed so the city name matches the
			// stored form.
			if (cityName.endsWith("\u5e02")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			final String city = cityName;
			final double la = lat;
			final double longln = ln;
			isShowLocationDialog(cityName, lat, ln, city, la, longln);
		}
	}

	protected void isShowLocationDialog(String cityName, double lat,
			double ln, final String city, final double la, final double longln) {
		// The share manager returns the prompt text; an empty result means no prompt is needed.
		String str = AppManager.getAppManager()
				.getShareManager(activity).isShowDialog(cityName, lat, ln);
		if (!TextUtils.isEmpty(str)) {
			showLocationDialog(city, la, longln, str);
		}
	}

	protected void showLocationDialog(final String city, final double la,
			final double longln, String str) {
		tipDialog.setTitleText("\u4f4d\u7f6e\u63d0\u9192").setContentText(str).setCancelText("\u53d6\u6d88")
				.setConfirmText("\u786e\u5b9a").showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// On confirm the new location is saved, then 1004 reloads with empty city
						// and key, so search reads the city_name just stored.
						changeLocation(city, la, longln);
						handler.sendEmptyMessage(1004);
						if (activity instanceof JobActivity) {
							((JobActivity) activity).setLocation(city);
						}
						sweetAlertDialog.dismiss();
					}
				});
		// The prompt is shown only while the host activity is alive, the dialog is not already
		// showing and the fragment is visible.
		if (getActivity() != null && !getActivity().isFinishing()
				&& tipDialog != null && !tipDialog.isShowing()
				&& getUserVisibleHint()) {
			tipDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mPage is reset before the call below, so its search reloads page 1.
		mPage.set(1);
		this.setUserVisibleHint(true);
	}

	@Override
	public void onDestroyView() {
		// tipDialog is cleared only when it was showing; otherwise the existing instance is kept.
		if (tipDialog != null && tipDialog.isShowing()) {
			tipDialog.dismiss();
			tipDialog = null;
		}
		super.onDestroyView();
	}

	protected void isApplyJobResult(final String str) {
		// Parsing runs on a separate thread, and each match is posted as a 1003 message so the
		// list is changed on the handler's thread. The lock is held on the adapter's current
		// ResultObject while parsing.
		new Thread("thread_update") {
			@Override
			public void run() {
				synchronized (mPartTimeJobAdapter.getResults()) {
					JSONObject object = JSON.parseObject(str);
					JSONArray array = object.getJSONArray("results");
					for (int i = 0; i < array.size(); i++) {
						JSONObject obj = array.getJSONObject(i);
						PartTimeJobEntity entity = new PartTimeJobEntity();
						// Only entries that carry an id and have "is" true post a message; entries
						// without an id are skipped.
						if (obj.containsKey("id")) {
							entity.setId(obj.getLongValue("id"));
							entity.isOk = obj.getBooleanValue("is");
							SearchResult result = new SearchResult();
							result.setJob(entity);
							if (entity.isOk) {
								Message msg = handler.obtainMessage();
								msg.what = 1003;
								msg.obj = result;
								handler.sendMessage(msg);
							}
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Page 1 replaces results. A later page appends only items that indexOf does not already find,
	 * and tells loardListener true. An empty or unparsable response tells loardListener false,
	 * clears results on page 1 and posts 10002. Any exception is printed and nothing is posted.
	 */
	protected void requestSuccess(final int page, String responseBody) {
		try {
			ResultObject parseResult = JSON.parseObject(responseBody,
					ResultObject.class);
			if (parseResult != null && parseResult.getResults() != null
					&& parseResult.getResults().size() != 0) {
				if (page != 1) {
					for (int i = 0; i < parseResult.getResults().size(); i++) {
						SearchResult resu = parseResult.getResults().get(i);
						int indexOf = results.getResults().indexOf(resu);
						if (indexOf == -1) {
							results.getResults().add(resu);
						}
					}
					if (loardListener != null) {
						loardListener.onLoardComp(true);
					}
				} else {
					results = parseResult;
				}
			} else {
				if (loardListener != null) {
					loardListener.onLoardComp(false);
				}
				if (page == 1) {
					results = null;
				}
				if (handler != null) {
					handler.sendEmptyMessage(10002);
				}
			}
			// Paging advances only when the response is for the page still current. For example,
			// page 1 returning 10 items moves mPage to 2, and page 2 returning 4 leaves it at 2
			// and sets isloardMax.
			if (page == mPage.get()) {
				isShouldAdd(parseResult);
			}
			System.out.println(mPage.get() + responseBody);
			// 10001 follows every response that parses, including empty ones that already posted
			// 10002, so the apply-status check runs after each search.
			handler.sendEmptyMessage(10001);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fewer than 10 results, the page size search asks for, means no more pages: mPage stays put
	 * and a toast is shown. A full page moves mPage on by one.
	 */
	protected void isShouldAdd(ResultObject results) {
		if (results == null || results.getResults() == null
				|| results.getResults().size() < 10) {
			isloardMax = true;
			Toast.makeText(activity, "\u52a0\u8f7d\u5b8c\u6210\uff0c\u6ca1\u6709\u66f4\u591a\u4e86", 1000).show();
		} else {
			isloardMax = false;
			mPage.incrementAndGet();
		}
	}

	/**
	 * The adapter starts in part-time mode through setInitAdatperType.
	 */
	protected void initAdapter() {
		mPartTimeJobAdapter = new PartTimeJobAdapter(activity, results);
		setInitAdatperType();
		mAutoListView.setAdapter(mPartTimeJobAdapter);
	}

	protected void setInitAdatperType() {
		mPartTimeJobAdapter.setIsfull(false);
	}

	/**
	 * Only saveLocation is updated here; the full location is saved in onCreateView and
	 * onActivityResultForFragment.
	 */
	protected void changeLocation(String city, double la, double longln) {
		AppManager.getAppManager().getShareManager(activity)
				.saveLocation(city, la, longln);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing stops location updates, hides the dialog and marks the fragment hidden. cancle
		// then drops pending requests tied to the activity, so their callbacks do not arrive while
		// paused.
		activity.stopLocal();
		if (tipDialog.isShowing())
			tipDialog.dismiss();
		setUserVisibleHint(false);
		httpRequestManager.cancle(getActivity());

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Marking the fragment visible here starts the first search once the view exists.
		this.setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Replaces tipDialog with a new confirmation dialog. Confirming calls cancelApply, which
	 * dismisses it.
	 */
	public void unApplyJob(final int postion, final SearchResult resultSearch) {
		tipDialog = new SweetAlertDialog(activity);
		tipDialog.showCancelButton(true);
		tipDialog.setTitleText("\u786e\u5b9a\u53d6\u6d88\u62a5\u540d\u5417?");
		tipDialog.setCancelText("\u53d6\u6d88");
		tipDialog.setConfirmText("\u786e\u5b9a");
		tipDialog
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						cancelApply(postion, resultSearch);
					}
				});
		tipDialog.show();
	}

	private void cancelApply(final int postion, SearchResult resultSearch) {
		// The progress dialog is dismissed on every path, success or failure. The row goes back to
		// not applied only when SchoolUtils.isSuccess accepts the response.
		cp = ColaProgress.show(getActivity(), "", true, false, null);
		tipDialog.dismiss();
		long id = resultSearch.getJob().getId();
		OtherUtils.cancelJobPart(getActivity(), id,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						System.out.println(response.toString() + "/////");
						if (SchoolUtils.isSuccess(statusCode, response)) {
							updateApply(postion, false);
						}
						cp.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
							String responseBody, Throwable throwable) {
						throwable.printStackTrace();
						cp.dismiss();
					}

					@Override
					public void onFailure(int statusCode, Header[] arg1,
							Throwable throwable, org.json.JSONObject errorResponse) {
						throwable.printStackTrace();
						cp.dismiss();
					}
				});
	}

	/**
	 * Reads the tapped option into the filter field of the open column. A title is preferred over
	 * val for the header label. Position 0, the no-filter entry, restores the default header and
	 * clears the filter to null. For example, an option {"title":"X","val":"3"} sends 3 and shows
	 * X.
	 */
	private void selectCondition(int position) {

		String distancName;
		switch (currentClickIndex) {
		case 0:
			currentDistance = ((JSONObject) array.get(position)).getString("val");
			distancName = currentDistance;
			if (array.getJSONObject(position).containsKey("title")) {
				distancName = ((JSONObject) array.get(position)).getString("title");
			}
			if (position == 0) {
				distancName = defaultTitle[0];
				currentDistance = null;
			}
			mNearbyTv.setText(distancName);
			break;
		case 1:
			currentType = ((JSONObject) array.get(position)).getString("val");
			distancName = currentType;
			if (array.getJSONObject(position).containsKey("title")) {
				distancName = ((JSONObject) array.get(position)).getString("title");
			}
			mJobTypeTv.setText(distancName);
			if (position == 0) {
				mJobTypeTv.setText(defaultTitle[1]);
				currentType = null;
			}
			break;
		case 2:
			currentChecks = ((JSONObject) array.get(position)).getString("val");
			distancName = currentChecks;
			if (array.getJSONObject(position).containsKey("title")) {
				distancName = ((JSONObject) array.get(position)).getString("title");
			}
			mJobPayTypeTv.setText(distancName);
			if (position == 0) {
				mJobPayTypeTv.setText(defaultTitle[2]);
				currentChecks = null;
			}
			break;
		case 3:
			// The time column with no JSON list takes its value and label from timeValues and
			// timeTitles at the same index.
			if (array == null) {
				currentPublishTime = timeValues[position];
				mJobPublishTimeTV.setText(timeTitles[position]);
			} else {
				currentPublishTime = ((JSONObject) array.get(position)).getString("val");
				distancName = currentPublishTime;
				if (array.getJSONObject(position).containsKey("title")) {
					distancName = ((JSONObject) array.get(position)).getString("title");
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
		// Any filter change restarts paging from page 1 before the new search.
		mPage.set(1);
		getTypes(currentDistance, currentType, currentChecks,
				currentPublishTime);
		mPopupWindow.dismiss();

	}

	/**
	 * The values are not used; search reads the current filter fields directly.
	 */
	protected void getTypes(String... values) {
		requestSearch(1, null, null);
	}

}
