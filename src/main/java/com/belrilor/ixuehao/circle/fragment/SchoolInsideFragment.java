/*
 * Shows a school-circle post feed in one of three modes, INSIDE, OUTSIDE or SCHOOLMATE, picked by
 * the index string given to the constructor. onCreateView calls loadData, and loadData calls
 * getFeeInfo. That method reports locally stored ad counts and sorts the returned ads into
 * per-placement lists. Its onFinish then runs initView, which builds the list and either fetches
 * pinned header topics first (INSIDE) or goes straight to setAdapter. setAdapter adds a
 * mode-specific header and calls initData, which pages posts by a server cursor and splices ad
 * entries into each page. A reply bar with an emoji pager and image upload, per-post option
 * callbacks, and a header carousel driven by a background thread all share the fragment's fields.
 */
package com.belrilor.ixuehao.circle.fragment;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.FeeAdvAdapter;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeRequestBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.HotPeopleHotAdapter;
import com.belrilor.ixuehao.circle.adapter.InsideEmptyAdapter;
import com.belrilor.ixuehao.circle.adapter.PostsListAdapter;
import com.belrilor.ixuehao.circle.adapter.SchoolHeaderItemAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.circle.entity.StoreRequestEntity;
import com.belrilor.ixuehao.circle.ui.AllSchoolActivity;
import com.belrilor.ixuehao.circle.ui.CampusActivity;
import com.belrilor.ixuehao.circle.ui.CreatePostsActivity;
import com.belrilor.ixuehao.circle.ui.FastView;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity;
import com.belrilor.ixuehao.circle.ui.PostsListActivity.MyClickListener;
import com.belrilor.ixuehao.circle.ui.PostsListActivity.MyCreatorListener;
import com.belrilor.ixuehao.circle.ui.PostsListActivity.MyImageClickListener;
import com.belrilor.ixuehao.circle.ui.PostsListActivity.MyOptionListener;
import com.belrilor.ixuehao.circle.ui.PostsListActivity.MyUserInfoClickListener;
import com.belrilor.ixuehao.circle.ui.SchoolDetailsActivity;
import com.belrilor.ixuehao.circle.ui.SchoolMessageListActivity;
import com.belrilor.ixuehao.circle.ui.TimeLineActivity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.message.widget.MyViewPager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.SwitchAnimationUtil;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.CircleProgress;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.belrilor.ixuehao.widget.pulllayout.PullRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * The fragment is its own listener for list item taps, view clicks, action-sheet choices, dialog
 * cancel and pull-to-refresh, so each of those callbacks below dispatches on view ids or button
 * indexes.
 */
public class SchoolInsideFragment extends Fragment implements OnItemClickListener, OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, PullRefreshLayout.OnRefreshListener {

    /**
     * Set to the latest instance in onCreateView, so it always refers to whichever instance
     * created a view most recently.
     */
    public static SchoolInsideFragment fragment = null;

    private PullRefreshLayout mPullRefreshLayout = null;
    private ListView mChildListView = null;
    private PostsListAdapter mPostsListAdapter = null;
    private List<PostsDetailsEntity> mPostsDetailsList = null;
    /**
     * Paging cursor appended to mDataUrl. It starts at 0 and is replaced by the response's
     * "cursor" value after each non-empty page. onRefresh and handler message 2 reset it to 0.
     */
    private int mCursor = 0;
    /**
     * Mode keys compared with equals against INDEX. Every mode-dependent branch in the class tests
     * these three values, and any other INDEX value matches none of them.
     */
    public final String INSIDE = "INSIDE";
    public final String OUTSIDE = "OUTSIDE";
    public final String SCHOOLMATE = "SCHOOLMATE";
    private SwingBottomInAnimationAdapter mSwingBottomInAnimationAdapter;
    /**
     * Slide-in and slide-out animations used when a row's options panel is toggled and when an
     * option is chosen.
     */
    private Animation mLayoutInAnimation = null;
    private Animation mLayoutOutAnimation = null;
    /**
     * Both are read once from UserUtils in onCreateView and then concatenated into every request
     * URL and body.
     */
    private String phone = null;
    private String school = null;
    /**
     * The options panel of the row most recently toggled by listener. optionListener hides it
     * before running any option, so a row's toggle must be clicked before its options.
     */
    private FrameLayout optionLayout = null;
    /**赞过的文章**/
    private ArrayList<String> likesList = null;

    /***校园圈子时开启首页专用ListView***/
    private ListView mScrollListView = null;
    /**首页校园圈子适配器**/
    private SchoolHeaderItemAdapter mSchoolHeaderItemAdapter = null;
    /**首页校园圈子数据集**/
    private List<PostsDetailsEntity> mSchoolPostsHeaderList = null;
    /**判断上方是否有铆钉**/
    private boolean hasTop = false;

    /**
     * Created once and kept across view re-creation by the null check in onCreateView.
     */
    private SwitchAnimationUtil mSwitchAnimationUtil;

    /**
     * Header carousel pager, its dot strip and its page views. All three are filled in
     * setHeaderAdapter and emptied by the 1002 branch of viewHandler.
     */
    private MyViewPager mHeaderVp = null;
    private LinearLayout mHeaderGroup = null;
    private List<View> mHeaderViewList = null;
    private ImageView imageView = null;
    /**
     * One dot per carousel page. whatOption wraps the page index at its length, and onPageSelected
     * repaints it.
     */
    private ImageView[] imageViews = null;
    /**
     * Cleared while the carousel is being touched (down or move) and set again on up. The carousel
     * thread only advances pages while it is true.
     */
    private boolean isContinue = true;
    /**
     * Makes sure the carousel thread is started only by the first setHeaderAdapter call that finds
     * ads.
     */
    private boolean isFirstAddHeader = true;
    /**
     * Volatile because it is written and read from more than one callback path. The 1002 refresh
     * sets it, and onResume clears it.
     */
    private volatile boolean shouldGet = false;
    /**
     * Set in onDestroy. The carousel thread checks it on every loop and exits once it is true.
     */
    private volatile boolean stopCarousel = false;

    /**
     * Index of the next carousel page. The carousel thread increments and wraps it, while
     * onPageSelected on the main thread overwrites it after a swipe, so it is atomic.
     */
    private AtomicInteger what = new AtomicInteger(0);

    /**
     * The last inflated list header for the current mode. onRefresh removes exactly this view
     * before INSIDE mode builds a new one.
     */
    private View header = null;

    /***同学圈title**/
    private ImageView mSchoolmateImg = null;
    private YuanImageView mSchoolmateHead = null;

    /**评论回复**/
    public FrameLayout mReplyLayout = null;
    private EditText mReplyContentEt = null;

    /**
     * Progress dialog reassigned by getFeeInfo, initView, sendComm and turnPosts. Each request's
     * onFinish dismisses it only if it is still showing, so a newer dialog replaces the older
     * reference.
     */
    private ColaProgress cp = null;

    /**
     * Reply composer state. commContent is captured at send time. file and picPath are set by the
     * camera or gallery paths, and imageByte holds the compressed upload bytes. Handler message 1
     * nulls the last three after a successful reply.
     */
    private String commContent = null;
    private File file;
    private String picPath;
    private String replytophone;
    private byte[] imageByte;

    /**评论图片**/
    BitmapCompressUtil bitmapCompressUtil;

    /**七牛上传图片**/
    UploadManager manager;

    private View more;
    /**
     * Emoji pager with two pages of expressions, built in initView from getGridChildView(1) and
     * getGridChildView(2).
     */
    private ViewPager vPager;

    private ImageView posts_detail_moji, posts_detail_moji_check;
    private YuanImageView posts_detail_commimage;
    private TextView posts_detail_sent;
    /**表情list**/
    private List<String> reslist;
    private LinearLayout expressionContainer;

    /**
     * Base URL for the post list, ending in "cursor=" so that initData can append mCursor
     * directly.
     */
    private String mDataUrl = null;
    private String mHeaderUrl = null;

    private String mHotSchoolUrl = null;
    private String mHotPeopleUrl = null;
    /**
     * Mode string from the constructor. The no-argument constructor leaves it empty, and then no
     * mode branch in initView, setAdapter or onRefresh runs.
     */
    private String INDEX = "";

    /**校园圈子**/
    private LinearLayout mHotSchoolLayout = null;
    private MyViewPager mHotPeopleGv = null;
    private List<SchoolDetailsEntity> mSchoolDetailsList = null;
    private List<PostsForwardsEntity> mPeopleList = null;

    private TextView mReplysTv = null;
    /**
     * Topic id and current reply count of the post being replied to, both captured by the REPLY
     * option. count is incremented and shown after a successful reply.
     */
    private int id;
    private int count = 0;

    /**获取同学圈消息数量**/
    private String mSchoolmateMessageUrl = null;

    /**
     * True until the first page response decides which adapter the list uses. onRefresh sets it
     * back so the choice is made again.
     */
    private boolean first = true;

    InputMethodManager managers;


    public FastView fastView = null;

    /**
     * Indexes of the next interval ad to append in INSIDE and OUTSIDE mode. Each advances by at
     * most one per page and is reset by onRefresh for its own mode.
     */
    private int insideCurrent = 0;
    private int outsideCurrent = 0;

    /**
     * onPageSelected only acts while this is false. onResume and onPause both set it to false.
     */
    private boolean destory = false;

    /**
     * True while the first visible list row is 0 or 1, which keeps the header carousel in view.
     * Carousel display counts are only recorded then.
     */
    private boolean OK = false;

    /**计费表单**/
    private List<FeeResponseBean> mInsideIntervalList;
    private List<FeeResponseBean> mOutsideIntervalList;
    // 计费广告

    private RelativeLayout mSchoolFeeLayout = null;

    /**
     * Set by onRefresh and cleared in the finally block of each parsed page response.
     */
    private boolean refersh = true;
    /**
     * The first getFeeInfo call goes to the network. Later calls rebuild the ad lists from the
     * cached JSON instead.
     */
    private boolean firstFee = true;

    private View view = null;

    private boolean loadData = false;

