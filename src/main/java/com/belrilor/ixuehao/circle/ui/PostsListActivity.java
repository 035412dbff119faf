/*
 * Shows a pull-up-to-load list of campus posts in one of five modes picked by the ACTION extra:
 * the user's collected posts, the user's own posts, the school's posts ordered by creation or by
 * latest reply, or a site search. Non-search modes page with a cursor value returned by the
 * server. Search mode pages with page_num, and on its first page adds a header that previews
 * matching schools, users and activities. Row actions arrive as EventBus events or through the
 * listener fields near the end: forwarding through a FastView panel, an inline reply box with an
 * emoji pager and an optional photo, an option sheet for forward, report, delete and pin, and like
 * and collect requests. The reply target, its counter view and the pending image live in fields
 * shared by the event handlers, the image pickers and the Handlers that reset the box after a send
 * succeeds.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsFastBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.NewPostsAdapter;
import com.belrilor.ixuehao.circle.entity.LikesRequestEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchSchoolsEntity;
import com.belrilor.ixuehao.circle.entity.SiteSearchUsersEntity;
import com.belrilor.ixuehao.circle.entity.StoreRequestEntity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * The activity handles list item taps, pull-up loading, its own view clicks, ActionSheet button
 * picks and dialog cancel, so those listeners can be registered as `this`.
 */
public class PostsListActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener,
        ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener

