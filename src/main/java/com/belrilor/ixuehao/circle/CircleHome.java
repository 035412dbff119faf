/*
 * Runs the circle home screen: a list whose header holds an advertisement pager, the user's own
 * first circle and a new-message banner, above a paged list of circles. onCreate calls initView,
 * which builds the header (createHeaderView loads the ads and calls initHeaderData) and then calls
 * initData. The network callbacks post their results to handler as SUCCESS, HEADERSUCCESS or
 * MESSAGESUCCESS messages, which run on the main thread. onResume starts LastUpdateTask, which
 * chains to MyTask and counts the messages newer than the last viewed time, page by page. A
 * background thread and viewHandler rotate the ad pages, a 10-minute tick on viewHandler makes the
 * next onResume rebuild the header, and broadcast receivers reload the list, flash the banner or
 * follow connectivity.
 */
package com.belrilor.ixuehao.circle;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.AdvAdapter;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.CircleGuessAdapter;
import com.belrilor.ixuehao.circle.entity.CircleDetailsEntity;
import com.belrilor.ixuehao.circle.entity.CircleMessageEntity;
import com.belrilor.ixuehao.circle.entity.LastUpdateEntity;
import com.belrilor.ixuehao.circle.entity.NewReplyReplyEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicEntity;
import com.belrilor.ixuehao.circle.entity.NewTopicReplyEntity;
import com.belrilor.ixuehao.circle.entity.TopicLikesEntity;
import com.belrilor.ixuehao.circle.ui.CircleMessageActivity;
import com.belrilor.ixuehao.circle.ui.CircleSearchActivity;
import com.belrilor.ixuehao.circle.ui.CreateCircleActivity;
import com.belrilor.ixuehao.circle.ui.EnterCircleActivity;
import com.belrilor.ixuehao.circle.ui.MyCirclesActivity;
import com.belrilor.ixuehao.message.widget.MyViewPager;
import com.belrilor.ixuehao.netstate.ConnectionChangeReceiver;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.NetWorkView;
import com.belrilor.ixuehao.widget.PinnedSectionListView;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子首页
 */