    private RelativeLayout mNewMessage = null;
    private YuanImageView mNewMessageHead = null;
    private TextView mNewMessageCount = null;

    /**
     * Last unread-message count from the server. It is passed to SchoolMessageListActivity when
     * the badge is tapped.
     */
    private long newMessageCount = 0;

    private boolean isLoadInside = false;
    private boolean isLoadOutside = false;
    private boolean isLoadSchooolmate = false;

    private int schoolmateCurrent = 0;

    private List<FeeResponseBean> mInsideExtensionList;
    /**
     * Per-mode indexes of the next extension ad to insert into a page. SCHOOLMATE mode uses
     * schoolmateCurrent for this.
     */
    private int insideExtension = 0;
    private List<FeeResponseBean> mOutsideExtensionList;
    private int outsideExtensiton = 0;
    private List<FeeResponseBean> mSchoolmateExtensionList;
    /**
     * Edge flag for the bottom of the list. Reaching the bottom triggers one load, and another
     * load only happens after the list has scrolled away from the bottom and back.
     */
    private boolean isShowButtom = false;

    /**
     * Option tags compared in optionListener to decide between collect, praise, forward and reply.
     */
    public static String COLLECT = "COLLECT";
    public static String PARISE = "PARISE";
    public static String FORWARD = "FORWARD";
    public static String REPLY = "REPLY";

    /**
     * Static so that the static refershHandler can notify it. It is replaced each time
     * setHeaderAdapter finds ads.
     */
    private static FeeAdvAdapter feeAdvAdapter = null;

    private List<FeeResponseBean> mUrlList;
    private String icon;

    private SQLiteDao dao;

    private View loadMore = null;

    /**
     * Static handler bound to the thread that loads the class. Every message, whatever its
     * content, refreshes the carousel adapter if one exists.
     */
    public static Handler refershHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (feeAdvAdapter != null) {
                feeAdvAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Stores the mode and the database helper. A null dao is replaced with a new SQLiteDao on the
     * first getFeeInfo call.
     */
    public SchoolInsideFragment(String index, SQLiteDao dao) {
        super();
        this.INDEX = index;
        this.dao = dao;
    }

    /**
     * Leaves INDEX empty and dao null, so only the ad request and the empty list view get built.
     */
    public SchoolInsideFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Publishes this instance through the static field before any request starts.
        fragment = this;
        // Inflated without a parent, so the root's layout parameters come from the container that
        // adds it.
        view = inflater.inflate(R.layout.activity_school_inside, null);

        // The progress animation starts here. Nothing shown here stops it.
        progress = (CircleProgress) view.findViewById(R.id.progress);
        progress.startAnim();

        mLayoutInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
        mLayoutOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);

        phone = UserUtils.getInstance(getActivity()).getPhone();
        school = UserUtils.getInstance(getActivity()).getSchool();

        // Thirty-five names are needed because getGridChildView shows 20 on the first page and the
        // remaining 15 on the second.
        reslist = getExpressionRes(35);

        if (mSwitchAnimationUtil == null) {
            mSwitchAnimationUtil = new SwitchAnimationUtil();
        }

        // Only the ad request starts here. The rest of the screen is built in that request's
        // onFinish through initView, so the ad lists are populated before any page is fetched.
        loadData();

