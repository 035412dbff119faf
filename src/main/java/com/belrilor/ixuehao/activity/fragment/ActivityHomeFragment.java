/*
 * Shows a paged, pull-to-refresh list of activities loaded as JSON from a search endpoint, with
 * four drop-down filters (scope, order, schedule, relation) that rebuild the query URL. The tab
 * index picks the base URL, and only tab 0 adds an ad banner header. For that header, getFeeInfo
 * posts the display and click counters stored in SQLite, then splits the returned ads into banner
 * ads and in-list ads and caches them. A background thread and the Handler cycle the banner pages.
 * initData appends each page to mDataList and inserts one in-list ad per page. Tab 0's first list
 * load is started from the ad request's callbacks; the other tabs load when they first become
 * visible. EventBus events adjust interest ids and participant counts.
 */
package com.belrilor.ixuehao.activity.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ActivityHome;
import com.belrilor.ixuehao.activity.adapter.ActivityAdapter;
import com.belrilor.ixuehao.activity.adapter.FeeAdvAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeRequestBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.utils.InterestLoader;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.SwitchAnimationUtil;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.belrilor.ixuehao.widget.pulllayout.PullRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ypy.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 爱学号activity首页
 */
public class ActivityHomeFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnTouchListener,
		PullRefreshLayout.OnRefreshListener, View.OnClickListener {
	/**
	 * root view
	 */
	private View view = null;
	/**
	 * header
	 */
	private View header = null;
	/**
	 * Banner pager inside the header; only headerView creates it, so it stays null for tabs other
	 * than 0.
	 */
	private ViewPager mHeaderVp = null;
	/**
	 * 图片信息列表
	 */
	private LinearLayout mHeaderGroup = null;
	/**
	 * Banner page views, at most six. The periodic reload message clears this list and getFeeInfo
	 * refills it.
	 */
	private List<View> mHeaderViewList = null;

	/**
	 * Created when the banner is first filled; the cached-ad path reuses it and calls
	 * notifyDataSetChanged.
	 */
	private FeeAdvAdapter feeAdvAdapter;
	/**
	 * Indicator dots, one per banner page, with dot 0 selected at first; whatOption uses the array
	 * length as its wrap bound.
	 */
	private ImageView[] imageViews = null;

	/**
	 * 控制广告栏
	 */
	private volatile boolean isContinue = true;
	/**
	 * Keeps the banner auto-scroll thread from being started more than once by the network branch
	 * of getFeeInfo.
	 */
	private boolean isFirstAddHeader = true;
	/**
	 * Current banner index, shared by the auto-scroll thread (advanced in whatOption) and the UI
	 * thread (set in onPageSelected), hence atomic.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Message code for the periodic ad reload handled by the Handler.
	 */
	public static final int intervalSecondsUpdateWhat = 1002;
	/**
	 * Reload period in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
	 */
	public static final int intervalSeconds = 10 * 60 * 1000;
	/**
	 * Set by a periodic reload; onResume consumes it and clears isFirstAddHeader.
	 */
	private volatile boolean shouldGet = false;

	/**
	 * Created with no Looper argument while the fragment is constructed, so messages are handled
	 * on that thread's looper; two codes are used: the periodic reload and 2 from the auto-scroll
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == intervalSecondsUpdateWhat) {
				// After the first network fetch firstFee is false, so the getFeeInfo call below
				// rebuilds the banner from the cached ad JSON rather than the network.
				shouldGet = true;
				mHeaderViewList.clear();
				if (null != feeAdvAdapter) {
					feeAdvAdapter.notifyDataSetChanged();
				}
				mHeaderGroup.removeAllViews();
				getFeeInfo();
				// Re-posts itself, so the reload repeats every ten minutes until onDestroy removes
				// all callbacks and messages.
				handler.sendEmptyMessageDelayed(intervalSecondsUpdateWhat, intervalSeconds);
			} else if (msg.what == 2) {
				// arg1 carries the page index taken from the shared counter by the auto-scroll
				// thread.
				mHeaderVp.setCurrentItem(msg.arg1);
				// Wraps to the first page after the last one: with 4 banner ads, current page 3
				// gives next 0, page 1 gives 2.
				int next;
				if ((mHeaderVp.getCurrentItem() + 1) == mUrlList.size())
					next = 0;
				else
					next = mHeaderVp.getCurrentItem() + 1;

				Message message = Message.obtain();
				message.arg1 = next;
				handler.sendMessageDelayed(message, 3000);
			}
		}
	};

	/**
	 * Rows shown by ActivityAdapter: real activities plus inserted ad rows whose id is -1. The
	 * adapter holds this same list, so changes appear after a notify.
	 */
	private List<ActivityDetailsFastBean> mDataList = null;
	/**
	 * Always ends in "page_num=" so initData can append the page number.
	 */
	private String mDataUrl = "";
	private String school = null;
	private String phone = null;
	/**
	 * One-based page counter: incremented when the list is scrolled to its end and reset to 1 by
	 * onRefresh.
	 */
	private int page_num = 1;
	/**
	 * child fragment view
	 */
	private PullRefreshLayout mRefreshLayout = null;
	private ListView mChildActivityHomeLv = null;
	/**
	 * 活动activityAdapter
	 */
	private ActivityAdapter mActivityAdapter = null;
	private SwingBottomInAnimationAdapter mSwingBottomInAnimationAdapter;
	/**
	 * Tab selector 0 to 3, set through the constructor; it picks the base URL, and only 0 gets the
	 * banner header.
	 */
	private int index = 0;
	private List<FeeResponseBean> mFeeResponseList = null;
	private List<FeeResponseBean> mHotListIntervalList = null;
	private List<FeeResponseBean> mUrlList;
	/**
	 * 列表间穿插广告current
	 */
	private int hotCurrent = 0;
	/**
	 * Index into mHotListIntervalList used by tab 1, as hotCurrent is for tab 0; each page of
	 * results consumes one ad.
	 */
	private int sameCurrent = 0;
	/**
	 * 数据库dao
	 */
	private SQLiteDao dao = null;
	/**
	 * 加载转圈
	 */
	private ColaProgress cp;
	/**
	 * 第一次获取数据标识全局唯一性
	 */
	private boolean first = true;
	/**
	 * True from onPause until onResume and after onDestroy; getFeeInfo and onPageSelected return
	 * early while it is set.
	 */
	private boolean destory = false;
	/**
	 * 更新feeinfo标记
	 */
	private boolean OK = true;
	/**
	 * 判断是否有头布局
	 */
	private boolean hasTop = false;
	/**
	 * 是否第一次获取feeInfo
	 */
	private boolean firstFee = true;

	/**
	 * emptyView
	 */
	private View emptyView;
	/**
	 * 广告
	 */
	private RelativeLayout mHeaderLayout = null;
	/**
	 * Set by a scroll-triggered page load and cleared when the adapter is notified; while set,
	 * setNotify is used instead of notifyDataSetChanged.
	 */
	private boolean refersh = false;
	/**
	 * 是否添加游戏广告
	 */
	private boolean addGameFee = false;
	/**
	 * 是否添加hotlist
	 */
	private boolean addHeader = true;
	/**
	 * 是否是第一次加载Activity
	 */
	private boolean isAddActivity = false;
	/**
	 * InterestLoader
	 */
	private List<Integer> mInterestActivityList;
	/**
	 * Data index of the row last opened from the list; onEventMainThread updates the participant
	 * count of that row.
	 */
	private int mPosition = 0;
	/**
	 * Edge flag: reaching the bottom loads one page, and no more loads start until the list
	 * scrolls off the bottom and back.
	 */
	private boolean isShowBottom = false;
	/**
	 * Footer shown during a page load and hidden in onFinish of each request.
	 */
	private View loadMore = null;
	/**
	 * Option labels for the drop-downs; onItemClick maps the picked position back to a request
	 * parameter.
	 */
	private String[] mScopes = {"全国", "本校"};
	private String[] mSequences = {"智能排序", "最新发布", "人气最高"};
	private String[] mSchedules = {"全部档期", "测试期(12.01-12.31)",
			"第一期(03.01-03.31)", "第二期(04.01-04.30)", "第三期(05.01-05.31)",
			"第四期(06.01-06.30)",
			"爱学号·爱实践暑期活动(06.15-09.30)",
			"第五期(09.01-09.30)", "第六期(10.01-10.31)", "第七期(11.01-11.30)",
			"第八期(12.01-12.31)"};
	private String[] mScheduleTitles = {"全部档期", "测试期", "第一期",
			"第二期", "第三期", "第四期", "暑期实践",
			"第五期", "第六期", "第七期", "第八期"};
	// 所有活动，由我发起、由我参与
	private String[] mRelateds = {"不限", "组织", "感兴趣"};
	/**
	 * Aligned with mSchedules shifted by one, since position 0 means all schedules: position p > 0
	 * uses mSchedulesId[p - 1], so position 1 gives "2" and position 10 gives "12".
	 */
	private String[] mSchedulesId = {"2", "5", "6", "7", "8", "13", "9", "10", "11", "12"};
	// ======================================
	private RelativeLayout mScopeLayout, mSequenceLayout, mScheduleLayout, mRelatedLayout;
	private TextView mScopeTv, mSequenceTv, mScheduleTv, mRelatedTv;
	private View mScopeLine, mSequenceLine, mScheduleLine, mRelatedLine;
	private PopupWindow mPopupWindow;
	private SwitchAnimationUtil mSwitchAnimationUtil;
	/**
	 * Which drop-down is open; onClick sets it and onItemClick reads it to decide which parameter
	 * the picked row changes.
	 */
	private ACTIVITY_TYPE TYPE = ACTIVITY_TYPE.SCOPE;
	/**
	 * One ListView reused as the content of every drop-down; its id tells popup clicks apart from
	 * list clicks in onItemClick.
	 */
	private ListView listView;
	//===============请求的参数=====================
	private String mStarter = "";
	/**
	 * Filter values for the query built in onItemClick; an empty value leaves that parameter out
	 * of the URL.
	 */
	private String mParticipant = "";
	private String mSchool = "";
	private String mSortType = "";
	private String mSchedule_id = "";

	/**
	 * Kinds of drop-down filter, one per selector layout.
	 */
	public enum ACTIVITY_TYPE {
		SCOPE, SEQUENCE, SCHEDULE, RELATED,
	}

	/**
	 * No-argument form leaves index at 0, the tab with the banner header.
	 */
	public ActivityHomeFragment() {
	}

	public ActivityHomeFragment(int Index) {
		this.index = Index;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Lazy first load for tabs 1 to 3; tab 0 starts its load from the ad request instead.
		// Clearing first makes this run once.
		if (isVisibleToUser) {
			if (first && index != 0) {
				cp = ColaProgress.show(getActivity(), "", true, false, null);
				initData();
				first = false;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for onEventMainThread; onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity().getWindow().setBackgroundDrawable(null);// 去掉activity背景色
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the framework attaches it.
		view = inflater.inflate(R.layout.activity_home_fragment, null);
		school = UserUtils.getInstance(getActivity()).getSchool();
		phone = UserUtils.getInstance(getActivity()).getPhone();
		// The SQLite dao must exist before initView, since headerView calls getFeeInfo, which
		// reads and writes the ad counters.
		dao = new SQLiteDao(getActivity());
		dao.getDatabaseConn();
		if (mSwitchAnimationUtil == null) {
			mSwitchAnimationUtil = new SwitchAnimationUtil();
		}
		initView();
		return view;
	}

	private void initView() {
		emptyView = view.findViewById(R.id.activity_empty_view);
		// 四个选择布局
		mScopeLayout = (RelativeLayout) view.findViewById(R.id.scope_layout);
		mSequenceLayout = (RelativeLayout) view.findViewById(R.id.sequence_layout);
		mScheduleLayout = (RelativeLayout) view.findViewById(R.id.schedule_layout);
		mRelatedLayout = (RelativeLayout) view.findViewById(R.id.related_layout);
		// 四个文字布局
		mScopeTv = (TextView) view.findViewById(R.id.scope_tv);
		mSequenceTv = (TextView) view.findViewById(R.id.sequence_tv);
		mScheduleTv = (TextView) view.findViewById(R.id.schedule_tv);
		mRelatedTv = (TextView) view.findViewById(R.id.related_tv);
		// 四个下划线布局
		mScopeLine = view.findViewById(R.id.image1);
		mSequenceLine = view.findViewById(R.id.image2);
		mScheduleLine = view.findViewById(R.id.image3);
		mRelatedLine = view.findViewById(R.id.image4);
		// findView
		mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.activity_refresh_layout);
		mChildActivityHomeLv = (ListView) view.findViewById(R.id.activity_home_lv);
		// 去掉listview的分割线
		mChildActivityHomeLv.setHeaderDividersEnabled(false);
		mChildActivityHomeLv.setFooterDividersEnabled(false);
		mChildActivityHomeLv.setDividerHeight(0);
		// Footer is added before setAdapter, and stays hidden until a page load.
		mChildActivityHomeLv.addFooterView(loadMoreView());
		//设置刷新的样式
		mRefreshLayout.setRefreshStyle(0);
		mRefreshLayout.setOnRefreshListener(this);
		// 4个布局监听
		mScheduleLayout.setOnClickListener(this);
		mScopeLayout.setOnClickListener(this);
		mSequenceLayout.setOnClickListener(this);
		mRelatedLayout.setOnClickListener(this);

		// Popup list built in code and reused by all four drop-downs.
		listView = new ListView(getActivity());
		//ListView的上拉加载滑动监听
		mChildActivityHomeLv.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Loads the next page when there are at least 10 items, header and footer
						// included, and the last item is visible: 12 items, first visible 5, 7
						// visible gives 5 + 7 = 12.
						if (totalItemCount >= 10 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
							if (!isShowBottom) {
								if (NetWorkUtil.isNetworkConnected(getActivity())) {
									refersh = true;
									page_num++;
									if (loadMore != null) {
										loadMore.setVisibility(View.VISIBLE);
									}
									initData();
								} else {
									loadMore.setVisibility(View.GONE);
									((ActivityHome) getActivity()).showToast("请检查您的网络");
								}
							}
							// Set even when the load was skipped, so staying at the bottom never
							// starts a second request.
							isShowBottom = true;
						} else {
							isShowBottom = false;
						}

						//判断置顶广告是否可见
						if (firstVisibleItem == 0 || firstVisibleItem == 1) {
							// Displays are counted in onPageSelected only while item 0 or 1, the
							// header area, is the first visible row.
							OK = true;
						} else {
							OK = false;
						}

					}
				}));

		//判断是否添加头部
		if (index == 0) {
			// choice
			mChildActivityHomeLv.addHeaderView(headerView());
			// to trigger run
			handler.sendEmptyMessageDelayed(intervalSecondsUpdateWhat, intervalSeconds);
			// Each base URL ends in "page_num=": tab 0 has no filter, tab 1 filters by the user's
			// school, tab 2 by the user's phone as starter, tab 3 as participant.
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast/v3?page_num=");
			cp = ColaProgress.show(getActivity(), "", true, false, null);
		} else if (index == 1) {
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast/v3?school=") + school + "&page_num=";
		} else if (index == 2) {
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast/v3?starter=") + phone + "&page_num=";
		} else if (index == 3) {
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/search_fast/v3?participant=") + phone + "&page_num=";
		}
		//初始化adapter
		setAdapter();
	}

	/**
	 * initView 设置adpater
	 */
	private void setAdapter() {
		mInterestActivityList = new ArrayList<>();
		// mDataList is empty
		mDataList = new ArrayList<>();
		mActivityAdapter = new ActivityAdapter(getActivity(), mDataList, mInterestActivityList);
		mSwingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mActivityAdapter);
		mSwingBottomInAnimationAdapter.setAbsListView(mChildActivityHomeLv);
		// The wrapper must have its list view set before the animator is read and before it
		// becomes the list's adapter; with a 100 ms initial delay rows swing in from the bottom.
		assert (mSwingBottomInAnimationAdapter.getViewAnimator() != null);
		mSwingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(100);
		mChildActivityHomeLv.setAdapter(mSwingBottomInAnimationAdapter);
		mChildActivityHomeLv.setOnItemClickListener(this);
	}

	public void initPopupWindow(View view) {
		// Builds the popup once and keeps it; every caller passes the same listView, so reuse
		// shows the same content with the new adapter.
		if (mPopupWindow == null || mPopupWindow.getContentView() == null) {
			mPopupWindow = new PopupWindow(view);
			mPopupWindow.setWidth(ScreenUtils.getScreenWidth(getActivity()));
			mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		}
	}

	/**
	 * 获取活动数据
	 */
	private void initData() {
		//初始化数据
		mRefreshLayout.setVisibility(View.VISIBLE);
		// Shows the list and header and hides the empty view before each request, then fetches
		// mDataUrl plus page_num and appends the results to mDataList.
		if (header != null) {
			header.setVisibility(View.VISIBLE);
		}
		emptyView.setVisibility(View.GONE);
		mRefreshLayout.postInvalidate();
		if (header != null) {
			header.postInvalidate();
		}
		emptyView.postInvalidate();

		//发起get请求获取活动数据
		HttpUtils.get(mDataUrl + page_num, new JsonHttpResponseHandler("UTF-8") {
			// A body with an "errno" key is ignored: the list stays as it was, though onFinish
			// still hides the indicators.
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (!response.has("errno")) {
						try {
							List<ActivityDetailsFastBean> tempList = com.alibaba.fastjson.JSONObject.parseArray(
									response.getJSONArray("results").toString(), ActivityDetailsFastBean.class);
							if (tempList != null && tempList.size() != 0) {
								if (!addGameFee) {
									addGameFee = true;
								}
								mDataList.addAll(tempList);

								//添加穿插广告
								if (tempList.size() >= 3) {
									// The ad goes at offset 3 of the page just appended: with 20
									// rows before and a page of 10, size is 30 and the index is 30
									// - 10 + 3 = 23. Pages of fewer than 3 rows get no ad, and
									// none are added once the cursor passes the ad list.
									if (index == 0 && null != mHotListIntervalList && mHotListIntervalList.size() > hotCurrent) {
										ActivityDetailsFastBean temp = new ActivityDetailsFastBean();
										// Id -1 marks an ad row; status carries the ad id, poster
										// its image URL and starter its click URL.
										temp.setId(-1);
										temp.setPoster(mHotListIntervalList.get(hotCurrent).getUrl());
										temp.setStatus(Integer.parseInt(String.valueOf(mHotListIntervalList.get(hotCurrent).getAd_id())));
										temp.setStarter(mHotListIntervalList.get(hotCurrent).getClick_url());
										temp.setType("hot");
										mDataList.add(mDataList.size() - tempList.size() + 3, temp);
										hotCurrent++;
									} else if (index == 1 && null != mHotListIntervalList && mHotListIntervalList.size() > sameCurrent) {
										ActivityDetailsFastBean temp = new ActivityDetailsFastBean();
										temp.setId(-1);
										temp.setPoster(mHotListIntervalList.get(sameCurrent).getUrl());
										temp.setStatus(Integer.parseInt(String.valueOf(mHotListIntervalList
												.get(sameCurrent).getAd_id())));
										temp.setStarter(mHotListIntervalList.get(hotCurrent).getClick_url());
										temp.setType("same");
										mDataList.add(mDataList.size() - tempList.size() + 3, temp);
										sameCurrent++;
									}
								}
								//是否第一次加载
								if (isAddActivity) {
									//判断是否下拉刷新
									if (refersh) {
										// When isAddActivity is false, the interest ids are loaded
										// first and that callback notifies the adapter instead.
										mActivityAdapter.setNotify();
										refersh = false;
									} else {
										mActivityAdapter.notifyDataSetChanged();
									}
								} else {
									getInterestActivity();
								}
							} else {
								//如果返回数据为空
								if (page_num == 1) {
									//设置两个加载View的显示
									if (header != null) {
										// An empty first page swaps the list and header for the
										// empty view; an empty later page only shows a
										// no-more-data toast and hides the footer.
										header.setVisibility(View.GONE);
									}
									mRefreshLayout.setVisibility(View.GONE);
									emptyView.setVisibility(View.VISIBLE);
									mRefreshLayout.postInvalidate();
									if (header != null) {
										header.postInvalidate();
									}
									emptyView.postInvalidate();
									mActivityAdapter.notifyDataSetChanged();
								} else {
									if (getActivity() != null && !getActivity().isFinishing()) {
										com.belrilor.ixuehao.utils.T.showShort(getActivity(), "暂无更多数据");
									}
									if (mRefreshLayout != null) {
										mRefreshLayout.setRefreshing(false);
									}
									if (loadMore != null) {
										loadMore.setVisibility(View.GONE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Runs after both success and failure, so the refresh spinner, footer and progress
			// dialog are always cleared.
			@Override
			public void onFinish() {
				super.onFinish();
				//设置刷新完成
				if (mRefreshLayout != null) {
					mRefreshLayout.setRefreshing(false);
				}
				if (loadMore != null) {
					loadMore.setVisibility(View.GONE);
				}
				if (cp != null && cp.isShowing()) {
					cp.dismiss();
				}
			}
		});
	}

	/**
	 * Two modes: while firstFee is set, posts the stored counters and builds the banner from the
	 * server's answer; otherwise rebuilds it from the cached ad JSON. Returns at once while the
	 * fragment is paused or destroyed.
	 */
	public void getFeeInfo() {
		if (destory)
			return;
		if (firstFee) {
			List<FeeBean> list = new ArrayList<>();
			if (dao != null) {
				List<Map<String, String>> allFeeInfo = dao.getAllFeeInfo();
				// Each stored row becomes a FeeBean of id, face, clicks and displays; the values
				// are parsed from strings.
				for (int i = 0; i < allFeeInfo.size(); i++) {
					FeeBean feeBean = new FeeBean(Long.parseLong(allFeeInfo.get(i).get("id")),
							Integer.parseInt(allFeeInfo.get(i).get("face")),
							Integer.parseInt(allFeeInfo.get(i).get("clicks")),
							Integer.parseInt(allFeeInfo.get(i).get("displays")));
					list.add(feeBean);
				}
				// The stored display and click counters are read into the request and deleted once
				// the server has answered.
				FeeRequestBean feeRequestBean = new FeeRequestBean(list);
				StringEntity entity = null;
				try {
					entity = new StringEntity(JSONArray.toJSON(feeRequestBean).toString(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				// JSON POST with the common request headers built by BaseActivity.initHeader.
				HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.20:8008/ad/fee"), BaseActivity.initHeader(),
						"application/json", entity,
						new JsonHttpResponseHandler("UTF-8") {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// Counters are deleted as soon as any successful response arrives,
								// before parsing, so the same counts are not sent again.
								dao.delete("fee", null, null);
								if (response != null) {
									try {
										mFeeResponseList = JSONArray.parseArray(
												response.getJSONArray("results").toString(), FeeResponseBean.class);

										// No ads: the cache is set to an empty string, so later
										// cached calls also leave the header off.
										if (mFeeResponseList == null || mFeeResponseList.size() == 0) {
											Util.saveFeeInfo(getActivity(), "");
											hasTop = false;
											addHeader = false;
											mChildActivityHomeLv.removeHeaderView(header);
										} else {
											if (response.getJSONArray("results") != null
													&& !response.getJSONArray("results").toString().isEmpty()) {
												Util.saveFeeInfo(getActivity(), response.getJSONArray("results").toString());
												hasTop = true;
											}
										}

										mUrlList = new ArrayList<FeeResponseBean>();
										mHotListIntervalList = new ArrayList<FeeResponseBean>();
										// Ads are split by tag: ACTIVITY_HOT_TOP goes to the
										// banner, ACTIVITY_LIST_INTERVAL goes between list rows,
										// and other tags are dropped.
										for (int i = 0; i < mFeeResponseList.size(); i++) {
											if (mFeeResponseList.get(i).getAd_tag().equals(Config.ACTIVITY_HOT_TOP)) {
												mUrlList.add(mFeeResponseList.get(i));
											} else if (mFeeResponseList.get(i).getAd_tag()
													.equals(Config.ACTIVITY_LIST_INTERVAL)) {
												mHotListIntervalList.add(mFeeResponseList.get(i));
											}
										}

										//判断头部view是否为空
										if (mUrlList == null || mUrlList.size() == 0) {
											if (header != null) {
												if (addHeader) {
													mChildActivityHomeLv.removeHeaderView(header);
												}
												addHeader = false;
											}
											//添加头部
										} else {
											addHeader = true;
											int size;
											// The banner shows at most six pages: 8 banner ads
											// give 6 pages and 6 dots while mUrlList keeps all 8.
											if (mUrlList.size() > 6) {
												size = 6;
											} else {
												size = mUrlList.size();
											}

											for (int i = 0; i < size; i++) {
												// Images load asynchronously through Universal Image
												// Loader; the grey background shows until they
												// arrive.
												ImageView img = new ImageView(getActivity());
												img.setScaleType(ImageView.ScaleType.FIT_XY);
												img.setBackgroundColor(Color.parseColor("#EEEEEE"));
												ImageLoader.getInstance().displayImage(mUrlList.get(i).getUrl(), img,
														Config.adOptions);
												mHeaderViewList.add(img);
											}

											imageViews = new ImageView[mHeaderViewList.size()];
											for (int i = 0; i < mHeaderViewList.size(); i++) {
												ImageView imageView = new ImageView(getActivity());
												// Dots are 10 by 10 pixels with 5 pixel margins,
												// centred in the group.
												LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
												lp.setMargins(5, 5, 5, 5);
												lp.gravity = Gravity.CENTER;
												imageView.setLayoutParams(lp);
												imageViews[i] = imageView;
												if (i == 0) {
													imageViews[i].setBackgroundResource(R.drawable.advertisement_selected_sign);
												} else {
													imageViews[i].setBackgroundResource(R.drawable.advertisement_unselected_sign);
												}
												mHeaderGroup.addView(imageViews[i]);
											}

											feeAdvAdapter = new FeeAdvAdapter(mHeaderViewList, mUrlList, getActivity(),
													dao);
											mHeaderVp.setAdapter(feeAdvAdapter);

											// The first page is shown without onPageSelected
											// firing, so its display is counted here with face 1.
											updateFeeInfo(mUrlList.get(0).getAd_id(), 1);
											mHeaderVp.setOnPageChangeListener(new GuidePageChangeListener());

											// Starts the auto-scroll thread once: each loop sends
											// code 2 with the current index, then whatOption
											// advances it and sleeps. It exits after onDestroy
											// clears the volatile isContinue.
											if (isFirstAddHeader) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														while (isContinue) {
															Message message = Message.obtain();
															message.what = 2;
															message.arg1 = what.get();
															handler.sendMessage(message);
															whatOption();
														}
													}
												}).start();
												isFirstAddHeader = false;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										// Whether parsing succeeds or throws, the first ad
										// response starts the first list load, and only once.
										if (first) {
											initData();
											first = false;
										}
									}
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable, errorResponse);
								// On failure the header is removed, and the empty cache value
								// keeps it off on later cached calls.
								if (header != null && addHeader) {
									mChildActivityHomeLv.removeHeaderView(header);
									addHeader = false;
								}
								Util.saveFeeInfo(getActivity(), "");
								// A failed first ad request still loads the activity list. The
								// empty cache value makes later calls treat the header as absent.
								if (first) {
									initData();
									first = false;
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
				// Cleared right after sending, so later calls use the cache until onRefresh sets
				// it again.
				firstFee = false;
			}
		} else {
			// Cached path: an empty or missing cache removes the header; otherwise the same tag
			// split runs on the stored JSON.
			String feeInfo = Util.getFeeInfo(getActivity());
			if (feeInfo == null || feeInfo.isEmpty()) {
				if (addHeader) {
					mChildActivityHomeLv.removeHeaderView(header);
				}
				addHeader = false;
			} else {
				mFeeResponseList = com.alibaba.fastjson.JSONObject.parseArray(feeInfo, FeeResponseBean.class);
				if (mUrlList != null) {
					// Existing lists are cleared in place and reused.
					mUrlList.clear();
				} else {
					mUrlList = new ArrayList<FeeResponseBean>();
				}
				if (mHotListIntervalList != null) {
					mHotListIntervalList.clear();
				} else {
					mHotListIntervalList = new ArrayList<FeeResponseBean>();
				}
				for (int i = 0; i < mFeeResponseList.size(); i++) {
					if (mFeeResponseList.get(i).getAd_tag().equals(Config.ACTIVITY_HOT_TOP)) {
						mUrlList.add(mFeeResponseList.get(i));
					} else if (mFeeResponseList.get(i).getAd_tag().equals(Config.ACTIVITY_LIST_INTERVAL)) {
						mHotListIntervalList.add(mFeeResponseList.get(i));
					}
				}
			}

			//判断列表头是否设置
			if (mUrlList == null || mUrlList.size() == 0) {
				if (header != null) {
					if (addHeader) {
						mChildActivityHomeLv.removeHeaderView(header);
					}
					addHeader = false;
				}
			} else {
				// Puts the header back if an earlier call removed it.
				if (!addHeader) {
					mChildActivityHomeLv.addHeaderView(header);
					addHeader = true;
				}

				int size;
				if (mUrlList.size() > 6) {
					size = 6;
				} else {
					size = mUrlList.size();
				}
				if (mHeaderViewList != null) {
					mHeaderViewList.clear();
				} else {
					mHeaderViewList = new ArrayList<View>();
				}

				// 为Vierpager添加所有的Imageview
				for (int i = 0; i < size; i++) {
					ImageView img = new ImageView(getActivity());
					img.setScaleType(ImageView.ScaleType.FIT_XY);
					img.setBackgroundColor(Color.parseColor("#EEEEEE"));
					ImageLoader.getInstance().displayImage(mUrlList.get(i).getUrl(), img, Config.adOptions);
					mHeaderViewList.add(img);
				}

				imageViews = new ImageView[mHeaderViewList.size()];
				// Old dots are removed here before new ones are added.
				mHeaderGroup.removeAllViews();
				for (int i = 0; i < mHeaderViewList.size(); i++) {
					ImageView imageView = new ImageView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
					lp.setMargins(5, 5, 5, 5);
					lp.gravity = Gravity.CENTER;
					imageView.setLayoutParams(lp);
					imageViews[i] = imageView;
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.advertisement_selected_sign);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.advertisement_unselected_sign);
					}
					mHeaderGroup.addView(imageViews[i]);
				}
				// The pager adapter is made once; later rebuilds only notify it.
				if (feeAdvAdapter == null) {
					feeAdvAdapter = new FeeAdvAdapter(mHeaderViewList, mUrlList, getActivity(), dao);
					mHeaderVp.setAdapter(feeAdvAdapter);
					mHeaderVp.setCurrentItem(0);
					mHeaderVp.setOnPageChangeListener(new GuidePageChangeListener());
				} else {
					feeAdvAdapter.notifyDataSetChanged();
				}
				// Counts a display for the first page, as in the network path.
				updateFeeInfo(mUrlList.get(0).getAd_id(), 1);
				mHeaderVp.setOnPageChangeListener(new GuidePageChangeListener());
			}
		}
	}

	/**
	 * 使用ImageView来显示广告栏切换时的那个小白点
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// On a page change, the shared index jumps to the new page so auto-scroll continues
			// from it; a display is counted with face = position + 1 (page 0 gives face 1) only
			// near the top, and the dot for the page is highlighted.
			if (destory)
				return;
			what.getAndSet(position);
			if (OK) {
				// Guards mUrlList, whose size can differ from the number of pages.
				if (position < mUrlList.size()) {
					updateFeeInfo(mUrlList.get(position).getAd_id(), (position + 1));
				}
			}
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position].setBackgroundResource(R.drawable.advertisement_selected_sign);

				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.advertisement_unselected_sign);
				}
			}
		}
	}

	// activity广告实现view==>item点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Two sources use this listener: the popup list, whose picks change a filter and reload,
		// and the activity list, whose rows open the details screen.
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if (parent.getId() == listView.getId()) {
			if (TYPE == ACTIVITY_TYPE.SCOPE) {
				mScopeTv.setText(mScopes[position]);
				// Position 0 clears the school filter; position 1 uses the user's school.
				if (position == 0) {
					mSchool = "";
				} else {
					mSchool = UserUtils.getInstance(getActivity()).getSchool();
					mScopeTv.setText("本校");
				}
			} else if (TYPE == ACTIVITY_TYPE.SEQUENCE) {
				mSequenceTv.setText(mSequences[position]);
				// Positions map to sort values: 0 none, 1 "releaseTime", 2 "interestPeople".
				if (position == 0) {
					mSortType = "";
				} else if (position == 1) {
					mSortType = "releaseTime";
				} else if (position == 2) {
					mSortType = "interestPeople";
				}
			} else if (TYPE == ACTIVITY_TYPE.SCHEDULE) {
				mScheduleTv.setText(mScheduleTitles[position]);
				if (position == 0) {
					mScheduleTv.setText("全部档期");
					mSchedule_id = "";
				} else {
					// Position 3, for example, shows mScheduleTitles[3] and sends schedule id
					// mSchedulesId[2], which is "7".
					mSchedule_id = mSchedulesId[position - 1];
				}
			} else if (TYPE == ACTIVITY_TYPE.RELATED) {
				if (position == 0) {
					mRelatedTv.setText("与我相关");
				} else {
					mRelatedTv.setText(mRelateds[position]);
				}
				// Starter and participant are exclusive: option 1 sets only the starter, option 2
				// only the participant, and 0 clears both.
				if (position == 0) {
					mStarter = "";
					mParticipant = "";
				} else if (position == 1) {
					mStarter = UserUtils.getInstance(getActivity()).getPhone();
					mParticipant = "";
				} else if (position == 2) {
					mParticipant = UserUtils.getInstance(getActivity()).getPhone();
					mStarter = "";
				}
			}
			// Each non-empty filter is appended as "&name=value" after the "?", and the URL always
			// ends in "&page_num=": with only sort set to releaseTime it becomes
			// "...?&sortType=releaseTime&page_num=".
			StringBuffer buffer = new StringBuffer(AppContacts.url("http://203.0.113.10:8888/search_fast/v3?"));
			if (mSchool != null && !mSchool.isEmpty()) {
				buffer.append("&school=" + mSchool.trim());
			}
			// sortType
			if (mSortType != null && !mSortType.isEmpty()) {
				buffer.append("&sortType=" + mSortType.trim());
			}
			// schedule
			if (mSchedule_id != null && !mSchedule_id.isEmpty()) {
				buffer.append("&schedule_id=" + mSchedule_id.trim());
			}
			// 与我相关
			if (mStarter != null && !mStarter.isEmpty()) {
				buffer.append("&starter=" + mStarter.trim());
			}
			if (mParticipant != null && !mParticipant.isEmpty()) {
				buffer.append("&participant=" + mParticipant.trim());
			}
			buffer.append("&page_num=".trim());
			// The new URL replaces the tab's base URL, and onRefresh then reloads from page 1.
			mDataUrl = buffer.toString().trim();
			// 重新获取数据
			onRefresh();
		} else {
			// 点击activity listView itemClick
			if (position - mChildActivityHomeLv.getHeaderViewsCount() >= mDataList.size()) {
				// List positions count header views, so the header count is subtracted: with one
				// header, position 4 is data index 3. Taps on the footer fall past the data and
				// are ignored.
				return;
			}
			Intent intent = new Intent(getActivity(), NewActivityDetails.class);
			if (index == 0) {
				// choice
				if (hasTop) {
					//数据源在首个条目添加了头，点击的position选择
					mPosition = position - mChildActivityHomeLv.getHeaderViewsCount();
					intent.putExtra("id", mDataList.get(mPosition).getId());
				} else {
					// 没有置顶广告，只有穿插广告
					mPosition = position - mChildActivityHomeLv.getHeaderViewsCount();
					intent.putExtra("id", mDataList.get(mPosition).getId());
				}
			} else {
				mPosition = position - mChildActivityHomeLv.getHeaderViewsCount();
				intent.putExtra("id", mDataList.get(mPosition).getId());
			}
			startActivity(intent);
		}
	}

	/**
	 * Runs on the auto-scroll thread: advances the shared index, wraps it (with 3 dots, 2 becomes
	 * 3, then 3 - 3 = 0), and sleeps five seconds. An interrupt only cuts the sleep short.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.getAndAdd(-imageViews.length);
		}
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// shouldGet is consumed here, and clearing destory lets ad reloads and display counting
		// run again.
		if (shouldGet) {
			shouldGet = false;
			isFirstAddHeader = false;
		}
		destory = false;
	}

	/**
	 * activity home /choice fragment add headView
	 * 
	 */
	public View headerView() {
		// The header is screen width by width * 3 / 16, and the pager is six times as wide as its
		// height: a 1080 px screen gives a 1080 by 202 header.
		header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home_header, mChildActivityHomeLv, false);
		mHeaderVp = (ViewPager) header.findViewById(R.id.activity_school_home_header_vp);
		mHeaderGroup = (LinearLayout) header.findViewById(R.id.activity_school_home_group);
		mHeaderLayout = (RelativeLayout) header.findViewById(R.id.activity_school_home_header_layout);
		mHeaderLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()),
				ScreenUtils.getScreenWidth(getActivity()) * 3 / 16));
		int height = ScreenUtils.getScreenWidth(getActivity()) * 3 / 16 - DensityUtil.dip2px(getActivity(), 12);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height * 6, height);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mHeaderVp.setLayoutParams(lp);
		mHeaderViewList = new ArrayList<>();

		// Without a network no ad request is sent; the header is removed once it has been added.
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			getFeeInfo();
		} else {
			((ActivityHome) getActivity()).showToast("请检查您的网络");
			addHeader = false;
			// Posted because initView adds the returned header only after this method returns;
			// removing it at once would run before it was added.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mChildActivityHomeLv.removeHeaderView(header);
					first = false;
					initData();
				}
			});
		}
		return header;
	}

	/**
	 * Read-modify-write of one ad's display count in SQLite, stored with its face number; the next
	 * network fetch sends and then deletes these counters.
	 */
	private void updateFeeInfo(long id, int face) {
		FeeBean feeInfo = dao.getFeeInfo(Integer.parseInt(String.valueOf(id)));
		int i = feeInfo.getDisplays();
		feeInfo.setDisplays((++i));
		dao.setFeeInfo(id, face, feeInfo.getClicks(), feeInfo.getDisplays());
	}

	@Override
	public void onDestroy() {
		destory = true;
		isContinue = false;
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Only marks the fragment paused; the Handler keeps running, but getFeeInfo returns early
		// until onResume.
		super.onPause();
		destory = true;
	}

	/**
	 * 获取用户参与的活动
	 */
	private void getInterestActivity() {
		// Replaces the interest ids with those loaded, then notifies the adapter, using setNotify
		// when the load came from scrolling.
		InterestLoader.loadInterest(getActivity(), new InterestLoader.InterestListener() {
			@Override
			public void OnCompleted(List<ActivityDetailsFastBean> list) {
				if (list != null) {
					mInterestActivityList.clear();
					for (ActivityDetailsFastBean bean : list) {
						mInterestActivityList.add(bean.getId());
					}
				}
				if (refersh) {
					mActivityAdapter.setNotify();
					refersh = false;
				} else {
					mActivityAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	// 接收参加活动结果
	public void onEventMainThread(Event.UpdateActivityEvent event) {
		// The participant count is changed on the row at mPosition, the row last opened from the
		// list, when that row is the activity of the event.
		boolean sameRow = mPosition < mDataList.size()
				&& Integer.valueOf(event.getId()).equals(mDataList.get(mPosition).getId());
		// Joining adds the id if absent; leaving removes it.
		if (event.getJoin()) {
			if (!mInterestActivityList.contains(event.getId())) {
				mInterestActivityList.add(event.getId());
			}
			if (sameRow) {
				mDataList.get(mPosition).setParticipants_count(mDataList.get(mPosition).getParticipants_count() + 1);
			}
		} else {
			// Integer.valueOf makes this remove(Object), so the id value is removed rather than
			// the element at that index.
			mInterestActivityList.remove(Integer.valueOf(event.getId()));
			if (sameRow) {
				mDataList.get(mPosition).setParticipants_count(mDataList.get(mPosition).getParticipants_count() - 1);
			}
		}
		mActivityAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches are never consumed here.
		return false;
	}

	// 加载更多
	public View loadMoreView() {
		// Inflated hidden; the scroll listener shows it while a page loads.
		loadMore = LayoutInflater.from(getActivity()).inflate(R.layout.foot_layout, null);
		loadMore.setVisibility(View.GONE);
		return loadMore;
	}

	/**
	 * 下拉刷新数据初始化
	 */
	@Override
	public void onRefresh() {
		// Without a network, only a toast is shown and the spinner stopped. Otherwise paging
		// restarts at 1, mDataList is emptied and the banner is set to refetch from the network
		// next time.
		if (NetWorkUtil.isNetworkConnected(getActivity())) {
			firstFee = true;
			addGameFee = false;
			isAddActivity = false;
			page_num = 1;
			mDataList.clear();
			initData();
			// The request is asynchronous, so resetting the tab's ad cursor after the call still
			// happens before its response is handled.
			if (index == 0) {
				hotCurrent = 0;
			} else if (index == 1) {
				sameCurrent = 0;
			}
		} else {
			com.belrilor.ixuehao.utils.T.showShort(getActivity(), "请检查您的网络");
			if (mRefreshLayout != null)
				mRefreshLayout.setRefreshing(false);
		}
	}

	// ===================四个布局点击事件================
	@Override
	public void onClick(View v) {
		// Resets all four selectors, then highlights the tapped one, fills the shared popup list
		// with its options and drops the popup below it.
		pullAllGone();
		switch (v.getId()) {
		case R.id.scope_layout:
			// 范围
			TYPE = ACTIVITY_TYPE.SCOPE;
			mScopeLine.setVisibility(View.VISIBLE);
			mScopeTv.setTextColor(getResources().getColor(R.color.orange));
			listView.setAdapter(new SelectAdapter(mScopes));
			initPopupWindow(listView);
			mPopupWindow.showAsDropDown(v, 0, 0);
			listView.setOnItemClickListener(this);
			break;
		case R.id.sequence_layout:
			// 顺序
			TYPE = ACTIVITY_TYPE.SEQUENCE;
			mSequenceTv.setTextColor(getResources().getColor(R.color.orange));
			mSequenceLine.setVisibility(View.VISIBLE);
			listView.setAdapter(new SelectAdapter(mSequences));
			initPopupWindow(listView);
			mPopupWindow.showAsDropDown(v, 0, 0);
			listView.setOnItemClickListener(this);
			break;
		case R.id.schedule_layout:
			// 档期
			TYPE = ACTIVITY_TYPE.SCHEDULE;
			mScheduleTv.setTextColor(getResources().getColor(R.color.orange));
			mScheduleLine.setVisibility(View.VISIBLE);
			listView.setAdapter(new SelectAdapter(mSchedules));
			initPopupWindow(listView);
			mPopupWindow.showAsDropDown(v, 0, 0);
			listView.setOnItemClickListener(this);
			break;
		case R.id.related_layout:
			// 相关
			TYPE = ACTIVITY_TYPE.RELATED;
			mRelatedTv.setTextColor(getResources().getColor(R.color.orange));
			mRelatedLine.setVisibility(View.VISIBLE);
			listView.setAdapter(new SelectAdapter(mRelateds));
			initPopupWindow(listView);
			mPopupWindow.showAsDropDown(v, 0, 0);
			listView.setOnItemClickListener(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores every selector's text colour and hides all underlines.
	 */
	public void pullAllGone() {
		// 文字颜色变化
		mScheduleTv.setTextColor(getResources().getColor(R.color.common_big_text));
		mScopeTv.setTextColor(getResources().getColor(R.color.common_big_text));
		mSequenceTv.setTextColor(getResources().getColor(R.color.common_big_text));
		mRelatedTv.setTextColor(getResources().getColor(R.color.common_big_text));
		// 下划线
		mScheduleLine.setVisibility(View.GONE);
		mScopeLine.setVisibility(View.GONE);
		mSequenceLine.setVisibility(View.GONE);
		mRelatedLine.setVisibility(View.GONE);
	}

	/**
	 * Option list for the drop-downs; onItemClick uses only the position, so getItem and getItemId
	 * return placeholders.
	 */
	public class SelectAdapter extends BaseAdapter {

		String[] mDataList;

		public SelectAdapter(String[] dataList) {
			mDataList = dataList;
		}

		@Override
		public int getCount() {
			return this.mDataList.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_drop_item, null);
			TextView tv = (TextView) view.findViewById(R.id.drop_item_tv);
			tv.setText(mDataList[position]);
			return view;
		}
	}
}
