/*
 * Shows one campus post with its replies and likes, and lets the user reply with text, emoji and
 * an optional picture, like, collect, forward and share it, and, depending on role, pin, delete or
 * silence its author. The post arrives either as a serialized "posts" extra or is fetched by its
 * "id" extra in initData; both paths set starter, then call setInfo and initReply. setInfo fills
 * the header and starts async checks (forbid, collect, manager) whose flags are read when the
 * selection dialog is first built, so the dialog is cached and set back to null whenever one of
 * those flags changes. Replies and likes are paged by separate cursors; onScrollBottomListener
 * loads the next page of whichever tab status names. Sending a reply goes through
 * PostsUtils.sendComm with handler, and message 1 clears the input and inserts the new reply at
 * the end or the head depending on mReplyOrder.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.cmd.HttpRequestManager;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.utils.ActivityUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.LikesAdapter;
import com.belrilor.ixuehao.circle.adapter.PostsMultipleImageAdapter;
import com.belrilor.ixuehao.circle.adapter.PostsReplyAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.circle.utils.AdvUtils;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.circle.utils.CommonUtils;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.circle.utils.ShareUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.ImageLoader;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.FullyLinearLayoutManager;
import com.belrilor.ixuehao.widget.PostsSelectionDialog;
import com.belrilor.ixuehao.widget.RectImageView;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.StickyScrollView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.storage.UploadManager;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every UI callback is routed to this one class, so onClick(View) handles taps, onClick(int)
 * handles picture-source sheet choices, and three onItemClick overloads handle the image grid,
 * reply rows and selection-dialog entries.
 */