        return view;
    }

    private CircleProgress progress;

    /**
     * Entry point for loading. It delegates entirely to getFeeInfo, which chains to initView.
     */
    private void loadData() {
        getFeeInfo();
    }

    /**
     * Runs from the ad request's onFinish, after success or failure. It wires the reply bar, the
     * emoji pager, the list footer and the scroll paging, then starts the mode-specific loading.
     */
    private void initView(View view) {
        if (getActivity() != null) {
            // Shows a progress dialog again. initData's onFinish dismisses it once the first page
            // request ends.
            cp = ColaProgress.show(getActivity(), "", true, false, null);
        }

        bitmapCompressUtil = new BitmapCompressUtil();

        //校园圈子新消息
        mNewMessage = (RelativeLayout) view.findViewById(R.id.activity_school_new_message);
        mNewMessageHead = (YuanImageView) view.findViewById(R.id.activity_school_new_message_head);
        mNewMessageCount = (TextView) view.findViewById(R.id.activity_school_new_message_count);

        //新回复
        vPager = (ViewPager) view.findViewById(R.id.posts_detail_vPager);
        expressionContainer = (LinearLayout) view.findViewById(R.id.posts_detail_ll_face_container);
        posts_detail_moji = (ImageView) view.findViewById(R.id.posts_detail_moji);
        posts_detail_moji_check = (ImageView) view.findViewById(R.id.posts_detail_moji_check);

        posts_detail_commimage = (YuanImageView) view.findViewById(R.id.posts_detail_commimage);
        posts_detail_sent = (TextView) view.findViewById(R.id.posts_detail_sent);
        more = view.findViewById(R.id.posts_detail_more);
        fastView = (FastView) view.findViewById(R.id.posts_detail_fastview);

        mReplyLayout = (FrameLayout) view.findViewById(R.id.posts_detail_reply);
        mReplyContentEt = (EditText) view.findViewById(R.id.posts_detail_comm);

        /**下拉刷新**/
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.pull_refresh_layout);

        // Two emoji pages, each a grid plus a delete key, go into the reply bar pager.
        List<View> views = new ArrayList<View>();
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        vPager.setAdapter(new ExpressionPagerAdapter(views));

        // Liked-post ids are handed to PostsListAdapter along with the option callbacks defined at
        // the bottom of this class.
        likesList = Util.getLikesPosts(getActivity());

        mChildListView = (ListView) view.findViewById(R.id.activity_school_inside_listview);

        mChildListView.setFooterDividersEnabled(false);
        mChildListView.setHeaderDividersEnabled(false);

        // Divider height 0 hides the divider, so the colour has no visible effect.
        mChildListView.setDivider(new ColorDrawable(Color.parseColor("#F5F2F0")));
        mChildListView.setDividerHeight(0);
        mChildListView.setSelector(R.color.transparent);

        // The footer is added before any adapter is set. On older ListView versions, addFooterView
        // after setAdapter is rejected.
        mChildListView.addFooterView(loadMoreView());

        mPullRefreshLayout.setOnRefreshListener(this);

        posts_detail_sent.setOnClickListener(this);
        posts_detail_commimage.setOnClickListener(this);
        posts_detail_moji.setOnClickListener(this);
        posts_detail_moji_check.setOnClickListener(this);
        mReplyContentEt.setOnClickListener(this);

        // Scroll-driven paging. Reaching the last row loads the next page, and the top rows
        // control whether carousel displays are counted.
        mChildListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Bottom is reached when the visible rows end at the total count, and only for
                // lists of at least 10 rows, headers and footer included. For example, first=5,
                // visible=6, total=11 gives 11 == 11, so the next page loads.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount >= 10) {
                    // Loads only on the scroll event that first reaches the bottom. The flag then
                    // stays true until the list scrolls back up.
                    if (!isShowButtom) {
                        loadMore.setVisibility(View.VISIBLE);
                        if (INDEX.equals(INSIDE)) {
                            // URLs are rebuilt exactly as initView builds them. mCursor is left
                            // alone, so initData fetches the page after the last one received.
                            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics?order=create&cursor=";
                            mHeaderUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/tops_all";
                        } else if (INDEX.equals(SCHOOLMATE)) {
                            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/" + phone + "/friends?cursor=";
                        } else if (INDEX.equals(OUTSIDE)) {
                            mHotSchoolUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/hotschools";
                            mHotPeopleUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/users/hot?phone=" + phone;
                            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/outside?cursor=";
                        }
                        // Appends the next page at the current cursor and hides the footer again
                        // in onFinish.
                        initData();
                    }
                    isShowButtom = true;
                } else {
                    isShowButtom = false;
                }

                // Rows 0 and 1 are the header and the first post, so the carousel counts as
                // visible in both cases.
                if ((firstVisibleItem == 0 || firstVisibleItem == 1)) {
                    OK = true;
                } else {
                    OK = false;
                }
            }
        });

        // INSIDE needs three URLs: unread-message count, post list and pinned header topics.
        if (INDEX.equals(INSIDE)) {
            mSchoolmateMessageUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/mymsg/" + phone + "/count?clean=";
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics?order=create&cursor=";
            mHeaderUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/tops_all";

            RelativeLayout.LayoutParams newMessageLp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Places the new-message badge below the carousel band, whose height is also
            // width*3/16. For example, a width of 1080 gives a top margin of 202.
            newMessageLp.topMargin = ScreenUtils.getScreenWidth(getActivity()) * 3 / 16;
            newMessageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mNewMessage.setLayoutParams(newMessageLp);

            mNewMessage.setClickable(true);
            mNewMessage.setFocusable(false);
            mNewMessage.setOnClickListener(this);

            // The list is not built here. initHeaderData calls setAdapter from its success
            // callback, so INSIDE mode shows no posts until the pinned-topic response arrives
            // without "errno".
            getSchoolmateMessage();
            initHeaderData();
        } else if (INDEX.equals(SCHOOLMATE)) {
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/" + phone + "/friends?cursor=";
            // These two modes have no pinned-topic request, so hasTop is set directly and the list
            // is built right away.
            hasTop = true;
            setAdapter();
        } else if (INDEX.equals(OUTSIDE)) {
            mHotSchoolUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/hotschools";
            mHotPeopleUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/users/hot?phone=" + phone;
            // OUTSIDE additionally needs the hot-schools and hot-people URLs, which setAdapter
            // uses through initOutsideData.
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/outside?cursor=";

            hasTop = true;
            setAdapter();
        }

    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // Creates a new backing list and adapter on every call. An INSIDE refresh calls this again
        // through initHeaderData, so old rows are discarded rather than cleared.
        mPostsDetailsList = new ArrayList<PostsDetailsEntity>();
        mPostsListAdapter = new PostsListAdapter(getActivity(), INDEX,
                mPostsDetailsList, listener, optionListener, creatorListener, likesList, myImageClickListener, myUserInfoClickListener);

        // Header choice depends on the mode. Only OUTSIDE also starts loading its hot schools and
        // hot people.
        if (INDEX.equals(INSIDE)) {
            mChildListView.addHeaderView(insideHeaderView());
        } else if (INDEX.equals(SCHOOLMATE)) {
            mChildListView.addHeaderView(schoolmateHeaderView());
        } else if (INDEX.equals(OUTSIDE) && hasTop) {
            mChildListView.addHeaderView(outsideHeaderView());
            initOutsideData();
        }

        // The animation wrapper is created here but is only set on the list by the first non-empty
        // page in initData.
        mSwingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mPostsListAdapter);
        mSwingBottomInAnimationAdapter.setAbsListView(mChildListView);
        // Java assert is off unless enabled at runtime, so this line does not guard the call
        // below.
        assert mSwingBottomInAnimationAdapter.getViewAnimator() != null;
        // Delays the first row's swing-in animation by 100 ms.
        mSwingBottomInAnimationAdapter.getViewAnimator().setInitialDelayMillis(100);

        mChildListView.setOnItemClickListener(this);

        /**首页数据**/
        initData();
    }

    /**首页的初始化**/
    private void initData() {
        // Fetches one page from mDataUrl plus the current cursor. For example, with mCursor = 0
        // this is the first page, and later calls use the cursor the server returned.
        HttpUtils.get(mDataUrl + mCursor, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A response containing an "errno" key is treated as an error, and nothing is
                // parsed or changed.
                if (response != null && !response.has("errno")) {
                    try {
                        // The "results" array is re-serialised and parsed into PostsDetailsEntity
                        // objects. A missing key throws JSONException, which is caught below.
                        List<PostsDetailsEntity> tempList = JSONObject.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class);

                        // Only the first response after creation or refresh picks the adapter. An
                        // empty result shows InsideEmptyAdapter (1 for INSIDE, 3 for SCHOOLMATE).
                        // In OUTSIDE mode an empty result sets no adapter, and otherwise the
                        // animated wrapper is set.
                        if (first) {
                            if (tempList == null || tempList.size() == 0) {

                                if (INDEX.equals(INSIDE)) {
                                    mChildListView.setAdapter(new InsideEmptyAdapter(getActivity(), 1));
                                } else if (INDEX.equals(SCHOOLMATE)) {
                                    mChildListView.setAdapter(new InsideEmptyAdapter(getActivity(), 3));
                                }

                            } else {
                                mChildListView.setAdapter(mSwingBottomInAnimationAdapter);
                            }
                            first = false;
                        }

                        if (tempList != null && tempList.size() != 0) {

                            if (INDEX.equals(INSIDE)) {
                                // One extension ad per page, inserted at index 3, and only if the
                                // page has at least 3 posts and an unused extension ad remains.
                                // For example, a 10-post page becomes 11 entries with the ad
                                // fourth.
                                if (tempList.size() >= 3 && mInsideExtensionList != null && mInsideExtensionList.size() > insideExtension) {
                                    PostsDetailsEntity temp = new PostsDetailsEntity();
                                    // Id -1 marks a row as an extension ad. Its fields go into the
                                    // map under "type", "store", "title", "company", "url",
                                    // "click", "ad_id" and "reason".
                                    temp.setId(-1);

                                    Map<Object, Object> map = new HashMap<Object, Object>();
                                    map.put("type", "extension");
                                    map.put("store", mInsideExtensionList.get(insideExtension).getStore_name());
                                    map.put("title", mInsideExtensionList.get(insideExtension).getTitle());
                                    map.put("company", mInsideExtensionList.get(insideExtension).getCompany_name());
                                    map.put("url", mInsideExtensionList.get(insideExtension).getUrl());
                                    map.put("click", mInsideExtensionList.get(insideExtension).getClick_url());
                                    map.put("ad_id", mInsideExtensionList.get(insideExtension).getAd_id());
                                    map.put("reason", "extension");

                                    temp.setMap(map);
                                    tempList.add(3, temp);
                                    // Each extension ad is used once. Once the list is used up,
                                    // pages are appended without ads until onRefresh resets the
                                    // index.
                                    insideExtension++;
                                }
                            }

                            if (INDEX.equals(OUTSIDE)) {
                                // Same insertion as INSIDE, using the OUTSIDE extension list and
                                // its own index.
                                if (tempList.size() >= 3 && mOutsideExtensionList != null && mOutsideExtensionList.size() > outsideExtensiton) {

                                    PostsDetailsEntity temp = new PostsDetailsEntity();
                                    temp.setId(-1);

                                    Map<Object, Object> map = new HashMap<Object, Object>();
                                    map.put("type", "extension");
                                    map.put("store", mOutsideExtensionList.get(outsideExtensiton).getStore_name());
                                    map.put("title", mOutsideExtensionList.get(outsideExtensiton).getTitle());
                                    map.put("url", mOutsideExtensionList.get(outsideExtensiton).getUrl());
                                    map.put("click", mOutsideExtensionList.get(outsideExtensiton).getClick_url());
                                    map.put("ad_id", mOutsideExtensionList.get(outsideExtensiton).getAd_id());
                                    map.put("company", mOutsideExtensionList.get(outsideExtensiton).getCompany_name());
                                    map.put("reason", "extension");

                                    temp.setMap(map);
                                    tempList.add(3, temp);

                                    outsideExtensiton++;
                                }
                            }


                            if (INDEX.equals(SCHOOLMATE)) {
                                // SCHOOLMATE mode uses schoolmateCurrent as its extension index.
                                // onRefresh resets it in that mode.
                                if (tempList.size() >= 3 && mSchoolmateExtensionList != null && mSchoolmateExtensionList.size() > schoolmateCurrent) {

                                    PostsDetailsEntity temp = new PostsDetailsEntity();
                                    temp.setId(-1);

                                    Map<Object, Object> map = new HashMap<Object, Object>();
                                    map.put("type", "extension");
                                    map.put("store", mSchoolmateExtensionList.get(schoolmateCurrent).getStore_name());
                                    map.put("title", mSchoolmateExtensionList.get(schoolmateCurrent).getTitle());
                                    map.put("url", mSchoolmateExtensionList.get(schoolmateCurrent).getUrl());
                                    map.put("click", mSchoolmateExtensionList.get(schoolmateCurrent).getClick_url());
                                    map.put("company", mSchoolmateExtensionList.get(schoolmateCurrent).getCompany_name());

                                    map.put("ad_id", mSchoolmateExtensionList.get(schoolmateCurrent).getAd_id());
                                    map.put("reason", "extension");

                                    temp.setMap(map);
                                    tempList.add(3, temp);

                                    schoolmateCurrent++;
                                }
                            }


                            // The page, with any extension ad already inserted, is appended to the
                            // adapter's backing list.
                            mPostsDetailsList.addAll(tempList);

                            // An interval ad is added after pages whose size, extension included,
                            // is at least 10. For example, 9 posts plus an extension gives 10 and
                            // qualifies. SCHOOLMATE mode never gets one.
                            if (tempList.size() >= 10) {
                                if (INDEX.equals(INSIDE) && mInsideIntervalList != null) {
                                    if (mInsideIntervalList.size() > insideCurrent) {
                                        PostsDetailsEntity postsDetailsEntity = new PostsDetailsEntity();
                                        // Id -2 marks a row as an interval ad with keys "icon",
                                        // "ad_id", "click_url" and reason "fee". It is appended at
                                        // the end, after the page's posts.
                                        postsDetailsEntity.setId(-2);

                                        Map<Object, Object> map = new HashMap<Object, Object>();
                                        map.put("icon", mInsideIntervalList.get(insideCurrent).getUrl());
                                        map.put("ad_id", mInsideIntervalList.get(insideCurrent).getAd_id());
                                        map.put("click_url", mInsideIntervalList.get(insideCurrent).getClick_url());
                                        map.put("reason", "fee");

                                        postsDetailsEntity.setMap(map);
                                        mPostsDetailsList.add(postsDetailsEntity);

                                        insideCurrent++;
                                    }
                                } else if (INDEX.equals(OUTSIDE) && mOutsideIntervalList != null) {
                                    if (mOutsideIntervalList.size() > outsideCurrent) {
                                        PostsDetailsEntity postsDetailsEntity = new PostsDetailsEntity();
                                        postsDetailsEntity.setId(-2);

                                        Map<Object, Object> map = new HashMap<Object, Object>();
                                        map.put("icon", mOutsideIntervalList.get(outsideCurrent).getUrl());
                                        map.put("ad_id", mOutsideIntervalList.get(outsideCurrent).getAd_id());
                                        map.put("click_url", mOutsideIntervalList.get(outsideCurrent).getClick_url());
                                        map.put("reason", "fee");

                                        postsDetailsEntity.setMap(map);
                                        mPostsDetailsList.add(postsDetailsEntity);

                                        outsideCurrent++;
                                    }
                                }

                            }

                            // Notifying the inner adapter is enough, because the animation wrapper
                            // forwards data changes to the list.
                            mPostsListAdapter.notifyDataSetChanged();
                            // The next page starts at the server's cursor. If "cursor" is missing,
                            // the rows are already appended but mCursor keeps its old value.
                            mCursor = response.getInt("cursor");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The refresh marker is cleared whether or not parsing succeeded.
                        if (refersh) {
                            refersh = false;
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                mPullRefreshLayout.setRefreshing(false);
                if (loadMore != null) {
                    loadMore.setVisibility(View.GONE);
                }

                if (cp != null && cp.isShowing()) {
                    cp.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * 定义表情资源
     */
    public List<String> getExpressionRes(int getSum) {
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;

    }

    /**
     * List positions include header rows, so the data index is the position minus the header
     * count. Taps on the header or the footer fall outside the list range and are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mPostsDetailsList.size() != 0) {
            // For example, with one header, position 1 maps to index 0, and position size+1 is the
            // footer and returns early.
            int dataIndex = position - mChildListView.getHeaderViewsCount();
            if (dataIndex < 0 || dataIndex >= mPostsDetailsList.size()) {
                return;
            }
            Intent intent = new Intent();

            // Both hasTop branches and both inner branches put the same id, so INSIDE always opens
            // PostsActivity for the tapped post.
            if (INDEX.equals(INSIDE)) {
                if (hasTop) {
                    intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                } else {
                    if (position - 1 == mPostsDetailsList.size()) {
                        intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                    } else {
                        intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                    }
                }

                intent.setClass(getActivity(), PostsActivity.class);

            } else if (INDEX.equals(SCHOOLMATE)) {
                // The index works out to position minus header count in both branches, as in
                // INSIDE mode.
                int index_school;
                intent.setClass(getActivity(), PostsActivity.class);

                if (position - mChildListView.getHeaderViewsCount() == -1) {
                    index_school = position - mChildListView.getHeaderViewsCount();
                } else {
                    index_school = (position - mChildListView.getHeaderViewsCount());
                }
                intent.putExtra("id", mPostsDetailsList.get(index_school).getId());

            } else if (INDEX.equals(OUTSIDE)) {
                int index_school;
                if (position - mChildListView.getHeaderViewsCount() == -1) {
                    index_school = position - mChildListView.getHeaderViewsCount();
                } else {
                    index_school = (position - mChildListView.getHeaderViewsCount());
                }

                // OUTSIDE rows open CampusActivity with type 3 for the post's school. Posts whose
                // nickname is "admin" pass "office" as the school instead.
                intent.setClass(getActivity(), CampusActivity.class);

                if (mPostsDetailsList.get(index_school).getNickname().equals("admin")) {
                    intent.putExtra("type", 3);
                    intent.putExtra("school", "office");
                } else {
                    intent.putExtra("type", 3);
                    intent.putExtra("school", mPostsDetailsList.get(index_school).getSchool());
                }


            } else {
                // Fallback for any other INDEX value: opens the post by its id, like INSIDE.
                intent.setClass(getActivity(), PostsActivity.class);
                intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
            }
            startActivity(intent);

        }

    }

    /**
     * Inflates the INSIDE header with the list as parent only for layout parameters, without
     * attaching it. The pinned-topic list and the ad carousel are wired here.
     */
    public View insideHeaderView() {
        header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_school_header, mChildListView, false);
        mSchoolFeeLayout = (RelativeLayout) header.findViewById(R.id.activity_school_fee_layout);
        mScrollListView = (ListView) header.findViewById(R.id.activity_school_header_listview);

        mHeaderVp = (MyViewPager) header.findViewById(R.id.activity_school_header_header_vp);

        // The ad band spans the screen width, and its height is width*3/16. For example, 1080 px
        // wide gives a band 202 px tall.
        mSchoolFeeLayout.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenWidth(getActivity()) * 3 / 16));

        // Pager height is the band height minus 12dp and its width is six times that. For example,
        // 1080 px at density 3 gives 202 - 36 = 166 tall and 996 wide.
        int height = ScreenUtils.getScreenWidth(getActivity()) * 3 / 16 - DensityUtil.dip2px(getActivity(), 12);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height * 6, height);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mHeaderVp.setLayoutParams(lp);
        // The band stays hidden unless setHeaderAdapter finds at least one top ad.
        mSchoolFeeLayout.setVisibility(View.GONE);

        mHeaderGroup = (LinearLayout) header.findViewById(R.id.activity_school_header_group);

        // mSchoolHeaderItemAdapter was created in initHeaderData before setAdapter ran, so it is
        // already set when this header is built.
        mScrollListView.setAdapter(mSchoolHeaderItemAdapter);
        mScrollListView.setOnItemClickListener(myItemClickListener);

        setHeaderAdapter();

        return header;
    }

    /**
     * SCHOOLMATE header: a full-width cover image half as tall as it is wide, plus the user's
     * avatar, which opens the timeline.
     */
    public View schoolmateHeaderView() {
        header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_shcoolmate_header, mChildListView, false);

        mSchoolmateImg = (ImageView) header.findViewById(R.id.activity_schoolmate_img);
        mSchoolmateHead = (YuanImageView) header.findViewById(R.id.activity_schoolmate_head);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()), ScreenUtils.getScreenWidth(getActivity()) / 2);
        mSchoolmateImg.setLayoutParams(lp);
        mSchoolmateImg.setScaleType(ScaleType.FIT_XY);

        initSchoolmateData();

        mSchoolmateHead.setOnClickListener(this);

        return header;
    }

    /**
     * 获取同学圈消息数量
     */
    private void getSchoolmateMessage() {
        // The count URL ends in "clean=". This call appends 0, while tapping the badge appends 1.
        HttpUtils.get(mSchoolmateMessageUrl + 0, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response != null) {
                        // A missing "count" key throws JSONException, which is caught, and the
                        // badge is left as it was.
                        newMessageCount = response.getLong("count");

                        if (newMessageCount == 0) {
                            mNewMessage.setVisibility(View.GONE);
                        } else {
                            ImageLoader.getInstance().displayImage(UserUtils.getInstance(getActivity()).getIcon(), mNewMessageHead, Config.headOptions);
                            mNewMessage.setVisibility(View.VISIBLE);
                            // Counts above 99 show as "99+", so 150 becomes "99+条新消息" and 7
                            // becomes "7条新消息".
                            String s = newMessageCount > 99 ? "99+条新消息" : newMessageCount + "条新消息";
                            mNewMessageCount.setText(s);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();

            }
        });
    }

    /**
     * 显示用户头像
     */
    private void initSchoolmateData() {
        // The avatar URL is kept in the icon field because tapping the avatar passes it to
        // TimeLineActivity.
        icon = UserUtils.getInstance(getActivity()).getIcon();
        if (icon != null) {
            ImageLoader.getInstance().displayImage(icon, mSchoolmateHead, Config.headOptions);
        }
    }

    /**
     * 校园圈子头部布局
     */
    public View outsideHeaderView() {
        // OUTSIDE header: a row of hot schools and a paged strip of hot people with left and right
        // arrows, plus a link to all schools.
        header = LayoutInflater.from(getActivity()).inflate(R.layout.activity_school_ouside_header, mChildListView, false);
        mHotSchoolLayout = (LinearLayout) header.findViewById(R.id.activity_school_hot_layout);
        mHotPeopleGv = (MyViewPager) header.findViewById(R.id.activity_school_outside_gv);

        // The strip is screen-wide and one sixth of the width tall, placed between the two arrow
        // images with 10 px side margins.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(getActivity()),
                ScreenUtils.getScreenWidth(getActivity()) / 6);

        lp.addRule(RelativeLayout.LEFT_OF, R.id.campus_post_list_right);
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.campus_post_list_left);
        lp.setMargins(10, 0, 10, 0);

        mHotPeopleGv.setLayoutParams(lp);
        // Keeps up to five pages on either side alive, so paging with the arrows does not
        // re-inflate them.
        mHotPeopleGv.setOffscreenPageLimit(5);

        ImageView leftImg = (ImageView) header.findViewById(R.id.campus_post_list_left);
        ImageView rightImg = (ImageView) header.findViewById(R.id.campus_post_list_right);
        TextView moreHotSchool = (TextView) header.findViewById(R.id.activity_school_out_hot_school_more);

        leftImg.setOnClickListener(this);
        rightImg.setOnClickListener(this);
        moreHotSchool.setOnClickListener(this);
        return header;
    }

    /**
     * Loads hot schools and hot people in parallel. Each request fills its own part of the OUTSIDE
     * header.
     */
    private void initOutsideData() {
        hasTop = true;
        initHotSchoolData();
        initPeopleData();
    }

    /**
     * 初始化热门推荐人，每页5个
     */
    private void initPeopleData() {
        // Splits the hot-people results into pages of 5 for the pager. For example, 12 people
        // become pages of 5, 5 and 2, and an empty result leaves the pager without an adapter.
        HttpUtils.get(mHotPeopleUrl, new JsonHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && !response.has("errno")) {
                    try {
                        mPeopleList = JSONObject.parseArray(response.getJSONArray("results").toString(), PostsForwardsEntity.class);

                        if (mPeopleList == null || mPeopleList.size() == 0) {

                        } else {
                            List<List<PostsForwardsEntity>> mForwardsList = new ArrayList<List<PostsForwardsEntity>>();
                            for (int i = 0; i < mPeopleList.size(); i += 5) {
                                List<PostsForwardsEntity> temp = new ArrayList<PostsForwardsEntity>();

                                // The inner loop stops at i+5 and skips indexes past the end,
                                // which is how the last page comes out short.
                                for (int j = i; j < i + 5; j++) {
                                    if (j < mPeopleList.size()) {
                                        temp.add(mPeopleList.get(j));
                                    }
                                }
                                mForwardsList.add(temp);

                            }

                            mHotPeopleGv.setAdapter(new HotPeopleHotAdapter(getActivity(), mForwardsList));

                        }
                    } catch (JSONException e) {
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

    /**
     * 初始化热门学校
     */
    private void initHotSchoolData() {
        // Shows at most 4 hot schools, each with an equal share of the row width through weight 1.
        // Tapping one opens SchoolDetailsActivity with its name.
        HttpUtils.get(mHotSchoolUrl, new JsonHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && !response.has("errno")) {
                    try {
                        mSchoolDetailsList = JSONObject.parseArray(response.getJSONArray("results").toString(), SchoolDetailsEntity.class);

                        if (mSchoolDetailsList == null || mSchoolDetailsList.size() == 0) {

                        } else {
                            // A list of 7 schools shows the first 4, and a list of 2 shows both.
                            int size = mSchoolDetailsList.size() <= 4 ? mSchoolDetailsList.size() : 4;

                            for (int i = 0; i < size; i++) {
                                final String schoolName = mSchoolDetailsList.get(i).getName();
                                View view = LayoutInflater.from(getActivity()).inflate(R.layout.hot_school_item, null);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
                                lp.weight = 1;
                                // Logos are square, one fifth of the screen width, so 1080 px
                                // gives 216 px.
                                LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(getActivity()) / 5, ScreenUtils.getScreenWidth(getActivity()) / 5);
                                view.setLayoutParams(lp);

                                YuanImageView mSchoolLogo = (YuanImageView) view.findViewById(R.id.activity_school_hot_schoollogo);
                                TextView mSchoolNmae = (TextView) view.findViewById(R.id.activity_school_hot_schoolname);

                                mSchoolLogo.setLayoutParams(logoLp);
                                mSchoolLogo.setScaleType(ScaleType.FIT_XY);
                                mSchoolNmae.setText(schoolName);

                                ImageLoader.getInstance().displayImage(mSchoolDetailsList.get(i).getIcon(), mSchoolLogo, Config.schoolOptions);

                                view.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), SchoolDetailsActivity.class);
                                        intent.putExtra("SCHOOL_NAME", schoolName);
                                        startActivity(intent);
                                    }

                                });

                                // Views are appended to the layout as they are built, so the row
                                // order follows the server's order.
                                mHotSchoolLayout.addView(view);
                            }
                        }
                    } catch (JSONException e) {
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

    /**
     * 实现轮播图的组成（圆点和广告图片）
     */
    public void setHeaderAdapter() {
        mHeaderViewList = new ArrayList<View>();

        /**从网络获取**/
        try {
            // With no top ads it returns early, leaving the band hidden and the carousel thread
            // not started.
            if ((mUrlList == null || mUrlList.size() == 0)) {
                return;
            }
            mSchoolFeeLayout.setVisibility(View.VISIBLE);

            // Caps the carousel at 6 pages. For example, 9 top ads show the first 6.
            int size = mUrlList.size() <= 6 ? mUrlList.size() : 6;

            if (size != 0) {
                hasTop = true;
            }

            for (int i = 0; i < size; i++) {
                ImageView img = new ImageView(getActivity());

                img.setScaleType(ScaleType.FIT_XY);
                img.setBackgroundColor(Color.parseColor("#EEEEEE"));

                ImageLoader.getInstance().displayImage(mUrlList.get(i).getUrl(), img, Config.adOptions);

                mHeaderViewList.add(img);
            }

            // Dots are created in page order, and only the first starts as selected.
            imageViews = new ImageView[mHeaderViewList.size()];
            // 依次循环，根据页面添加底部圆点
            for (int i = 0; i < mHeaderViewList.size(); i++) {
                imageView = new ImageView(getActivity());

                // Dots are 10x10 px with a 5 px margin on each side, in raw pixels rather than dp.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                lp.setMargins(5, 5, 5, 5);
                lp.gravity = Gravity.CENTER;
                imageView.setLayoutParams(lp);

                imageViews[i] = imageView;
                if (i == 0) {// 初始加载第一个页面时，第一个圆点是亮的，其余的是暗的
                    imageViews[i].setBackgroundResource(R.drawable.advertisement_selected_sign);
                } else {
                    imageViews[i].setBackgroundResource(R.drawable.advertisement_unselected_sign);
                }
                mHeaderGroup.addView(imageViews[i]);
            }

            // Stored in the static field so that refershHandler can reach it.
            feeAdvAdapter = new FeeAdvAdapter(mHeaderViewList, mUrlList, getActivity(), dao);
            mHeaderVp.setAdapter(feeAdvAdapter);
            // The first page is on screen right away, so its display is recorded now with face 1.
            // Later pages are counted in onPageSelected with face = position + 1.
            updateFeeInfo(mUrlList.get(0).getAd_id(), 1);
            mHeaderVp.setOnPageChangeListener(new GuidePageChangeListener());

            // Touching the pager pauses automatic paging until the finger lifts. Returning false
            // lets the pager still receive the touch for swiping.
            mHeaderVp.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            isContinue = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            isContinue = true;
                            break;
                        default:
                            isContinue = true;
                            break;
                    }
                    return false;
                }
            });

            // The thread loops until onDestroy sets stopCarousel. Each pass with isContinue set
            // posts the current index to viewHandler, then whatOption advances it and sleeps 5 s.
            if (isFirstAddHeader) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (!stopCarousel) {
                            if (isContinue) {

                                // The message number is the page index, at most 5 for 6 pages, so
                                // it cannot collide with the 1002 refresh message.
                                viewHandler.sendEmptyMessage(what.get());
                                whatOption();
                            }
                        }
                    }
                }).start();
            }
            isFirstAddHeader = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one display to the stored record for this ad and writes it back with the given face and
     * the unchanged click count. The id is converted to int through its string form, so ids beyond
     * int range throw NumberFormatException.
     */
    private void updateFeeInfo(long id, int face) {

        FeeBean feeInfo = dao.getFeeInfo(Integer.parseInt(String.valueOf(id)));
        feeInfo.setDisplays(feeInfo.getDisplays() + 1);
        dao.setFeeInfo(id, face, feeInfo.getClicks(), feeInfo.getDisplays());

    }

    /**
     * The first call reports every stored ad record to the server and replaces the ad lists from
     * the reply, then builds the view in onFinish. Later calls only reload the lists from the
     * cached reply.
     */
    private void getFeeInfo() {
        cp = ColaProgress.show(getActivity(), "", true, false, null);
        if (firstFee) {

            List<FeeBean> list = new ArrayList<>();

            // A fragment made with the no-argument constructor, or given a null dao, gets its own
            // SQLiteDao here before any query.
            if (dao == null) {
                dao = new SQLiteDao(getActivity());
                SQLiteDao.getDatabaseConn();
            }
            List<Map<String, String>> allFeeInfo = dao.getAllFeeInfo();
            for (int i = 0; i < allFeeInfo.size(); i++) {
                // Each stored row holds id, face, clicks and displays as strings. They are parsed
                // into a FeeBean, and a non-numeric value throws NumberFormatException.
                FeeBean feeBean = new FeeBean(Long.parseLong(allFeeInfo.get(i).get("id")), Integer.parseInt(allFeeInfo.get(i).get("face")), Integer.parseInt(allFeeInfo.get(i).get("clicks")), Integer.parseInt(allFeeInfo.get(i).get("displays")));
                list.add(feeBean);
            }

            FeeRequestBean feeRequestBean = new FeeRequestBean(list);

            // Stays null only if building the entity throws, and then the post is sent with no
            // body.
            StringEntity entity = null;

            try {
                entity = new StringEntity(JSONArray.toJSON(feeRequestBean).toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.2:8008/ad/newfee"),
                    BaseActivity.initHeader(), "application/json", entity, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            // The local ad table is emptied as soon as the server accepts the
                            // report, so the same counts are not sent twice.
                            dao.delete("fee", null, null);
                            try {
                                if (response != null) {
                                    org.json.JSONArray json = response.getJSONArray("results");
                                    if (json != null) {
                                        // The raw results are cached so that later getFeeInfo
                                        // calls, including the 1002 refresh, can rebuild the lists
                                        // without a request.
                                        Util.saveFeeInfo(getActivity(), json.toString());

                                        List<FeeResponseBean> list = JSONArray.parseArray(json.toString(), FeeResponseBean.class);

                                        if (list != null && list.size() != 0) {
                                            mInsideIntervalList = new ArrayList<FeeResponseBean>();
                                            mOutsideIntervalList = new ArrayList<FeeResponseBean>();
                                            mInsideExtensionList = new ArrayList<FeeResponseBean>();
                                            mOutsideExtensionList = new ArrayList<FeeResponseBean>();
                                            mSchoolmateExtensionList = new ArrayList<FeeResponseBean>();
                                            mUrlList = new ArrayList<FeeResponseBean>();
                                            // Sorts ads into six lists by ad_tag: in-list
                                            // interval, out-list interval, top carousel, and
                                            // extensions for INSIDE, OUTSIDE and SCHOOLMATE.
                                            // Unknown tags are dropped.
                                            for (int i = 0; i < list.size(); i++) {
                                                if (list.get(i).getAd_tag().equals(Config.SCHHOL_IN_LIST_INTERVAL)) {
                                                    mInsideIntervalList.add(list.get(i));
                                                } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUT_LIST_INTERVAL)) {
                                                    mOutsideIntervalList.add(list.get(i));
                                                } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_IN_LIST_TOP)) {
                                                    mUrlList.add(list.get(i));
                                                } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_INSIDE_EXTENSION)) {
                                                    mInsideExtensionList.add(list.get(i));
                                                } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUTSIDE_EXTENSION)) {
                                                    mOutsideExtensionList.add(list.get(i));
                                                } else if (list.get(i).getAd_tag().equals(Config.STUDENT_CIRCLE_EXTENSION)) {
                                                    mSchoolmateExtensionList.add(list.get(i));
                                                }
                                            }

                                        }
                                    } else {
                                        // Stores an empty cache and empty lists, so later pages
                                        // get no ads and the carousel stays hidden.
                                        Util.saveFeeInfo(getActivity(), "");
                                        mInsideIntervalList = new ArrayList<FeeResponseBean>();
                                        mOutsideIntervalList = new ArrayList<FeeResponseBean>();
                                        mUrlList = new ArrayList<FeeResponseBean>();
                                        mInsideExtensionList = new ArrayList<FeeResponseBean>();
                                        mOutsideExtensionList = new ArrayList<FeeResponseBean>();
                                        mSchoolmateExtensionList = new ArrayList<FeeResponseBean>();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, org.json.JSONObject errorResponse) {
                            // On failure the cache is emptied and the lists keep their previous
                            // values. On the first call they are null, so every ad branch in
                            // initData and setHeaderAdapter is skipped.
                            Util.saveFeeInfo(getActivity(), "");
                        }

                        @Override
                        public void onFinish() {
                            // Runs after success or failure. Building the view here means the feed
                            // appears even when the ad request fails, just without ads.
                            if (cp != null && cp.isShowing()) {
                                cp.dismiss();
                            }

                            initView(view);

                        }

                    });
            // Set immediately after the request is queued, not when it completes.
            firstFee = false;
        } else {

            // An empty or missing cache leaves the existing lists untouched.
            String feeInfo = Util.getFeeInfo(getActivity());
            if (feeInfo != null && !feeInfo.isEmpty()) {

                List<FeeResponseBean> list = JSONArray.parseArray(feeInfo, FeeResponseBean.class);

                if (list != null && list.size() != 0) {
                    mInsideIntervalList = new ArrayList<FeeResponseBean>();
                    mOutsideIntervalList = new ArrayList<FeeResponseBean>();
                    mInsideExtensionList = new ArrayList<FeeResponseBean>();
                    mOutsideExtensionList = new ArrayList<FeeResponseBean>();
                    mSchoolmateExtensionList = new ArrayList<FeeResponseBean>();
                    mUrlList = new ArrayList<FeeResponseBean>();
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getAd_tag().equals(Config.SCHHOL_IN_LIST_INTERVAL)) {
                            mInsideIntervalList.add(list.get(i));
                        } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUT_LIST_INTERVAL)) {
                            mOutsideIntervalList.add(list.get(i));
                        } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_IN_LIST_TOP)) {
                            mUrlList.add(list.get(i));
                        } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_INSIDE_EXTENSION)) {
                            mInsideExtensionList.add(list.get(i));
                        } else if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUTSIDE_EXTENSION)) {
                            mOutsideExtensionList.add(list.get(i));
                        } else if (list.get(i).getAd_tag().equals(Config.STUDENT_CIRCLE_EXTENSION)) {
                            mSchoolmateExtensionList.add(list.get(i));
                        }
                    }

                }

                // Top ads alone are enough to mark the header as having content.
                if (mUrlList.size() != 0) {
                    hasTop = true;
                }

            }
        }

    }

    /**
     * 初始化头部数据
     */
    private void initHeaderData() {
        HttpUtils.get(mHeaderUrl, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (response != null && !response.has("errno")) {
                    try {
                        org.json.JSONArray arr = response.getJSONArray("results");
                        mSchoolPostsHeaderList = JSONObject.parseArray(arr.toString(), PostsDetailsEntity.class);
                        mSchoolHeaderItemAdapter = new SchoolHeaderItemAdapter(getActivity(), mSchoolPostsHeaderList);

                        if (mSchoolPostsHeaderList == null || mSchoolPostsHeaderList.size() == 0) {
                            hasTop = false;
                        } else {
                            hasTop = true;
                        }

                        setAdapter();
                    } catch (JSONException e) {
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

    /**
     * Runs on the main thread. Index messages from the carousel thread move the pager. Message
     * 1002 rebuilds the carousel from the cached ads and then schedules itself again 10 minutes
     * later.
     */
    private Handler viewHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1002) {
                shouldGet = true;

                // Pages and dots are cleared before reloading, so the rebuilt carousel does not
                // keep the old pages.
                mHeaderViewList.clear();

                if (feeAdvAdapter != null) {
                    feeAdvAdapter.notifyDataSetChanged();
                }
                mHeaderGroup.removeAllViews();
                getFeeInfo();

                insideHeaderView();
                /**设置页面10分钟刷新一次**/
                viewHandler.sendEmptyMessageDelayed(1002, 600 * 1000);

            } else {
                // Any other message number is used directly as the page index to show.
                mHeaderVp.setCurrentItem(msg.what);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Clears the refresh marker and keeps the carousel thread from being started again on the
        // next setHeaderAdapter.
        if (shouldGet) {
            shouldGet = false;
            isFirstAddHeader = false;

        }

        destory = false;
    }

    /**
     * 在子线程中调用主线程类的handler
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                // The full-size original is uploaded here before file and picPath are nulled
                // below. The comment itself was posted with the compressed bytes.
                sendBigImage(file, picPath);

                mReplyContentEt.setText("");
                more.setVisibility(View.GONE);
                expressionContainer.setVisibility(View.GONE);
                posts_detail_moji.setVisibility(View.VISIBLE);
                posts_detail_moji_check.setVisibility(View.GONE);
                BaseTools.hideKeyboard(getActivity());

                // Resets the attach button to its default camera image.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
                BitmapDrawable bm = new BitmapDrawable(bitmap);
                posts_detail_commimage.setImageDrawable(bm);

                file = null;
                picPath = null;
                imageByte = null;

                mReplyLayout.setVisibility(View.GONE);
                // mReplysTv and count come from the REPLY option, so a reply without that option
                // having run first has no counter to update.
                mReplysTv.setText(String.valueOf(++count));
                T.showShort(getActivity(), "回复成功");

            } else if (msg.what == 2) {
                // A list cleared here keeps the current adapter. The first page from the new URL
                // is appended to it.
                mDataUrl = msg.obj.toString();

                mPostsDetailsList.clear();
                mCursor = 0;
                initData();
            } else if (msg.what == 5) {
                mNewMessage.setVisibility(View.GONE);
            }
        }

    };

    /**
     * Runs on the carousel thread. It advances the page index, wraps it back to 0 past the last
     * dot, then sleeps 5 s. For example, with 3 pages, 2 becomes 3 and then 3 - 3 = 0. An
     * interrupted sleep is ignored.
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Opening the emoji panel hides the keyboard and swaps in the checked emoji icon.
            case R.id.posts_detail_moji:
                // 隐藏键盘
                more.setVisibility(View.VISIBLE);
                posts_detail_moji.setVisibility(View.GONE);
                posts_detail_moji_check.setVisibility(View.VISIBLE);
                expressionContainer.setVisibility(View.VISIBLE);
                BaseTools.hideKeyboard(getActivity());
                break;

            case R.id.posts_detail_moji_check:
                posts_detail_moji.setVisibility(View.VISIBLE);
                posts_detail_moji_check.setVisibility(View.GONE);
                expressionContainer.setVisibility(View.GONE);
                more.setVisibility(View.GONE);
                break;

            // Shows the photo source sheet. The choice comes back through onClick(int).
            case R.id.posts_detail_commimage:
                ActionSheet.showSheet(getActivity(), this, this);
                ActionSheet.settitle("选择本地图片");
                ActionSheet.setcontent("拍照");
                break;

            case R.id.posts_detail_sent:
                commContent = mReplyContentEt.getText().toString();

                // The hint "说点什么吧" is set by the REPLY option, so it means a reply to the topic
                // itself. Any other hint sends replytophone as the reply target.
                if (mReplyContentEt.getHint().equals("说点什么吧")) {
                    sendComm("");
                } else {
                    sendComm(replytophone);
                }

                break;

            case R.id.posts_detail_comm:
                more.setVisibility(View.GONE);
                expressionContainer.setVisibility(View.GONE);
                posts_detail_moji.setVisibility(View.VISIBLE);
                posts_detail_moji_check.setVisibility(View.GONE);
                break;

            // Opens the message list with request code 1005, sends the count request with 1
            // appended, and hides the badge one second later through handler message 5.
            case R.id.activity_school_new_message:
                Intent messageIntent = new Intent(getActivity(), SchoolMessageListActivity.class);
                messageIntent.putExtra("isnew", newMessageCount);
                startActivityForResult(messageIntent, 1005);
                HttpUtils.get(mSchoolmateMessageUrl + 1, new JsonHttpResponseHandler("UTF-8") {
                });
                handler.sendEmptyMessageDelayed(5, 1000);
                break;

            // The arrows step the hot-people pager one page at a time. Page 0 ignores the left
            // arrow.
            case R.id.campus_post_list_left:
                int leftIndex = mHotPeopleGv.getCurrentItem();
                if (leftIndex != 0) {
                    mHotPeopleGv.setCurrentItem(leftIndex - 1, true);
                }
                break;
            case R.id.campus_post_list_right:
                int rightIndex = mHotPeopleGv.getCurrentItem();
                if (rightIndex != mHotPeopleGv.getChildCount() - 1) {
                    mHotPeopleGv.setCurrentItem(rightIndex + 1, true);
                }
                break;
            case R.id.activity_school_out_hot_school_more:
                /**跳转到所有学校**/
                Intent intent = new Intent(getActivity(), AllSchoolActivity.class);
                intent.putExtra("school", school);
                startActivity(intent);

                break;

            // Opens the user's timeline with the school, phone and avatar URL captured earlier.
            case R.id.activity_schoolmate_head:
                Intent schoolmateIntent = new Intent(getActivity(), TimeLineActivity.class);
                schoolmateIntent.putExtra("school", school);
                schoolmateIntent.putExtra("phone", phone);
                schoolmateIntent.putExtra("icon", icon);
                startActivity(schoolmateIntent);
                break;
        }
    }

    /**
     * With an image attached, it uploads the compressed bytes to Qiniu under the key picPath, then
     * posts the reply with that image. Without an image, it posts text only, and empty text just
     * dismisses the progress dialog.
     */
    public void sendComm(final String replyto) {
        cp = ColaProgress.show(getActivity(), "", true, false, null);
        if (file != null && picPath != null) {
            UploadManager manager2 = new UploadManager();
            // The upload uses imageByte, the compressed copy, and the original file is sent later
            // by sendBigImage.
            manager2.put(imageByte, picPath, "QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject res) {
                    // Only HTTP 200 from the upload continues to the reply post. Any other status
                    // shows the upload failure message.
                    if (info.statusCode == 200) {
                        PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
                        postsDetailCommEntity.setId(id);
                        if (!commContent.equals("") || commContent != null) {
                            postsDetailCommEntity.setContent(commContent);
                        }
                        postsDetailCommEntity.setCreator(UserUtils.getInstance(getActivity()).getPhone());
                        if (!replyto.equals("") && replyto != null) {
                            postsDetailCommEntity.setReply_to_phone(replyto);
                        }

                        // A single-element pics array holding the image host prefix plus the
                        // upload key.
                        String[] pic = new String[]{new String()};
                        pic[0] = AppContacts.url("http://images.example/") + picPath;
                        postsDetailCommEntity.setPics(pic);
                        try {

                            StringEntity stringEntity = new StringEntity(JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                            HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.1:8888//school/") + school + "/replys", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      org.json.JSONObject response) {
                                    cp.dismiss();
                                    if (response != null) {
                                        // On success, message 1 clears the composer, hides the bar
                                        // and bumps the counter.
                                        if (JsonLoginRegiste.isSuccess(response)) {
                                            mReplyLayout.setVisibility(View.VISIBLE);
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            try {
                                                // Three errno values map to messages: user missing,
                                                // sensitive words and post missing. Other codes show
                                                // nothing.
                                                if (response.getString("errno").equals("200017")) {
                                                    T.showShort(getActivity(), "用户不存在");
                                                } else if (response.getString("errno").equals("100017")) {
                                                    T.showShort(getActivity(), "您的回复包含敏感词");
                                                } else if (response.getString("errno").equals("400005")) {
                                                    T.showShort(getActivity(), "帖子不存在");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    if (cp != null && cp.isShowing()) {
                                        cp.dismiss();
                                    }
                                }
                            });

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        cp.dismiss();
                        T.showShort(getActivity(), "图片上传失败");
                    }
                }
            }, null);

        } else {
            PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
            postsDetailCommEntity.setId(id);
            // A text-only reply is sent only when there is text.
            if (!commContent.equals("") && commContent != null) {
                postsDetailCommEntity.setContent(commContent);
                postsDetailCommEntity.setCreator(UserUtils.getInstance(getActivity()).getPhone());
                if (!replyto.equals("") && replyto != null) {
                    postsDetailCommEntity.setReply_to_phone(replyto);
                }
                try {
                    StringEntity stringEntity = new StringEntity(JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                    HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.1:8888//school/") + school + "/replys", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              org.json.JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            cp.dismiss();
                            if (response != null) {
                                if (JsonLoginRegiste.isSuccess(response)) {
                                    handler.sendEmptyMessage(1);
                                } else {
                                    try {
                                        if (response.getString("errno").equals("200017")) {
                                            T.showShort(getActivity(), "用户不存在");
                                        } else if (response.getString("errno").equals("100017")) {
                                            T.showShort(getActivity(), "您的回复包含敏感词");
                                        } else if (response.getString("errno").equals("400005")) {
                                            T.showShort(getActivity(), "帖子不存在");
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            if (cp != null && cp.isShowing()) {
                                cp.dismiss();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                cp.dismiss();
            }
        }
    }

    /**
     * Builds one emoji grid page: page 1 takes names 0 to 19, page 2 takes 20 to the end (15 of
     * the 35), and each ends with "delete_expression". reslist must hold at least 20 names, or
     * subList throws.
     */
    public View getGridChildView(int i) {
        View view = View.inflate(getActivity(), R.layout.expression_gridview,
                null);
        GridView gv = (GridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(getActivity(), 1,
                list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A tapped expression name is resolved by reflection to the SmileUtils field of
                // the same name. That field's value is passed to getSmiledText and appended to the
                // reply text.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class
                                .forName("com.belrilor.ixuehao.message.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        mReplyContentEt.append(SmileUtils.getSmiledText(getActivity(),
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(mReplyContentEt.getText())) {

                            // Deletes the text before the cursor. If the text from the last "[" up
                            // to the cursor is a known SmileUtils key, the whole key goes.
                            // Otherwise one character goes. For example, a 4-character key at
                            // offsets 2 to 6 with the cursor at 6 deletes 2 to 6.
                            int selectionStart = mReplyContentEt.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mReplyContentEt.getText().toString()
                                        .substring(0, selectionStart);
                                int tempSelectionStart = body.lastIndexOf("[");// 获取最后一个表情的位置
                                if (tempSelectionStart != -1) {
                                    CharSequence cs = body.substring(
                                            tempSelectionStart, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mReplyContentEt.getEditableText().delete(tempSelectionStart,
                                                selectionStart);
                                    else
                                        mReplyContentEt.getEditableText().delete(selectionStart - 1,
                                                selectionStart);
                                } else {
                                    mReplyContentEt.getEditableText().delete(selectionStart - 1,
                                            selectionStart);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    /**
     * Action-sheet button 2 opens the gallery and 0 opens the camera. Other indexes do nothing.
     */
    @Override
    public void onClick(int whichButton) {
        if (whichButton == 2) {
            selectPicFromLocal();
        } else if (whichButton == 0) {
            selectPicFromCamera();
        }

    }

    /**
     * 从图库获取图片
     */
    public void selectPicFromLocal() {
        // Before KitKat it uses a GET_CONTENT picker for images, and on later versions it uses
        // ACTION_PICK on MediaStore images. Both return with request code 2.
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 2);
    }

    /**
     * 从相机获取图片
     */
    public void selectPicFromCamera() {
        // The camera writes to a file named after the current time in milliseconds plus ".jpg", so
        // external storage must be mounted. The result returns with request code 1.
        if (!isExitsSdcard()) {
            Toast.makeText(getActivity().getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
            return;
        }

        picPath = System.currentTimeMillis() + ".jpg";
        file = new File(PathUtil.getInstance().getImagePath(), picPath);

        file.getParentFile().mkdirs();
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), 1);
    }

    /**
     * 发送高清图片
     */
    private void sendBigImage(File file, String bigpath) {
        if (bigpath != null) {
            if (manager == null) {
                manager = new UploadManager();
            }
            String s = bigpath.replace(".jpg", "_big.jpg");
            manager.put(file, s, "QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject res) {

                }
            }, null);
        }

    }

    public static boolean isExitsSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    // 获取选中图片的路径
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            } else if (requestCode == 1) {
                if (file != null && file.exists()) {
                    Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
                    int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
                    Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    imageByte = BitmapUtils.comp(newBitmap);
                    posts_detail_commimage.setImageBitmap(newBitmap);
                }
            }
        }
    }

    /**
     * 发送选中的图片
     *
     * @param selectedImage
     */
    private void sendPicByUri(Uri selectedImage) {
        Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                null, null, null, null);
        if (cursor != null) {
            String picturePath = null;
            try {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (columnIndex != -1) {
                        picturePath = cursor.getString(columnIndex);
                    }
                }
            } finally {
                // The cursor is closed in finally, so a failed read does not leak it.
                cursor.close();
            }

            // Some providers return the literal string "null" for the path, and that is treated
            // like a missing path.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
            imageByte = BitmapUtils.comp(bitmap);
            posts_detail_commimage.setImageBitmap(bitmap);
            file = new File(picturePath);
            picPath = System.currentTimeMillis() + ".jpg";
        } else {
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(getActivity(), "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
            imageByte = BitmapUtils.comp(bitmap);
            posts_detail_commimage.setImageBitmap(bitmap);
            picPath = System.currentTimeMillis() + ".jpg";
        }

    }

    /**
     * Forwards topic id with optional comment content. Success closes the forward panel, and five
     * errno values map to dialog messages.
     */
    public void turnPosts(final int id, String content) {
        cp = ColaProgress.show(getActivity(), "", true, false, null);
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        StringEntity stringEntity = null;
        try {
            jsonObject.put("creator", UserUtils.getInstance(getActivity()).getPhone());
            jsonObject.put("topic_id", id);
            jsonObject.put("school", UserUtils.getInstance(getActivity()).getSchool());
            jsonObject.put("content", content);
            // If building the body fails, stringEntity stays null and the post is still sent.
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.post(getActivity(), AppContacts.url("http://203.0.113.1:8888//school/") + school + "/topics/forward", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                if (response != null) {
                    if (JsonLoginRegiste.isSuccess(response)) {
                        fastView.dismiss();
                        T.showShort(getActivity(), "转发成功");
                    } else {
                        try {
                            if (response.getString("errno").equals("200017")) {
                                BaseTools.setDialog("用户不存在",
                                        getActivity());
                            } else if (response.getString("errno").equals("400001")) {
                                BaseTools.setDialog("学校不存在",
                                        getActivity());
                            } else if (response.getString("errno").equals("400004")) {
                                BaseTools.setDialog("当前用户不属于该学校",
                                        getActivity());
                            } else if (response.getString("errno").equals("400005")) {
                                BaseTools.setDialog("帖子不存在",
                                        getActivity());
                            } else if (response.getString("errno").equals("400006")) {
                                BaseTools.setDialog("转发人和发帖人一样",
                                        getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        destory = false;
    }

    /**
     * Stops the carousel thread at its next loop check and drops pending viewHandler messages,
     * including a scheduled 1002 refresh.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCarousel = true;
        viewHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 无内容显示view
     */
    public View insideEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.activity_school_inside_empty_layout, null);
        ImageView empty = (ImageView) view.findViewById(R.id.activity_school_empty_posts);

        empty.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreatePostsActivity.class);
                startActivity(intent);
            }

        });
        return view;
    }

    /**
     * 无内容显示view
     */
    public View schoolmateEmptyView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.activity_school_schoolmate_empty_layout, null);
    }

    /**
     * Restarts paging for the current mode: it clears rows, resets the cursor and that mode's ad
     * indexes, and marks first so the adapter is chosen again. INSIDE also removes its header and
     * reloads pinned topics, which rebuilds the list through setAdapter.
     */
    @Override
    public void onRefresh() {
        refersh = true;
        first = true;

        if (INDEX.equals(INSIDE)) {
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics?order=create&cursor=";
            mHeaderUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/tops_all";

            if (mPostsDetailsList != null) {
                mPostsDetailsList.clear();
            }

            mChildListView.removeHeaderView(header);

            mCursor = 0;
            insideCurrent = 0;
            insideExtension = 0;

            initHeaderData();
        } else if (INDEX.equals(SCHOOLMATE)) {
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/" + phone + "/friends?cursor=";

            if (mPostsDetailsList != null) {
                mPostsDetailsList.clear();
            }

            mCursor = 0;
            schoolmateCurrent = 0;
            initData();

        } else if (INDEX.equals(OUTSIDE)) {
            mHotSchoolUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/hotschools";
            mHotPeopleUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/users/hot?phone=" + phone;
            mDataUrl = AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/outside?cursor=";

            if (mPostsDetailsList != null) {
                mPostsDetailsList.clear();
            }

            mCursor = 0;
            outsideCurrent = 0;
            outsideExtensiton = 0;

            initData();

        }
    }

    /**
     * Called by the adapter for each row. Clicking the row's toggle slides its options panel in or
     * out, stores the new visibility in show's tag, and remembers the panel for optionListener.
     */
    private MyClickListener listener = new MyClickListener() {

        @Override
        public void onClick(final View view, final PostsDetailsEntity entity, final FrameLayout layout, final View show) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionLayout = layout;

                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.startAnimation(mLayoutOutAnimation);
                        layout.setVisibility(View.GONE);
                        show.setTag(layout.getVisibility());
                    } else if (layout.getVisibility() == View.GONE) {
                        layout.startAnimation(mLayoutInAnimation);
                        layout.setVisibility(View.VISIBLE);
                        show.setTag(layout.getVisibility());
                    }

                }

            });

        }

    };

    /**
     * Called by the adapter for each option view. A click first hides the panel remembered by
     * listener, then acts on the tag: collect, praise, forward or reply.
     */
    private MyOptionListener optionListener = new MyOptionListener() {

        @Override
        public void onCLick(final View view, final String tag, final PostsDetailsEntity entity, final TextView likesTv, final TextView replysTv, final View icon) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionLayout.startAnimation(mLayoutOutAnimation);
                    optionLayout.setVisibility(View.GONE);

                    if (tag.equals(COLLECT)) {
                        //收藏
                        if ((boolean) view.getTag()) {
                            HttpUtils.delete(getActivity(), AppContacts.url("http://203.0.113.1:8888/school/") + entity.getSchool() + "/topics/" + phone + "/store?id=" + entity.getId(), BaseActivity.initHeader(), new ResponseHandlerInterface() {

                                @Override
                                public void setUseSynchronousMode(boolean useSynchronousMode) {

                                }

                                @Override
                                public void setRequestURI(URI requestURI) {

                                }

                                @Override
                                public void setRequestHeaders(Header[] requestHeaders) {

                                }

                                @Override
                                public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

                                }

                                @Override
                                public void sendStartMessage() {

                                }

                                @Override
                                public void sendRetryMessage(int retryNo) {

                                }

                                // Only this callback does anything. It may run off the main
                                // thread, so the message is posted with runOnUiThread, and it sets
                                // the tag to false on any response, whatever its status.
                                @Override
                                public void sendResponseMessage(HttpResponse response) throws IOException {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            T.showShort(getActivity(), "收藏已取消");
                                        }
                                    });

                                    view.setTag(false);
                                }

                                @Override
                                public void sendProgressMessage(int bytesWritten, int totalSize) {

                                }

                                @Override
                                public void sendFinishMessage() {

                                }

                                @Override
                                public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                }

                                @Override
                                public void sendCancelMessage() {

                                }

                                @Override
                                public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                }

                                @Override
                                public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                }

                                @Override
                                public boolean getUseSynchronousMode() {
                                    return false;
                                }

                                @Override
                                public URI getRequestURI() {
                                    return null;
                                }

                                @Override
                                public Header[] getRequestHeaders() {
                                    return null;
                                }

                            });
                        } else {
                            // The icon changes before the request. The tag only becomes true when
                            // the response has no "errno".
                            icon.setBackgroundResource(R.drawable.campus_post_list_small_collected_btn);
                            StoreRequestEntity mStoreRequestEntity = new StoreRequestEntity(phone, entity.getId());
                            try {
                                StringEntity stringEntity = new StringEntity(JSONObject.toJSON(mStoreRequestEntity).toString(), "UTF-8");
                                HttpUtils.postJsonObjectFromNet(getActivity(), AppContacts.url("http://203.0.113.1:8888/school/") + entity.getSchool() + "/topics/store", BaseActivity.initHeader(), "application/json", stringEntity, new Listener.JsonObjectListenr() {

                                    @Override
                                    public void getResponse(org.json.JSONObject response) {
                                        if (response == null || response.has("errno")) {
                                            view.setTag(false);
                                        } else {
                                            view.setTag(true);
                                            getActivity().runOnUiThread(new Runnable() {
                                                public void run() {
                                                    T.showShort(getActivity(), "已经添加到收藏");
                                                }
                                            });
                                        }
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (tag.equals(PARISE)) {
                        //点赞
                        if (!((boolean) view.getTag())) {
                            icon.setBackgroundResource(R.drawable.campus_post_list_small_praised_btn);
                        }

                    } else if (tag.equals(FORWARD)) {
                        //转发
                        fastView.show();
                        if (entity.getPics().size() == 0) {
                            fastView.setData(entity.getIcon(), entity.getNickname(), entity.getContent());
                        } else {
                            fastView.setData(entity.getPics().get(0), entity.getNickname(), entity.getContent());
                        }


                        fastView.turn_posts_moji.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastView.more.setVisibility(View.VISIBLE);
                                fastView.turn_posts_moji.setVisibility(View.GONE);
                                fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);
                                fastView.expressionContainer.setVisibility(View.VISIBLE);
                                BaseTools.hideKeyboard(getActivity());
                            }
                        });

                        fastView.turn_posts_complete.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty comment is forwarded as an empty string.
                                if ((!fastView.turn_content.getText().toString().equals(""))
                                        && (fastView.turn_content.getText().toString() != null)) {
                                    turnPosts(entity.getId(), fastView.turn_content.getText().toString());
                                } else {
                                    turnPosts(entity.getId(), "");
                                }

                            }
                        });

                        fastView.turn_posts_back.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fastView.dismiss();
                            }
                        });

                    } else if (tag.equals(REPLY)) {
                        //回复
                        mReplysTv = replysTv;
                        count = entity.getReplys_count();
                        id = entity.getId();
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyContentEt.setHint("说点什么吧");
                        mReplyContentEt.requestFocus();
                        BaseTools.setKeyboard(getActivity());
                    }

                }

            });


        }
    };

    /**
     * Tapping the creator area of your own post asks to delete it. Tapping anyone else's opens a
     * single chat, with the MD5 of the creator's phone as the user id.
     */
    private MyCreatorListener creatorListener = new MyCreatorListener() {

        @Override
        public void onClick(View view, final PostsDetailsEntity entity) {
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (entity.getCreator().equals(phone)) {
                        final CustomDialog.Builder iBuilder = new CustomDialog.Builder(getActivity());
                        iBuilder.setMessage("确定删除帖子");

                        iBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The post is removed from the list before the DELETE request. The
                                // response handler ignores every result, so a failed delete is not
                                // reflected.
                                mPostsDetailsList.remove(entity);
                                mPostsListAdapter.notifyDataSetChanged();

                                HttpUtils.delete(getActivity(), AppContacts.url("http://203.0.113.1:8888/school/") + school + "/topics/" + entity.getId() + "?phone=" + phone, BaseActivity.initHeader(), new ResponseHandlerInterface() {

                                    @Override
                                    public void setUseSynchronousMode(boolean useSynchronousMode) {

                                    }

                                    @Override
                                    public void setRequestURI(URI requestURI) {

                                    }

                                    @Override
                                    public void setRequestHeaders(Header[] requestHeaders) {

                                    }

                                    @Override
                                    public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

                                    }

                                    @Override
                                    public void sendStartMessage() {

                                    }

                                    @Override
                                    public void sendRetryMessage(int retryNo) {

                                    }

                                    @Override
                                    public void sendResponseMessage(HttpResponse response) throws IOException {

                                    }

                                    @Override
                                    public void sendProgressMessage(int bytesWritten, int totalSize) {

                                    }

                                    @Override
                                    public void sendFinishMessage() {

                                    }

                                    @Override
                                    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    }

                                    @Override
                                    public void sendCancelMessage() {

                                    }

                                    @Override
                                    public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                    }

                                    @Override
                                    public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                    }

                                    @Override
                                    public boolean getUseSynchronousMode() {
                                        return false;
                                    }

                                    @Override
                                    public URI getRequestURI() {
                                        return null;
                                    }

                                    @Override
                                    public Header[] getRequestHeaders() {
                                        return null;
                                    }

                                });

                            }
                        });
                        iBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        iBuilder.create().show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ChatActivity.class);
                        intent.putExtra("nickname", entity.getNickname());
                        intent.putExtra("userId", MD5Util.getmd5(entity.getCreator()));
                        intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                        intent.putExtra("msgtypes", 1);
                        startActivity(intent);
                    }

                }

            });

        }

    };

    /**
     * The pinned-topic list inside the header has no headers of its own, so its position indexes
     * mSchoolPostsHeaderList directly.
     */
    private OnItemClickListener myItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int index_school;

            index_school = position;

            Intent intent = new Intent(getActivity(), PostsActivity.class);
            intent.putExtra("id", mSchoolPostsHeaderList.get(index_school).getId());
            startActivity(intent);
        }
    };

    /**
     * Picture taps are passed to PostsListActivity.onImageClick with the post's picture list.
     */
    private MyImageClickListener myImageClickListener = new MyImageClickListener() {

        @Override
        public void onClick(View view, List<String> list) {
            PostsListActivity.onImageClick(getActivity(), view, list);
        }

    };

    private MyUserInfoClickListener myUserInfoClickListener = new MyUserInfoClickListener() {

        @Override
        public void onClick(View view, String phone) {
        }

    };

    /**
     * 轮播图从左到右滑动
     */
    private final class GuidePageChangeListener implements
            ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps the carousel index in sync with swipes, so automatic paging continues from the
         * page the user chose. While the header is visible it records a display with face position
         * + 1, then marks only the selected dot.
         */
        @Override
        public void onPageSelected(int arg0) {
            if (!destory) {
                what.getAndSet(arg0);

                if (OK) {
                    // Pages come only from mUrlList, and the bound check keeps a position from
                    // indexing past it.
                    if (arg0 < mUrlList.size()) {
                        updateFeeInfo(mUrlList.get(arg0).getAd_id(), arg0 + 1);
                    }
                }
                what.getAndSet(arg0);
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
    }

    /**
     * Footer shown by the scroll listener while a next page loads and hidden again in initData's
     * onFinish.
     */
    public View loadMoreView() {
        loadMore = LayoutInflater.from(getActivity()).inflate(R.layout.foot_layout, null);
        loadMore.setVisibility(View.GONE);
        return loadMore;
    }
}