public class CircleHome extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Only PULL_FROM_START is enabled in initView, so pulling from the top calls
     * onPullDownToRefresh; handler and the initData callbacks end the refresh animation.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;

    /**
     * Created by registerReceiver only while null and unregistered in onDestroy, so a second
     * initView run keeps the first registration.
     */
    private ConnectionChangeReceiver myReceiver;
    private NetWorkView netview;

    /**
     * Time of the back press that last showed the exit toast; onKeyDown compares the next press
     * against it with a 2000 ms window.
     */
    private long mExitTime = 0;// 用户两次点击返回键的时间

    /**
     * Its header is headerView and its rows come from mCircleGuessAdapter over
     * mCircleDetailsEntityList; onItemClick maps list positions back to that list.
     */
    private PinnedSectionListView mPinnedSectionListView;
    private Button mMyCircleMore;
    private ImageButton mCircleSearch;
    private Button mCircleCreate;
    /**
     * Banner text, switched between the new-message count label and the plain messages label by
     * handler, onResume and the new-message receiver.
     */
    private TextView mNewMessage;
    /**
     * Count badge beside the banner text; it is made visible only when handler finds new messages
     * and is hidden again in onResume after the banner was opened.
     */
    private TextView mNewMessageNumger;
    private RelativeLayout mMessageLayout;
    /**
     * Page number of the last circle list request. initData pre-increments it into the URL, so 0
     * means the next request asks for page 1; an empty result steps it back by one.
     */
    private int page = 0;

    // 这是存圈子的啊
    private List<CircleDetailsEntity> mCircleDetailsEntityList;
    // 新消息按时间排序后的列表
    private List<Map<String, Object>> update;

    // 我的一个圈子布局
    private LinearLayout mLauncherCircleLayout;
    // 我的一个圈试图实体类存圈子信息
    private CircleDetailsEntity headerEntity;
    // 我的一个圈圈子的id
    private int headerCircleID;

    /**
     * These four lists hold one page of message entries by kind and are cleared and refilled on
     * each MESSAGESUCCESS message before being merged into update.
     */
    private List<NewTopicEntity> mNewTopicEntityList;
    private List<NewTopicReplyEntity> mNewTopicReplyEntityList;
    private List<NewReplyReplyEntity> mNewReplyReplyEntityList;
    private List<TopicLikesEntity> mTopicLikesEntityList;

    /**
     * Wraps mCircleDetailsEntityList itself, so handler refills that same list and then calls
     * notifyDataSetChanged.
     */
    private CircleGuessAdapter mCircleGuessAdapter;

    /**
     * Server paging cursor for the message requests; onResume resets it to 0 and each
     * MESSAGESUCCESS sets it from the response before the next page is fetched.
     */
    private int cursor;
    /**
     * Set when the message banner is opened; the next onResume resets the banner text, hides the
     * badge and clears it.
     */
    private boolean isClick;

    // 我的一个圈子
    private LinearLayout mIXueHaoLayout;

    /**
     * Filter for the refresh broadcast action FILTER, built once together with the receiver that
     * uses it.
     */
    private IntentFilter intentFilter;
    private ListenerRefershReveice mListenerRefershReveice;
    // 刷新广播的action
    private String FILTER = "LISTEN_CIRCLE_HOME_REFERSH";

    /**
     * Receiver for the FILTERMESSAGE action, registered once in initView and unregistered in
     * onDestroy.
     */
    private ListenerNewMessageReveice mListenerNewMessageReveice;
    private IntentFilter mNewMessageFilter;
    private final String FILTERMESSAGE = "NEWMESSAGE";

    /**
     * Millisecond time of the last message view, taken from the server or from the current time in
     * LastUpdateTask; entries with a later update time count as new.
     */
    private long lastMessageUpdate;

    /**
     * Running count of new messages; it grows across message pages and is reset to 0 only in
     * onResume.
     */
    private int newMessageNumber;

    /**
     * Message codes for handler; the request code also posts 100002 and 100003 for server errors
     * and MyTask posts 1006 when the cursor is -1.
     */
    private static final int SUCCESS = 1001;
    private static final int HEADERSUCCESS = 1002;
    private static final int MESSAGESUCCESS = 1003;

    /**
     * Filled in initView before createHeaderView, which needs the screen width to size the ad
     * pager.
     */
    private DisplayMetrics dm;

    /**
     * Kept so onResume and the tag 1 refresh can remove the old header before adding a new one,
     * and so HEADERSUCCESS can find the own-circle views inside it.
     */
    private View headerView;

    /**
     * One indicator dot per ad page; whatOption wraps the page index by its length, and
     * onPageSelected marks one dot as selected.
     */
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
    /**
     * Page changes reach it only through viewHandler, so the rotation thread never touches the
     * view itself.
     */
    private MyViewPager advPager = null;
    /**
     * Ad views for the current header; each createHeaderView call starts a new list.
     */
    private List<View> advPics;
    /**
     * Container for the indicator dots, found again in each new header, so a rebuilt header starts
     * with no dots.
     */
    private ViewGroup group;

    /**
     * False while a finger is down or moving on the pager, so the rotation thread posts no page
     * changes during a touch.
     */
    private boolean isContinue = true;
    /**
     * Set in onDestroy; the rotation thread ends when it sees it.
     */
    private volatile boolean destroyed;
    /**
     * Index of the ad page to show next, shared by the rotation thread, whatOption and
     * onPageSelected; it is atomic because both the background thread and the main thread write
     * it.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * True until the first ad response starts the rotation thread; onResume also clears it before
     * rebuilding the header.
     */
    private boolean isFirstAddHeader;

    private TextView circle_home_nume;

    /**
     * initView runs before the tick is posted, so the first tick arrives 10 minutes after the
     * screen was built.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_home);
        isFirstAddHeader = true;
        initView();
        // Starts the 10-minute tick. viewHandler re-posts it each time, so a single
        // chain keeps running until onDestroy removes it.
        viewHandler.sendEmptyMessageDelayed(intervalSecondsUpdateWhat, intervalSeconds);
    }

    /**
     * Loading dialog for the circle list; initData shows a new one only when none is showing, so
     * overlapping requests share one dialog.
     */
    private ColaProgress cp;

    /**
     * Builds the views, the lists and the header and then loads the first circle page; the tag 1
     * refresh broadcast calls it again, which replaces the lists and the adapter.
     */
    private void initView() {

        netview = (NetWorkView) findViewById(R.id.views);
        if (myReceiver == null) {
            registerReceiver();
        }
        // The metrics must be read before createHeaderView runs below, since the pager height is
        // computed from dm.widthPixels.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        update = new ArrayList<Map<String, Object>>();
        mNewTopicEntityList = new ArrayList<NewTopicEntity>();
        mNewTopicReplyEntityList = new ArrayList<NewTopicReplyEntity>();
        mNewReplyReplyEntityList = new ArrayList<NewReplyReplyEntity>();
        mTopicLikesEntityList = new ArrayList<TopicLikesEntity>();
        mPinnedSectionListView = (PinnedSectionListView) findViewById(R.id.activity_circle_home_pinnedlistview);
        mCircleCreate = (Button) findViewById(R.id.activity_circle_home_create);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.circle_home_scrollview);
        mPullToRefreshScrollView.setOnRefreshListener(this);
        // Only the top-pull gesture is enabled, so onPullUpToRefresh is not the path that reloads
        // data.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mCircleDetailsEntityList = new ArrayList<CircleDetailsEntity>();
        // The adapter shares this list instance, so the list must be filled in place (clear and
        // addAll in handler) for the rows to update.
        mCircleGuessAdapter = new CircleGuessAdapter(this, mCircleDetailsEntityList);
        mPinnedSectionListView.setOnItemClickListener(this);

        // createHeaderView also starts the ad and own-circle requests, so those begin before
        // initData starts the circle list request.
        mPinnedSectionListView.addHeaderView(createHeaderView());
        mPinnedSectionListView.setAdapter(mCircleGuessAdapter);

        // mCircleSearch is only assigned inside createHeaderView, so the header must be built
        // (addHeaderView above) before this listener is set, or this line dereferences null.
        mCircleSearch.setOnClickListener(this);
        mCircleCreate.setOnClickListener(this);

        // A tag 1 refresh runs initView again; the receivers registered the first time stay.
        if (mListenerRefershReveice == null) {
            mListenerRefershReveice = new ListenerRefershReveice();
            intentFilter = new IntentFilter(FILTER);

            mListenerNewMessageReveice = new ListenerNewMessageReveice();
            mNewMessageFilter = new IntentFilter(FILTERMESSAGE);

            this.registerReceiver(mListenerRefershReveice, intentFilter);
            this.registerReceiver(mListenerNewMessageReveice, mNewMessageFilter);
        }

        // page is still 0 here on the first run and after a tag 1 refresh, so initData requests
        // page 1.
        initData();
    }

    /**
     * 创建头部信息
     *
     * @return 头部视图
     */
    private View createHeaderView() {
        // The list is passed as parent only for layout parameters and the view is not attached
        // here; addHeaderView or onResume attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.activity_circle_home_header, mPinnedSectionListView, false);
        mNewMessageNumger = (TextView) headerView.findViewById(R.id.new_message_number);
        advPager = (MyViewPager) headerView.findViewById(R.id.adv_pagers);
        // The height is width / 16 * 5 in integer math: a 1080 px wide screen gives 1080 / 16 =
        // 67, then 67 * 5 = 335 px, not 337.5.
        advPager.setLayoutParams(new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 16 * 5));
        group = (ViewGroup) headerView.findViewById(R.id.viewGroups);
        advPics = new ArrayList<View>();


        // The ad response arrives after this method has returned the header, so advPics, the dots
        // and the pager adapter are filled later inside this callback.
        HttpUtils.getJsonObjectFromNet(AppContacts.url("http://203.0.113.2:8888/common/object/ixuehao_circle_ad_info"),
                new Listener.JsonObjectListenr() {

                    @Override
                    public void getResponse(JSONObject response) {
                        try {
                            if (response != null) {
                                // A response without an images array throws JSONException here,
                                // which the catch below prints, leaving the pager without pages.
                                JSONArray imageArray = response.getJSONArray("images");
                                if (imageArray != null && imageArray.length() != 0) {
                                    for (int i = 0; i < imageArray.length(); i++) {
                                        // Each ad gets a stretched image view with a grey
                                        // background that stays visible until ImageLoader has
                                        // drawn the image from the url field.
                                        ImageView img = new ImageView(CircleHome.this);
                                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                                        img.setBackgroundColor(Color.parseColor("#EEEEEE"));

                                        ImageLoader.getInstance().displayImage(
                                                imageArray.getJSONObject(i).getString("url"), img,
                                                Config.adOptions);
                                        advPics.add(img);
                                    }

                                    // The dots array has the same length as advPics, so page index
                                    // i and dot index i always refer to the same ad.
                                    imageViews = new ImageView[advPics.size()];
                                    for (int i = 0; i < advPics.size(); i++) {
                                        imageView = new ImageView(CircleHome.this);
                                        // Each dot is a fixed 20 by 20 px view with 5 px padding;
                                        // only dot 0 starts in the selected state.
                                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                                20, 20);
                                        imageView.setLayoutParams(lp);
                                        imageView.setPadding(5, 5, 5, 5);
                                        imageViews[i] = imageView;
                                        if (i == 0) {
                                            imageViews[i]
                                                    .setBackgroundResource(R.drawable.advertisement_selected_sign);
                                        } else {
                                            imageViews[i]
                                                    .setBackgroundResource(R.drawable.advertisement_unselected_sign);
                                        }
                                        group.addView(imageViews[i]);
                                    }
                                    // AdvAdapter receives the image views together with the raw
                                    // JSON array they were built from.
                                    advPager.setAdapter(new AdvAdapter(advPics, imageArray, CircleHome.this));
                                    advPager
                                            .setOnPageChangeListener(new GuidePageChangeListener());

                                    // Returns false, so the pager still handles every touch; the
                                    // listener only pauses rotation on down and move and resumes
                                    // it on up or any other action.
                                    advPager.setOnTouchListener(new View.OnTouchListener() {

                                        @Override
                                        public boolean onTouch(View v,
                                                               MotionEvent event) {
                                            switch (event.getAction()) {
                                                case MotionEvent.ACTION_DOWN:
                                                    isContinue = false;
                                                    break;
                                                case MotionEvent.ACTION_UP:
                                                    isContinue = true;
                                                    break;
                                                case MotionEvent.ACTION_MOVE:
                                                    isContinue = false;
                                                    break;
                                                default:
                                                    isContinue = true;
                                                    break;
                                            }
                                            return false;
                                        }
                                    });

                                    // Only the first header build starts the rotation thread.
                                    // Starting it sets isFirstAddHeader to false, so rebuilds from
                                    // onResume or a tag 1 refresh start no second thread, and the
                                    // existing thread keeps driving what and viewHandler.
                                    if (isFirstAddHeader) {
                                        // Cleared before the thread starts, so even a second ad
                                        // response arriving later for this same flag check starts
                                        // no further thread.
                                        isFirstAddHeader = false;
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The loop ends after onDestroy. It posts the page
                                                // index to viewHandler, which sets the page on the
                                                // main thread, then advances and sleeps 3 s in
                                                // whatOption. It posts nothing while isContinue is
                                                // false.
                                                while (!destroyed) {
                                                    if (isContinue) {
                                                        // The current index is posted before it is advanced,
                                                        // so the first post shows page 0 and each later post
                                                        // shows the index whatOption left.
                                                        viewHandler.sendEmptyMessage(what.get());
                                                        whatOption();
                                                    }
                                                }
                                            }
                                        }).start();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any failure while building the ads is only printed; the header stays
                            // in place with whatever ads were added before the failure.
                            e.printStackTrace();
                        }

                    }

                });

        // Only looked up here; nothing else in this file reads or sets this view.
        circle_home_nume = (TextView) headerView.findViewById(R.id.circle_home_nume);

        mNewMessage = (TextView) headerView.findViewById(R.id.new_message);

        mCircleSearch = (ImageButton) headerView.findViewById(R.id.activity_circle_search);

        mMessageLayout = (RelativeLayout) headerView.findViewById(R.id.activity_circle_home_message_layout);
        // The banner fades in with the circle_message_in animation each time a header is built.
        Animation mAlphaAnimation = AnimationUtils.loadAnimation(this, R.anim.circle_message_in);
        mMessageLayout.startAnimation(mAlphaAnimation);
        mMyCircleMore = (Button) headerView.findViewById(R.id.activity_circle_home_my_circle_more);
        mIXueHaoLayout = (LinearLayout) headerView.findViewById(R.id.activity_circle_ixuehao_layout);
        // 我的一个圈子布局
        mLauncherCircleLayout = (LinearLayout) headerView.findViewById(R.id.activity_circle_my_circle_layout);
        // All four header click targets go through onClick, which tells them apart by view id.
        mMyCircleMore.setOnClickListener(this);
        mMessageLayout.setOnClickListener(this);

        mIXueHaoLayout.setOnClickListener(this);
        mLauncherCircleLayout.setOnClickListener(this);

        // Called after every header view has been looked up, since the HEADERSUCCESS branch of
        // handler reads child views of headerView.
        initHeaderData();

        return headerView;
    }

    /**
     * 每隔3秒切换一下
     */
    private void whatOption() {
        // Advances and wraps the page index: with 3 ads, what goes 0, 1, 2, then 3 is above 2 and
        // 3 is subtracted, giving 0. It then sleeps 3 s; an interrupt only ends that sleep early.
        what.incrementAndGet();
        if (what.get() > (imageViews.length - 1)) {
            what.getAndAdd(-(imageViews.length));
        }
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * 设置圈子列表信息
     */
    private void initData() {

        // A dialog that is still showing is reused, so a second request started during a load does
        // not stack another dialog.
        if (cp == null || !cp.isShowing()) {
            cp = ColaProgress.show(this, "加载中", true, false, null);
        }

        // page is pre-incremented into the query, so a call with page 0 sends page_num=1 and
        // leaves page at 1.
        String dataUrl = AppContacts.url("http://203.0.113.1:8888//social_circle/search?")
                + "page_num=" + ++page;
        // onFailure, onSuccess and onFinish each dismiss the dialog and end the pull refresh only
        // if the dialog is still showing, so whichever callback runs first does it.
        HttpUtils.get(dataUrl,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        if (cp != null && cp.isShowing()) {
                            cp.dismiss();
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (cp != null && cp.isShowing()) {
                            cp.dismiss();
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                        // Only a 200 response is handled; a body with an errno key becomes message
                        // 100002 (a toast), otherwise the JSON goes to handler as SUCCESS.
                        if (statusCode == 200) {
                            try {
                                if (response.has("errno")) {
                                    handler.sendEmptyMessage(100002);
                                } else {
                                    Message message = Message.obtain();
                                    message.obj = response;
                                    message.what = SUCCESS;
                                    handler.sendMessage(message);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (cp != null && cp.isShowing()) {
                            cp.dismiss();
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    }
                });
    }

    /**
     * 初始化我的一个圈子信息，我的一个圈子一直显示在圈子信息首位
     */
    private void initHeaderData() {
        // Requests the user's own circles for the phone number from UserUtils with page_size=1, so
        // at most the first own circle reaches the header.
        String headerUrl = AppContacts.url("http://203.0.113.1:8888//social_circle/mine/")
                + UserUtils.getInstance(this).getPhone() + "/own?page_size=1";

        HttpUtils.get(headerUrl, new JsonHttpResponseHandler("utf-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // An errno key in a 200 response becomes message 100003 (a toast); any other 200
                // body goes to handler as HEADERSUCCESS.
                if (statusCode == 200) {
                    if (response.has("errno")) {
                        handler.sendEmptyMessage(100003);
                    } else {
                        Message message = Message.obtain();
                        message.obj = response;
                        message.what = HEADERSUCCESS;
                        handler.sendMessage(message);
                    }
                }
            }

            // The failure and finish overrides only call super, so a failed request shows nothing
            // and leaves the own-circle header as it was.
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            ;

            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * 处理圈子列表、我的一个圈子和新消息的请求结果
     */
    private Handler handler = new Handler() {
        // Handles the results of all circle and message requests on the main thread. Every message
        // first ends the pull refresh, including 1006 from MyTask, which has no branch of its own
        // below.
        public void handleMessage(Message msg) {
            mPullToRefreshScrollView.onRefreshComplete();
            if (msg.what == 100002) {
                showToast("获取圈子失败");
            } else if (msg.what == 100003) {
                showToast("获取我的圈子失败");
            } else if (msg.what == SUCCESS) {
                JSONObject response = (JSONObject) msg.obj;
                try {
                    // fastjson maps the results array to entities; a response without results
                    // throws JSONException here, which is caught below and leaves the list
                    // unchanged.
                    List<CircleDetailsEntity> tempList = new ArrayList<>();
                    tempList = JSON.parseArray(response.getJSONArray("results").toString(),
                            CircleDetailsEntity.class);
                    // An empty page shows a toast and steps page back: if page 3 comes back empty,
                    // page becomes 2, and the next initData asks for page 3 again.
                    if (tempList == null || tempList.size() == 0) {
                        showToast("没有更多圈子！");
                        page = page - 1;
                    } else {
                        // Replaces the rows instead of appending, so the list shows only the most
                        // recently loaded page.
                        mCircleDetailsEntityList.clear();
                        mCircleDetailsEntityList.addAll(tempList);
                        mCircleGuessAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == HEADERSUCCESS) {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // No own circle hides the own-circle layout; otherwise the first entry fills
                    // the name, type, member count, topic count and icon views.
                    if (JSON.parseArray(object.getJSONArray("results").toString(), CircleDetailsEntity.class)
                            .size() == 0
                            || JSON.parseArray(object.getJSONArray("results").toString(),
                            CircleDetailsEntity.class) == null) {
                        // 隐藏布局
                        mLauncherCircleLayout.setVisibility(View.GONE);
                    } else {
                        headerEntity = JSON.parseArray(object.getJSONArray("results").toString(),
                                CircleDetailsEntity.class).get(0);
                        ImageButton head = (ImageButton) headerView
                                .findViewById(R.id.activity_circle_home_my_head);
                        TextView name = (TextView) headerView
                                .findViewById(R.id.activity_circle_home_my_name);
                        TextView type = (TextView) headerView
                                .findViewById(R.id.activity_circle_home_my_type);
                        TextView number = (TextView) headerView
                                .findViewById(R.id.activity_circle_home_my_number);
                        TextView topicNumber = (TextView) headerView
                                .findViewById(R.id.activity_circle_home_my_topic_number);

                        name.setText(headerEntity.getName());
                        type.setText(headerEntity.getType());
                        // The member count is shown plus one: a member_count of 4 displays 5.
                        number.setText(String.valueOf(headerEntity.getMember_count() + 1));
                        topicNumber.setText(String.valueOf(headerEntity.getTopic_count()));

                        ImageLoader.getInstance().displayImage(headerEntity.getIcon(), head,
                                Config.headOptions);
                        // Used by the own-circle click in onClick to open this circle.
                        headerCircleID = headerEntity.getId();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == MESSAGESUCCESS) {
                JSONObject object = (JSONObject) msg.obj;
                // All five lists are cleared before parsing, so a message page never mixes with
                // entries from an earlier page.
                update.clear();
                mNewTopicEntityList.clear();
                mNewTopicReplyEntityList.clear();
                mNewReplyReplyEntityList.clear();
                mTopicLikesEntityList.clear();
                // The whole response is parsed as a CircleMessageEntity; when fastjson returns
                // null, nothing below runs and no next page is fetched.
                CircleMessageEntity temp = JSON.parseObject(object.toString(), CircleMessageEntity.class);
                if (temp != null) {
                    try {
                        // The cursor returned with this page is used by the follow-up request
                        // for the next page below.
                        cursor = object.getInt("cursor");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mNewTopicEntityList.addAll(Arrays.asList(temp.getNew_topics()));
                    mNewTopicReplyEntityList.addAll(Arrays.asList(temp.getTopic_replys()));
                    mNewReplyReplyEntityList.addAll(Arrays.asList(temp.getReply_replys()));
                    mTopicLikesEntityList.addAll(Arrays.asList(temp.getTopic_likes()));
                    // A page with no entries of any kind stops here, so the badge is left as it
                    // was and no further page is requested.
                    if (mNewReplyReplyEntityList.size() == 0 && mNewTopicReplyEntityList.size() == 0
                            && mNewTopicEntityList.size() == 0 && mTopicLikesEntityList.size() == 0) {
                        return;
                    }

                    // Each entry becomes a map with its time under update, its index within its
                    // own list under position and a kind under type: 0 new topic, 1 topic reply, 2
                    // reply to a reply, 3 like.
                    for (int i = 0; i < mNewTopicEntityList.size(); i++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("update", mNewTopicEntityList.get(i).getUpdated_at());
                        map.put("position", i);
                        map.put("type", "0");
                        map.put("topic_id", mNewTopicEntityList.get(i).getTopic_id());
                        map.put("circle_id", mNewTopicEntityList.get(i).getCircle_id());
                        update.add(map);
                    }
                    for (int j = 0; j < mNewTopicReplyEntityList.size(); j++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("update", mNewTopicReplyEntityList.get(j).getUpdated_at());
                        map.put("position", j);
                        map.put("type", "1");
                        map.put("topic_id", mNewTopicReplyEntityList.get(j).getId());
                        map.put("circle_id", mNewTopicReplyEntityList.get(j).getCircle_id());
                        map.put("topicsID", mNewTopicReplyEntityList.get(j).getTopic_id());
                        // Reply entries store their topic id under both topicsID and id, and their
                        // own id under topic_id.
                        map.put("id", mNewTopicReplyEntityList.get(j).getTopic_id());
                        map.put("creator", mNewTopicReplyEntityList.get(j).getCreator());
                        update.add(map);
                    }
                    for (int m = 0; m < mNewReplyReplyEntityList.size(); m++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("update", mNewReplyReplyEntityList.get(m).getUpdated_at());
                        map.put("position", m);
                        map.put("type", "2");
                        map.put("topic_id", mNewReplyReplyEntityList.get(m).getId());
                        map.put("circle_id", mNewReplyReplyEntityList.get(m).getCircle_id());
                        map.put("topicsID", mNewReplyReplyEntityList.get(m).getTopic_id());
                        map.put("id", mNewReplyReplyEntityList.get(m).getTopic_id());
                        update.add(map);
                    }
                    // Like entries use their creation time and carry only update, position and
                    // type.
                    for (int m = 0; m < mTopicLikesEntityList.size(); m++) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("update", mTopicLikesEntityList.get(m).getCreated_at());
                        map.put("position", m);
                        map.put("type", "3");
                        update.add(map);
                    }
                    // Bubble sort by update in descending order, parsing each time as a long;
                    // times 30, 50, 40 end as 50, 40, 30.
                    for (int h = 0; h < update.size() - 1; h++) {
                        for (int i = 0; i < update.size() - h - 1; i++) {
                            if (Long.parseLong(update.get(i).get("update").toString()) < Long
                                    .parseLong(update.get(i + 1).get("update").toString())) {
                                Map<String, Object> id = new HashMap<String, Object>();
                                id = update.get(i);
                                update.set(i, update.get(i + 1));
                                update.set(i + 1, id);
                            }
                        }
                    }

                    // Counts entries newer than the last viewed time, walking newest first until
                    // one at or before lastMessageUpdate. For times 50, 40, 30 with
                    // lastMessageUpdate 35, the count reaches 2 and then stops at 30.
                    for (int i = 0; i < update.size(); i++) {
                        // The first entry at or before the last viewed time ends the count, and
                        // every path inside this branch returns, so no further page is requested.
                        if (Long.parseLong(update.get(i).get("update").toString()) <= lastMessageUpdate) {
                            if (newMessageNumber != 0) {
                                // Counts below 100 are shown exactly; 120 new messages display as
                                // 99+.
                                if (newMessageNumber < 100) {
                                    mNewMessageNumger.setText(String.valueOf(newMessageNumber));
                                    mNewMessageNumger.setVisibility(View.VISIBLE);
                                    mNewMessage.setText("条新消息");
                                    return;
                                } else {
                                    mNewMessageNumger.setText("99+");
                                    mNewMessageNumger.setVisibility(View.VISIBLE);
                                    mNewMessage.setText("条新消息");
                                }
                            }
                            return;
                        }
                        // Each entry newer than lastMessageUpdate adds one to the running count
                        // that was carried over from earlier pages.
                        newMessageNumber++;
                    }

                    // No entry on this page was at or before the last viewed time, so the next page is
                    // fetched from the server cursor with 20 items. newMessageNumber keeps growing
                    // across pages and is reset only in onResume.
                    String urlMessage = AppContacts.url("http://203.0.113.1:8888//social_circle/mine/")
                            + UserUtils.getInstance(CircleHome.this).getPhone()
                            + "/msg?cursor=" + cursor + "&page_size=20";
                    // The next page goes through MyTask and comes back here as MESSAGESUCCESS,
                    // repeating until an older entry, an empty page or a cursor of -1 ends the
                    // chain.
                    MyTask mTask = new MyTask();
                    mTask.execute(urlMessage);
                }
            }
        }
    };

    /**
     * 分组单个点击事件定位第几个圈子id是多少
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions 0 and 1 open nothing; from position 2 on, position p maps to index p - 2, so
        // position 5 opens the circle at index 3.
        if (position < 2) {
            return;
        }

        if (parent.getId() == mPinnedSectionListView.getId() && (position > 2 || position == 2)) {
            // Only the circle id is passed to EnterCircleActivity, under the key circleID.
            int circleID = mCircleDetailsEntityList.get(position - 2).getId();
            Bundle bundle = new Bundle();
            bundle.putInt("circleID", circleID);
            Intent intent = new Intent(this, EnterCircleActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 点击事件的处理：搜索 创建圈子 查看最新消息 查看我的圈子更多 进入指定我的圈子
     */
    @Override
    public void onClick(View v) {
        // Views are matched by id in this order, so the first matching branch wins; the more
        // button and the mIXueHaoLayout area both open MyCirclesActivity.
        if (v.getId() == mCircleSearch.getId()) {
            startActivity(new Intent(this, CircleSearchActivity.class));
        } else if (v.getId() == mCircleCreate.getId()) {
            startActivity(new Intent(this, CreateCircleActivity.class));
        } else if (v.getId() == mMessageLayout.getId()) {
            startActivity(new Intent(this, CircleMessageActivity.class));
            // Marks that the messages were opened, so the next onResume resets the banner text and
            // hides the badge.
            isClick = true;
        } else if (v.getId() == mMyCircleMore.getId()) {
            Intent intent = new Intent(this, MyCirclesActivity.class);
            startActivity(intent);
        } else if (v.getId() == mIXueHaoLayout.getId()) {
            Intent intent = new Intent(this, MyCirclesActivity.class);
            startActivity(intent);
        } else if (v.getId() == mLauncherCircleLayout.getId()) {
            // headerCircleID is still 0 if HEADERSUCCESS has not filled it, and 0 is what gets
            // passed in that case.
            Intent intent = new Intent(this, EnterCircleActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("circleID", headerCircleID);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * 两秒内连按两次返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A first press, or a press more than 2000 ms after the recorded one, shows the toast
            // and records the time; a press within 2000 ms closes all activities through
            // AppManager. Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast
            // again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                showToast("再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivity();
            }
            // The back key is always consumed, so the default back handling never finishes this
            // activity.
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 检查是否已登录，未登录时弹出请登录的框
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A null or empty phone hides the list, shows the login dialog and skips the message
        // check; the header rebuild below still runs either way.
        if (UserUtils.getInstance(this).getPhone() == null
                || UserUtils.getInstance(this).getPhone().equals("")) {
            mPinnedSectionListView.setVisibility(View.GONE);
            DialogUtils.showLoginDialog(this);
        } else {
            mPinnedSectionListView.setVisibility(View.VISIBLE);
            if (isClick) {
                mNewMessage.setText("我的圈子消息");
                mNewMessageNumger.setVisibility(View.GONE);
                isClick = false;
            }
            // The cursor and the count are reset before each new chain, so counting always starts
            // from the first message page.
            cursor = 0;
            newMessageNumber = 0;
            // LastUpdateTask loads the last viewed time and then starts MyTask, so the message
            // count always uses the time from this resume.
            LastUpdateTask lastUpdateTask = new LastUpdateTask();
            String urlAddress = AppContacts.url("http://203.0.113.2:8888/common/object/")
                    + UserUtils.getInstance(this).getPhone();
            lastUpdateTask.execute(urlAddress);
        }
        // shouldGet is set by the 10-minute tick; the header is rebuilt, which reloads the ads and
        // own-circle data, and the cleared flag keeps the rebuilt header from starting a second
        // rotation thread.
        if (shouldGet) {
            shouldGet = false;
            isFirstAddHeader = false;
            mPinnedSectionListView.removeHeaderView(headerView);
            mPinnedSectionListView.addHeaderView(createHeaderView());
        }

    }

    @Override
    protected void onDestroy() {
        // The rotation thread checks destroyed on each pass and stops; the tick is removed so
        // viewHandler posts nothing after this point.
        destroyed = true;
        viewHandler.removeMessages(intervalSecondsUpdateWhat);
        // All three receivers were registered in initView, which onCreate always runs, so each one
        // is registered when this runs.
        unregisterReceiver(myReceiver);
        unregisterReceiver(mListenerRefershReveice);
        unregisterReceiver(mListenerNewMessageReveice);
        super.onDestroy();
    }

    /**
     * 监听下拉刷新滚动到头时触发 获取圈子信息和我的一个圈子信息
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Resetting page makes initData request page 1 again, and initHeaderData reloads the own
        // circle alongside it.
        page = 0;
        initData();
        initHeaderData();
    }

    /**
     * 监听上拉刷新
     */
    @Override
    public void onPullUpToRefresh(
            PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * 动态注册网络监听
     */
    private void registerReceiver() {
        // Listens for connectivity changes; the receiver is given netview.
        IntentFilter filter = new IntentFilter(
                "android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new ConnectionChangeReceiver(netview);
        registerReceiver(myReceiver, filter);
    }

    /**
     * 刷新广播接收者
     */
    private class ListenerRefershReveice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A tag of 0 loads the next circle page, keeping the current page counter; a tag of 1
            // resets page, removes the header and runs initView again. A missing tag reads as -1
            // and is ignored.
            if (intent != null) {
                if (intent.getIntExtra("tag", -1) == 0) {
                    initData();
                } else if (intent.getIntExtra("tag", -1) == 1) {
                    page = 0;
                    mPinnedSectionListView.removeHeaderView(headerView);
                    initView();
                }
            }
        }
    }

    /**
     * 提示新消息的广播接收者
     */
    private class ListenerNewMessageReveice extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the banner, waits 500 ms, then shows it again with the new-message text; the
            // wait runs on the thread that delivers the broadcast.
            mMessageLayout.setVisibility(View.GONE);
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMessageLayout.setVisibility(View.VISIBLE);
            mNewMessage.setText("你有新消息");
        }
    }

    /**
     * 获取上次查看消息时间的内部类
     */
    class LastUpdateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Sends a GET with a JSON Content-Type header built from an anonymous Header and
            // returns the body only for status 200; any other status or an I/O error returns null.
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(params[0]);
            httpGet.setHeader(new Header() {

                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return null;
                }

                @Override
                public String getValue() {
                    return "application/json";
                }

                @Override
                public String getName() {
                    return "Content-Type";
                }
            });
            try {
                HttpResponse response = httpClient.execute(httpGet);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(), "utf-8");
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A stored record sets lastMessageUpdate from the server and fetches the first 5
            // messages. No body, or a body fastjson maps to null, uses the current time instead,
            // fetches the messages and posts the current time back with UploadTask.
            if (result != null) {// 不是第一次广播
                LastUpdateEntity mLastUpdateEntity = JSON.parseObject(
                        result, LastUpdateEntity.class);
                if (mLastUpdateEntity != null) {
                    // update_time is stored as a string of milliseconds and parsed as a long here.
                    lastMessageUpdate = Long.parseLong(mLastUpdateEntity
                            .getUpdate_time());
                    String urlMessage = AppContacts.url("http://203.0.113.1:8888//social_circle/mine/")
                            + UserUtils.getInstance(CircleHome.this)
                            .getPhone()
                            + "/msg?cursor="
                            + cursor + "&page_size=5";
                    MyTask mTask = new MyTask();
                    mTask.execute(urlMessage);
                } else {// 第一次广播
                    lastMessageUpdate = System.currentTimeMillis();
                    String urlMessage = AppContacts.url("http://203.0.113.1:8888//social_circle/mine/")
                            + UserUtils.getInstance(CircleHome.this)
                            .getPhone()
                            + "/msg?cursor="
                            + cursor + "&page_size=5";
                    MyTask mTask = new MyTask();
                    mTask.execute(urlMessage);
                    UploadTask mUploadTask = new UploadTask();
                    String urlAddress = AppContacts.url("http://203.0.113.2:8888/common/object/")
                            + UserUtils.getInstance(CircleHome.this).getPhone();
                    mUploadTask.execute(urlAddress);
                }
            } else {// 第一次广播
                lastMessageUpdate = System.currentTimeMillis();
                String url = AppContacts.url("http://203.0.113.1:8888//social_circle/mine/")
                        + UserUtils.getInstance(CircleHome.this)
                        .getPhone()
                        + "/msg?cursor="
                        + cursor + "&page_size=5";
                MyTask mTask = new MyTask();
                mTask.execute(url);
                UploadTask mUploadTask = new UploadTask();
                String urlAddress = AppContacts.url("http://203.0.113.2:8888/common/object/")
                        + UserUtils.getInstance(CircleHome.this).getPhone();
                mUploadTask.execute(urlAddress);
            }
        }
    }

    /**
     * 获取新消息的内部类
     */
    class MyTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // 创建HttpClient对象
            HttpClient httpClient = new DefaultHttpClient();
            // Returns the response body for status 200 and null for any other status or for a
            // network error; a null result makes onPostExecute do nothing.
            HttpGet get = new HttpGet(params[0]);
            get.addHeader("Content-Type", "application/json");
            HttpResponse response;
            try {
                response = httpClient.execute(get);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(), "utf-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // 把返回的数据解析然后在进行处理
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getInt throws when the cursor key is absent, so such a body ends in the
                    // catch and posts nothing; a cursor of -1 sends 1006, which only ends the pull
                    // refresh in handler.
                    if (object.getInt("cursor") == -1) {
                        handler.sendEmptyMessage(1006);
                    } else if (object.has("errno")) {
                        object.getString("errno").equals("100002");
                    } else {
                        // Any other body goes to handler as MESSAGESUCCESS, which counts new
                        // messages and may start the next page.
                        Message message = Message.obtain();
                        message.obj = object;
                        message.what = MESSAGESUCCESS;
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 上传本次查看消息的时间
     */
    class UploadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            Header hearderJson = new Header() {
                @Override
                public HeaderElement[] getElements() throws ParseException {
                    return null;
                }

                @Override
                public String getValue() {
                    return "application/json";
                }

                @Override
                public String getName() {
                    return "Content-Type";
                }
            };
            // The body is a LastUpdateEntity with update_time set to the current milliseconds as a
            // string, posted as JSON; the response is returned but onPostExecute does nothing with
            // it.
            LastUpdateEntity mLastUpdateEntity = new LastUpdateEntity();
            mLastUpdateEntity.setUpdate_time(System.currentTimeMillis() + "");
            try {
                StringEntity se = new StringEntity(JSON
                        .toJSONString(mLastUpdateEntity).toString(),
                        "utf-8");
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(
                        params[0]);
                httpPost.setHeader(hearderJson);
                httpPost.setEntity(se);

                HttpResponse response = httpClient.execute(httpPost);
                if (response.getStatusLine().getStatusCode() == 200) {
                    return EntityUtils.toString(response.getEntity(), "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    // 广告页切换监听
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Setting the index here makes rotation continue from a page the user swiped to,
            // rather than from the page the thread last posted.
            what.getAndSet(arg0);
            // Each pass marks the chosen dot as selected and every other dot as unselected, so
            // exactly one dot shows as selected afterwards.
            for (int i = 0; i < imageViews.length; i++) {
                imageViews[arg0]
                        .setBackgroundResource(R.drawable.advertisement_selected_sign);
                if (arg0 != i) {
                    imageViews[i]
                            .setBackgroundResource(R.drawable.advertisement_unselected_sign);
                }
            }
        }
    }

    /**
     * viewHandler treats any other message code as a page index, so this code stays apart from the
     * page indices as long as there are fewer than 1005 ads.
     */
    private final int intervalSecondsUpdateWhat = 1005;
    private boolean shouldGet;
    /**
     * 10 * 60 * 1000 = 600000 ms, the delay between ticks.
     */
    private final int intervalSeconds = 10 * 60 * 1000;

    // 每10分钟标记一次，下次onResume时重新创建广告头部；其他消息用于切换广告页

    Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // The tick only sets shouldGet and reposts itself; the rebuild itself waits for the
            // next onResume.
            if (msg.what == intervalSecondsUpdateWhat) {
                shouldGet = true;
                sendEmptyMessageDelayed(intervalSecondsUpdateWhat, intervalSeconds);
            } else {
                // Any other code is a page index posted by the rotation thread and is applied here
                // on the main thread.
                advPager.setCurrentItem(msg.what);
            }

        }

        ;
    };
}