public class PostsActivity extends BaseActivity implements View.OnClickListener,
        StickyScrollView.OnScrollToBottomListener, AdapterView.OnItemClickListener, ActionSheet.OnActionSheetSelected,
        DialogInterface.OnCancelListener, ItemClickSupport.onItemClickListener, View.OnTouchListener,
        PostsSelectionDialog.onSelectionClickListener, ViewPager.OnPageChangeListener {

    /**
     * Id of the shown post, taken from the entity or from the "id" extra. It keys every request
     * here and is matched against UpdateTopPosts events.
     */
    protected int mPostsId;

    protected LinearLayout mContentLayout;

    /**
     * Stays null until the extra is read or initData succeeds; setInfo, the handler and most click
     * cases dereference it without a check.
     */
    protected PostsDetailsEntity mPosts;

    protected RecyclerView mRecyclerView;

    protected FullyLinearLayoutManager mLayoutManager;

    protected LikesAdapter mLikesAdapter;

    /**
     * The same list instance is passed to mReplyAdapter, so the code mutates it in place and calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    protected List<PostsReplysEntity> mPostsReplyList;

    /**
     * Shared with mLikesAdapter in the same way as mPostsReplyList; pages are only ever appended
     * to it.
     */
    protected List<PostsForwardsEntity> mLikesDataList;

    protected PostsReplyAdapter mReplyAdapter;

    protected FullyLinearLayoutManager mLikesLayoutManager;

    protected StickyScrollView scrollView;

    protected RelativeLayout mSchoolLayout;

    protected RelativeLayout mForwardLayout;

    protected RelativeLayout mChatLayout;

    protected ImageView mOrderImg;

    protected TextView mSchoolTv;

    protected Button mToActivityBtn;

    protected ImageView mAdvImg;

    protected TextView mChatTv;

    protected TextView mApprovingTv;

    protected RecyclerView mLikesRv;

    protected TextView mOrderTv;

    protected LinearLayout mOrderLayout;

    protected SelectableRoundedImageView mStarterHeadImg;

    protected TextView mStarterNicknameTv;

    protected ImageView mStarterSexImg;

    protected TextView mUpdateTv;

    protected ImageButton mCollectBtn;

    protected TextView mPostsContentTv;

    protected Button mPostsLabelBtn;

    protected TextView mPostsReturnTv;

    protected ImageButton mPostsShareBtn;

    /**
     * Forward panel with its own text field and emoji toggle; its isShow flag lets onBackPressed
     * close it before anything else.
     */
    private FastView fastView;

    protected ImageView mPostsApprovingImg;

    protected RectImageView mPostsContentImg;

    protected ScrollGridView mPostsContentMultipleImg;

    protected FrameLayout mBottomLayout;

    protected TextView mForwardResultTv;

    /**
     * Last scroll offset seen by handler message 2. Starting at -1 makes the first comparison
     * differ, so at least one more poll is queued before the bottom bar is shown.
     */
    protected int lastY = -1;

    /**
     * Reply paging cursor sent with each request and replaced by the response's "cursor". A value
     * of 0 marks the first page: a non-empty response then clears the list. Changing the order
     * resets it to 0.
     */
    protected int mCurrentCursor = 0;

    /**
     * Either 'a' or 'd'. It is sent with each reply request and also decides where a freshly sent
     * reply is inserted: appended for 'a', placed at index 0 for 'd'.
     */
    protected char mReplyOrder = 'a';

    protected boolean isShowBottom = false;

    /**
     * Mirrors the server's collected state; it picks between addCollect and deleteCollect and is
     * passed to the selection dialog when that is built.
     */
    protected boolean isCollect = false;

    /**
     * True once the post is in the locally saved liked list or has just been tapped; it blocks a
     * second like request.
     */
    protected boolean isApproving = false;

    /**
     * Set by setInfo when the post's school is "office"; it sends a tap on the author's head image
     * to IxuehaoActivity instead of the author's profile.
     */
    protected boolean isOffice = false;

    /**
     * Whether the post's author is currently silenced in this school. It is set by isForbid() and
     * flipped locally when a manager toggles it from the options.
     */
    protected boolean isForbid = false;

    /**
     * Set when a reply page comes back empty. Once set, bottom scrolling loads no more replies
     * until the order changes.
     */
    protected boolean isLoaded = false;
    /**
     * Becomes true only after isManager() finds the current user's phone in the school's admin
     * list. Until that response arrives it stays false, which affects both the option type and
     * reply delete rights.
     */
    protected boolean isManager = false;

    /**
     * Pinned state: from settop == 1, from an UpdateTopPosts event, or cleared after a successful
     * unpin.
     */
    protected boolean isTop = false;

    private View mChatLine;
    private View mApprovingLine;

    /**
     * Reused for the picture upload that handler message 1 starts after a reply is sent.
     */
    private UploadManager manager;

    /**
     * Fixed title passed to every external share target.
     */
    protected String title = "帖子分享";

    /**
     * Role of the viewer for the tapped reply: 1 own reply, 2 author of the post, 3 school
     * manager, 0 none of these. Any nonzero value adds the delete button.
     */
    private int mReplyItemType;

    /**
     * Reply input bar; onBackPressed hides it before leaving the screen.
     */
    public FrameLayout mReplyLayout = null;

    /**
     * Remote file name for the attached picture: the camera file's name or current milliseconds
     * plus ".jpg" for a gallery pick. It is cleared after a send or when the camera is cancelled.
     */
    private String picPath;

    /**
     * Local file of the attached picture; it is prepared by the camera helper before the photo is
     * taken, then checked in onActivityResult.
     */
    private File file;

    private BitmapCompressUtil bitmapCompressUtil;

    /**
     * Its hint doubles as a mode flag. The default hint means a comment on the post; a "reply to"
     * hint means replytophone holds the target.
     */
    private EditText mReplyContentEt = null;

    private View more = null;

    /**
     * replytophone is the creator phone of the reply being answered, set by the reply item menu
     * and sent only when the hint is not the default one.
     */
    private String commContent, replytophone;

    /**
     * Creator phone of the post, set once the post is known.
     */
    private String starter = "";

    /**
     * The 117 expression resources, cut into six pager pages by initView.
     */
    private List<String> reslist;

    private ViewPager vPager;

    private List<View> mDotList;

    private YuanImageView posts_detail_commimage;

    private TextView posts_detail_sent;

    private ImageView posts_detail_moji, posts_detail_moji_check;

    private LinearLayout expressionContainer, mDotLayout;

    /**
     * Compressed bytes of the attached picture, handed to sendComm and cleared after a successful
     * send.
     */
    private byte[] imageByte;

    /**
     * Likes paging cursor, starting at 0 and replaced from each non-empty response.
     */
    private long cursor = 0;

    /**
     * Admin entries collected by isManager() from the school's admin list.
     */
    private List<PostsForwardsEntity> forwardList;

    /**
     * Set when a likes page comes back empty; after that initLikes returns at once.
     */
    private boolean isLoadLike = false;

    /**
     * Cached options/share dialog. Any handler that changes collect, top or forbid sets it to null
     * so the next open rebuilds it with current flags.
     */
    private Dialog mSelectionDialog;

    /**
     * Which tab is shown; onScrollBottomListener uses it to choose between loading replies and
     * loading likes.
     */
    private CLICK_STATUS status = CLICK_STATUS.REPLY;

    /**
     * Guards the likes tab so that opening it fetches the first page only once; later pages come
     * from bottom scrolling.
     */
    private boolean isLoadLikes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posts);
        // Clears the window background so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);
        // Registers for onEventMainThread; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // Everything else, including the first network calls, starts from initView.
        initView();
    }

    private void initView() {
        manager = new UploadManager();
        bitmapCompressUtil = new BitmapCompressUtil();
        // Assumes the intent carries extras; a full entity under "posts" is preferred and saves
        // one request.
        if (getIntent() != null) {
            mPosts = (PostsDetailsEntity) getIntent().getExtras().getSerializable("posts");
        }
        if (mPosts != null) {
            mPostsId = mPosts.getId();
            // settop == 1 means the post is pinned; any other value counts as unpinned.
            if (mPosts.getSettop() == 1) {
                isTop = true;
            } else {
                isTop = false;
            }
        } else {
            // Without an entity only the id is known, and initData fetches the rest.
            mPostsId = getIntent().getExtras().getInt("id");
        }
        mPostsReplyList = new ArrayList<PostsReplysEntity>();
        forwardList = new ArrayList<PostsForwardsEntity>();
        mLikesDataList = new ArrayList<PostsForwardsEntity>();
        mDotLayout = (LinearLayout) findViewById(R.id.face_dots_layout);
        vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);

        expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
        posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);
        posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);
        posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);
        posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);
        more = findViewById(R.id.posts_detail_more);
        mReplyLayout = (FrameLayout) findViewById(R.id.posts_detail_reply);
        mReplyContentEt = (EditText) findViewById(R.id.posts_detail_comm);
        // Six pages split the 117 expressions at 20 per page: 0-20, 20-40, 40-60, 60-80, 80-100,
        // then 100-117 with 17 items. The page count must match the six dots made in addDots and
        // the fixed loop in onPageSelected.
        reslist = PostsUtils.getExpressionRes(117);
        List<View> views = new ArrayList<View>();
        views.add(PostsUtils.getGridChildView(0, 20, this, reslist, mReplyContentEt));
        views.add(PostsUtils.getGridChildView(20, 40, this, reslist, mReplyContentEt));
        views.add(PostsUtils.getGridChildView(40, 60, this, reslist, mReplyContentEt));
        views.add(PostsUtils.getGridChildView(60, 80, this, reslist, mReplyContentEt));
        views.add(PostsUtils.getGridChildView(80, 100, this, reslist, mReplyContentEt));
        views.add(PostsUtils.getGridChildView(100, 117, this, reslist, mReplyContentEt));
        // Dots are added before the pager is set up, with the first dot selected to match page 0.
        addDots();
        vPager.setAdapter(new ExpressionPagerAdapter(views));
        vPager.setOnPageChangeListener(this);

        posts_detail_sent.setOnClickListener(this);
        posts_detail_commimage.setOnClickListener(this);
        posts_detail_moji.setOnClickListener(this);
        posts_detail_moji_check.setOnClickListener(this);
        mReplyContentEt.setOnClickListener(this);

        mChatLine = findViewById(R.id.posts_chat_line);
        mApprovingLine = findViewById(R.id.posts_approving_line);
        mLikesRv = (RecyclerView) findViewById(R.id.posts_likes_recycler);
        mForwardLayout = (RelativeLayout) findViewById(R.id.posts_forward_layout);
        mChatLayout = (RelativeLayout) findViewById(R.id.posts_chat_layout);
        scrollView = (StickyScrollView) findViewById(R.id.posts_sticky_scrollview);
        mRecyclerView = (RecyclerView) findViewById(R.id.posts_recycler);
        mSchoolTv = (TextView) findViewById(R.id.posts_school_tv);
        mToActivityBtn = (Button) findViewById(R.id.posts_to_activity_btn);
        mAdvImg = (ImageView) findViewById(R.id.posts_adv_img);
        mChatTv = (TextView) findViewById(R.id.posts_chat_tv);
        mApprovingTv = (TextView) findViewById(R.id.posts_approving_tv);
        mOrderTv = (TextView) findViewById(R.id.posts_order_tv);
        mOrderLayout = (LinearLayout) findViewById(R.id.posts_order_layout);
        mStarterHeadImg = (SelectableRoundedImageView) findViewById(R.id.posts_starter_head_img);
        mStarterNicknameTv = (TextView) findViewById(R.id.posts_starter_name_tv);
        mStarterSexImg = (ImageView) findViewById(R.id.posts_starter_sex_img);
        mUpdateTv = (TextView) findViewById(R.id.posts_starter_update_tv);
        mCollectBtn = (ImageButton) findViewById(R.id.posts_collect_btn);
        mPostsContentTv = (TextView) findViewById(R.id.posts_content_tv);
        mPostsContentImg = (RectImageView) findViewById(R.id.posts_content_img);
        mPostsContentMultipleImg = (ScrollGridView) findViewById(R.id.posts_content_multiple_img);
        mPostsLabelBtn = (Button) findViewById(R.id.posts_label_btn);
        mPostsReturnTv = (TextView) findViewById(R.id.posts_return_btn);
        mPostsShareBtn = (ImageButton) findViewById(R.id.posts_share_btn);
        mPostsApprovingImg = (ImageView) findViewById(R.id.posts_approving_img);
        fastView = (FastView) findViewById(R.id.campus_fastview);
        mBottomLayout = (FrameLayout) findViewById(R.id.posts_bottom_layout);
        mSchoolLayout = (RelativeLayout) findViewById(R.id.posts_school_layout);
        mForwardResultTv = (TextView) findViewById(R.id.posts_forward_result_tv);
        mContentLayout = (LinearLayout) findViewById(R.id.posts_content_layout);
        mOrderImg = (ImageView) findViewById(R.id.posts_order_img);

        // The ad banner is full screen width and one eighth of that high; on a 1080 px wide screen
        // it is 1080 by 135 px.
        mAdvImg.setLayoutParams(getAdvParams());

        // starter is still "" here, since it is assigned only once the post is known further down
        // or in initData.
        mReplyAdapter = new PostsReplyAdapter(mPostsReplyList, starter);
        mLikesAdapter = new LikesAdapter(mLikesDataList);
        mLikesLayoutManager = new FullyLinearLayoutManager(this);
        mLayoutManager = new FullyLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLikesRv.setLayoutManager(mLikesLayoutManager);
        mRecyclerView.setAdapter(mReplyAdapter);
        mLikesRv.setAdapter(mLikesAdapter);

        mToActivityBtn.setOnClickListener(this);
        mOrderLayout.setOnClickListener(this);
        scrollView.setOnScrollToBottomLintener(this);
        mPostsLabelBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mStarterHeadImg.setOnClickListener(this);
        mPostsContentImg.setOnClickListener(this);
        mPostsReturnTv.setOnClickListener(this);
        mPostsShareBtn.setOnClickListener(this);
        mPostsApprovingImg.setOnClickListener(this);
        mForwardLayout.setOnClickListener(this);
        mChatLayout.setOnClickListener(this);
        mReplyAdapter.setOnItemClickListener(this);
        scrollView.setOnTouchListener(this);
        mPostsContentMultipleImg.setOnItemClickListener(this);
        mPostsContentImg.setOnClickListener(this);
        mSchoolLayout.setOnClickListener(this);
        mApprovingTv.setOnClickListener(this);
        mChatTv.setOnClickListener(this);
        // Both branches end the same way: set starter, refresh the reply adapter, fill the header
        // in setInfo, then load the first reply page.
        if (mPosts == null) {
            initData();
        } else {
            starter = mPosts.getCreator();
            mReplyAdapter.notifyDataSetChanged();
            setInfo();
            initReply();
        }
    }

    /**
     * Builds six 7dp square dots with a 9dp right margin and highlights the first. onPageSelected
     * later indexes mDotList by page position.
     */
    private void addDots() {
        mDotList = new ArrayList<View>();
        LinearLayout.LayoutParams params;
        ImageView imageView;
        for (int i = 0; i < 6; i++) {
            params = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 7), DensityUtil.dip2px(this, 7));
            params.rightMargin = DensityUtil.dip2px(this, 9);
            imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (i == 0) {
                imageView.setImageResource(R.drawable.dot_circle_selected);
            } else {
                imageView.setImageResource(R.drawable.dot_circle);
            }
            mDotList.add(imageView);
            mDotLayout.addView(imageView);
        }
    }

    private void initData() {
        // Fetches the post by mPostsId. Only a successful response fills mPosts and runs setInfo
        // and initReply; on failure the screen stays empty and mPosts stays null.
        SchoolUtils.getPostsFromId(this, mPostsId, new JsonHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    mPosts = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), PostsDetailsEntity.class);
                    if (mPosts.getSettop() == 1) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                    starter = mPosts.getCreator();
                    mReplyAdapter.notifyDataSetChanged();
                    setInfo();
                    initReply();
                }
            }
        });
    }

    private void initReply() {
        // Requests one page of replies from mCurrentCursor in mReplyOrder; both values are read
        // when the call is made, so an order toggle must reset them first.
        SchoolUtils.getPostsReplyFromId(this, mPostsId, mCurrentCursor, mReplyOrder, new JsonHttpResponseHandler(
                "UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        List<PostsReplysEntity> tempData = JSONArray.parseArray(response.getJSONArray("results")
                                .toString(), PostsReplysEntity.class);
                        // An empty page marks the end. The cursor is still advanced, and the "all
                        // loaded" toast appears only when more than 10 replies are already listed,
                        // so a short thread ends quietly.
                        if (tempData == null || tempData.size() == 0) {
                            isLoaded = true;
                            mCurrentCursor = response.getInt("cursor");
                            if (mPostsReplyList.size() > 10) {
                                T.showShort(PostsActivity.this, "数据已加载完毕");
                            }
                            return;
                        }
                        // Cursor 0 means this is the first page, for example after an order
                        // toggle, so the old rows are dropped before the new ones are appended.
                        if (mPostsReplyList != null && mCurrentCursor == 0) {
                            mPostsReplyList.clear();
                        }
                        mPostsReplyList.addAll(tempData);
                        mReplyAdapter.notifyDataSetChanged();
                        // The cursor is read after the rows are added; a JSONException here leaves
                        // the rows shown but the cursor unchanged.
                        mCurrentCursor = response.getInt("cursor");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected void initLikes() {
        // Once an empty page has been seen, no further likes requests are made for this screen.
        if (isLoadLike) {
            return;
        }
        SchoolUtils.getLikes(this, mPostsId, cursor, new JsonHttpResponseHandler("UTF-8") {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                boolean success = SchoolUtils.isSuccess(statusCode, response);
                try {
                    if (success) {
                        List<PostsForwardsEntity> tempData = JSONArray.parseArray(response.getJSONArray("results")
                                .toString(), PostsForwardsEntity.class);
                        if (tempData == null || tempData.size() == 0) {
                            isLoadLike = true;
                            // The end toast needs both a cursor above 1 and more than 10 listed
                            // likes, so a post with few likes ends silently.
                            if (cursor > 1 && mLikesDataList.size() > 10) {
                                T.showShort(PostsActivity.this, "数据已加载完毕");
                            }
                            return;
                        }
                        List<PostsForwardsEntity> data = new ArrayList<PostsForwardsEntity>();
                        // Entries whose nickname is "admin" are collected and removed from the
                        // page before it is shown, so they never appear in the likes list.
                        for (PostsForwardsEntity item : tempData) {
                            if (item.getNickname().equals("admin")) {
                                data.add(item);
                            }
                        }
                        tempData.removeAll(data);

                        mLikesDataList.addAll(tempData);
                        mLikesAdapter.notifyDataSetChanged();
                        // The likes cursor is a long, unlike the int reply cursor.
                        cursor = response.getLong("cursor");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setInfo() {
        // A forwarded post shows the forwarder's text on top and the quoted post inside a padded,
        // tinted box; the box also becomes clickable to open the original.
        if (mPosts.isForward()) {
            mForwardResultTv.setVisibility(View.VISIBLE);
            mContentLayout.setPadding(20, 20, 20, 20);
            mContentLayout.setBackgroundColor(getResources().getColor(R.color.common_background));
            // An empty forward text is replaced by a fixed label rather than left blank.
            if (mPosts.getForward_content().isEmpty()) {
                mForwardResultTv.setText("转发了一个帖子");
            } else {
                Spannable span = SmileUtils.getSmiledText(this, mPosts.getForward_content());
                mForwardResultTv.setText(span, TextView.BufferType.SPANNABLE);
            }
            mContentLayout.setOnClickListener(this);
            // Loads the original topic by school and forward_id only to learn its author's
            // nickname for the prefix of the quoted text.
            HttpUtils.get(AppContacts.url("http://203.0.113.1:8888/school/") + mPosts.getSchool() + "/topics/"
                    + mPosts.getForward_id() + "?",
                    new JsonHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // A non-null response without "errno" counts as success here, unlike
                            // the isSuccess check used elsewhere.
                            if (response != null && !response.has("errno")) {
                                try {
                                    // 15dp is converted to px and back to sp, so setTextSize gets
                                    // an sp value.
                                    mPostsContentTv.setTextSize(DensityUtil.px2sp(PostsActivity.this,
                                            DensityUtil.dip2px(PostsActivity.this, 15)));
                                    // Builds "nickname:content"; an "admin" author is shown with
                                    // the fixed official label instead of the nickname.
                                    String s = response.getString("nickname").equals("admin") ? "爱学号官方:"
                                            + mPosts.getContent() : response.getString("nickname") + ":"
                                            + mPosts.getContent();
                                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(s);
                                    // The orange span covers the first nickname.length()
                                    // characters of the built string, using the raw nickname's
                                    // length; for "admin" that is the first five characters.
                                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8F33")), 0,
                                            response.getString("nickname").length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    mPostsContentTv.setText(SmileUtils.getSmiledText(PostsActivity.this, stringBuilder),
                                            TextView.BufferType.SPANNABLE);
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

        } else {
            // A plain post uses 17dp text, no padding and a white box, and shows the content with
            // emoji spans.
            mPostsContentTv.setTextSize(DensityUtil.px2sp(this,
                    DensityUtil.dip2px(this, 17.0F)));
            mForwardResultTv.setVisibility(View.GONE);
            mContentLayout.setPadding(0, 0, 0, 0);
            mContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
            if (mPosts != null && mPosts.getContent() != null) {
                mPostsContentTv.setText(SmileUtils.getSmiledText(this, mPosts.getContent()),
                        TextView.BufferType.SPANNABLE);
            }
        }

        // Three cases: no activity and not "office" hides the button; "office" shows the "see
        // more" label and sets isOffice; any other post with an activity shows the
        // activity-details label.
        if (mPosts.getActivity_id() == 0 && !mPosts.getSchool().equals("office")) {
            mToActivityBtn.setVisibility(View.GONE);
        } else if (mPosts.getSchool().equals("office")) {
            mToActivityBtn.setVisibility(View.VISIBLE);
            mToActivityBtn.setText("查看更多");
            isOffice = true;
        } else {
            mToActivityBtn.setVisibility(View.VISIBLE);
            mToActivityBtn.setText("活动详情");
            isOffice = false;
        }

        if (mPosts.getSchool().equals("office")) {
            mSchoolTv.setText("来自 爱学号官方");
        } else {
            mSchoolTv.setText("来自 " + mPosts.getSchool());
        }
        // Counts come from the entity; later likes and replies update these labels locally.
        mChatTv.setText("评论 " + mPosts.getReplys_count());
        mApprovingTv.setText("赞 " + mPosts.getLikes_count());
        if (mPosts.getNickname().equals("admin")) {
            mStarterNicknameTv.setText("爱学号官方");
            mStarterHeadImg.setImageResource(R.drawable.ixuehao_invite);
        } else {
            ImageLoader.load(mStarterHeadImg, mPosts.getIcon());
            mStarterNicknameTv.setText(mPosts.getNickname());
        }

        // Only sex == 1 gets the boy icon; every other value, including 0, gets the girl icon.
        if (mPosts.getSex() == 1) {// man
            mStarterSexImg.setImageResource(R.drawable.campus_boy);
        } else {
            mStarterSexImg.setImageResource(R.drawable.campus_girl);
        }
        mUpdateTv.setText(ActivityUtils.changeDate(mPosts.getCreated_at()));

        // Only the first tag is shown, and the tag button uses that same tag as the filter for the
        // campus list.
        if (mPosts.getTags() == null || mPosts.getTags().size() == 0) {
            mPostsLabelBtn.setVisibility(View.GONE);
        } else {
            mPostsLabelBtn.setVisibility(View.VISIBLE);
            mPostsLabelBtn.setText(mPosts.getTags().get(0));
        }

        // Exactly one picture uses the single image view; two or more use the grid; null or empty
        // hides both.
        if (mPosts.getPics() != null && mPosts.getPics().size() == 1) {
            mPostsContentImg.setVisibility(View.VISIBLE);
            ImageLoader.load(mPostsContentImg, mPosts.getPics().get(0));
        } else {
            mPostsContentImg.setVisibility(View.GONE);
        }

        if (mPosts.getPics() != null && mPosts.getPics().size() > 1) {
            mPostsContentMultipleImg.setVisibility(View.VISIBLE);
            // With 3 columns, this width leaves room for the 10 px spacings set below.
            mPostsContentMultipleImg.setLayoutParams(getMultipleParams());
            mPostsContentMultipleImg.setVerticalSpacing(10);
            mPostsContentMultipleImg.setHorizontalSpacing(10);
            PostsMultipleImageAdapter mPostsMultipleImageAdapter = new PostsMultipleImageAdapter(this,
                    mPosts.getPics());
            mPostsContentMultipleImg.setAdapter(mPostsMultipleImageAdapter);
        } else {
            mPostsContentMultipleImg.setVisibility(View.GONE);
        }

        // Liked state comes from locally saved post ids, not from the server, so it resets if that
        // local list is lost.
        if (isContainApproving()) {
            mPostsApprovingImg.setImageResource(R.drawable.campus_praise_yet);
            isApproving = true;
        }
        // These three requests run in parallel and only set flags; if the options dialog is opened
        // before they return, it is built with the flags' current values.
        isForbid();
        isCollect();
        isManager();
        AdvUtils.loadAdv(this, mAdvImg, Config.SCHOOL_DETAIL_BOTTOM);
    }

    protected LinearLayout.LayoutParams getAdvParams() {
        // Width equals the screen width and height is an eighth of it, using integer division.
        return new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenWidth(this) / 8);
    }

    protected LinearLayout.LayoutParams getMultipleParams() {
        // Integer division runs first: on a 1080 px screen 1080 / 4 * 3 = 810, plus 20 gives 830
        // px, matching a three-column grid with two 10 px gaps.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(this) / 4 * 3 + 20,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, DensityUtil.dip2px(this, 10), 0, 0);
        return params;
    }

    // 判断用户是否被禁言
    public void isForbid() {
        // Asks whether the post's creator is silenced in the post's school; the "success" field
        // carries the answer, not the request status.
        SchoolUtils.getIsForbidByUser(mPosts.getSchool(), mPosts.getCreator(), new JsonHttpResponseHandler(
                "UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        if (response.getBoolean("success")) {
                            isForbid = true;
                        } else {
                            isForbid = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void isCollect() {
        // The "result" field holds the collected state; it drives both isCollect and the star
        // icon.
        SchoolUtils.getIsCollectPostsFormId(this, mPostsId, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        isCollect = response.getBoolean("result");
                        if (isCollect) {
                            mCollectBtn.setImageResource(R.drawable.campus_collect_yet);
                        } else {
                            mCollectBtn.setImageResource(R.drawable.campus_collect);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void deleteCollect() {
        // On success it also nulls mSelectionDialog so the next open shows "collect" again. A
        // reported failure restores the collected icon and flag.
        SchoolUtils.deleteCollectPostsFromId(this, mPostsId, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        if (response.getBoolean("success")) {
                            T.showShort(PostsActivity.this, "取消成功");
                            isCollect = false;
                            mCollectBtn.setImageResource(R.drawable.campus_collect);
                            mSelectionDialog = null;
                        } else {
                            T.showShort(PostsActivity.this, "取消失败");
                            isCollect = true;
                            mCollectBtn.setImageResource(R.drawable.campus_collect_yet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mirror of deleteCollect: success marks the post collected and forces a dialog rebuild, and
     * failure restores the uncollected state.
     */
    public void addCollect() {
        SchoolUtils.postCollectPostsFromId(this, mPostsId, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    try {
                        if (response.getBoolean("success")) {
                            T.showShort(PostsActivity.this, "收藏成功");
                            isCollect = true;
                            mCollectBtn.setImageResource(R.drawable.campus_collect_yet);
                            mSelectionDialog = null;
                        } else {
                            T.showShort(PostsActivity.this, "收藏失败");
                            isCollect = false;
                            mCollectBtn.setImageResource(R.drawable.campus_collect);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // 判断点过赞没
    protected boolean isContainApproving() {
        // Post ids are stored as strings, so the numeric id is converted before lookup.
        ArrayList<String> likesPosts = Util.getLikesPosts(this);
        return likesPosts.contains(String.valueOf(mPostsId));
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // Opening the emoji panel hides the keyboard and swaps the emoji icon for its "checked"
        // twin, which closes the panel again.
        case R.id.posts_detail_moji:
            more.setVisibility(View.VISIBLE);
            posts_detail_moji.setVisibility(View.GONE);
            posts_detail_moji_check.setVisibility(View.VISIBLE);
            expressionContainer.setVisibility(View.VISIBLE);
            KeyBoardUtils.closeKeybord(mReplyContentEt, PostsActivity.this);
            break;
        case R.id.posts_detail_moji_check:
            posts_detail_moji.setVisibility(View.VISIBLE);
            posts_detail_moji_check.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            break;
        // The sheet's answer comes back through onClick(int): 0 for camera and 2 for gallery.
        case R.id.posts_detail_commimage:
            ActionSheet.showSheet(this, this, this);
            ActionSheet.settitle("选择本地图片");
            ActionSheet.setcontent("拍照");
            break;
        // The default hint means a plain comment with an empty reply target; any other hint was
        // set by the reply menu, and replytophone goes along. The result arrives as handler
        // message 1.
        case R.id.posts_detail_sent:
            commContent = mReplyContentEt.getText().toString();
            if (mReplyContentEt.getHint().equals("说点什么吧")) {
                PostsUtils.sendComm(this, "", file, picPath, imageByte, mPostsId, commContent, mReplyLayout, handler);
            } else {
                PostsUtils.sendComm(this, replytophone, file, picPath, imageByte, mPostsId, commContent, mReplyLayout,
                        handler);
            }
            break;
        case R.id.posts_detail_comm:
            more.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);
            posts_detail_moji.setVisibility(View.VISIBLE);
            posts_detail_moji_check.setVisibility(View.GONE);
            break;

        case R.id.posts_return_btn:
            AppManager.getAppManager().finishActivity();
            break;
        case R.id.posts_share_btn:
            showSelectionDialog();
            break;
        // Optimistic like: the icon and count change, the id is saved locally and then the request
        // is sent. The label shows the entity's count plus one without updating the entity, and
        // isApproving blocks repeats.
        case R.id.posts_approving_img:
            if (!isApproving && mPosts != null) {
                isApproving = true;
                mPostsApprovingImg.setImageResource(R.drawable.campus_praise_yet);
                mApprovingTv.setText("赞  " + (mPosts.getLikes_count() + 1));
                ArrayList<String> likesPosts = Util.getLikesPosts(this);
                likesPosts.add(String.valueOf(mPostsId));
                Util.saveLikesPosts(this, likesPosts);
                PostsUtils.likePosts(this, mPosts);
            }
            break;
        case R.id.posts_forward_layout:
            forwardPosts(mPosts);
            break;
        // Resets the hint to the default so a later send is treated as a comment on the post, not
        // as a reply.
        case R.id.posts_chat_layout:
            mReplyLayout.setVisibility(View.VISIBLE);
            mReplyContentEt.setHint("说点什么吧");
            mReplyContentEt.requestFocus();
            KeyBoardUtils.openKeybord(mReplyContentEt, this);
            break;
        case R.id.posts_school_layout:
            if (mPosts != null) {
                Intent schoolIntent = new Intent(this, CampusActivity.class);
                schoolIntent.putExtra("school", mPosts.getSchool());
                schoolIntent.putExtra("type", 3);
                startActivity(schoolIntent);
            }
            break;
        // An "office" post opens the office campus list (type 3); otherwise the linked activity
        // opens by activity_id.
        case R.id.posts_to_activity_btn:
            if (mPosts != null && mPosts.getSchool().equals("office")) {
                Intent intent = new Intent(this, CampusActivity.class);
                intent.putExtra("type", 3);
                intent.putExtra("school", "office");
                startActivity(intent);
            } else
                startActivity(NewActivityDetails.class, "id", mPosts.getActivity_id());
            break;
        // Switches to the replies tab; status makes bottom scrolling load replies again.
        case R.id.posts_chat_tv:
            status = CLICK_STATUS.REPLY;
            mRecyclerView.setVisibility(View.VISIBLE);
            mChatLine.setVisibility(View.VISIBLE);
            mLikesRv.setVisibility(View.GONE);
            mApprovingLine.setVisibility(View.GONE);
            mChatTv.setTextColor(Color.parseColor("#ff7300"));
            mApprovingTv.setTextColor(getResources().getColor(R.color.common_small_text));
            break;
        // The first switch to likes loads its first page; after that only bottom scrolling loads
        // more.
        case R.id.posts_approving_tv:
            status = CLICK_STATUS.LIKE;
            mRecyclerView.setVisibility(View.GONE);
            mChatLine.setVisibility(View.GONE);
            mLikesRv.setVisibility(View.VISIBLE);
            mApprovingLine.setVisibility(View.VISIBLE);
            mApprovingTv.setTextColor(Color.parseColor("#ff7300"));
            mChatTv.setTextColor(getResources().getColor(R.color.common_small_text));
            if (!isLoadLikes) {
                initLikes();
                isLoadLikes = true;
            }
            break;
        // Toggles the order, for example 'a' to 'd', then resets the cursor and end flag so
        // initReply starts again from the first page and clears the old rows.
        case R.id.posts_order_layout:
            if (mReplyOrder == 'd') {
                mOrderTv.setText("正序查看");
                mReplyOrder = 'a';
                mOrderImg.setImageResource(R.drawable.post_activity_positive_sequence_btn);
            } else {
                mOrderTv.setText("倒序查看");
                mReplyOrder = 'd';
                mOrderImg.setImageResource(R.drawable.post_activity_inverted_order_btn);
            }
            mCurrentCursor = 0;
            isLoaded = false;
            initReply();
            break;
        // An office post opens IxuehaoActivity; otherwise the author's profile opens by creator
        // phone.
        case R.id.posts_starter_head_img:
            if (isOffice) {
                startActivity(IxuehaoActivity.class);
            } else {
                if (mPosts != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("otherPhone", mPosts.getCreator());
                    startActivity(AttentionActivity.class, bundle);
                }
            }
            break;
        // Which call runs depends on isCollect, which is only as fresh as the last collect
        // response.
        case R.id.posts_collect_btn:
            if (isCollect) {
                deleteCollect();
            } else {
                addCollect();
            }
            break;
        // This listener is attached only for forwarded posts. It opens a new instance of this
        // screen with the original's id, which then goes through initData.
        case R.id.posts_content_layout:
            Intent forwardIntent = new Intent(this, PostsActivity.class);
            forwardIntent
                    .putExtra("id", Integer.parseInt(new StringBuilder(String.valueOf(mPosts
                            .getForward_id())).toString()));
            startActivity(forwardIntent);
            break;
        // The single image opens the viewer at index 0 of the picture list.
        case R.id.posts_content_img:
            Intent intent = new Intent(this, PostsImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("code", 0);
            bundle.putStringArrayList("imagelist", (ArrayList<String>) mPosts.getPics());
            intent.putExtras(bundle);
            startActivity(intent);
            break;
        // Opens the campus list filtered by the first tag, the one shown on the button.
        case R.id.posts_label_btn:
            Intent campusIntent = new Intent(this, CampusActivity.class);
            campusIntent.putExtra("isother", true);
            campusIntent.putExtra("title", mPosts.getTags().get(0));
            startActivity(campusIntent);
            break;
        default:
            break;
        }
    }

    @Override
    public void onScrollBottomListener(boolean isBottom) {
        // Reacts only to the move into the bottom. isShowBottom latches after the first event, so
        // repeated bottom callbacks load one page. isLoaded stops only reply loads; likes use
        // their own end flag.
        if (isBottom) {
            if (!isShowBottom) {

                if (status == CLICK_STATUS.REPLY && !isLoaded) {
                    initReply();
                } else if (status == CLICK_STATUS.LIKE) {
                    initLikes();
                }
            }
            isShowBottom = true;
        } else {
            isShowBottom = false;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        Intent intent = new Intent(this, PostsImageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("code", arg2);
        bundle.putStringArrayList("imagelist", (ArrayList<String>) mPosts.getPics());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void forwardPosts(final PostsDetailsEntity posts) {
        // The preview uses the first picture if there is one and the author's icon otherwise. When
        // the picture list is null, no preview data is set at all.
        fastView.show();
        if (posts != null && posts.getPics() != null) {
            if (posts.getPics().size() == 0) {
                fastView.setData(posts.getIcon(), posts.getNickname(), posts.getContent());
            } else {
                fastView.setData(posts.getPics().get(0), posts.getNickname(), posts.getContent());
            }
        }
        // Listeners are attached each time the forward panel opens, replacing the previous ones.
        fastView.turn_posts_moji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fastView.more.setVisibility(View.VISIBLE);
                fastView.turn_posts_moji.setVisibility(View.GONE);
                fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);
                fastView.expressionContainer.setVisibility(View.VISIBLE);
                KeyBoardUtils.closeKeybord(fastView.turn_content, PostsActivity.this);
            }
        });
        fastView.turn_posts_complete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-empty text is sent as the forward comment; an empty one sends "".
                if (!(fastView.turn_content.getText().toString().equals(""))
                        && fastView.turn_content.getText().toString() != null) {
                    PostsUtils.turnPosts(posts.getId(), fastView.turn_content.getText().toString(),
                            PostsActivity.this, fastView);
                } else {
                    PostsUtils.turnPosts(posts.getId(), "", PostsActivity.this, fastView);
                }
            }
        });
        fastView.turn_posts_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fastView.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request code 2 is a gallery pick and 1 is a camera shot, matching the helpers chosen
            // in onClick(int).
            if (requestCode == 2) { // from phone
                if (data != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        sendPicByUri(selectedImage);
                    }
                }
            } else if (requestCode == 1) { // from camera
                // The camera helper wrote into file; the photo is scaled down, rotated by its
                // stored orientation, and compressed to bytes for sending.
                if (file != null && file.exists()) {
                    Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
                    int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
                    Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
                    imageByte = BitmapUtils.comp(newBitmap);
                    posts_detail_commimage.setImageBitmap(newBitmap);
                }
            }
        } else if (requestCode == 1) { // camera cancelled: no photo to send
            file = null;
            picPath = null;
        }

    }

    private void sendPicByUri(Uri selectedImage) {
        // A content URI is resolved to a file path through the media DATA column. A missing
        // column, an empty cursor or the literal string "null" all count as not found.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = null;
            if (cursor.moveToFirst() && columnIndex >= 0) {
                picturePath = cursor.getString(columnIndex);
            }
            cursor.close();

            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }

            // The gallery picture keeps its local file, while picPath gets a fresh name made from
            // the current milliseconds plus ".jpg".
            Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
            imageByte = BitmapUtils.comp(bitmap);
            posts_detail_commimage.setImageBitmap(bitmap);
            file = new File(picturePath);
            picPath = System.currentTimeMillis() + ".jpg";
        } else {
            // When the resolver returns no cursor, the URI's path is tried as a plain file path.
            file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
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

    @Override
    public void onBackPressed() {
        // Back closes the forward panel first, then the reply bar, and only then leaves the
        // screen.
        if (fastView != null && fastView.isShow) {
            fastView.dismiss();
        } else if (mReplyLayout != null && mReplyLayout.getVisibility() == View.VISIBLE) {
            mReplyLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 1 means a reply was posted; message 2 polls the scroll position.
            switch (msg.what) {
            case 1:
                // The picture upload must start before file and picPath are cleared below, because
                // it reads both.
                PostsUtils.sendBigImage(file, picPath, manager);
                mReplyContentEt.setText("");
                more.setVisibility(View.GONE);
                expressionContainer.setVisibility(View.GONE);
                posts_detail_moji.setVisibility(View.VISIBLE);
                posts_detail_moji_check.setVisibility(View.GONE);
                KeyBoardUtils.openKeybord(mReplyContentEt, PostsActivity.this);
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
                BitmapDrawable bm = new BitmapDrawable(bitmap);
                posts_detail_commimage.setImageDrawable(bm);
                file = null;
                picPath = null;
                imageByte = null;
                mReplyLayout.setVisibility(View.GONE);
                // The reply count is updated locally instead of reloading the post.
                mPosts.setReplys_count(mPosts.getReplys_count() + 1);
                mChatTv.setText("评论 " + mPosts.getReplys_count());
                // msg.obj, when present, is a post entity whose first reply is the new one; it
                // goes to the end for ascending order and to the head for descending, matching the
                // loaded order.
                if (msg.obj != null) {
                    if (mReplyOrder == 'a') {
                        mPostsReplyList.add(mPostsReplyList.size(), ((PostsDetailsEntity) msg.obj).getReplys()[0]);
                        mReplyAdapter.notifyDataSetChanged();
                    } else {
                        mPostsReplyList.add(0, ((PostsDetailsEntity) msg.obj).getReplys()[0]);
                        mReplyAdapter.notifyDataSetChanged();
                    }
                }
                KeyBoardUtils.closeKeybord(mReplyContentEt, PostsActivity.this);
                break;
            case 2:
                // Reposts itself every 5 ms until two reads of scrollY match, meaning scrolling
                // has stopped; only then is the bottom bar shown.
                StickyScrollView scroll = (StickyScrollView) msg.obj;
                int scrollY = scroll.getScrollY();
                if (scrollY == lastY) {
                    mBottomLayout.setVisibility(View.VISIBLE);
                } else {
                    lastY = scrollY;
                    Message message = Message.obtain();
                    message.obj = scrollView;
                    message.what = 2;
                    handler.sendMessageDelayed(message, 5);
                }
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so events stop reaching a destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCancel(DialogInterface arg0) {
    }

    @Override
    public void onClick(int whichButton) {
        // Sheet indexes: 2 opens the gallery and 0 the camera; other values do nothing.
        if (whichButton == 2) {
            // 照片
            PostsUtils.selectPicFromLocal(this);
        } else if (whichButton == 0) {
            // 拍照
            File photo = PostsUtils.selectPicFromCamera(this, picPath, file);
            // The camera helper returns the file the photo will be written to; its name becomes
            // picPath, and onActivityResult reads the file.
            if (photo != null) {
                file = photo;
                picPath = photo.getName();
            }
        }
    }

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
        // Roles are checked in order: own reply first, then author of the post, then manager. A
        // post author who also manages the school gets type 2.
        if (mPostsReplyList.get(position).getCreator().equals(UserUtils.getInstance(this).getPhone())) {
            // 自己发的评论
            mReplyItemType = 1;
        } else if (mPosts.getCreator().equals(UserUtils.getInstance(this).getPhone())) {
            mReplyItemType = 2;
        } else if (isManager) {
            mReplyItemType = 3;
        } else {
            mReplyItemType = 0;
        }

        Dialog dialog = null;
        // Buttons are reply (0), copy (1), delete (2, only for a nonzero type) and cancel (last).
        // With type 0, index 2 is cancel, which the mReplyItemType != 0 check below excludes.
        ArrayList<String> buttons = new ArrayList<String>();
        buttons.add("回复");
        buttons.add("复制");
        if (mReplyItemType != 0) {
            buttons.add("删除");
        }
        buttons.add("取消");
        dialog = FastActionSheet.showSheet(this, new FastActionSheet.OnclickSelected() {

            @Override
            public void onClick(int whichButton) {
                if (whichButton == 1) {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(mPostsReplyList.get(position).getContent());
                } else if (whichButton == 0) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyContentEt.setHint("回复" + mPostsReplyList.get(position).getNickname() + ":");
                    mReplyContentEt.requestFocus();
                    replytophone = mPostsReplyList.get(position).getCreator();
                    KeyBoardUtils.openKeybord(mReplyContentEt, PostsActivity.this);
                } else if (whichButton == 2 && mReplyItemType != 0) {

                    DialogUtils.showCustomDialog(PostsActivity.this, "确定删除该回复吗", "确定", "取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Deletes by the reply's id, creator and school. On success
                                    // the row is removed at the position captured when the menu
                                    // opened and the count label goes down by one.
                                    HttpRequestManager.deletePostsReply(PostsActivity.this, mPostsReplyList
                                            .get(position).getId(), mPostsReplyList.get(position).getCreator(),
                                            mPostsReplyList.get(position).getSchool(), new JsonHttpResponseHandler() {

                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers,
                                                        JSONObject response) {
                                                    super.onSuccess(statusCode, headers, response);
                                                    if (SchoolUtils.isSuccess(statusCode, response)) {
                                                        mPostsReplyList.remove(position);
                                                        mReplyAdapter.notifyDataSetChanged();
                                                        mPosts.setReplys_count(mPosts.getReplys_count() - 1);
                                                        mChatTv.setText("评论 "
                                                                + mPosts.getReplys_count());
                                                    }
                                                }
                                            });
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        }, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        }, buttons);
        // Tapping outside the sheet or pressing back cancels it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returns false so the scroll view still handles its own touches.
        return false;
    }

    public void showSelectionDialog() {
        // The dialog is built once from the flags at that moment and then reused. Handlers null
        // mSelectionDialog after a collect, forbid or top change so it is rebuilt.
        if (mSelectionDialog == null) {
            mSelectionDialog = PostsSelectionDialog.show(this, getOptionType(), this, isCollect, isForbid, isTop);
        } else {
            mSelectionDialog.show();
        }
    }

    public void isManager() {
        // Loads the school's admin list, adds each entry to forwardList, and sets isManager when
        // any phone equals the current user's.
        HttpUtils.get(AppContacts.url("http://203.0.113.1:8888//school/") + mPosts.getSchool() + "/admin", new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && JsonLoginRegiste.isSuccess(response)) {
                    try {
                        org.json.JSONArray aray = response.getJSONArray("results");
                        for (int i = 0; i < aray.length(); i++) {
                            JSONObject obj = aray.getJSONObject(i);
                            PostsForwardsEntity entity = new PostsForwardsEntity();
                            entity.setIcon(obj.getString("icon"));
                            entity.setPhone(obj.getString("phone"));
                            forwardList.add(entity);
                        }
                        for (int i = 0; i < forwardList.size(); i++) {
                            if (forwardList.get(i).getPhone().equals(UserUtils.getInstance(PostsActivity.this).getPhone())) {
                                isManager = true;
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        });
    }

    public ShareUtils.OPTION_TYPE getOptionType() {
        // Without a post the viewer is treated as a normal user; otherwise the role comes from
        // isManager and the creator phone.
        return mPosts != null ? PostsUtils.getOptionType(this, isManager, mPosts.getCreator())
                : ShareUtils.OPTION_TYPE.NORMAL;
    }

    @Override
    public void onItemClick(int position, PostsSelectionDialog.POSTS_SELECTION selection) {
        if (mSelectionDialog != null) {
            mSelectionDialog.dismiss();
        }
        // Share positions: 0 shares inside the app, and 1 to 4 go to four external targets. Each
        // external target uses the forward text for forwards (forward_id != 0) and the content
        // otherwise, with a fixed label when the text is empty and the first picture or "" as the
        // icon.
        if (selection == PostsSelectionDialog.POSTS_SELECTION.SHARE) { // share Posts
            if (position == 0) {
                // ixuehao
                ShareUtils.shareToIXUEHAO(this, mPosts);
            } else if (position == 1) {
                // Wechat
                String content, icon;
                boolean isForward = (mPosts.getForward_id() != 0);

                if (isForward) {
                    content = mPosts.getForward_content().isEmpty() ? "图片分享" : mPosts.getForward_content();
                } else {
                    content = mPosts.getContent().isEmpty() ? "图片分享" : mPosts.getContent();
                }

                icon = mPosts.getPics() == null || mPosts.getPics().size() == 0 ? "" : mPosts.getPics().get(0);

                ShareUtils.shareToWechat(this, content, title, icon);
            } else if (position == 2) {
                String content, icon;
                boolean isForward = (mPosts.getForward_id() != 0);

                if (isForward) {
                    content = mPosts.getForward_content().isEmpty() ? "图片分享" : mPosts.getForward_content();
                } else {
                    content = mPosts.getContent().isEmpty() ? "图片分享" : mPosts.getContent();
                }
                icon = mPosts.getPics() == null || mPosts.getPics().size() == 0 ? "" : mPosts.getPics().get(0);

                ShareUtils.shareToQQ(this, content, title, icon);
            } else if (position == 3) {
                String content, icon;
                boolean isForward = (mPosts.getForward_id() != 0);
                if (isForward) {
                    content = mPosts.getForward_content().isEmpty() ? "图片分享" : mPosts.getForward_content();
                } else {
                    content = mPosts.getContent().isEmpty() ? "图片分享" : mPosts.getContent();
                }
                icon = mPosts.getPics() == null || mPosts.getPics().size() == 0 ? "" : mPosts.getPics().get(0);

                ShareUtils.shareToWechatCircle(this, content, title, icon);
            } else if (position == 4) {
                String content, icon;
                boolean isForward = (mPosts.getForward_id() != 0);
                if (isForward) {
                    content = mPosts.getForward_content().isEmpty() ? "图片分享" : mPosts.getForward_content();
                } else {
                    content = mPosts.getContent().isEmpty() ? "图片分享" : mPosts.getContent();
                }
                icon = mPosts.getPics() == null || mPosts.getPics().size() == 0 ? "" : mPosts.getPics().get(0);

                ShareUtils.shareToSina(this, content, title, icon);
            }
        } else if (selection == PostsSelectionDialog.POSTS_SELECTION.OPTION) {
            if (getOptionType() == ShareUtils.OPTION_TYPE.ME_AND_MANAGER) {
                if (position == 0) { // collect
                    if (isCollect) {
                        deleteCollect();
                    } else {
                        addCollect();
                    }
                } else if (position == 1) {// top
                    // Unpinning sends the current user's school and phone. Pinning goes through
                    // TopReasonActivity, and the new state comes back through the UpdateTopPosts
                    // event.
                    if (isTop) {
                        SchoolUtils.deleteTopPosts(this, UserUtils.getInstance(this).getSchool(), mPostsId,
                                UserUtils.getInstance(this).getPhone(), new JsonHttpResponseHandler("UTF-8") {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        if (SchoolUtils.isSuccess(statusCode, response)) {
                                            isTop = false;
                                            mSelectionDialog = null;
                                            T.showShort(PostsActivity.this, "取消置顶成功");
                                        }
                                    }
                                });
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mPostsId);
                        startActivity(TopReasonActivity.class, bundle);
                    }

                }
            } else if (getOptionType() == ShareUtils.OPTION_TYPE.ME) {
                if (position == 0) { // collect
                    if (isCollect) {
                        deleteCollect();
                    } else {
                        addCollect();
                    }
                } else if (position == 1) {// delete
                    showDeleteDialog();
                }
            } else if (getOptionType() == ShareUtils.OPTION_TYPE.MAGAGER) {
                if (position == 0) { // collect
                    if (isCollect) {
                        deleteCollect();
                    } else {
                        addCollect();
                    }
                } else if (position == 1) {// top
                    if (isTop) {
                        SchoolUtils.deleteTopPosts(this, UserUtils.getInstance(this).getSchool(), mPostsId,
                                UserUtils.getInstance(this).getPhone(), new JsonHttpResponseHandler("UTF-8") {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        super.onSuccess(statusCode, headers, response);
                                        if (SchoolUtils.isSuccess(statusCode, response)) {
                                            isTop = false;
                                            mSelectionDialog = null;
                                            T.showShort(PostsActivity.this, "取消置顶成功");
                                        }
                                    }
                                });
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", mPostsId);
                        startActivity(TopReasonActivity.class, bundle);
                    }
                } else if (position == 2) {
                    showDeleteDialog();
                } else if (position == 3) {
                    // A 0 flag lifts the silence and 1 imposes it. The local flag flips right
                    // after the request is sent, and the dialog is dropped so its label updates.
                    if (isForbid) {
                        PostsUtils.toForbigByUser(this, mPosts.getCreator(), 0);
                        isForbid = false;
                    } else {
                        PostsUtils.toForbigByUser(this, mPosts.getCreator(), 1);
                        isForbid = true;
                    }
                    mSelectionDialog = null;
                }
            } else if (getOptionType() == ShareUtils.OPTION_TYPE.NORMAL) {
                if (position == 0) { // report
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", mPostsId);
                    startActivity(ReportActivity.class, bundle);
                } else if (position == 1) {// collect
                    if (isCollect) {
                        deleteCollect();
                    } else {
                        addCollect();
                    }
                }
            }
        }

    }

    protected void showDeleteDialog() {
        // After confirmation the post is deleted and the screen closes. Known error codes get
        // their own toast; other codes show nothing.
        CommonUtils.showDialog(this, "确定删除帖子", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                SchoolUtils.deletePostsFromId(PostsActivity.this, mPostsId, new JsonHttpResponseHandler("UTF-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (SchoolUtils.isSuccess(statusCode, response)) {
                            try {
                                if (response.getBoolean("success")) {
                                    T.showShort(PostsActivity.this, "删除完成");
                                    AppManager.getAppManager().finishActivity();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                if (response != null && response.getString("errno").equals("400007")) {
                                    T.showShort(PostsActivity.this, "用户无删除权限");
                                } else if (response != null && response.getString("errno")
                                        .equals("400005")) {
                                    T.showShort(PostsActivity.this, "帖子不存在");
                                } else if (response != null && response.getString("errno")
                                        .equals("200017")) {
                                    T.showShort(PostsActivity.this, "用户不存在");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                });
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset, then the dot at the new page index is highlighted; this relies on
        // exactly six pages.
        for (int i = 0; i < 6; i++) {
            ((ImageView) mDotList.get(i)).setImageResource(R.drawable.dot_circle);

        }
        ((ImageView) mDotList.get(position)).setImageResource(R.drawable.dot_circle_selected);
    }

    /**
     * Delivered by EventBus on the main thread. Only events for this post's id change isTop, and
     * the dialog is dropped so the pin option shows the new state.
     */
    public void onEventMainThread(Event.UpdateTopPosts event) {
        if (event.getId() == mPostsId) {
            isTop = event.isTop();
            mSelectionDialog = null;
        }
    }

    /**
     * Tab shown under the post: replies or likes.
     */
    protected enum CLICK_STATUS {
        REPLY, LIKE
    }
}