{

    /**
     * listView is the pull-to-refresh wrapper, and mChildListView is the ListView inside it.
     * Adapters, headers, the empty view and item clicks are all attached to the inner list.
     */
    private PullToRefreshListView listView = null;
    private ListView mChildListView = null;
    private NewPostsAdapter mPostsListAdapter = null;
    /**
     * Rows shown by mPostsListAdapter. Both loaders append to this list and the delete paths
     * remove from it, and each change is followed by notifyDataSetChanged so the adapter stays in
     * step.
     */
    private List<PostsDetailsEntity> mPostsDetailsList = null;
    /**
     * Paging value for the non-search modes. It starts at 0, is appended to mDataUrl on each
     * request, and is replaced by the "cursor" the server returns with a non-empty page.
     */
    private int cursor = 0;

    /**
     * 列表动画
     */
    private Animation mLayoutInAnimation = null;
    /**
     * Both animations are loaded in onCreate. The in animation plays when `listener` opens a row's
     * option overlay, and the out animation plays when that overlay is closed or one of its
     * options is tapped.
     */
    private Animation mLayoutOutAnimation = null;
    /**
     * 点赞接口的参数
     */
    private String phone = null;
    /**
     * Read once from SQuser in onCreate. They are used to build the list URLs, the store request
     * and the owner check in creatorListener.
     */
    private String school = null;

    /**
     * 浮层
     */
    private FrameLayout optionLayout = null;

    private LinearLayout expressionContainer;// 表情图标容器
    private ViewPager vPager;// 表情选择容器

    /**
     * Only one of these two icons is visible at a time: posts_detail_moji opens the emoji pager
     * and posts_detail_moji_check closes it again.
     */
    private ImageView posts_detail_moji, posts_detail_moji_check;

    private YuanImageView posts_detail_commimage;
    private TextView posts_detail_sent;
    /**
     * Emoji resource names "ee_1" to "ee_35", built in onCreate before the grid pages are filled
     * from it.
     */
    private List<String> reslist;
    /**
     * Ids of posts this user has liked, stored as strings. It is loaded in initView, grows when a
     * like succeeds in optionListener, and supplies the "like" flag that onItemClick passes to
     * PostsActivity.
     */
    private ArrayList<String> likesList = null;
    /**
     * 数据请求链接
     */
    private String mDataUrl = null;
    /**
     * 浮层操作类型
     */
    public static String COLLECT = "COLLECT";//收藏
    /**
     * optionListener compares its tag argument with these four values to pick an action. COLLECT
     * has the same text as MYCOLLECT, but the two are only checked in different places: the tag
     * here and the ACTION extra there.
     */
    public static String PARISE = "PARISE";//点赞
    public static String FORWARD = "FORWARD";//转发
    public static String REPLY = "REPLY";//回复


    /**
     * Passed unchanged to NewPostsAdapter. Nothing in this class changes it from NONE.
     */
    protected CampusActivity.SCHOOLTYPE mType = CampusActivity.SCHOOLTYPE.NONE;//学校类型

    private TextView mTitleTv = null;//标题

    private RelativeLayout mTitleLayout = null;
    private RelativeLayout mSearchLayout = null;

    /**
     * These three lists are taken from the first search page only. headerView() and its helpers
     * read them to build the search header.
     */
    private List<SiteSearchSchoolsEntity> mSiteSearchSchoolsList = null;
    private List<SiteSearchUsersEntity> mSiteSearchUsersList = null;
    private List<ActivityDetailsFastBean> mSiteSearchActivitisList = null;
    /**
     * The most recently parsed search response, replaced on every search page.
     */
    private SiteSearchEntity mSiteSearch = null;

    /**
     * Kept so that starting a new search can remove the previous header before a fresh one is
     * added.
     */
    private View mHeaderView = null;
    /**
     * The mode taken from the ACTION extra. It is compared with equals in onCreate, setAdapter,
     * onPullUpToRefresh and onItemClick, so the extra must be present.
     */
    private String action2 = null;


    /**
     * 1-based page for search mode. It grows only after a page that returned posts and is reset to
     * 1 by a new search.
     */
    private int page_num = 1;
    private String mSearchUrl = null;

    /**
     * True until the first valid search response has been handled. That response builds the header
     * and decides whether the empty view is shown.
     */
    private boolean first = true;

    private Button mSiteSearchCancelBtn = null;
    private EditText mSiteSearchContentEt = null;
    public static final String MYSEARCH = "SEARCH";
    public static final String MYCOLLECT = "COLLECT";
    public static final String MYPOSTS = "MYPOSTS";
    public static final String ACTION = "ACTION";
    public static final String MYORDERBYCREATE = "MYORDERBYCREATE";
    public static final String MYORDERBYREPLY = "MYORDERBYREPLY";
    private TextView mReplysTv = null;//回复数
    /**
     * Reply count of the post being answered inline. It is pre-incremented and written into
     * mReplysTv once a reply has been sent.
     */
    private int count = 0;
    private FrameLayout mReplyLayout = null;//回复框
    private EditText mReplyContentEt = null;//回复的内容
    /**
     * Id of the post the inline reply box is answering. It is set by the reply event and by the
     * REPLY option before the box opens.
     */
    private int id;//帖子的ID
    /**
     * Phone number passed to PostsUtils.sendComm when the reply hint has been changed from the
     * default, meaning the reply is aimed at a person.
     */
    private String replytophone;
    private String commContent;//回复的内容
    /**
     * Pending reply image. file is the local picture, picPath is the key it is uploaded under (a
     * millisecond timestamp plus ".jpg"), and imageByte holds the compressed bytes. All three are
     * cleared after a successful send.
     */
    private File file;//图片文件
    private String picPath;
    private byte[] imageByte;//byte数组
    BitmapCompressUtil bitmapCompressUtil;
    /**
     * Button labels for the post option sheet. The list is rebuilt for each PostsOptionEvent, so
     * its indices match that event's buttons.
     */
    private List<String> mOptionList;
    /**
     * Progress dialog for the most recent request. Each new request replaces it, and callbacks
     * dismiss whatever dialog the field holds at that moment.
     */
    private ColaProgress cp = null;
    /**
     * Panel that wraps the emoji pager. It is shown and hidden together with expressionContainer.
     */
    private View more = null;
    private ImageButton mPostsListBackBtn = null;//返回按钮
    /**
     * Current search keyword. It is passed to the "more" screens so they can repeat the same
     * search.
     */
    private String key = null;
    /**
     * Name of the first school in the search header. It is sent to CampusActivity when the logo or
     * the hot-topic row is tapped.
     */
    private String clickSchoolName = null;
    private RelativeLayout mSiteSearchPostsLayout = null;
    /**
     * Slide-in panel for forwarding a post. onBackPressed closes it before it leaves the screen.
     */
    private FastView fastView = null;
    /**
     * Starts false. It widens who gets Delete in the option sheet and is the only way to get Pin.
     */
    private boolean isManager = false;

    /**
     * 七牛上传
     */
    UploadManager manager;
    /**
     * 关闭软键盘
     */
    InputMethodManager managers;

    /**
     * Reads the user's phone and school, builds the emoji pager and wires the reply box. It then
     * picks the list URL and title from ACTION, loads the first page through initView, and
     * registers for EventBus events last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts_list);

        mLayoutInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
        mLayoutOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        // Phone and school come from the local SQuser store, not from the intent.
        phone = new SQuser(this).selectString("phone");
        school = new SQuser(this).selectString("school");
        // Must run before getGridChildView below, because each grid page is cut from reslist.
        reslist = getExpressionRes(35);
        action2 = getIntent().getStringExtra(ACTION);
        mTitleTv = (TextView) findViewById(R.id.activity_posts_list_title);
        mTitleLayout = (RelativeLayout) findViewById(R.id.activity_posts_list_title_layout);
        mSearchLayout = (RelativeLayout) findViewById(R.id.activity_posts_list_search_layout);
        mSiteSearchCancelBtn = (Button) findViewById(R.id.activity_site_search_btn);
        mSiteSearchContentEt = (EditText) findViewById(R.id.activity_school_search_content);

        bitmapCompressUtil = new BitmapCompressUtil();
        manager = new UploadManager();
        vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);
        expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
        posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);//切换表情
        posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);//键盘
        posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);//添加图片
        posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);//发表
        mReplyLayout = (FrameLayout) findViewById(R.id.posts_detail_reply);//回复
        mReplyContentEt = (EditText) findViewById(R.id.posts_detail_comm);//回复内容
        mPostsListBackBtn = (ImageButton) findViewById(R.id.activity_posts_list_back);//返回按钮
        more = findViewById(R.id.posts_detail_more);
        // Every view lookup must finish before the listeners below are attached and before
        // initView fires the first request.
        fastView = (FastView) findViewById(R.id.posts_detail_fastview);

        // 存放各个表情的View
        List<View> views = new ArrayList<View>();
        // 给表情位置赋表情
        View gv1 = getGridChildView(1);
        View gv2 = getGridChildView(2);
        views.add(gv1);
        views.add(gv2);
        // Two grid pages: the first holds names 1 to 20 and the second holds the rest, and each
        // ends with a delete key (see getGridChildView).
        vPager.setAdapter(new ExpressionPagerAdapter(views));
        posts_detail_sent.setOnClickListener(this);
        posts_detail_commimage.setOnClickListener(this);
        posts_detail_moji.setOnClickListener(this);
        posts_detail_moji_check.setOnClickListener(this);
        mReplyContentEt.setOnClickListener(this);
        mPostsListBackBtn.setOnClickListener(this);

        mOptionList = new ArrayList<String>();

        // Each mode sets either mDataUrl or mSearchUrl, and the page value is appended at request
        // time. A value that matches none of the five branches leaves both URLs unset.
        if (action2.equals(MYCOLLECT)) {
            mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics/" + phone + "/store?cursor=";
            mTitleTv.setText("我的收藏");
        } else if (action2.equals(MYPOSTS)) {
            mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics/" + phone + "/create?cursor=";
            mTitleTv.setText("我的帖子");
        } else if (action2.equals(MYSEARCH)) {
            // Search mode swaps the title bar for the search bar and makes the search button
            // clickable. The keyword from the intent fills the search box.
            mTitleLayout.setVisibility(View.GONE);
            mSearchLayout.setVisibility(View.VISIBLE);
            mSiteSearchCancelBtn.setOnClickListener(this);
            key = getIntent().getStringExtra("key");
            // The keyword is trimmed and URL-encoded. For example, " a b " becomes "a%20b", and
            // the page number is appended later by initSearchData.
            mSearchUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/search/v2?key=" + Uri.encode(key.trim()) + "&type=all&page_num=";
            mSiteSearchContentEt.setText(key);
        } else if (action2.equals(MYORDERBYCREATE)) {
            mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics?order=create&cursor=";
            // Both ordered-list modes take their title from the "school" extra rather than from a
            // fixed string.
            mTitleTv.setText(getIntent().getStringExtra("school"));
        } else if (action2.equals(MYORDERBYREPLY)) {
            mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics?order=update&cursor=";
            mTitleTv.setText(getIntent().getStringExtra("school"));
        }


        // initView starts the first load. Registration comes afterwards, so events are only
        // handled once the list and reply views exist.
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register call at the end of onCreate, so the bus keeps no reference to
        // this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the liked-post ids, sets up the inner list for loading from the bottom only, and then
     * creates the adapter and fires the first request.
     */
    private void initView() {
        likesList = Util.getLikesPosts(this);

        listView = (PullToRefreshListView) findViewById(R.id.activity_posts_listview);
        // Only pulling past the end of the list triggers a load, so onPullDownToRefresh is never
        // meant to do anything.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        mChildListView = listView.getRefreshableView();
        mChildListView.setHeaderDividersEnabled(false);
        mChildListView.setFooterDividersEnabled(false);
        mChildListView.setDividerHeight(20);
        mChildListView.setDivider(null);
        // A transparent selector hides the default highlight when a row is pressed.
        mChildListView.setSelector(R.color.transparent);
        setAdapter();
    }

    /**
     * Creates an empty backing list and adapter. In search mode the adapter is only attached once
     * the first response has built the header (see initSearchData). In the other modes it is
     * attached here, before the first page is requested.
     */
    private void setAdapter() {
        mPostsDetailsList = new ArrayList<>();
        mPostsListAdapter = new NewPostsAdapter(this, "INSIDE", mPostsDetailsList, mType);
        if (action2.equals(MYSEARCH)) {
            initSearchData();
        } else {
            mChildListView.setAdapter(mPostsListAdapter);
            initData();
        }
        mChildListView.setHeaderDividersEnabled(false);
        mChildListView.setFooterDividersEnabled(false);
        mChildListView.setOnItemClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // If the forward panel is open, Back closes it and keeps the activity open. Otherwise the
        // normal Back behaviour runs.
        if (fastView.isShow) {
            fastView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends a forward request for post `id` with optional comment text. Success closes the forward
     * panel and shows a toast. A failure answer is matched against five known errno values, each
     * with its own dialog, and any other errno shows nothing.
     */
    public void turnPosts(int id, String content) {
        // This progress dialog is dismissed in both onSuccess and onFinish, so it also closes when
        // the request fails.
        cp = ColaProgress.show(this, "", true, false, null);
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        StringEntity stringEntity = null;
        try {
            // The body takes creator and school from UserUtils, while the URL path below uses the
            // school read from SQuser in onCreate.
            jsonObject.put("creator", UserUtils.getInstance(this).getPhone());
            jsonObject.put("topic_id", id);
            jsonObject.put("school", UserUtils.getInstance(this).getSchool());
            jsonObject.put("content", content);
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/") +
                school + "/topics/forward", initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                if (response != null) {
                    // JsonLoginRegiste.isSuccess decides success here. Otherwise the "errno" field
                    // picks the message, and a missing "errno" throws JSONException, which is only
                    // logged.
                    if (JsonLoginRegiste.isSuccess(response)) {
                        fastView.dismiss();
                        showToast("转发成功");
                    } else {
                        try {
                            if (response.getString("errno").equals("200017")) {
                                BaseTools.setDialog("用户不存在", PostsListActivity.this );
                            } else if (response.getString("errno").equals("400001")) {
                                BaseTools.setDialog("学校不存在", PostsListActivity.this );
                            } else if (response.getString("errno").equals("400004")) {
                                BaseTools.setDialog("当前用户不属于该学校", PostsListActivity.this );
                            } else if (response.getString("errno").equals("400005")) {
                                BaseTools.setDialog("帖子不存在", PostsListActivity.this );
                            } else if (response.getString("errno").equals("400006")) {
                                BaseTools.setDialog("转发人和发帖人一样", PostsListActivity.this );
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
                // onFinish runs after both success and failure, so the progress dialog cannot be
                // left showing.
                cp.dismiss();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull-up loads the next page with the same loader that loaded the first one, chosen by
        // mode.
        if (action2.equals(MYSEARCH)) {
            initSearchData();
        } else {
            initData();
        }
    }

    /**
     * 获得所有表情的id并且以存集合的形式返回
     */
    public List<String> getExpressionRes(int getSum) {
        // Builds the names "ee_1" up to "ee_" + getSum. With 35, the result is "ee_1" … "ee_35",
        // 35 entries in order. Zero or a negative count gives an empty list.
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;

            reslist.add(filename);

        }
        return reslist;
    }


    /**
     * Requests one search page. The first valid response builds the header of schools, users and
     * activities and attaches the adapter. Each response that has posts appends them and moves
     * page_num on by one. An empty page shows the empty view only when the first page found
     * nothing at all, and shows a "no more data" toast on later pages.
     */
    private void initSearchData() {
        // For example, with page_num 3 the request ends in "&page_num=3".
        HttpUtils.get(mSearchUrl.trim() + page_num, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A response that carries "errno" is ignored completely, including the first flag,
                // so the next pull-up retries the same page with first unchanged.
                if (response != null && !response.has("errno")) {
                    mSiteSearch = JSONObject.parseObject(response.toString(), SiteSearchEntity.class);

                    // Only the first page carries the header data. Later pages only add posts.
                    if (first) {
                        mSiteSearchSchoolsList = mSiteSearch.getSchools();
                        mSiteSearchActivitisList = mSiteSearch.getActivitys();
                        mSiteSearchUsersList = mSiteSearch.getUsers();
                        // The header is added before setAdapter because older ListView versions
                        // reject addHeaderView once an adapter is set.
                        mChildListView.addHeaderView(headerView());
                        mChildListView.setAdapter(mPostsListAdapter);
                        // mSiteSearchPostsLayout was assigned inside headerView() on the line
                        // above, so it exists here. It is the posts section heading inside the
                        // header.
                        if (mSiteSearch.getTopics().size() == 0) {
                            mSiteSearchPostsLayout.setVisibility(View.GONE);
                        }
                    }

                    List<PostsDetailsEntity> mTempPostsDetails = mSiteSearch.getTopics();

                    if (mTempPostsDetails == null || mTempPostsDetails.size() == 0) {
                        // The empty view is set only when the first page returned no schools,
                        // activities, users or posts.
                        if (first && mSiteSearchSchoolsList.size() == 0 && mSiteSearchActivitisList.size() == 0
                                && mSiteSearchUsersList.size() == 0 && mSiteSearch.getTopics().size() == 0) {
                            mChildListView.setEmptyView(emptyView());
                        }
                        if (!first) {
                            showToast("暂无更多数据");
                        }
                    } else {
                        // Appends instead of replacing, so pages build up. page_num moves only
                        // here, so an empty page is requested again on the next pull.
                        mPostsDetailsList.addAll(mTempPostsDetails);
                        mPostsListAdapter.notifyDataSetChanged();
                        page_num++;
                    }
                    // After this point, later responses neither rebuild the header nor set the
                    // empty view.
                    first = false;
                }

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh spinner whether the request succeeded or failed.
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Inflates the search header and fills its school, people and activity sections from the lists
     * captured on the first page. The view is kept in mHeaderView, which those helpers read and
     * which a new search removes.
     */
    private View headerView() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_site_search_header, mChildListView, false);
        // Kept in a field so initSearchData can hide the posts heading when the first page has no
        // posts.
        mSiteSearchPostsLayout = (RelativeLayout) mHeaderView.findViewById(R.id.activity_site_search_posts_layout);
        addSchool();
        addPeople();
        addActivitis();
        return mHeaderView;
    }

    /**
     * Fills the school section from the first matching school only: its name, icon, and the reason
     * text of its first topic, or a default line when it has no topics. With no matching school,
     * the whole section is hidden.
     */
    private void addSchool() {
        RelativeLayout relativeLayout = (RelativeLayout) mHeaderView.findViewById(R.id.activity_school_hot_layout);
        if (mSiteSearchSchoolsList != null && mSiteSearchSchoolsList.size() != 0) {

            ImageView mSchoolHead;
            TextView mSchoolName, mSchoolContent;
            LinearLayout mSchoolMore;

            mSchoolHead = (ImageView) mHeaderView.findViewById(R.id.activity_site_school_header_logo);
            mSchoolName = (TextView) mHeaderView.findViewById(R.id.activity_site_school_header_name);
            mSchoolContent = (TextView) mHeaderView.findViewById(R.id.activity_site_school_header_content);
            mSchoolMore = (LinearLayout) mHeaderView.findViewById(R.id.activity_site_search_school_more);
            mSchoolName.setText(mSiteSearchSchoolsList.get(0).getSchool().getName());

            ImageLoader.getInstance().displayImage(mSiteSearchSchoolsList.get(0).getSchool().getIcon(), mSchoolHead, Config.schoolOptions);
            if (mSiteSearchSchoolsList.get(0).getTopics().size() != 0) {
                mSchoolContent.setText(mSiteSearchSchoolsList.get(0).getTopics().get(0).getReason());
            } else {
                mSchoolContent.setText("学校还没有热门帖子噢...");
            }
            // Saved for onClick, which opens CampusActivity for this school when the logo or the
            // hot-topic row is tapped.
            clickSchoolName = mSiteSearchSchoolsList.get(0).getSchool().getName();
            mSchoolMore.setOnClickListener(this);
            mSchoolHead.setOnClickListener(this);
            relativeLayout.setOnClickListener(this);
        } else {
            ((RelativeLayout) mHeaderView.findViewById(R.id.activity_site_search_school_layout)).setVisibility(View.GONE);
        }
    }

    /**
     * Shows at most three matching activities in a row of equal-width cells. The "more" link stays
     * visible only when there are more than three. With none, the whole section is hidden.
     */
    private void addActivitis() {

        RelativeLayout mSiteSearchActivitisLayout = (RelativeLayout) mHeaderView.findViewById(R.id.activity_site_search_activitis_layout);
        LinearLayout mSearchActivityLayout = (LinearLayout) mHeaderView.findViewById(R.id.about_activity_of_posts_layout);
        final LinearLayout meventmoreView = (LinearLayout) mHeaderView.findViewById(R.id.about_eventmore_layout);
        meventmoreView.setOnClickListener(this);
        int size = 0;
        // size becomes 4 as a marker for "more than three", not as a count. Examples: 5 activities
        // gives size 4, so 3 cells are shown with the more link; 2 activities gives size 2, so 2
        // cells are shown and the link is hidden.
        if (mSiteSearchActivitisList.size() > 3) {
            size = 4;
        } else {
            size = mSiteSearchActivitisList.size();
        }
        if (size == 0) {
            mSiteSearchActivitisLayout.setVisibility(View.GONE);
        } else {
            // The loop always runs three times. Cells are inflated for every pass but only added
            // when i < size, so at most three are shown.
            for (int i = 0; i < 3; i++) {
                if (size != 4) {
                    meventmoreView.setVisibility(View.GONE);
                }
                // Copied into a final variable so the click listener can read the index once the
                // loop has moved on.
                final int index = i;
                View child = LayoutInflater.from(this).inflate(R.layout.activity_site_search_header_people_item, mSearchActivityLayout, false);
                // Each cell gets weight 1, so the added cells share the row width equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                child.setLayoutParams(lp);
                SelectableRoundedImageView mHeadImage = (SelectableRoundedImageView) child.findViewById(R.id.image);
                TextView mtitle = (TextView) child.findViewById(R.id.title);
                TextView mcontent = (TextView) child.findViewById(R.id.content);

                RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mHeadImage.setLayoutParams(imageLp);
                if (i < size) {
                    ImageLoader.getInstance().displayImage(mSiteSearchActivitisList.get(i).getPoster(), mHeadImage, Config.headOptions);
                    mtitle.setText(mSiteSearchActivitisList.get(i).getName());
                    mcontent.setText(mSiteSearchActivitisList.get(i).getContent());
                    child.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PostsListActivity.this, NewActivityDetails.class);
                            // Opens NewActivityDetails with the activity id under "id".
                            intent.putExtra("id", mSiteSearchActivitisList.get(index).getId());
                            startActivity(intent);
                        }
                    });
                    mSearchActivityLayout.addView(child);
                }
            }
        }


    }

    /**
     * Same layout rules as addActivitis, but for users: at most three cells, the more link only
     * when more than three matched, and the section hidden when none did. Each cell shows icon,
     * nickname, school and a sex badge, and opens that user's AttentionActivity.
     */
    private void addPeople() {
        LinearLayout mSearchPeopleLayout = (LinearLayout) mHeaderView.findViewById(R.id.activity_school_search_people_layout);
        RelativeLayout mSiteSearchUserLayout = (RelativeLayout) mHeaderView.findViewById(R.id.activity_site_search_user_layout);
        final LinearLayout musermoreView = (LinearLayout) mHeaderView.findViewById(R.id.about_usermore_layout);
        musermoreView.setOnClickListener(this);
        int size = 0;
        if (mSiteSearchUsersList.size() > 3) {
            size = 4;
        } else {
            size = mSiteSearchUsersList.size();
        }
        if (size == 0) {
            mSiteSearchUserLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < 3; i++) {
                if (size != 4) {
                    musermoreView.setVisibility(View.GONE);
                }
                final int index = i;
                View child = LayoutInflater.from(this).inflate(R.layout.activity_site_seach_header_user_item, mSearchPeopleLayout, false);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                child.setLayoutParams(lp);
                SelectableRoundedImageView mHeadImage = (SelectableRoundedImageView) child.findViewById(R.id.image);
                TextView mtitle = (TextView) child.findViewById(R.id.title);
                ImageView mimagesex = (ImageView) child.findViewById(R.id.title_sex);
                TextView mcontent = (TextView) child.findViewById(R.id.content);

                RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                mHeadImage.setLayoutParams(imageLp);

                if (i < size) {
                    ImageLoader.getInstance().displayImage(mSiteSearchUsersList.get(i).getIcon(), mHeadImage, Config.headOptions);
                    mtitle.setText(mSiteSearchUsersList.get(i).getNickname());
                    mcontent.setText(mSiteSearchUsersList.get(i).getSchool());
                    // A sex value of 1 selects the boy badge. Every other value, including unset
                    // ones, selects the girl badge.
                    if (mSiteSearchUsersList.get(i).getSex() == 1) {
                        mimagesex.setBackgroundResource(R.drawable.campus_boy);
                    } else {
                        mimagesex.setBackgroundResource(R.drawable.campus_girl);
                    }
                    child.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(PostsListActivity.this, AttentionActivity.class);
                            Bundle bundle = new Bundle();
                            // The profile screen receives the user's phone under "otherPhone".
                            bundle.putString("otherPhone", mSiteSearchUsersList.get(index).getPhone());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    mSearchPeopleLayout.addView(child);
                }
            }
        }
    }


    /**
     * 转发
     */
    public void onEventMainThread(Event.ForwardPostsEvent event) {
        // Runs on the main thread through EventBus's onEventMainThread naming, and opens the
        // forward panel for the posted row.
        forwardPosts(event.getPosts(), event.getForwardTv());
    }

    /**
     * 更新用户信息
     */
    public void onEventMainThread(Event.UpdateUserEvent event) {
    }

    /**
     * Opens the forward panel with a preview: the post's first picture, or the creator's icon when
     * it has none, plus nickname and text. It then rebinds the panel's emoji, send and back
     * buttons for this post, replacing the listeners from any earlier forward.
     */
    private void forwardPosts(final PostsDetailsEntity posts, final TextView tv) {
        fastView.show();
        if (posts.getPics().size() == 0) {
            fastView.setData(posts.getIcon(), posts.getNickname(), posts.getContent());
        } else {
            fastView.setData(posts.getPics().get(0), posts.getNickname(), posts.getContent());
        }
        fastView.turn_posts_moji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fastView.more.setVisibility(View.VISIBLE);
                fastView.turn_posts_moji.setVisibility(View.GONE);
                fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);
                fastView.expressionContainer.setVisibility(View.VISIBLE);
                // The keyboard is closed while the emoji pager is open so the two do not overlap
                // on screen.
                KeyBoardUtils.closeKeybord(fastView.turn_content, PostsListActivity.this);

            }
        });
        fastView.turn_posts_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty comment is sent as "". PostsUtils.turnPosts does the request and
                // receives the panel so it can act on it.
                if (!(fastView.turn_content.getText().toString().equals("")) && fastView.turn_content.getText().toString() != null) {
                    PostsUtils.turnPosts(posts.getId(), fastView.turn_content.getText().toString(), PostsListActivity.this, fastView);
                } else {
                    PostsUtils.turnPosts(posts.getId(), "", PostsListActivity.this, fastView);
                }
                // The shown count is set to the post's stored forwards_count plus one as soon as
                // send is tapped, without waiting for the server. Tapping again still shows the
                // same value: for example, with 4 stored forwards it shows 5 each time.
                tv.setText(String.valueOf(posts.getForwards_count() + 1));
            }
        });
        fastView.turn_posts_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fastView.dismiss();
            }
        });
    }

    /**
     * Received but ignored on this screen.
     */
    public void onEventMainThread(Event.ShowOrHideHeadEvent event) {

    }

    /**
     * 去评论
     */
    public void onEventMainThread(Event.ChatPostsEvent event) {
        // A post with no replies is answered inline: the counter view, reply count and post id are
        // stored, the reply box opens with the default hint, and the keyboard appears. A post that
        // already has replies opens PostsActivity instead, with the id and the whole entity.
        if (event.getPosts().getReplys_count() == 0) {
            mReplysTv = event.getChatTv();

            count = event.getPosts().getReplys_count();
            id = event.getPosts().getId();
            mReplyLayout.setVisibility(View.VISIBLE);
            mReplyContentEt.setHint("说点什么吧");
            mReplyContentEt.requestFocus();
            KeyBoardUtils.openKeybord(mReplyContentEt, PostsListActivity.this);
        } else {
            Intent intent = new Intent(this, PostsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("id", event.getPosts().getId());
            bundle.putSerializable("posts", event.getPosts());

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * option事件,包括转发、举报、删除、置顶
     */
    public void onEventMainThread(final Event.PostsOptionEvent event) {
        // Rebuilds the sheet labels on every event. Forward and Report are always at indices 0 and
        // 1. Delete is added for the post's creator or a manager, and Pin only for a manager, and
        // neither is added for posts whose nickname is "admin". Cancel is always last.
        mOptionList.clear();
        mOptionList.add("转发");
        mOptionList.add("举报");
        if ((event.getPosts().getCreator().equals(UserUtils.getInstance(this).getPhone()) || isManager) && !event.getPosts().getNickname().equals("admin")) {
            mOptionList.add("删除");
        }
        if (isManager && !event.getPosts().getNickname().equals("admin")) {
            mOptionList.add("置顶");
        }
        mOptionList.add("取消");
        // whichButton is an index into mOptionList. Example: the creator (not a manager) gets
        // Forward, Report, Delete, Cancel, so 3 means Cancel, and the index-3 branch needs
        // isManager, so it does nothing. A manager gets Forward, Report, Delete, Pin, Cancel, so 3
        // is Pin.
        Dialog dialog = FastActionSheet.showSheet(this, new FastActionSheet.OnclickSelected() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 0) {
                    forwardPosts(event.getPosts(), event.getForwardTv());
                } else if (whichButton == 1) {
                    Intent intent = new Intent(
                            PostsListActivity.this,
                            ReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", event.getPosts().getId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (whichButton == 2) {
                    // Repeats the Delete condition from when the list was built. Without Delete in
                    // the list, index 2 is Cancel or Pin, and this check keeps such a tap from
                    // deleting.
                    if ((event.getPosts().getCreator().equals(UserUtils.getInstance(PostsListActivity.this).getPhone()) || isManager) && !event.getPosts().getNickname().equals("admin")) {
                        CustomDialog.Builder iBuilder = new CustomDialog.Builder(
                                PostsListActivity.this);
                        iBuilder.setMessage("确定删除帖子");
                        iBuilder.setPositiveButton("确定",
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // The DELETE request names the post id and the user's
                                        // phone. The row is only removed after the server answers.
                                        HttpUtils
                                                .delete(PostsListActivity.this,
                                                        AppContacts.url("http://203.0.113.10:8888/school/")
                                                                + UserUtils.getInstance(PostsListActivity.this).getSchool()
                                                                + "/topics/"
                                                                + event.getPosts()
                                                                .getId()
                                                                + "?phone="
                                                                + UserUtils.getInstance(
                                                                PostsListActivity.this).getPhone(),
                                                        BaseActivity.initHeader(),
                                                        new JsonHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                                                                super.onSuccess(statusCode, headers, response);
                                                                // A 200 status with no "errno" counts as deleted.
                                                                // Any other answer leaves the list as it is.
                                                                if (statusCode == 200 && !response.has("errno")) {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Removes the entity object carried by the event, so
                                                                            // it must be the same object, or equal to one, in
                                                                            // mPostsDetailsList.
                                                                            mPostsDetailsList.remove(event.getPosts());
                                                                            mPostsListAdapter.notifyDataSetChanged();
                                                                        }
                                                                    });

                                                                }
                                                            }

                                                        });
                                    }
                                });
                        iBuilder.setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = iBuilder.create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                } else if (whichButton == 3) {
                    // Pin is only possible for a manager and only for posts not named "admin". It
                    // opens TopReasonActivity with the post id and "iscontent" set to false.
                    if ((event.getPosts().getCreator().equals(UserUtils.getInstance(PostsListActivity.this).getPhone()) || isManager)) {
                        if (isManager) {
                            if (!event.getPosts().getNickname().equals("admin")) {
                                Intent intent = new Intent(PostsListActivity.this, TopReasonActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("iscontent", false);
                                bundle.putInt("id", event.getPosts().getId());
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                    }
                }

            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, mOptionList);

        // The sheet can be closed by tapping outside it or with Back, and neither of those runs an
        // action.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
    }

    /**
     * Requests the next page for the non-search modes by appending cursor to mDataUrl. A non-empty
     * "results" array is appended and the server's "cursor" is stored for the next pull. An empty
     * array only shows a "no more data" toast and keeps the cursor.
     */
    private void initData() {

        HttpUtils.get(mDataUrl + cursor, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && !response.has("errno")) {
                    try {
                        // "results" is parsed with fastjson into entities. A missing key throws
                        // JSONException, which is logged and leaves the list unchanged.
                        List<PostsDetailsEntity> tempList = JSONObject.parseArray(response.getJSONArray("results").toString(),
                                PostsDetailsEntity.class);
                        if (tempList != null && tempList.size() != 0) {
                            mPostsDetailsList.addAll(tempList);
                            mPostsListAdapter.notifyDataSetChanged();
                            // The cursor is taken from the server as is. For example, if the first
                            // request used 0 and the reply carries 20, the next request ends in
                            // "cursor=20".
                            cursor = response.getInt("cursor");
                        } else {
                            showToast("暂无更多数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh spinner on success and on failure alike.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures only reach the superclass, so a failed page leaves the cursor as it was
                // and the next pull retries it.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    private View emptyView() {
        // Inflated with the list as parent but not attached to it, so setEmptyView decides how it
        // is shown.
        return LayoutInflater.from(this).inflate(R.layout.activity_site_search_empty_view, mChildListView, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the row index is position minus
        // getHeaderViewsCount(). Example: in search mode with one header, position 2 maps to
        // mPostsDetailsList index 1. PostsActivity receives the post id and whether its id is in
        // likesList.
        Intent intent = new Intent(this, PostsActivity.class);
        if (action2.equals(MYSEARCH)) {
            if (position > 1) {
                // The check against zero skips taps on the header itself.
                if (position - mChildListView.getHeaderViewsCount() >= 0) {
                    intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                    intent.putExtra("like", likesList.contains(String.valueOf(mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId())) ? true : false);
                    startActivity(intent);
                }
            }
        } else {
            if (position > 1) {
                if (position - mChildListView.getHeaderViewsCount() >= 0) {
                    intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                    intent.putExtra("like", likesList.contains(String.valueOf(mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId())) ? true : false);
                    startActivity(intent);
                }
            } else {
                if (position - mChildListView.getHeaderViewsCount() >= 0) {
                    intent.putExtra("id", mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId());
                    intent.putExtra("like", likesList.contains(String.valueOf(mPostsDetailsList.get(position - mChildListView.getHeaderViewsCount()).getId())) ? true : false);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Posts a reply to post `id`, with an optional image. With an image, the bytes are first
     * uploaded under picPath, and only a 200 upload result leads to the reply being posted with
     * that file's URL in pics. Without an image, the reply is sent only if commContent is not
     * empty. Success sends message 1 to `handler`, which resets the reply box.
     */
    public void sendComm(final String replyto) {
        cp = ColaProgress.show(PostsListActivity.this, "", true, false, null);
        if (!(file == null) && !(picPath == null)) {
            UploadManager manager = new UploadManager();
            // The upload uses a local UploadManager, and its completion callback drives the rest
            // of the send.
            manager.put(imageByte, picPath, "YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                    if (info.statusCode == 200) {
                        PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
                        postsDetailCommEntity.setId(id);

                        if (!(commContent.equals("")) || !(commContent == null)) {
                            postsDetailCommEntity.setContent(commContent);
                        }
                        postsDetailCommEntity.setCreator(UserUtils.getInstance(PostsListActivity.this).getPhone());
                        if (!(replyto.equals("")) && !(replyto == null)) {
                            postsDetailCommEntity.setReply_to_phone(replyto);
                        }
                        // The one picture URL is the file host base plus the upload key. For
                        // example, the key "123.jpg" is appended directly after the base.
                        String pic[] = {new String()};
                        pic[0] = AppContacts.url("http://files.example/")
                                + picPath;
                        postsDetailCommEntity.setPics(pic);
                        StringEntity stringEntity = null;
                        try {
                            stringEntity = new StringEntity(JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                            HttpUtils.post(PostsListActivity.this, AppContacts.url("http://203.0.113.10:8888//school/") + school + "/replys"
                                    , initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {

                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers,
                                                              org.json.JSONObject response) {
                                            cp.dismiss();
                                            if (response != null) {
                                                if (JsonLoginRegiste.isSuccess(response)) {
                                                    mReplyLayout
                                                            .setVisibility(View.VISIBLE);
                                                    // Message 1 makes `handler` upload the large copy,
                                                    // clear the pending image and increase the shown
                                                    // reply count.
                                                    handler
                                                            .sendEmptyMessage(1);
                                                } else {
                                                    try {
                                                        if (response
                                                                .getString(
                                                                        "errno")
                                                                .equals("200017")) {
                                                            showToast("用户不存在");

                                                        } else if (response
                                                                .getString(
                                                                        "errno")
                                                                .equals("100017")) {
                                                            showToast("您的回复包含敏感词");
                                                        } else if (response
                                                                .getString(
                                                                        "errno")
                                                                .equals("400005")) {
                                                            showToast("帖子不存在");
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
                                            cp.dismiss();
                                        }
                                    });
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed upload stops here with a toast, and no reply is posted.
                        cp.dismiss();
                        showToast("图片上传失败");
                    }
                }

            }, null);
        } else {
            PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
            postsDetailCommEntity.setId(id);

            // The text must be non-empty for a reply without an image. Otherwise only the progress
            // dialog is closed below.
            if (!(commContent.equals("")) && !(commContent == null)) {
                postsDetailCommEntity.setContent(commContent);
                postsDetailCommEntity.setCreator(UserUtils.getInstance(this).getPhone());
                if (!(replyto.equals("")) && !(replyto == null)) {
                    postsDetailCommEntity.setReply_to_phone(replyto);
                }
                try {
                    StringEntity stringEntity = new StringEntity(JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                    HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/") +
                            school + "/replys", initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, org.json.JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    cp.dismiss();
                                    if (response != null) {
                                        if (JsonLoginRegiste.isSuccess(response)) {
                                            handler.sendEmptyMessage(1);

                                        } else {
                                            try {
                                                if (response.getString("errno").equals("200017")) {
                                                    showToast("用户不存在");

                                                } else if (response.getString(
                                                        "errno").equals("100017")) {
                                                    showToast("您的回复包含敏感词");
                                                } else if (response.getString(
                                                        "errno").equals("400005")) {
                                                    showToast("帖子不存在");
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
                                    cp.dismiss();
                                }
                            }
                    );
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else {
                // Nothing was sent, so only the progress dialog needs closing.
                cp.dismiss();
            }
        }
    }


    /**
     * Resets the reply box after sendComm succeeds. It first uploads the full-size original, then
     * clears the text, hides the emoji panel and keyboard, and restores the camera placeholder. It
     * then drops the pending image, hides the box, and shows the reply count plus one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Must run before file and picPath are set to null below, because it reads
                    // both to start the upload.
                    sendBigImage(file, picPath);
                    mReplyContentEt.setText("");
                    more.setVisibility(View.GONE);
                    expressionContainer.setVisibility(View.GONE);
                    posts_detail_moji
                            .setVisibility(View.VISIBLE);
                    posts_detail_moji_check
                            .setVisibility(View.GONE);
                    BaseTools.hideKeyboard(PostsListActivity.this);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
                    posts_detail_commimage
                            .setImageDrawable(new BitmapDrawable(bitmap));
                    file = null;
                    picPath = null;
                    imageByte = null;
                    mReplyLayout.setVisibility(View.GONE);

                    // Pre-increment: a post stored with 2 replies shows 3 here.
                    mReplysTv.setText(String.valueOf(++count));
                    break;

            }
        }
    };

    /**
     * 回复发送成功后重置回复框并更新回复数
     */
    public Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Same reset steps as `handler`, but the large upload goes through PostsUtils
                    // with the shared UploadManager and the keyboard is closed through
                    // KeyBoardUtils. This Handler is the one the send button passes to
                    // PostsUtils.sendComm.
                    PostsUtils.sendBigImage(file, picPath, manager);
                    mReplyContentEt.setText("");
                    more.setVisibility(View.GONE);
                    expressionContainer.setVisibility(View.GONE);
                    posts_detail_moji
                            .setVisibility(View.VISIBLE);
                    posts_detail_moji_check
                            .setVisibility(View.GONE);
                    KeyBoardUtils.closeKeybord(mReplyContentEt, PostsListActivity.this);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
                    posts_detail_commimage
                            .setImageDrawable(new BitmapDrawable(bitmap));
                    file = null;
                    picPath = null;
                    imageByte = null;
                    mReplyLayout.setVisibility(View.GONE);

                    mReplysTv.setText(String.valueOf(++count));
                    // Only this reset path shows the "reply finished" toast.
                    T.showShort(PostsListActivity.this, "回复完成");
                    break;

            }
        }
    };


    @Override
    public void onClick(View v) {
        // Dispatches every click routed to this activity by view id. The search button is checked
        // in its own if before the else-if chain, and its id never matches any id in that chain.
        int id = v.getId();

        if (id == mSiteSearchCancelBtn.getId()) {
            key = mSiteSearchContentEt.getText().toString().trim();
            // A blank or all-space keyword does nothing, and the earlier results stay on screen.
            if (!key.isEmpty()) {
                mSearchUrl = AppContacts.url("http://203.0.113.10:8888/school/") + school + "/search?key=" + Uri.encode(key) + "&type=all&page_num=";
                //用户,活动,帖子
                if (mSiteSearchActivitisList != null) {
                    mSiteSearchActivitisList.clear();
                }
                if (mSiteSearchSchoolsList != null) {
                    mSiteSearchSchoolsList.clear();
                }
                if (mSiteSearchUsersList != null) {
                    mSiteSearchUsersList.clear();
                }
                if (mPostsDetailsList != null) {
                    mPostsDetailsList.clear();
                }

                // Resets search paging so the next response counts as a new first page: page 1,
                // header and adapter rebuilt, and the lists cleared first.
                page_num = 1;
                first = true;
                if (mHeaderView != null) {
                    // The old header is removed so initSearchData does not add a second one.
                    mChildListView.removeHeaderView(mHeaderView);
                }
                // peekDecorView can return null before the window is set up, and in that case the
                // keyboard is left as it is.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                initSearchData();
            }
        }

        if (id == R.id.posts_detail_sent) {//发表
            commContent = mReplyContentEt.getText()
                    .toString();
            // The default hint means the reply goes to the post itself, so no reply-to phone is
            // sent. Any other hint sends replytophone.
            if ((mReplyContentEt.getHint().equals("说点什么吧"))) {

                PostsUtils.sendComm(this, "", file, picPath, imageByte, this.id, commContent, mReplyLayout, handler1);
            } else {
                PostsUtils.sendComm(this, replytophone, file, picPath, imageByte, this.id, commContent, mReplyLayout, handler1);
            }

        } else if (id == R.id.posts_detail_commimage) {
            // The sheet calls back onClick(int) on this activity, and its button indices choose
            // camera or gallery there.
            ActionSheet.showSheet(this, this, this);
            ActionSheet.settitle("选择本地图片");
            ActionSheet.setcontent("拍照");
        } else if (id == R.id.posts_detail_moji) {//表情
            // Opening the emoji pager also hides the keyboard and switches the toggle to its
            // keyboard icon.
            more.setVisibility(View.VISIBLE);
            posts_detail_moji.setVisibility(View.GONE);
            posts_detail_moji_check.setVisibility(View.VISIBLE);
            expressionContainer.setVisibility(View.VISIBLE);
            BaseTools.hideKeyboard(PostsListActivity.this);
        } else if (id == R.id.posts_detail_moji_check) {
            posts_detail_moji.setVisibility(View.VISIBLE);
            posts_detail_moji_check.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
        } else if (id == R.id.posts_detail_comm) {
            // Tapping the text field closes the emoji pager, so the keyboard can take its place.
            more.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);
            posts_detail_moji.setVisibility(View.VISIBLE);
            posts_detail_moji_check.setVisibility(View.GONE);
        } else if (id == R.id.activity_site_search_school_more) {//学校更多
            Intent mSchoolMoreIntent = new Intent(this, MoreSchoolActivity.class);
            mSchoolMoreIntent.putExtra("key", key);
            mSchoolMoreIntent.putExtra("school", school);
            startActivity(mSchoolMoreIntent);
        } else if (id == R.id.about_usermore_layout) {//用户更多
            Intent intent = new Intent(this, UserListActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("school", school);
            startActivity(intent);
        } else if (id == R.id.about_eventmore_layout) {//活动更多
            Intent intent = new Intent(this, MoreActivitisActivity.class);
            intent.putExtra("key", key);
            intent.putExtra("school", school);
            startActivity(intent);
        } else if (id == mPostsListBackBtn.getId()) {
            // AppManager finishes the activity instead of a direct finish() call.
            AppManager.getAppManager().finishActivity();
        } else if (id == R.id.activity_site_school_header_logo || id == R.id.activity_school_hot_layout) {
            Intent schoolIntent = new Intent(this, CampusActivity.class);
            schoolIntent.putExtra("school", clickSchoolName);
            // CampusActivity is opened with the clicked school name and type 3.
            schoolIntent.putExtra("type", 3);
            startActivity(schoolIntent);
        }
    }


    /**
     * Builds one emoji grid page. Page 1 shows reslist[0..20) and page 2 shows reslist[20..end),
     * and both get "delete_expression" as the last cell. With 35 names that gives 21 and 16 cells.
     * Any other page number gives a page holding only the delete key.
     */
    public View getGridChildView(int i) {
        View view = View.inflate(this, R.layout.expression_gridview, null);

        GridView gv = (GridView) view.findViewById(R.id.gridview);
        List<String> list = new ArrayList<String>();
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
                this, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap either appends the emoji or removes one character or token before the
                // cursor.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        @SuppressWarnings("rawtypes")
                        Class clz = Class
                                .forName("com.belrilor.ixuehao.message.utils.SmileUtils");
                        // The field is read with get(null), so SmileUtils must expose the name as
                        // a public static field. Any lookup failure falls into the empty catch
                        // below and the tap does nothing.
                        Field field = clz.getField(filename);
                        mReplyContentEt.append(SmileUtils.getSmiledText(
                                PostsListActivity.this,
                                (String) field.get(null)));
                    } else { // 删除文字或者表情
                        // The delete key does nothing on empty text or with the cursor at position
                        // 0.
                        if (!TextUtils.isEmpty(mReplyContentEt.getText())) {

                            int selectionStart = mReplyContentEt
                                    .getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = mReplyContentEt.getText()
                                        .toString();
                                String tempStr = body.substring(0,
                                        selectionStart);
                                // Looks back to the last "[" before the cursor. If the text from
                                // there up to the cursor is a known emoji key, the whole token is
                                // removed. Example: "ab[x]" with the cursor at 5 gives i = 2, and
                                // if "[x]" is a key, characters 2–5 are deleted, leaving "ab".
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i,
                                            selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        mReplyContentEt.getEditableText()
                                                .delete(i, selectionStart);
                                    else
                                        mReplyContentEt.getEditableText()
                                                .delete(selectionStart - 1,
                                                        selectionStart);
                                } else {
                                    // With no "[" before the cursor, only the single character
                                    // before the cursor is deleted.
                                    mReplyContentEt.getEditableText().delete(
                                            selectionStart - 1,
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

    /**
     * Prepares a timestamp-named file under the image directory, stores it in file and picPath,
     * and asks the camera app to write into it. onActivityResult with request code 1 then loads
     * and previews that same file.
     */
    public void selectPicFromCamera() {
        if (!isExitsSdcard()) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        picPath = System.currentTimeMillis() + ".jpg";
        file = new File(PathUtil.getInstance().getImagePath(), picPath);
        // Creates the folder first so the camera app can write the photo into it.
        file.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                        MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)),
                1);
    }

    /**
     * True only while external storage is mounted read-write.
     */
    public static boolean isExitsSdcard() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private void sendBigImage(File file, String bigpath) {
        if (bigpath != null) {
            // The large copy is stored under the same name with "_big" before the extension. For
            // example, "123.jpg" becomes "123_big.jpg". A null path uploads nothing.
            bigpath = bigpath.replace(".jpg", "_big.jpg");
            // The completion callback is empty, so the result of this upload is not checked.
            manager.put(file, bigpath, "YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {

                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response) {

                }

            }, null);
        }

    }


    /**
     * option监听事件
     */
    private MyOptionListener optionListener = new MyOptionListener() {

        // Attaches a click to one option in a row's overlay. The click hides the overlay and then
        // acts on the tag. COLLECT and PARISE keep the current state as a Boolean tag on the view.
        // FORWARD opens the forward panel, and REPLY opens the inline reply box.
        @Override
        public void onCLick(final View view, final String tag, final PostsDetailsEntity entity,
                            final TextView likesTv, final TextView replysTv, final View icon) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // optionLayout is only assigned when `listener` opens an overlay, so an
                    // overlay must have been opened that way first.
                    optionLayout.startAnimation(mLayoutOutAnimation);
                    optionLayout.setVisibility(View.GONE);
                    if (tag.equals(COLLECT)) {
                        // A Boolean tag of true means the post is already collected, so the tap
                        // removes it from the collection. Otherwise the tap adds it. The tag must
                        // have been set to a Boolean before the first click.
                        if ((Boolean) view.getTag()) {
                            HttpUtils.delete(PostsListActivity.this, AppContacts.url("http://203.0.113.10:8888/school/") + entity.getSchool()
                                    + "/topics/" + phone + "/store"
                                    + "?id=" + entity.getId(), initHeader(), new ResponseHandlerInterface() {
                                @Override
                                public void sendProgressMessage(int bytesWritten, int bytesTotal) {
                                }

                                @Override
                                public void sendCancelMessage() {

                                }

                                @Override
                                public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
                                }


                                @Override
                                public void sendResponseMessage(HttpResponse response) throws IOException {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showToast("收藏已取消");
                                        }
                                    });
                                    view.setTag(false);

                                }

                                @Override
                                public void sendStartMessage() {
                                }

                                @Override
                                public void sendFinishMessage() {

                                }

                                @Override
                                public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                }

                                @Override
                                public void setRequestHeaders(Header[] requestHeaders) {

                                }

                                @Override
                                public Header[] getRequestHeaders() {
                                    return null;
                                }

                                @Override
                                public void setRequestURI(URI requestURI) {

                                }

                                @Override
                                public URI getRequestURI() {
                                    return null;
                                }

                                @Override
                                public boolean getUseSynchronousMode() {
                                    return false;
                                }

                                @Override
                                public void setUseSynchronousMode(boolean useSynchronousMode) {

                                }

                                @Override
                                public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                }

                                @Override
                                public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                }

                                @Override
                                public void sendRetryMessage(int retryNo) {

                                }
                            });
                        } else {
                            // The collected icon is shown at once. The tag only becomes true when
                            // the store request succeeds, and a failure sets it to false, so the
                            // next tap adds again.
                            icon.setBackgroundResource(R.drawable.campus_post_list_small_collected_btn);
                            StoreRequestEntity mStoreRequestEntity = new StoreRequestEntity(phone, entity.getId());
                            try {
                                final StringEntity stringEntity = new StringEntity(JSONObject.toJSON(mStoreRequestEntity).toString(), "UTF-8");
                                HttpUtils.postJsonObjectFromNet(PostsListActivity.this, AppContacts.url("http://203.0.113.10:8888/school/") + entity.getSchool() + "/topics/store", initHeader(), "application/json", stringEntity, new Listener.JsonObjectListenr() {

                                    @Override
                                    public void getResponse(org.json.JSONObject response) {
                                        if (response != null && !response.has("errno")) {
                                            view.setTag(true);
                                            showToast("已经添加到收藏");
                                        } else {
                                            view.setTag(false);
                                        }
                                    }
                                });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (tag.equals(PARISE)) {
                        // Liking works one way only: a view tagged true ignores further taps.
                        if (!(Boolean) view.getTag()) {
                            icon.setBackgroundResource(R.drawable.campus_post_list_small_praised_btn);
                            LikesRequestEntity mLikesRequestEntity = new LikesRequestEntity(entity.getId(),
                                    entity.getCreator());
                            try {
                                StringEntity stringEntity = new StringEntity(JSONObject.toJSON(mLikesRequestEntity)
                                        .toString(), "UTF-8");
                                HttpUtils.postJsonObjectFromNet(PostsListActivity.this, AppContacts.url("http://203.0.113.10:8888/school/")
                                        + entity.getSchool() + "/likes", initHeader(), "Application/Json",
                                        stringEntity, new Listener.JsonObjectListenr() {

                                            @Override
                                            public void getResponse(org.json.JSONObject response) {
                                                // With no "errno", the post counts as liked: its id
                                                // is added to likesList and saved through
                                                // Util.saveLikesPosts so it survives restarts, and
                                                // the count is shown as likes_count plus one.
                                                if (!(response.has("errno"))) {
                                                    view.setTag(true);
                                                    likesList.add(String.valueOf(entity.getId()));
                                                    Util.saveLikesPosts(PostsListActivity.this, likesList);
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            likesTv.setText(String.valueOf(entity.getLikes_count() + 1));
                                                        }
                                                    });
                                                } else {
                                                    view.setTag(false);
                                                }
                                            }
                                        });
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }
                    } else if (tag.equals(FORWARD)) {
                        // Same preview rules as forwardPosts, but the send button calls this
                        // class's own turnPosts. The panel's back button is not rebound here, and
                        // the forward count is not updated.
                        fastView.show();
                        if (entity.getPics().size() == 0) {
                            fastView.setData(entity.getIcon(), entity.getNickname(), entity.getContent());
                        } else {
                            fastView.setData(entity.getPics().get(0), entity.getNickname(), entity.getContent());
                        }
                        fastView.turn_posts_moji.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fastView.more.setVisibility(View.VISIBLE);
                                fastView.turn_posts_moji.setVisibility(View.GONE);
                                fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);
                                fastView.expressionContainer.setVisibility(View.VISIBLE);
                                BaseTools.hideKeyboard(PostsListActivity.this);
                            }
                        });
                        fastView.turn_posts_complete.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!(fastView.turn_content.getText().toString().equals("")) && fastView.turn_content.getText().toString() != null) {
                                    turnPosts(entity.getId(), fastView.turn_content.getText().toString());
                                } else {
                                    turnPosts(entity.getId(), "");
                                }

                            }
                        });
                    } else if (tag.equals(REPLY)) {
                        // Records which post and which counter the inline reply belongs to.
                        // `handler` needs both after a successful send.
                        mReplysTv = replysTv;
                        count = entity.getReplys_count();
                        id = entity.getId();
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyContentEt.setHint("说点什么吧");
                        // Focusing the field before BaseTools.setKeyboard gives the keyboard a
                        // target.
                        mReplyContentEt.requestFocus();
                        /**
                         * 打开键盘
                         */
                        BaseTools.setKeyboard(PostsListActivity.this);
                    }
                }
            });


        }
    };


    /**
     * 显示浮层的click事件
     */
    private MyClickListener listener = new MyClickListener() {

        // Binds a row's "more" button so each tap toggles that row's option overlay, sliding it in
        // or out. The toggled overlay is remembered in optionLayout, which optionListener later
        // hides.
        @Override
        public void onClick(View view, final PostsDetailsEntity entity, final FrameLayout layout, final View show) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    optionLayout = layout;
                    if (layout.getVisibility() == View.VISIBLE) {
                        layout.startAnimation(mLayoutOutAnimation);
                        layout.setVisibility(View.GONE);
                        // The tag on `show` receives the overlay's visibility constant,
                        // View.VISIBLE or View.GONE.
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
     * 头像点击监听器
     */
    private MyUserInfoClickListener myUserInfoClickListener = new MyUserInfoClickListener() {

        @Override
        public void onClick(View view, final String phone) {
        }
    };

    /**
     * 点击图片的监听器
     */
    private MyImageClickListener myImageClickListener = new MyImageClickListener() {

        @Override
        public void onClick(View view, List<String> arr) {
            onImageClick(PostsListActivity.this, view, arr);

        }
    };

    /**
     * 发布者点击事件监听器
     */
    private MyCreatorListener creatorListener = new MyCreatorListener() {

        // Binds the creator area of a row. For the user's own post it asks for confirmation to
        // delete. For anyone else's post it opens a one-to-one chat with the creator.
        @Override
        public void onClick(View view, final PostsDetailsEntity entity) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ownership is decided by comparing the post's creator with the phone read
                    // from SQuser in onCreate.
                    if (entity.getCreator().equals(phone)) {
                        CustomDialog.Builder iBuilder = new CustomDialog.Builder(PostsListActivity.this);
                        iBuilder.setMessage("确定删除帖子");
                        iBuilder.setPositiveButton("确定",
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The row is removed locally before the DELETE is sent.
                                        // The response handler below ignores the outcome, so the
                                        // row stays gone even if the server refuses.
                                        mPostsDetailsList.remove(entity);
                                        mPostsListAdapter.notifyDataSetChanged();
                                        HttpUtils.delete(PostsListActivity.this, AppContacts.url("http://203.0.113.10:8888/school/") + school + "/topics/"
                                                + entity.getId() + "?phone=" + phone, initHeader(), new ResponseHandlerInterface() {
                                            @Override
                                            public void sendProgressMessage(int bytesWritten, int bytesTotal) {
                                            }

                                            @Override
                                            public void sendCancelMessage() {

                                            }

                                            @Override
                                            public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {
                                            }


                                            @Override
                                            public void sendResponseMessage(HttpResponse response) throws IOException {

                                            }

                                            @Override
                                            public void sendStartMessage() {
                                            }

                                            @Override
                                            public void sendFinishMessage() {

                                            }

                                            @Override
                                            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                            }

                                            @Override
                                            public void setRequestHeaders(Header[] requestHeaders) {

                                            }

                                            @Override
                                            public Header[] getRequestHeaders() {
                                                return null;
                                            }

                                            @Override
                                            public void setRequestURI(URI requestURI) {

                                            }

                                            @Override
                                            public URI getRequestURI() {
                                                return null;
                                            }

                                            @Override
                                            public boolean getUseSynchronousMode() {
                                                return false;
                                            }

                                            @Override
                                            public void setUseSynchronousMode(boolean useSynchronousMode) {

                                            }

                                            @Override
                                            public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                            }

                                            @Override
                                            public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {

                                            }

                                            @Override
                                            public void sendRetryMessage(int retryNo) {

                                            }
                                        });
                                    }
                                });
                        iBuilder.setNegativeButton("取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        CustomDialog dialog = iBuilder.create();
                        dialog.show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(PostsListActivity.this, ChatActivity.class);

                        intent.putExtra("nickname", entity.getNickname());
                        // The chat id is the MD5 of the creator's phone, worked out through
                        // MD5Util.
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
     * Button picks from the reply image ActionSheet: index 2 opens the gallery, index 0 opens the
     * camera, and any other index does nothing.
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
     * Required by DialogInterface.OnCancelListener. Cancelling needs no action on this screen.
     */
    @Override
    public void onCancel(DialogInterface dialog) {


    }

    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, 2);
    }

    /**
     * Handles the two image requests, and only when the result is RESULT_OK. Code 2 passes the
     * chosen Uri to sendPicByUri. Code 1 loads the camera file prepared in selectPicFromCamera.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            } else if (requestCode == 1) {
                // The file must exist, since the camera app may have left without writing it.
                if (file != null && file.exists()) {
                    Bitmap bitmap = bitmapCompressUtil.getimage(file
                            .getAbsolutePath());
                    // The stored EXIF rotation is applied so the preview and the upload bytes are
                    // upright. BitmapUtils.comp then turns the rotated bitmap into the bytes that
                    // sendComm uploads.
                    int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
                    Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    imageByte = BitmapUtils.comp(newBitmap);
                    posts_detail_commimage.setImageBitmap(newBitmap);
                }
            }
        }
    }

    /**
     * 发送图片
     */
    private void sendPicByUri(Uri selectedImage) {
        // Turns a picked Uri into the pending reply image. It looks up the file path in the
        // MediaStore DATA column, or treats the Uri's path as a file when the query returns no
        // cursor. The image is then compressed into imageByte and previewed, and given a fresh
        // timestamp key in picPath.
        Cursor cursor = getContentResolver().query(selectedImage, null, null,
                null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst is checked and a missing column gives an index of -1, so both cases lead
            // to a null path instead of a cursor error.
            String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
            cursor.close();

            // The literal text "null" is also treated as a missing path.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
            imageByte = BitmapUtils.comp(bitmap);
            posts_detail_commimage.setImageBitmap(bitmap);
            // file points at the picked image itself, while picPath is only the key for the
            // upload.
            file = new File(picturePath);
            picPath = System.currentTimeMillis() + ".jpg";

        } else {
            // Without a cursor, the Uri path is used as a plain file path. A path that does not
            // exist shows the "not found" toast and keeps the earlier image.
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(PostsListActivity.this, "找不到图片",
                        Toast.LENGTH_SHORT);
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
     * 点击图片监听事件
     */
    public static void onImageClick(final Context context, View view, final List<String> list) {
        // Attaches a viewer launch to an image view or an image grid. A one-image list opens
        // PostsImageActivity at index 0 from any view. Longer lists do the same for an ImageView,
        // or open at the tapped position for an AdapterView. A null list does nothing. The list is
        // cast for putStringArrayList, so it must be an ArrayList.
        if (list != null) {
            if (list.size() == 1) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PostsImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("code", 0);
                        bundle.putStringArrayList("imagelist", (ArrayList<String>) list);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            } else {
                // With several images, only an ImageView or an AdapterView gets a listener. Any
                // other view type is left untouched.
                if (view instanceof ImageView) {
                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, PostsImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", 0);
                            bundle.putStringArrayList("imagelist", (ArrayList<String>) list);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                } else if (view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The tapped grid position becomes "code", the index the viewer opens
                            // at.
                            Intent intent = new Intent(context, PostsImageActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", position);
                            bundle.putStringArrayList("imagelist", (ArrayList<String>) list);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                }
            }

        }
    }

    /**
     * 显示浮层的点击接口
     */
    public interface MyClickListener {
        /**
         * view is the button to bind. layout is the overlay it toggles, and show receives the
         * overlay's visibility as its tag.
         */
        public void onClick(View view, PostsDetailsEntity entity, FrameLayout layout, View show);
    }

    /**
     * option浮层的监听事件接口
     */
    public interface MyOptionListener {
        /**
         * tag is one of COLLECT, PARISE, FORWARD or REPLY. likesTv and replysTv are the row
         * counters to update, and icon shows the collected or praised state.
         */
        public void onCLick(View view, String tag, PostsDetailsEntity entity,
                            TextView likesTv, TextView replysTv, View icon);
    }

    /**
     * 头像点击监听接口
     */
    public interface MyUserInfoClickListener {
        /**
         * view is the avatar and phone is the user it belongs to.
         */
        public void onClick(View view, String phone);
    }

    /**
     * 点击图片的监听器
     */
    public interface MyImageClickListener {
        /**
         * arr holds the image URLs passed to onImageClick.
         */
        public void onClick(View view, List<String> arr);
    }

    /**
     * 发布者点击事件接口
     */
    public interface MyCreatorListener {
        /**
         * view is the creator area and entity is the post it belongs to. Used to choose between
         * deleting one's own post and chatting with its creator.
         */
        public void onClick(View view, PostsDetailsEntity entity);
    }


}
