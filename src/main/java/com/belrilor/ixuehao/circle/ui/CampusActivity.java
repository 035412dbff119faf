/*
 * Shows one feed of school posts in one of several modes chosen from launch extras: the main
 * square, outside-school, schoolmate circle, a single school's hall, saved posts, or a tag. Each
 * mode has its own header view, title bar and paging URL. onCreate picks the mode and URL, then
 * initView builds the views and starts a chain of asynchronous requests: ads first, then tags and
 * pinned posts, then pages of posts fetched with a server cursor. Each page is spliced with ad
 * placeholder entities that carry negative ids. EventBus events from list rows, registered only
 * between onResume and onPause, open the reply, forward and option actions. A Handler drives the
 * ad carousel timer, reply completion and hiding the new-message badge.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Dialog;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.adapter.AdvTopAdapter;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeRequestBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.ItemClickSupport;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.circle.adapter.CampusLabalAdapter;
import com.belrilor.ixuehao.circle.adapter.CompusTypeAdapter;
import com.belrilor.ixuehao.circle.adapter.HotPeopleHotAdapter;
import com.belrilor.ixuehao.circle.adapter.InsideEmptyAdapter;
import com.belrilor.ixuehao.circle.adapter.NewPostsAdapter;
import com.belrilor.ixuehao.circle.adapter.SchoolHeaderItemAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.SchoolDetailsEntity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.circle.utils.SchoolUtils;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.utils.HackyViewPager;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.message.widget.MyViewPager;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.ImageUtils;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.FullyLinearLayoutManager;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.belrilor.ixuehao.widget.ScrollListView;
import com.belrilor.ixuehao.widget.SelectableRoundedImageView;
import com.belrilor.ixuehao.widget.ShareWindow;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.pulllayout.PullRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.storage.UploadManager;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校园
 */
public class CampusActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener,
        ViewPager.OnPageChangeListener, View.OnClickListener, ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,ItemClickSupport.onItemClickListener {

    //帖子类型
    public enum SCHOOLTYPE {
        /**
         * The modes this screen can run in; mType stays NONE (the main square) unless onCreate
         * maps the "isother" flag or a "type" extra to another value.
         */
        INSIDE, OUTSIDE, SCHOOLMATE, NONE, SCHOOLDETAILS, COLLECT,LABEL
    }
    /**
     * Guards getFeeInfo: only the first call posts stored ad counters to the server, and later
     * calls (from refresh) rebuild the ad lists from the JSON saved on that first success.
     */
    private boolean isFirstFee = true;
    /**
     * Lets the first returned page decide whether the empty-state adapter replaces the list; after
     * that, a non-empty page arriving while mPostsList is empty puts mPostsAdapter back.
     */
    private boolean isFirstPosts = true;

    protected ImageButton mCollectReturnBtn;//收藏的返回按钮
    protected TextView mCollectTitleTv;//收藏的标题
    private TextView posts_detail_sent;// 发送
    private ImageView posts_detail_moji_check;// 选中的表情
    private ImageView posts_detail_moji;// 表情图片
    private YuanImageView posts_detail_commimage;// 选图片
    private LinearLayout expressionContainer;// 表情图片
    private RelativeLayout activity_school_dialog;//dialog层
    private LinearLayout school_dialog_background;//dialog背景
    private TextView school_guanli_textview;
    private TextView school_dialog_guanli;
    private RadioButton school_detail_reply;
    private RadioButton school_detail_collet;
    private RadioButton school_detail_publish;
    private RadioButton school_detail_me;
    private LinearLayout dialog_background;

	protected TextView mSearchTv;//圈子搜索框
    protected RelativeLayout mSchoolDetailsLayout;
    protected RelativeLayout mCollectLayout;//收藏布局
	protected RelativeLayout mOutsideLayout;//校外或者同窗布局
	protected ScrollListView mSchoolDetailsLv;
    protected String mSchoolName;
	protected TextView mSchoolDetailsTv;//学校名字
	protected RelativeLayout mCampusTitleLayout; //圈子标题栏
	protected LinearLayout mOtherCampusTitleLayout;//通用的布局
	protected ImageButton mOtherReturnbtn;//返回按钮
	protected TextView mOtherTitleTv;//标题
	protected TextView mOtherCreatePostsBtn;//发布帖子的按钮
	protected TextView mOutsideNameTv;
	protected ImageButton mOutsideReturnBtn;
	private ImageButton mSearchBtn;//学校搜索按钮
	private ImageButton mCreatePostsBtn;//创建帖子按钮
	private TextView mSchoolNameTv;
	private View mJobMessageTag;//可隐藏的个人信息栏
	private ListView mPostsListView;//整体展示帖子的list
	private PullRefreshLayout mRefreshLayout;//下拉刷新
	private SelectableRoundedImageView mUserHeadImg;//用户头像

	private ScrollListView mTopRecyclerView;//头部置顶帖子列表
	private RecyclerView mTypeRecyclerView;//校内和校外专区以及同学圈
	private ScrollGridView mScrollGridView;//帖子已有标签

	private List<FeeResponseBean> mInsideIntervalList;//帖子间隔广告
	private List<FeeResponseBean> mInsideExtensionList;//帖子拓展广告
	private List<FeeResponseBean> mTopAdvList;//帖子顶部广告
	private List<View> mTopAdvViewList;
	/**
	 * Id of the post the inline reply box is writing to; set by the ChatPostsEvent handler and
	 * passed to PostsUtils.sendComm on send.
	 */
	private int id;
	/**
	 * File name sent with an attached image: a millisecond timestamp plus ".jpg" for gallery
	 * picks, or the photo file's own name for camera shots; cleared after a reply completes or a
	 * camera shot is cancelled.
	 */
	private String picPath;
	/**
	 * Compressed bytes of the attached reply image from BitmapUtils.comp, handed to sendComm and
	 * cleared in the handler's reply-complete case.
	 */
	private byte[] imageByte;
	private String replytophone;
	/**
	 * The 117 expression resource names, split into six grid pages of up to 20 each for the
	 * expression pager.
	 */
	private List<String> reslist;
	protected String title;
	private FullyLinearLayoutManager layoutManager;
	private CompusTypeAdapter mTypeAdapter;
	private AdvTopAdapter mFeeAdvAdapter;
	private SchoolHeaderItemAdapter mHeaderItemAdapter;
	private CampusLabalAdapter mCampusLabalAdapter;
	private List<String> mLabelList;//帖子已有标签列表
	private ColaProgress cp;
	private HackyViewPager mHackyViewPager;
	private List<PostsDetailsEntity> mTopSchoolPostsList;//头部置顶帖子
	private List<PostsDetailsEntity> mPostsList;//整体结果展示
	private SQLiteDao dao;
	private NewPostsAdapter mPostsAdapter;
	private View mHeaderView;//头部视图
	/**
	 * Message code for one automatic step of the top ad carousel; onDestroy removes pending
	 * messages with this code so the loop stops.
	 */
	private final int CHANGE_FEE_ITEM_WHAT = 2;
    /**
     * Delay in milliseconds between carousel steps: 5000 ms, so each ad stays about five seconds.
     */
    private final int FEE_DEDLY = 5000;
	private RelativeLayout mTextLayout;
	private LinearLayout mDotLayout;
	private List<View> mDotList;
	private File file;
	private String commContent;
	private BitmapCompressUtil bitmapCompressUtil;//bitmap图片压缩
	private UploadManager manager;
	private ViewPager vPager;
	/**
	 * Paging cursor appended to mDataUrl or sent with tag requests; every refresh sets it to 0,
	 * and each non-empty page replaces it with the response's "cursor" value.
	 */
	private int mCursor = 0;//游标
	/**
	 * Index of the next extension ad to splice into a page; it advances by one each time an ad is
	 * inserted, so ads are used in list order.
	 */
	private int insideExtension = 0;//帖子拓展广告游标
	/**
	 * Index of the next interval ad to append after a page; advances like insideExtension, but
	 * only for pages of ten or more entries.
	 */
	private int insideCurrent = 0;//帖子插播广告游标
	/**
	 * Reply counter text of the row being replied to; the handler's reply-complete case writes
	 * ++count into it, so it has to be set before a reply is sent.
	 */
	private TextView mReplysTv = null;
	private int count = 0;//评论数
	public FrameLayout mReplyLayout = null;
	private EditText mReplyContentEt = null;//回复内容
	private View more = null;
	/**
	 * Set while the list bottom stays in view after a load was triggered, so onScroll starts only
	 * one request until the bottom scrolls away and back.
	 */
	private boolean isShowButtom = false;
	private View loadMore = null;
	private boolean OK = false;// 列表在顶部、广告可见时为true
	private FastView fastView;//转发帖子
	private boolean isManager = false;
	private RelativeLayout mNewMessage = null;//新消息
	private YuanImageView mNewMessageHead = null;//新消息头像
	private TextView mNewMessageCount = null;//新消息数量
	/**
	 * Last unread count returned by getSchoolmateMessage; it is passed to the message list when
	 * the badge is tapped.
	 */
	private long newMessageCount = 0;
	/**
	 * Ends in "clean=" so callers append a value: 0 when only reading the count on resume, 1 when
	 * the badge is tapped.
	 */
	private String mSchoolmateMessageUrl;
	private List<String> mOptionList;
	/**
	 * Administrators of the user's school filled by getguanli; indices 0 to 4 back the click
	 * handlers of the five avatar views, so a tap looks up the entry at the same position.
	 */
	private List<PostsForwardsEntity> forwardList;
	private YuanImageView guanliyuan1, guanliyuan2,guanliyuan3,guanliyuan4,guanliyuan5;
    private LinearLayout.LayoutParams params;
	protected boolean isOther = false;//标签过来的
	private LinearLayout mHotSchoolLayout;
	private MyViewPager mHotPeopleGv;//好友榜单
	/**
	 * Built during field initialisation from UserUtils with this activity as context, which
	 * happens before onCreate; the school is therefore read once per activity instance.
	 */
	protected String mHotSchoolUrl = AppContacts.url("http://203.0.113.10:8888/school/")+UserUtils.getInstance(CampusActivity.this).getSchool() +
			"/hotschools";//最热学校请求地址
	protected String mHotPeopleUrl = AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(CampusActivity.this).getSchool() +
			"/users/hot?phone=" + UserUtils.getInstance(CampusActivity.this).getPhone();//最热人物请求地址
	protected SCHOOLTYPE mType = SCHOOLTYPE.NONE;
	private List<SchoolDetailsEntity> mSchoolDetailsList;//学校信息集合
	private List<PostsForwardsEntity> mPeopleList;//最热人物集合
	/**
	 * Default feed URL (newest topics of the user's school) for the main square; it ends in
	 * "cursor=" so getPostsData can append mCursor, and onCreate replaces it for the outside,
	 * schoolmate, school-hall and saved modes.
	 */
	protected String mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(this).getSchool() +
			"/topics?order=create" + "&cursor=";
	private ImageView mSchoolmateImg;//同学圈背景
	private YuanImageView mSchoolmateHead;//同学圈头像

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compus);
        getWindow().setBackgroundDrawable(null);

        // The tag entry is read first, then any "type" extra may set mType again; with no "type"
        // extra the screen stays in NONE, which onKeyDown treats as the root screen.
        isOther = getIntent().getBooleanExtra("isother", false);
        if (isOther){
            title = getIntent().getStringExtra("title");
            mType = SCHOOLTYPE.LABEL;
        }
		if (getIntent().getIntExtra("type", -1) == 0){
			mType = SCHOOLTYPE.INSIDE;
		}else if (getIntent().getIntExtra("type", -1) == 1){
			mType = SCHOOLTYPE.OUTSIDE;
			// Outside mode pages through a separate outside-topics path; its header and ad tags
			// also differ, as set up in initView and getFeeInfo.
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(this).getSchool() +
					"/topics/outside?cursor=";
		}else if (getIntent().getIntExtra("type", -1) == 2){
			mType = SCHOOLTYPE.SCHOOLMATE;
			// The schoolmate circle pages through the current user's friends' topics, keyed by the
			// stored phone.
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(this).getSchool() +
					"/topics/" + UserUtils.getInstance(this).getPhone() + "/friends" +
					"?cursor=";//同窗圈
		}else if (getIntent().getIntExtra("type",-1) == 3){
			mType = SCHOOLTYPE.SCHOOLDETAILS;
			mSchoolName = getIntent().getStringExtra("school");
			// The literal school name "office" selects a separate official topic path instead of a
			// school-named one; initView likewise shows a fixed title for it.
			if (mSchoolName.equals("office")) {
				mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/office/topics?order=create") +
						"&cursor=";//官方学校
			}else {
				mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + mSchoolName +
						"/topics?order=create" + "&cursor=";//正常学校
			}
		}else if (getIntent().getIntExtra("type",-1) == 4){//收藏
			mType = SCHOOLTYPE.COLLECT;
			mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(this).getSchool() +
					"/topics/" + UserUtils.getInstance(this).getPhone() + "/store?cursor=";//收藏
		}
        // Clears the stored manager flag on every launch; getguanli sets it back to true only if
        // the current phone is found among the school's administrators.
        SPUtils.put(BaseApplication.getInstance(), "ismanager", false);//重置管理员标记
		// Must run after the mode and URL are chosen above, because initView picks headers, title
		// bar and the first request from mType.
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
        // Registered here and unregistered in onPause, so list-row events (reply, forward,
        // options) are handled only while this screen is in front.
        EventBus.getDefault().register(this);
		if (mType != null){
			if (mType == SCHOOLTYPE.NONE){
				// Only the main square refreshes the unread-message badge on each resume; the
				// other modes never show it.
				getSchoolmateMessage();
			}
		}
	}

	private void initView() {
		// The compressor and Qiniu UploadManager serve the reply box's image attachment; the
		// manager is later handed to PostsUtils.sendBigImage.
		bitmapCompressUtil = new BitmapCompressUtil();
		manager = new UploadManager();
		mTextLayout = (RelativeLayout) findViewById(R.id.face_text_layout);
		mDotLayout = (LinearLayout) findViewById(R.id.face_dots_layout);
		mNewMessage = (RelativeLayout) findViewById(R.id.activity_school_new_message);
		mNewMessageHead = (YuanImageView) findViewById(R.id.activity_school_new_message_head);
		mNewMessageCount = (TextView) findViewById(R.id.activity_school_new_message_count);
		mCampusTitleLayout = (RelativeLayout) findViewById(R.id.campus_title_layout);
		mOtherCampusTitleLayout = (LinearLayout) findViewById(R.id.campus_other_title_layout);
		mOtherTitleTv = (TextView) findViewById(R.id.campus_other_title_tv);
		mOtherReturnbtn = (ImageButton) findViewById(R.id.campus_other_return_btn);
		mOtherCreatePostsBtn = (TextView) findViewById(R.id.campus_other_create_posts_tv);
		mOutsideLayout = (RelativeLayout) findViewById(R.id.campus_outside_title_layout);
		mOutsideNameTv = (TextView) findViewById(R.id.campus_outside_name_tv);
		mOutsideReturnBtn = (ImageButton) findViewById(R.id.campus_outside_return_btn);
		mJobMessageTag = findViewById(R.id.campus_jobmessage_tag);
		// Keeps the layout's starting visibility in the view's tag so the ShowOrHideHeadEvent
		// handler can restore exactly that state instead of assuming VISIBLE.
		mJobMessageTag.setTag(mJobMessageTag.getVisibility());
		mSchoolDetailsLayout = (RelativeLayout) findViewById(R.id.campus_school_details_layout);
        mSchoolDetailsTv = (TextView) findViewById(R.id.campus_school_details_tv);
		mSearchTv = (TextView) findViewById(R.id.campus_search_tv);
		mCollectLayout = (RelativeLayout) findViewById(R.id.campus_collect_layout);
		mCollectReturnBtn = (ImageButton) findViewById(R.id.campus_collect_return_btn);
		mCollectTitleTv = (TextView) findViewById(R.id.campus_collect_title_tv);

		vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);
		expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
		posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);
		posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);
		posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);
		posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);

        // more：点加号的时候相应的布局；mReplyLayout：回复布局；mReplyContentEt：评论内容
		more = findViewById(R.id.posts_detail_more);
		mReplyLayout = (FrameLayout) findViewById(R.id.posts_detail_reply);
		mReplyContentEt = (EditText) findViewById(R.id.posts_detail_comm);
		//准备好图片地址
		reslist = PostsUtils.getExpressionRes(117);
		// 将表情添加到view pager中
		List<View> views = new ArrayList<View>();

		// Six pages cover the 117 expressions: five pages of 20 and a last page of 17 (100 to
		// 117); the page count must stay equal to the six dots built in addDots, since
		// onPageSelected indexes mDotList by page position.
		views.add(PostsUtils.getGridChildView(0, 20, this, reslist, mReplyContentEt));
		views.add(PostsUtils.getGridChildView(20, 40, this, reslist, mReplyContentEt));
		views.add(PostsUtils.getGridChildView(40, 60, this, reslist, mReplyContentEt));
		views.add(PostsUtils.getGridChildView(60, 80, this, reslist, mReplyContentEt));
		views.add(PostsUtils.getGridChildView(80, 100, this, reslist, mReplyContentEt));
		views.add(PostsUtils.getGridChildView(100, 117, this, reslist, mReplyContentEt));

		// 添加 小白点 按钮到 linearlayout中
		addDots();
		vPager.setAdapter(new ExpressionPagerAdapter(views));
		//设置点击改变
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Resets every dot to the plain drawable, then marks only the selected page, so
				// exactly one dot is highlighted.
				for (int i = 0; i < views.size(); i++) {
					((ImageView) mDotList.get(i)).setImageResource(R.drawable.dot_circle);
				}
				((ImageView) mDotList.get(position)).setImageResource(R.drawable.dot_circle_selected);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Announces the expression pager through EventBus as an addIngoreViewEvent, as is later
		// done for the type list and the ad pager.
		EventBus.getDefault().post(new Event.addIngoreViewEvent(vPager));
		posts_detail_sent.setOnClickListener(this);
		posts_detail_commimage.setOnClickListener(this);
		posts_detail_moji.setOnClickListener(this);
		posts_detail_moji_check.setOnClickListener(this);
		mReplyContentEt.setOnClickListener(this);
		school_dialog_background = (LinearLayout) findViewById(R.id.school_dialog_background);
		school_guanli_textview = (TextView) findViewById(R.id.school_guanli_textview);
		forwardList = new ArrayList<PostsForwardsEntity>();
		school_dialog_guanli = (TextView) findViewById(R.id.school_dialog_guanli);
		guanliyuan1 = (YuanImageView) findViewById(R.id.guanliyuan1);
		guanliyuan2 = (YuanImageView) findViewById(R.id.guanliyuan2);
		guanliyuan3 = (YuanImageView) findViewById(R.id.guanliyuan3);
		guanliyuan4 = (YuanImageView) findViewById(R.id.guanliyuan4);
		guanliyuan5 = (YuanImageView) findViewById(R.id.guanliyuan5);
		dialog_background = (LinearLayout) findViewById(R.id.dialog_background);
		school_detail_reply = (RadioButton) findViewById(R.id.school_detail_reply);
		school_detail_collet = (RadioButton) findViewById(R.id.school_detail_collet);
		school_detail_publish = (RadioButton) findViewById(R.id.school_detail_publish);
		school_detail_me = (RadioButton) findViewById(R.id.school_detail_me);
		activity_school_dialog = (RelativeLayout) findViewById(R.id.activity_school_dialog);
		mSearchBtn = (ImageButton) findViewById(R.id.activity_campus_site_search_btn);
		mCreatePostsBtn = (ImageButton) findViewById(R.id.activity_campus_create_posts_btn);
		mSchoolNameTv = (TextView) findViewById(R.id.activity_school_name_tv);
		mPostsListView = (ListView) findViewById(R.id.activity_campus_posts_recyclerview);
		mRefreshLayout = (PullRefreshLayout) findViewById(R.id.campus_refresh_layout);
		fastView = (FastView) findViewById(R.id.campus_fastview);
		mUserHeadImg = (SelectableRoundedImageView) findViewById(R.id.campus_user_head_img);
		mRefreshLayout.setOnRefreshListener(this);
		mPostsListView.setOnItemClickListener(this);
		mCreatePostsBtn.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mSchoolNameTv.setOnClickListener(this);
		// 设置透明度
		school_dialog_background.getBackground().setAlpha(150);// 0~255透明度值
		// Administrator data is requested in every mode, because the school dialog and
		// manager-only post options depend on it.
		getguanli();//获取管理员数据
		dialog_background.setOnClickListener(this);
		school_detail_reply.setOnClickListener(this);
		school_detail_collet.setOnClickListener(this);
		school_detail_publish.setOnClickListener(this);
		school_dialog_background.setOnClickListener(this);
		school_detail_me.setOnClickListener(this);
		// The reply tab starts checked; each tab handler in onClick unchecks the other three so
		// only one stays checked.
		school_detail_reply.setChecked(true);
		mSchoolNameTv.setOnClickListener(this);
		school_dialog_guanli.setOnClickListener(this);
		guanliyuan1.setOnClickListener(this);
		guanliyuan2.setOnClickListener(this);
		guanliyuan3.setOnClickListener(this);
		guanliyuan4.setOnClickListener(this);
		guanliyuan5.setOnClickListener(this);
		mOutsideReturnBtn.setOnClickListener(this);
		//初始化操作
		mUserHeadImg.setOnClickListener(this);

		mOptionList = new ArrayList<>();//帖子选择集合
		mInsideIntervalList = new ArrayList<>();
		mInsideExtensionList = new ArrayList<>();
		mTopAdvList = new ArrayList<>();
		mTopAdvViewList = new ArrayList<>();
		mLabelList = new ArrayList<>();
		mTopSchoolPostsList = new ArrayList<>();
		mPostsList = new ArrayList<>();
		// Local store of per-ad click and display counters: getFeeInfo reads all of them for the
		// first ad request, and updateFeeInfo bumps the display count.
		dao = new SQLiteDao(this);
        SQLiteDao.getDatabaseConn();

        // Each mode gets its own header and title bar; the header builders also assign mHeaderView
        // and the views that later callbacks fill.
        if (!isOther){
			if (mType == SCHOOLTYPE.OUTSIDE){
				mOutsideLayout.setVisibility(View.VISIBLE);
				mOutsideNameTv.setText(getIntent().getStringExtra("title"));
				mPostsListView.addHeaderView(outsideHeaderView());
			}else if (mType == SCHOOLTYPE.SCHOOLMATE){
				mOutsideLayout.setVisibility(View.VISIBLE);
				mOutsideNameTv.setText(getIntent().getStringExtra("title"));
				mPostsListView.addHeaderView(schoolmateHeaderView());
			}else if (mType == SCHOOLTYPE.SCHOOLDETAILS){
				mPostsListView.addHeaderView(schoolDetailsHeaderView());
				mHeaderItemAdapter = new SchoolHeaderItemAdapter(CampusActivity.this, mTopSchoolPostsList);
				// mTopRecyclerView is assigned by schoolDetailsHeaderView on the line above, so
				// this adapter setup must stay after that call.
				mTopRecyclerView.setAdapter(mHeaderItemAdapter);
				mTopRecyclerView.setOnItemClickListener(this);
                mSchoolDetailsLayout.setVisibility(View.VISIBLE);
				mSearchTv.setOnClickListener(this);
                if (mSchoolName.equals("office")){
					mSchoolDetailsTv.setText("爱学号官方");
				}else{
					mSchoolDetailsTv.setText(mSchoolName);
				}
            }else if (mType == SCHOOLTYPE.COLLECT){
				mCollectLayout.setVisibility(View.VISIBLE);
				mCollectTitleTv.setText(getIntent().getStringExtra("title"));
				mCollectReturnBtn.setOnClickListener(this);
			} else {
				// headerView() returns null only when mPostsListView is null; otherwise it
				// inflates the square header and wires its ad pager, type list, tag grid and
				// pinned list.
				if (headerView() != null)
					mPostsListView.addHeaderView(mHeaderView);
				mCampusTitleLayout.setVisibility(View.VISIBLE);
			}
        }else{
			mOtherCampusTitleLayout.setVisibility(View.VISIBLE);
			mOtherTitleTv.setText("#"+ title +"#");
			mOtherReturnbtn.setOnClickListener(this);
			mOtherCreatePostsBtn.setOnClickListener(this);
		}
		// The footer is added after any header and starts hidden; onScroll shows it while a page
		// loads, and an empty page removes it.
		mPostsListView.addFooterView(loadMoreView());//添加view
		// The adapter shares mPostsList, so every addAll, remove or clear on that list followed by
		// notifyDataSetChanged updates the rows; mType is passed so rows can vary by mode.
		mPostsAdapter = new NewPostsAdapter(this,"INSIDE",mPostsList,mType);//初始化的时候，各种状态
		mPostsListView.setAdapter(mPostsAdapter);
		mSchoolNameTv.setText(UserUtils.getInstance(this).getSchool());
		mPostsListView.setOnScrollListener(this);

        mSchoolmateMessageUrl = AppContacts.url("http://203.0.113.10:8888/school/")+ UserUtils.getInstance(this).
				getSchool()+"/mymsg/"+ UserUtils.getInstance(this).getPhone() + "/count?clean=";
        /****新消息布局***/
		RelativeLayout.LayoutParams newMessageLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the badge just below the ad banner: a banner height of screen width / 6 plus a
		// 44dp bar; on a 1080 px wide screen that is 180 px plus 44dp converted to pixels.
		newMessageLp.topMargin = ScreenUtils.getScreenWidth(this) / 6 + DensityUtil.dip2px(this, 44);
		newMessageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mNewMessage.setLayoutParams(newMessageLp);
		mNewMessage.setClickable(true);
		mNewMessage.setFocusable(false);
		mNewMessage.setOnClickListener(this);
        /****用户图像****/
		ImageLoader.getInstance().displayImage(UserUtils.getInstance(this).getIcon(), mUserHeadImg, Config.headOptions);

		// Starts the mode's request chain: tags load posts directly; the square, outside and
		// schoolmate modes start with ads; the school hall starts with pinned posts; saved posts
		// start with the first page.
		if (isOther){
			//通过标签进入帖子
			initPostsFromLabel();
		}else{
			//判断是不是第一次来学号广场
			if (mType == SCHOOLTYPE.NONE){
				// On the very first visit to the square no progress dialog is shown and the flag
				// is stored as false; later visits show the dialog until loading finishes.
				if ((boolean) SPUtils.get(this, "first_trip_cp", true)) {
					//第一次
					SPUtils.put(this, "first_trip_cp", false);
				} else {
					cp = ColaProgress.show(CampusActivity.this, "", true, false, null);
				}
				getFeeInfo();
			}else if (mType == SCHOOLTYPE.OUTSIDE || mType == SCHOOLTYPE.SCHOOLMATE){
				cp = ColaProgress.show(CampusActivity.this, "", true, false, null);
				getFeeInfo();
			}else if (mType == SCHOOLTYPE.SCHOOLDETAILS){
                cp = ColaProgress.show(CampusActivity.this, "", true, false, null);
				getTopSchoolPosts(mSchoolName);
            }else if (mType == SCHOOLTYPE.COLLECT){
				getPostsData();
			}
		}
	}

	//添加表情页的小白点
	private void addDots() {
		// Builds six 7dp dots, 9dp apart, with the first shown as selected to match the pager's
		// first page.
		mDotList = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 7),
					DensityUtil.dip2px(this, 7));
			params.rightMargin = DensityUtil.dip2px(this, 9);// 设置两个view之间的横向间隔
			ImageView dot = new ImageView(this);
			dot.setLayoutParams(params);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			if (i == 0) {
				dot.setImageResource(R.drawable.dot_circle_selected);
			} else {
				dot.setImageResource(R.drawable.dot_circle);
			}
			mDotList.add(dot);
			mDotLayout.addView(dot);
		}
	}

    /**
     * 通过标签进入帖子，请求的参数一共是title cursor
     */
	public void initPostsFromLabel() {
		// Without a title no request is made, so a tag screen opened without one stays empty.
		if (title != null){
            // Pages through the posts of one tag, using mCursor as the page position;
            // SchoolUtils.isSuccess decides whether the body is used at all.
            SchoolUtils.getPostsFromLabel(this, title, mCursor, new JsonHttpResponseHandler("UTF-8") {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (SchoolUtils.isSuccess(statusCode, response)) {
                        try {
                            List<PostsDetailsEntity> tempData = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class);
                            //首次加载没有数据时显示空页面
                            if (isFirstPosts){
                                // An empty first page swaps in InsideEmptyAdapter with type 2 and
                                // hides the header and footer dividers; getPostsData uses type 1
                                // for the same case.
                                if (tempData == null || tempData.size() == 0){
									mPostsListView.setFooterDividersEnabled(false);//不要底部分割线
									mPostsListView.setHeaderDividersEnabled(false);//不要头部分割线
									mPostsListView.setAdapter(new InsideEmptyAdapter(CampusActivity.this ,2));
                                }
                                isFirstPosts = false;
                            } else if (tempData != null && tempData.size() != 0 && mPostsList.isEmpty()) {
                                mPostsListView.setAdapter(mPostsAdapter);
                            }
                            if (tempData == null || tempData.size() == 0) {
                                // An empty page ends paging by removing the footer; onRefresh adds
                                // it back when the footer count is zero.
                                mPostsListView.removeFooterView(loadMore);
                            } else {
                                //如果有内容添加
                                /**插入拓展广告**/
                                if (tempData.size() >= 3 && mInsideExtensionList != null && mInsideExtensionList.size() > insideExtension){
                                    PostsDetailsEntity temp = new PostsDetailsEntity();
                                    temp.setId(-1);//id是负值的时候，在adapter就是特殊对待
                                    Map<Object ,Object> map = new HashMap<>();//存一些额外的参数
                                    map.put("type", "extension");
                                    map.put("store",mInsideExtensionList.get(insideExtension).getStore_name());
                                    map.put("title",mInsideExtensionList.get(insideExtension).getTitle());
                                    map.put("company",mInsideExtensionList.get(insideExtension).getCompany_name());
                                    map.put("url",mInsideExtensionList.get(insideExtension).getUrl());
                                    map.put("click", mInsideExtensionList.get(insideExtension).getClick_url());
                                    map.put("ad_id",mInsideExtensionList.get(insideExtension).getAd_id());
                                    map.put("reason", "extension");
                                    temp.setMap(map);
                                    tempData.add(3,temp);
                                    insideExtension++;
                                }
                                // The page is appended before the interval check, so the check
                                // below counts the inserted extension ad. A page of 9 posts plus
                                // an extension ad reaches 10 and also gets an interval ad at its
                                // end.
                                mPostsList.addAll(tempData);
                                /**插入间隔广告**/
                                if (tempData.size() >= 10 && mInsideIntervalList != null && mInsideIntervalList.size() > insideCurrent){
                                    PostsDetailsEntity pd = new PostsDetailsEntity();
                                    pd.setId(-2);//id是负值的时候，在adapter就是特殊对待
                                    Map<Object ,Object> map = new HashMap<>();//存一些额外的参数
                                    map.put("icon", mInsideIntervalList.get(insideCurrent).getUrl());
                                    map.put("ad_id", mInsideIntervalList.get(insideCurrent).getAd_id());
                                    map.put("click_url", mInsideIntervalList.get(insideCurrent).getClick_url());
                                    map.put("reason", "fee");
                                    pd.setMap(map);
                                    mPostsList.add(pd);
                                    insideCurrent++;
                                }
                                mPostsAdapter.notifyDataSetChanged();
                                // The cursor changes only on non-empty pages, so a failed or empty
                                // response leaves the next request on the same position.
                                mCursor = response.getInt("cursor");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadMore != null) {
                        loadMore.setVisibility(View.GONE);
                    }

                    if (mRefreshLayout != null) {
                        mRefreshLayout.setRefreshing(false);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }

                    if (cp != null && cp.isShowing()) {
                        cp.dismiss();
                    }
                }
            });
        }
	}
	//学校大厅
	public View schoolDetailsHeaderView() {
		// Inflates against the list for layout params without attaching; the pinned-post list
		// inside becomes mTopRecyclerView, which initView wires to SchoolHeaderItemAdapter.
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.campus_school_details_header_layout, mPostsListView, false);
		mTopRecyclerView = (ScrollListView) mHeaderView.findViewById(R.id.campus_school_details_lv);
		return mHeaderView;
	}
	//同学圈
	public View schoolmateHeaderView(){
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_shcoolmate_header, mPostsListView, false);
		mSchoolmateImg = (ImageView) mHeaderView.findViewById(R.id.activity_schoolmate_img);
		mSchoolmateHead = (YuanImageView) mHeaderView.findViewById(R.id.activity_schoolmate_head);
		// The cover image spans the screen width at half that height, for example 1080 by 540 px,
		// stretched with FIT_XY.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this),
				ScreenUtils.getScreenWidth(this) / 2);
		mSchoolmateImg.setLayoutParams(lp);
		mSchoolmateImg.setScaleType(ImageView.ScaleType.FIT_XY);
		initSchoolmateData();
		mSchoolmateHead.setOnClickListener(this);
		return mHeaderView;
	}
	//初始化同学圈数据
	private void initSchoolmateData(){
		// Shows the user's stored icon as the circle avatar only when one is set.
		String icon = UserUtils.getInstance(this).getIcon();
		if (icon != null){
			ImageLoader.getInstance().displayImage(icon, mSchoolmateHead, Config.headOptions);
		}
	}
	//校外界面
	public View outsideHeaderView() {
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_school_ouside_header, mPostsListView, false);
		mHotSchoolLayout = (LinearLayout) mHeaderView.findViewById(R.id.activity_school_hot_layout);
		mHotPeopleGv = (MyViewPager) mHeaderView.findViewById(R.id.activity_school_outside_gv);
		// The hot-people pager is a full-width strip of height width / 6, laid out between the
		// left and right arrow images; onClick moves it one page per arrow tap.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(this),
				ScreenUtils.getScreenWidth(this) / 6);
		lp.addRule(RelativeLayout.LEFT_OF, R.id.campus_post_list_right);
		lp.addRule(RelativeLayout.RIGHT_OF, R.id.campus_post_list_left);
		lp.setMargins(10, 0, 10, 0);
		mHotPeopleGv.setLayoutParams(lp);
		// Keeps up to five pages on each side of the current page alive, so arrow navigation does
		// not rebuild neighbouring pages.
		mHotPeopleGv.setOffscreenPageLimit(5);
		ImageView leftImg = (ImageView) mHeaderView.findViewById(R.id.campus_post_list_left);
		ImageView rightImg = (ImageView) mHeaderView.findViewById(R.id.campus_post_list_right);
		TextView moreHotSchool = (TextView) mHeaderView.findViewById(R.id.activity_school_out_hot_school_more);
		leftImg.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		moreHotSchool.setOnClickListener(this);
		// 关闭软键盘
		if (mReplyContentEt != null){
			KeyBoardUtils.closeKeybord(mReplyContentEt, this);
		}
		// Starts the outside header's requests: hot schools first, and its onFinish then loads hot
		// people.
		initHotSchoolData();
		return mHeaderView;
	}
	//初始化最受欢迎的学校
	private void initHotSchoolData() {
		// Treats any response without an "errno" key as usable and adds up to four school cells,
		// each taking an equal share of the row by weight.
		HttpUtils.get(mHotSchoolUrl, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.has("errno")){
					try {
						mSchoolDetailsList = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results").toString(), SchoolDetailsEntity.class);
						if (mSchoolDetailsList != null && mSchoolDetailsList.size() != 0){
							int size = 4;
							if (mSchoolDetailsList.size() <= 4){
								size = mSchoolDetailsList.size();
							}
							for (int i = 0; i < size; i++){
								final String schoolName = mSchoolDetailsList.get(i).getName();
								View view = LayoutInflater.from(CampusActivity.this).inflate(R.layout.hot_school_item, null);
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
								lp.weight = 1;
								// School logos are square at screen width / 5, for example 216 px
								// on a 1080 px screen.
								LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth(CampusActivity.this) / 5,
										ScreenUtils.getScreenWidth(CampusActivity.this) / 5);
								view.setLayoutParams(lp);
								YuanImageView mSchoolLogo= (YuanImageView) view.findViewById(R.id.activity_school_hot_schoollogo);
								TextView mSchoolNmae = (TextView) view.findViewById(R.id.activity_school_hot_schoolname);
								mSchoolLogo.setLayoutParams(logoLp);
								mSchoolLogo.setScaleType(ImageView.ScaleType.FIT_XY);
								mSchoolNmae.setText(schoolName);
								ImageLoader.getInstance().displayImage(mSchoolDetailsList.get(i).getIcon(), mSchoolLogo, Config.schoolOptions);
								view.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Tapping a school opens this activity again in
										// school-hall mode (type 3) for that school's name.
										Intent intent = new Intent(CampusActivity.this, CampusActivity.class);
										intent.putExtra("school", schoolName);
										intent.putExtra("type", 3);
										startActivity(intent);
									}
								});
								mHotSchoolLayout.addView(view);
							}
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Always chains to the hot-people request, whether the hot-school call succeeded
				// or failed.
				initPeopleData();
			}
		});
	}
	//初始化最热人物
	private void initPeopleData() {
		HttpUtils.get(mHotPeopleUrl, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.has("errno")){
					try {
						mPeopleList = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results").toString(), PostsForwardsEntity.class);
						if (mPeopleList != null && mPeopleList.size() != 0){
							List<List<PostsForwardsEntity>> mForwardsList = new ArrayList<>();
							List<PostsForwardsEntity> temp;
							// Splits the people into pages of five for the pager; 12 people give
							// pages holding items 0-4, 5-9 and 10-11, the inner bound check
							// stopping the last page short.
							for (int i = 0; i < mPeopleList.size(); i += 5){
								temp = new ArrayList<>();
								for (int j = i; j < i + 5; j++){
									if (j < mPeopleList.size()){
										temp.add(mPeopleList.get(j));
									}
								}
								mForwardsList.add(temp);
							}
							mHotPeopleGv.setAdapter(new HotPeopleHotAdapter(CampusActivity.this, mForwardsList));
						}
					} catch (JSONException e){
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
	//头部视图
	public View headerView() {
        // Returns null until the list view exists; otherwise it builds the square header and keeps
        // references to its four widgets in fields used by later callbacks.
        if (mPostsListView != null){
            mHeaderView = LayoutInflater.from(this).inflate(R.layout.campus_header, mPostsListView, false);
            mTopRecyclerView = (ScrollListView) mHeaderView.findViewById(R.id.activity_campus_label_recyclerview);
            mTypeRecyclerView = (RecyclerView) mHeaderView.findViewById(R.id.activity_campus_type_recyclerview);
            mHackyViewPager = (HackyViewPager) mHeaderView.findViewById(R.id.campus_adv_viewpager);
            mScrollGridView = (ScrollGridView) mHeaderView.findViewById(R.id.campus_label_gridview);
            /****广告的宽高***/
            params = new LinearLayout.LayoutParams(
                    ScreenUtils.getScreenWidth(this),
                    ScreenUtils.getScreenWidth(this) / 6);
            mHackyViewPager.setLayoutParams(params);
            /***校内校外板块RecyclerView**/
            layoutManager = new FullyLinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mTypeRecyclerView.setLayoutManager(layoutManager);
            mTypeAdapter = new CompusTypeAdapter(this);
            // The adapters are given the field lists themselves, so getFeeInfo, getlabels and
            // getTopSchoolPosts fill those lists and then call notifyDataSetChanged.
            mFeeAdvAdapter = new AdvTopAdapter(mTopAdvViewList, mTopAdvList, this, dao);
            mHeaderItemAdapter = new SchoolHeaderItemAdapter(CampusActivity.this, mTopSchoolPostsList);
            mCampusLabalAdapter = new CampusLabalAdapter(mLabelList);
            mTypeRecyclerView.setAdapter(mTypeAdapter);
            mHackyViewPager.setAdapter(mFeeAdvAdapter);
            mScrollGridView.setAdapter(mCampusLabalAdapter);
            mTopRecyclerView.setAdapter(mHeaderItemAdapter);
            mHackyViewPager.setOnPageChangeListener(this);
            mScrollGridView.setOnItemClickListener(this);
            mTopRecyclerView.setOnItemClickListener(this);
            // Taps on the type list reach onItemClick(View, ViewHolder, int), which maps positions
            // 0 to 5 to sections.
            mTypeAdapter.setOnItemClickListener(this);
		/***ignore touch***/
            EventBus.getDefault().post(new Event.addIngoreViewEvent(mTypeRecyclerView));
            return mHeaderView;
        }
		return null;
	}
    //init头部广告栏
    private void initAdv(){
        // With no top ads the banner is hidden; otherwise it shows at most the first six ads.
        if (mTopAdvList != null && mTopAdvList.size() != 0) {
            mHackyViewPager.setVisibility(View.VISIBLE);
            if (mTopAdvList.size() > 6) {
                mTopAdvList = mTopAdvList.subList(0, 6);
            }
            // Two extra pages wrap the carousel: position 0 stands for the last ad and position
            // size + 1 for the first. With 3 ads there are 5 image views and the real ads sit at
            // positions 1 to 3.
            int size = mTopAdvList.size() + 2;
            ImageView img;
            for (int i = 0; i < size; i++) {
                img = new ImageView(this);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                img.setBackgroundColor(Color.parseColor("#EEEEEE"));
                mTopAdvViewList.add(img);
            }
            // The first ad counts as displayed once at position 1 as soon as the banner is built,
            // before any page change.
            updateFeeInfo(mTopAdvList.get(0).getAd_id(), 1);
            mFeeAdvAdapter.notifyDataSetChanged();
            mPostsAdapter.notifyDataSetChanged();
            // Starts on position 1, the first real ad, so a swipe left lands on the wrap page and
            // onPageSelected can jump to the last ad.
            mHackyViewPager.setCurrentItem(1);
            EventBus.getDefault().post(new Event.addIngoreViewEvent(mHackyViewPager));
        } else {
            mFeeAdvAdapter.notifyDataSetChanged();
            mHackyViewPager.setVisibility(View.GONE);
        }
    }
	//获取同学圈消息
	private void getSchoolmateMessage(){
		// Reading the count with clean=0; counts above 99 are shown as "99+", and a zero count
		// hides the badge.
		HttpUtils.get(mSchoolmateMessageUrl + 0, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response != null){
						newMessageCount = response.getLong("count");
						if (newMessageCount == 0){
							mNewMessage.setVisibility(View.GONE);
						}else {
                            ImageLoader.getInstance().displayImage(UserUtils.getInstance(CampusActivity.this).getIcon(), mNewMessageHead,Config.headOptions);
							String s = null;
							mNewMessage.setVisibility(View.VISIBLE);
							s = newMessageCount > 99 ? "99+条新消息" : newMessageCount + "条新消息";
							mNewMessageCount.setText(s);
						}
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}
		});
	}

	//更新广告，根据id更新点击量和展示量，以及广告位置
	private void updateFeeInfo(long id, int face) {
		// Looks up stored counters by ad id, narrowing the long through its decimal string, so ids
		// outside int range make parseInt throw; only the display count goes up, and the ad's
		// position is written as face.
		FeeBean feeInfo = dao.getFeeInfo(Integer.parseInt(String.valueOf(id)));
		feeInfo.setDisplays(feeInfo.getDisplays() + 1);
		dao.setFeeInfo(id, face, feeInfo.getClicks(), feeInfo.getDisplays());
	}

	/***
	 * 根据不同的广告位置，获取广告
	 */
	private void getFeeInfo() {
		if (isFirstFee) {
			// 一开始加载和最近更新
			List<FeeBean> list = new ArrayList<>();
			// Sends every stored ad counter (id, position, clicks, displays) as a JSON body with
			// the first ad request.
			List<Map<String, String>> allFeeInfo = dao.getAllFeeInfo();
			for (int i = 0; i < allFeeInfo.size(); i++) {
				FeeBean feeBean = new FeeBean(Long.parseLong(allFeeInfo.get(i).get("id")), Integer.parseInt(allFeeInfo.get(i).get("face")), Integer.parseInt(allFeeInfo.get(i).get("clicks")), Integer.parseInt(allFeeInfo.get(i).get("displays")));
				list.add(feeBean);
			}
			FeeRequestBean feeRequestBean = new FeeRequestBean(list);
			StringEntity entity = null;
			try {
				entity = new StringEntity(com.alibaba.fastjson.JSONArray.toJSON(feeRequestBean).toString(), "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			HttpUtils.post(this, AppContacts.url("http://203.0.113.20:8008/ad/newfee"), initHeader(), "application/json", entity, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					if (response == null || response.has("errno")) {
						return;
					}
					// A usable response first wipes the local fee table, so counters start over
					// for the ads just returned.
					dao.delete("fee", null, null);

					try {
                        org.json.JSONArray json = response.getJSONArray("results");
                        if (json != null){
                            // Saves the raw results JSON for later getFeeInfo calls, which take
                            // the non-first branch and rebuild the lists without a request.
                            Util.saveFeeInfo(CampusActivity.this, json.toString());
                            List<FeeResponseBean> list = JSONArray.parseArray(json.toString(), FeeResponseBean.class);
                            if (list != null && list.size() != 0){
                                for (int i = 0; i < list.size(); i++) {
                                    // Ads are sorted by their ad_tag into interval, top and
                                    // extension lists; the square uses all three, outside uses
                                    // interval and extension, and the schoolmate circle only
                                    // extension, so other modes get none.
                                    if (mType == SCHOOLTYPE.NONE){
                                        if (list.get(i).getAd_tag().equals(Config.SCHHOL_IN_LIST_INTERVAL)){
                                            mInsideIntervalList.add(list.get(i));
                                        }else if (list.get(i).getAd_tag().equals(Config.SCHOOL_IN_LIST_TOP)){
                                            mTopAdvList.add(list.get(i));
                                        }else if (list.get(i).getAd_tag().equals(Config.SCHOOL_INSIDE_EXTENSION)){
                                            mInsideExtensionList.add(list.get(i));
                                        }
                                    }else if (mType == SCHOOLTYPE.OUTSIDE){
                                        if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUT_LIST_INTERVAL)){
                                            mInsideIntervalList.add(list.get(i));
                                        }else if (list.get(i).getAd_tag().equals(Config.SCHOOL_OUTSIDE_EXTENSION)){
                                            mInsideExtensionList.add(list.get(i));
                                        }
                                    }else if (mType == SCHOOLTYPE.SCHOOLMATE){
                                        if (list.get(i).getAd_tag().equals(Config.STUDENT_CIRCLE_EXTENSION)){
                                            mInsideExtensionList.add(list.get(i));
                                        }
                                    }
                                }
                            }
                            // Continues the load chain after the ads: the square builds the banner
                            // and moves on to tags, pinned posts and then posts, while outside and
                            // schoolmate load posts directly.
                            if (isOther){
								initPostsFromLabel();
							}else{
								if (mType == SCHOOLTYPE.NONE){
									initAdv();
									getlabels();
								}else if (mType == SCHOOLTYPE.OUTSIDE || mType == SCHOOLTYPE.SCHOOLMATE) {
									getPostsData();
								}
							}
                        }else{
                            Util.saveFeeInfo(CampusActivity.this, "");
							mInsideIntervalList.clear();
							mTopAdvList.clear();
							mInsideExtensionList.clear();
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					// On failure the saved ads become empty and the chain continues without ads;
					// the square goes straight to tags without building the banner.
					Util.saveFeeInfo(CampusActivity.this, "");
					if (isOther){
						initPostsFromLabel();
					}else{
						if (mType == SCHOOLTYPE.NONE){
							getlabels();
						}else if (mType == SCHOOLTYPE.OUTSIDE || mType == SCHOOLTYPE.SCHOOLMATE) {
							getPostsData();
						}
					}
				}

				@Override
				public void onFinish() {
					// Only the first request starts the carousel loop in the square; each step
					// then schedules the next one, and later refreshes never reach this point, so
					// only one loop runs.
					if (SCHOOLTYPE.NONE == mType){
						handler.sendEmptyMessageDelayed(CHANGE_FEE_ITEM_WHAT, FEE_DEDLY);
					}
				}
			});

			// Cleared as soon as the request is issued, not when it answers, so a refresh during
			// the first request already takes the cached branch.
			isFirstFee = false;
		} else {
			//取数据的时候，判断有没有对应的广告
			String feeInfo = Util.getFeeInfo(this);
			List<FeeResponseBean> list = null;
			if (feeInfo != null && !feeInfo.isEmpty()) {
				list = JSONArray.parseArray(feeInfo, FeeResponseBean.class);
			}
			mInsideExtensionList.clear();
			mInsideIntervalList.clear();
			mTopAdvList.clear();
			if (list != null && list.size() != 0){
                for (int i = 0 ; i < list.size() ; i++) {
                    if (list.get(i).getAd_tag().equals(Config.SCHHOL_IN_LIST_INTERVAL)){
                        mInsideIntervalList.add(list.get(i));
                    }else if (list.get(i).getAd_tag().equals(Config.SCHOOL_IN_LIST_TOP)){
                        mTopAdvList.add(list.get(i));
                    }else if (list.get(i).getAd_tag().equals(Config.SCHOOL_INSIDE_EXTENSION)){
                        mInsideExtensionList.add(list.get(i));
                    }
				}
			}
			if (mType == SCHOOLTYPE.NONE){
				initAdv();
				getlabels();
			}else if (mType == SCHOOLTYPE.OUTSIDE || mType == SCHOOLTYPE.SCHOOLMATE) {
				getPostsData();
			}
		}

	}

	//最受欢迎的标签,原始数据
	private void getlabels() {
		// Fills mLabelList with the school's default tags; the grid adapter is only notified
		// later, from getTopSchoolPosts.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/school/") + UserUtils.getInstance(CampusActivity.this).getSchool() + "/tags/default",
                new JsonHttpResponseHandler("UTF-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          org.json.JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (statusCode == 200 && response != null && !response.has("errno")) {
                            try {
                                org.json.JSONArray array = response.getJSONArray("results");
                                if (array != null && array.length() != 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        mLabelList.add(array.getString(i));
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
						// Always chains to the pinned posts of the user's school, even when the
						// tag request failed.
						getTopSchoolPosts(UserUtils.getInstance(CampusActivity.this).getSchool());
                    }
                });
	}
	//获取置顶帖子
	public void getTopSchoolPosts(String school){
		SchoolUtils.getTopPosts(school, new JsonHttpResponseHandler("UTF-8"){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.has("errno")){
					try {
						org.json.JSONArray arr = response.getJSONArray("results");
						// Pinned posts are appended, so callers clear mTopSchoolPostsList before a
						// reload, as onRefresh does; both the pinned list and the tag grid are
						// notified here.
						mTopSchoolPostsList.addAll(com.alibaba.fastjson.JSONObject.parseArray(arr.toString(), PostsDetailsEntity.class));
						if (mHeaderItemAdapter != null){
							mHeaderItemAdapter.notifyDataSetChanged();
						}
						if (mCampusLabalAdapter != null){
							mCampusLabalAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e){
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Skips dismissing while the activity is finishing, then always loads the first
				// page of posts, which ends the chain.
				if (!isFinishing())
					if (cp != null && cp.isShowing()){
						cp.dismiss();
					}
				getPostsData();
			}
		});
	}
	//获取帖子数据
	public void getPostsData() {
        // Requests the page at mCursor from the mode's URL and splices ads into it exactly as
        // initPostsFromLabel does, differing only in the empty-state adapter type.
        HttpUtils.get(mDataUrl + mCursor, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null && !response.has("errno")) {
					try {
						List<PostsDetailsEntity> tempList = com.alibaba.fastjson.JSONObject.parseArray(response.getJSONArray("results").toString(), PostsDetailsEntity.class);
                        //首次加载没有数据时显示空页面
                        if (isFirstPosts){
                            if (tempList == null || tempList.size() == 0){
                                mPostsListView.setAdapter(new InsideEmptyAdapter(CampusActivity.this ,1));
                            }
                            isFirstPosts = false;
                        } else if (tempList != null && tempList.size() != 0 && mPostsList.isEmpty()) {
                            mPostsListView.setAdapter(mPostsAdapter);
                        }
						if (tempList == null || tempList.size() == 0) {
							mPostsListView.removeFooterView(loadMore);
						} else {
							/**插入拓展广告**/
							if (tempList.size() >= 3 && mInsideExtensionList != null && mInsideExtensionList.size() > insideExtension){
                                PostsDetailsEntity temp = new PostsDetailsEntity();
                                temp.setId(-1);//id是负值的时候，在adapter就是特殊对待
                                Map<Object ,Object> map = new HashMap<>();//存一些额外的参数
                                map.put("type", "extension");
                                map.put("store",mInsideExtensionList.get(insideExtension).getStore_name());
                                map.put("title",mInsideExtensionList.get(insideExtension).getTitle());
                                map.put("company",mInsideExtensionList.get(insideExtension).getCompany_name());
                                map.put("url",mInsideExtensionList.get(insideExtension).getUrl());
                                map.put("click", mInsideExtensionList.get(insideExtension).getClick_url());
                                map.put("ad_id",mInsideExtensionList.get(insideExtension).getAd_id());
                                map.put("reason", "extension");
                                temp.setMap(map);
                                tempList.add(3,temp);
                                insideExtension++;
                            }
							mPostsList.addAll(tempList);
							/**插入间隔广告**/
							if (tempList.size() >= 10 && mInsideIntervalList != null && mInsideIntervalList.size() > insideCurrent){
							    PostsDetailsEntity pd = new PostsDetailsEntity();
                                pd.setId(-2);//id是负值的时候，在adapter就是特殊对待
                                Map<Object ,Object> map = new HashMap<>();//存一些额外的参数
                                map.put("icon", mInsideIntervalList.get(insideCurrent).getUrl());
                                map.put("ad_id", mInsideIntervalList.get(insideCurrent).getAd_id());
                                map.put("click_url", mInsideIntervalList.get(insideCurrent).getClick_url());
                                map.put("reason", "fee");
                                pd.setMap(map);
                                mPostsList.add(pd);
                                insideCurrent++;
                            }
							mPostsAdapter.notifyDataSetChanged();
							mCursor = response.getInt("cursor");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

            @Override
            public void onFinish() {
                super.onFinish();
                if (loadMore != null) {
                    loadMore.setVisibility(View.GONE);
                }

                if (mRefreshLayout != null) {
                    mRefreshLayout.setRefreshing(false);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                }

                if (!isFinishing() && cp != null && cp.isShowing()) {
                    cp.dismiss();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
	//帖子转发事件
	public void onEventMainThread(Event.ForwardPostsEvent event){
		// A forward action coming from a list row opens the same forward panel as the first option
		// of the options sheet.
		forwardPosts(event.getPosts(), event.getForwardTv());
	}
	/**主页刷新头像事件**/
	public void onEventMainThread(Event.UpdateUserEvent event){
		if (event != null && mUserHeadImg != null){
			ImageLoader.getInstance().displayImage(event.getUser().getIcon(), mUserHeadImg, Config.headOptions);
		}
	}

	//转发事件
	private void forwardPosts(final PostsDetailsEntity posts, final TextView tv) {
		fastView.show();
		// The forward preview shows the post's first picture when it has any, otherwise the
		// poster's icon.
		if (posts.getPics().size() == 0){
            fastView.setData(posts.getIcon(), posts.getNickname(), posts.getContent());
		}else{
			fastView.setData(posts.getPics().get(0), posts.getNickname(), posts.getContent());
		}
		fastView.turn_posts_moji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastView.more.setVisibility(View.VISIBLE);// 显示
				fastView.turn_posts_moji.setVisibility(View.GONE);
				fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);// 显示可见
				fastView.expressionContainer.setVisibility(View.VISIBLE);
				KeyBoardUtils.closeKeybord(fastView.turn_content, CampusActivity.this);// 隐藏软键盘
			}
		});
		// 转发
		fastView.turn_posts_complete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty forward text is sent as an empty string; otherwise the typed text goes
				// with the post id to PostsUtils.turnPosts.
				if (fastView.turn_content.getText().toString().equals("") || fastView.turn_content.getText().toString() == null) {
					PostsUtils.turnPosts(posts.getId(), "", CampusActivity.this, fastView);
				} else {
					PostsUtils.turnPosts(posts.getId(), fastView.turn_content.getText().toString(), CampusActivity.this, fastView);

				}
				// Bumps the row's forward counter to the post's count plus one right after
				// sending, without waiting for the server.
				tv.setText(String.valueOf(posts.getForwards_count() + 1));
			}
		});
		// 关闭转发
		fastView.turn_posts_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fastView.dismiss();
			}
		});
	}
	/***
	 * 当ListView滑动的时候，将个人信息隐藏
	 */
	public void onEventMainThread(Event.ShowOrHideHeadEvent event){
		// Does nothing once either view is missing; when the event's flag is true both views are
		// hidden, and when false the info bar gets back the visibility saved in its tag.
		if (mUserHeadImg == null || mJobMessageTag == null) return;
		if (event.isShow()){
			mUserHeadImg.setVisibility(View.GONE);
			mJobMessageTag.setVisibility(View.GONE);
		}else{
			mJobMessageTag.setVisibility((Integer) mJobMessageTag.getTag());
			mUserHeadImg.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 评论
	 */
	public void onEventMainThread(Event.ChatPostsEvent event) {
		// A post with no replies opens the inline reply box here with the default hint, which
		// onClick later checks; a post with replies opens PostsActivity instead.
		if (event.getPosts().getReplys_count() == 0) {
			mReplysTv = event.getChatTv();
			count = event.getPosts().getReplys_count();
			id = event.getPosts().getId();
			//显示可见
			mReplyLayout.setVisibility(View.VISIBLE);
			mReplyContentEt.setHint("说点什么吧");
			//请求焦点
			mReplyContentEt.requestFocus();
			//打开键盘
			KeyBoardUtils.openKeybord(mReplyContentEt, this);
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
	 * 点击Item中的一些操作实现转发/举报/删除/置顶
	 */
	public void onEventMainThread(final Event.PostsOptionEvent event) {
		// Builds the sheet labels in display order, so the sheet's button index depends on the
		// user. A manager sees forward, report, delete, pin, cancel; the post's creator sees
		// forward, report, delete, cancel; others see forward, report, cancel. Posts whose
		// nickname is "admin" never get delete or pin.
		mOptionList.clear();
		mOptionList.add("转发");
		mOptionList.add("举报");
		if (event.getPosts().getCreator().equals(UserUtils.getInstance(CampusActivity.this).getPhone())
                || isManager) {
			if(!event.getPosts().getNickname().equals("admin")){
				mOptionList.add("删除");
			}
		}
		if (isManager){
			if(!event.getPosts().getNickname().equals("admin")){
				mOptionList.add("置顶");
			}
		}
		mOptionList.add("取消");
		Dialog dialog = FastActionSheet.showSheet(this, new FastActionSheet.OnclickSelected() {
			@Override
			public void onClick(int whichButton) {
				if (whichButton == 0) {
					forwardPosts(event.getPosts(), event.getForwardTv());
				} else if (whichButton == 1) {
					Intent intent = new Intent(CampusActivity.this, ReportActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("id", event.getPosts().getId());
					intent.putExtras(bundle);
					startActivity(intent);

				} else if (whichButton == 2) {
					// Index 2 is delete only when the same checks hold; for others index 2 is
					// cancel, and re-checking here makes that tap do nothing.
					if (event.getPosts().getCreator().equals(UserUtils.getInstance(CampusActivity.this).getPhone())
                            || isManager) {
						if(!event.getPosts().getNickname().equals("admin")){
							CustomDialog.Builder iBuilder = new CustomDialog.Builder(CampusActivity.this);
							iBuilder.setMessage("确定删除帖子");
							iBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									HttpUtils.delete(CampusActivity.this, AppContacts.url("http://203.0.113.10:8888/school/")+ UserUtils.getInstance(CampusActivity.this).getSchool()
											+"/topics/"+event.getPosts().getId()+"?phone=" + UserUtils.getInstance(CampusActivity.this).getPhone(),
											initHeader(), new JsonHttpResponseHandler() {
												@Override
												public void onSuccess(int statusCode,
                                                                      Header[] headers, JSONObject response) {
													super.onSuccess(statusCode, headers, response);
													// Only a 200 status with no "errno" removes the post
													// from mPostsList and refreshes the adapter.
													if (statusCode == 200 && !response.has("errno")) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																mPostsList.remove(event.getPosts());
																mPostsAdapter.notifyDataSetChanged();
															}
														});
													}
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
							CustomDialog dialog = iBuilder.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					}
				} else if (whichButton == 3) {
					// Index 3 is pin only for a manager; for a creator who is not a manager it is
					// cancel, and the inner isManager check ignores it.
					if (event.getPosts().getCreator().equals(UserUtils.getInstance(CampusActivity.this).getPhone())
                            || isManager){
						if(isManager){
							if(!event.getPosts().getNickname().equals("admin")){
								Intent intent = new Intent(CampusActivity.this, TopReasonActivity.class);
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
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 2 is a gallery pick and request 1 a camera shot; any other request code,
		// including 1005 from the message list, is ignored here.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {//相册
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == 1) {//相机
				if (this.file != null && this.file.exists()) {
					// A camera photo is compressed, turned upright by the rotation stored with the
					// photo, then kept both as upload bytes and as the attach-button preview.
					Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
					int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
					Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
					imageByte = BitmapUtils.comp(newBitmap);
					posts_detail_commimage.setImageBitmap(newBitmap);
                }
			}
		} else if (requestCode == 1) {//相机取消，没有照片可发
			// A cancelled camera shot clears the pending file and name, so a reply sent afterwards
			// carries no image.
			file = null;
			picPath = null;
		}
	}
	//通过Uri获取图片资源
	private void sendPicByUri(Uri selectedImage) {
		// Resolves the picked image to a file path through the MediaStore DATA column; when the
		// resolver returns no cursor, the URI path itself is taken as the file path.
		Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
		if (cursor != null) {
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (columnIndex != -1) {
					picturePath = cursor.getString(columnIndex);  // 获取图片路径
				}
			}
			cursor.close();
			// A null path or the literal string "null" counts as no image and shows a centered
			// toast instead.
			if (picturePath != null && !picturePath.equals("null")) {
				Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
				imageByte = BitmapUtils.comp(bitmap);
				posts_detail_commimage.setImageBitmap(bitmap);
				file = new File(picturePath);
				picPath = System.currentTimeMillis() + ".jpg";
			} else {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else {
			file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
				imageByte = BitmapUtils.comp(bitmap);
				posts_detail_commimage.setImageBitmap(bitmap);
				picPath = System.currentTimeMillis() + ".jpg";
			}
		}
	}

	@Override
	public void onRefresh() {
        // Every branch resets the cursor, clears the lists it will refill and puts the loading
        // footer back if an empty page removed it, then restarts that mode's load chain.
        if (!isOther){
            if (mType == SCHOOLTYPE.SCHOOLDETAILS){
				mCursor = 0;
				mPostsList.clear();
				mTopSchoolPostsList.clear();
				mInsideExtensionList.clear();
				mInsideIntervalList.clear();

				if (loadMore != null && mPostsListView.getFooterViewsCount() == 0){
					mPostsListView.addFooterView(loadMore);
				}
				getTopSchoolPosts(mSchoolName);
			}else if (mType == SCHOOLTYPE.COLLECT){
				mCursor = 0;
				mInsideExtensionList.clear();
				mInsideIntervalList.clear();
				mPostsList.clear();
				if (loadMore != null && mPostsListView.getFooterViewsCount() == 0){
					mPostsListView.addFooterView(loadMore);
				}
				getPostsData();
			} else {
				mCursor = 0;
				mTopAdvList.clear();
				mTopAdvViewList.clear();
				mTopSchoolPostsList.clear();
				mLabelList.clear();
				mInsideExtensionList.clear();
				mInsideIntervalList.clear();
				mLabelList.clear();
				mPostsList.clear();
				if (loadMore != null && mPostsListView.getFooterViewsCount() == 0){
					mPostsListView.addFooterView(loadMore);
				}
				getFeeInfo();
			}
        }else{
			mPostsList.clear();
			mInsideExtensionList.clear();
			mInsideIntervalList.clear();
			mCursor = 0;
			if (loadMore != null && mPostsListView.getFooterViewsCount() == 0){
				mPostsListView.addFooterView(loadMore);
			}
			initPostsFromLabel();
		}

	}


	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
    //滑到下一个view时数据要全部更新
	@Override
	public void onPageSelected(int position) {

		// Maps the wrap pages to their real ads; with 3 ads, position 0 becomes 3 and position 4
		// becomes 1, and the pager then jumps there without animation.
		int pageIndex = position;
		if (position == 0) {
			pageIndex = mTopAdvList.size();
		} else if ((position == mTopAdvList.size() + 1)) {
			pageIndex = 1;
		}

		// A display is counted only on a real ad page and only while OK is true, that is while the
		// list is near its top and the banner can be seen.
		if (OK) {
			if (position == pageIndex && pageIndex >= 1 && pageIndex <= mTopAdvList.size()) {
				updateFeeInfo(mTopAdvList.get(pageIndex - 1).getAd_id(), pageIndex);

			}
		}
		if (position != pageIndex) {
			mHackyViewPager.setCurrentItem(pageIndex, false);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the innermost open layer first: forward panel, reply box, school dialog,
		// then the main menu, and only then leaves the screen.
		if (fastView != null && fastView.isShow) {
			fastView.dismiss();
		} else if (mReplyLayout != null && mReplyLayout.getVisibility() == View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
		} else if (activity_school_dialog != null && activity_school_dialog.getVisibility() == View.VISIBLE) {
			activity_school_dialog.setVisibility(View.GONE);
		} else if (MainActivity.mResideMenu != null && MainActivity.mResideMenu.isOpened()) {
			MainActivity.mResideMenu.closeMenu();
		} else {
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
        if (handler != null){
			// Stops the carousel loop so no step message runs after the activity is gone.
			handler.removeMessages(CHANGE_FEE_ITEM_WHAT);
		}
        ImageUtils.releaseImage(posts_detail_commimage,guanliyuan1,guanliyuan2,guanliyuan3,guanliyuan4,guanliyuan5,
				mNewMessageHead,mSchoolmateHead,mSchoolmateImg,mUserHeadImg,posts_detail_moji,posts_detail_moji_check);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
	}

	@Override
	public void onClick(View view) {
		// Taps are routed by view id; nullable title-bar buttons are checked for null first
		// because only the current mode's title bar has its listeners set.
		if (view.getId() == posts_detail_sent.getId()) {
			//评论
			commContent = mReplyContentEt.getText().toString();
			// The default hint means a direct reply to the post, sent with an empty reply target;
			// any other hint sends with replytophone. The handler is passed along, and its case 1
			// resets the box and raises the reply count.
			if (mReplyContentEt.getHint().equals("说点什么吧")) {
				PostsUtils.sendComm(CampusActivity.this,"", file, picPath, imageByte, id, commContent, mReplyLayout, handler);
			}
            else {
                PostsUtils.sendComm(CampusActivity.this,replytophone, file, picPath, imageByte, id, commContent, mReplyLayout, handler);
			}
		} else if (view.getId() == posts_detail_commimage.getId()) {
			//发送图片
			ActionSheet.showSheet(CampusActivity.this, CampusActivity.this, CampusActivity.this);
			ActionSheet.settitle("选择本地图片");
			ActionSheet.setcontent("拍照");
		} else if (view.getId() == posts_detail_moji.getId()) {
			//表情
			more.setVisibility(View.VISIBLE);// 显示
			posts_detail_moji.setVisibility(View.GONE);
			posts_detail_moji_check.setVisibility(View.VISIBLE);// 显示可见
			expressionContainer.setVisibility(View.VISIBLE);
			KeyBoardUtils.closeKeybord(mReplyContentEt, CampusActivity.this);// 隐藏软键盘
		} else if (view.getId() == posts_detail_moji_check.getId()) {
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);// 隐藏gone
			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
		} else if (view.getId() == mReplyContentEt.getId()) {

            more.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);

			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);// 隐藏
		} else if (view.getId() == mCreatePostsBtn.getId()){
			Intent intent = new Intent(CampusActivity.this, CreatePostsActivity.class);
			startActivity(intent);
		} else if (view.getId() == mSearchBtn.getId()){
			Intent siteIntent = new Intent(CampusActivity.this, SiteSearchActivity.class);
			startActivity(siteIntent);
		} else if (view.getId() == school_dialog_background.getId()) {
			activity_school_dialog.setVisibility(View.GONE);
		} else if (view.getId() == school_detail_reply.getId()) {
			school_detail_collet.setChecked(false);
			school_detail_reply.setChecked(true);
			school_detail_publish.setChecked(false);
			school_detail_me.setChecked(false);
			Intent replyIntent = new Intent(CampusActivity.this, PostsListActivity.class);
			replyIntent.putExtra("ACTION", "MYORDERBYREPLY");
			replyIntent.putExtra("school", UserUtils.getInstance(this).getSchool());
			startActivity(replyIntent);
			activity_school_dialog.setVisibility(View.GONE);
		} else if (view.getId() == school_detail_collet.getId()) {
			school_detail_collet.setChecked(true);
			school_detail_reply.setChecked(false);
			school_detail_publish.setChecked(false);
			school_detail_me.setChecked(false);
			Intent collectIntent = new Intent(CampusActivity.this, CampusActivity.class);
			collectIntent.putExtra("type", 4);
			collectIntent.putExtra("title","我的收藏");
			startActivity(collectIntent);
			activity_school_dialog.setVisibility(View.GONE);
		} else if (view.getId() == school_detail_publish.getId()) {
			school_detail_collet.setChecked(false);
			school_detail_reply.setChecked(false);
			school_detail_publish.setChecked(true);
			school_detail_me.setChecked(false);
			Intent publishIntent = new Intent(CampusActivity.this, PostsListActivity.class);
			publishIntent.putExtra("ACTION", "MYORDERBYCREATE");
			publishIntent.putExtra("school", UserUtils.getInstance(this).getSchool());
			startActivity(publishIntent);
			activity_school_dialog.setVisibility(View.GONE);
		} else if (view.getId() == school_detail_me.getId()) {
			school_detail_me.setChecked(true);
			school_detail_reply.setChecked(false);
			school_detail_collet.setChecked(false);
			school_detail_publish.setChecked(false);
			Intent meIntent = new Intent(CampusActivity.this, TimeLineActivity.class);
			meIntent.putExtra("icon", UserUtils.getInstance(CampusActivity.this).getIcon());
			meIntent.putExtra("school", UserUtils.getInstance(CampusActivity.this).getSchool());
			meIntent.putExtra("phone", UserUtils.getInstance(CampusActivity.this).getPhone());
			startActivity(meIntent);
			activity_school_dialog.setVisibility(View.GONE);
		} else if (view.getId() == mSchoolNameTv.getId()) {
			// Tapping the school name toggles the school dialog with administrators and personal
			// tabs.
			if (activity_school_dialog.getVisibility() == View.VISIBLE) {
				activity_school_dialog.setVisibility(View.GONE);
			} else {
				activity_school_dialog.setVisibility(View.VISIBLE);
			}
		} else if (view.getId() == school_dialog_guanli.getId()) {
			Intent intent = new Intent(CampusActivity.this, SchoolManagerActivity.class);
			intent.putExtra("school", UserUtils.getInstance(CampusActivity.this).getSchool());
			intent.putExtra("phone", UserUtils.getInstance(CampusActivity.this).getPhone());
			startActivity(intent);
		} else if (view.getId() == guanliyuan1.getId()) {
			Intent atttenIntent1 = new Intent(CampusActivity.this, AttentionActivity.class);
			// Avatar n opens the profile of administrator n in forwardList; getguanli shows only
			// as many avatars as there are entries.
			atttenIntent1.putExtra("otherPhone", forwardList.get(0).getPhone());
			startActivity(atttenIntent1);
		} else if (view.getId() == guanliyuan2.getId()) {
			Intent atttenIntent2 = new Intent(CampusActivity.this, AttentionActivity.class);
			atttenIntent2.putExtra("otherPhone", forwardList.get(1).getPhone());
			startActivity(atttenIntent2);
		} else if (view.getId() == guanliyuan3.getId()) {
			Intent atttenIntent3 = new Intent(CampusActivity.this, AttentionActivity.class);
			atttenIntent3.putExtra("otherPhone", forwardList.get(2).getPhone());
			startActivity(atttenIntent3);
		} else if (view.getId() == guanliyuan4.getId()) {
			Intent atttenIntent4 = new Intent(CampusActivity.this, AttentionActivity.class);
			atttenIntent4.putExtra("otherPhone", forwardList.get(3).getPhone());
			startActivity(atttenIntent4);
		} else if (view.getId() == guanliyuan5.getId()) {
			Intent atttenIntent5 = new Intent(CampusActivity.this, AttentionActivity.class);
			atttenIntent5.putExtra("otherPhone", forwardList.get(4).getPhone());
			startActivity(atttenIntent5);
		} else if (view.getId() == mNewMessage.getId()){
			Intent messageIntent = new Intent(CampusActivity.this, SchoolMessageListActivity.class);
			messageIntent.putExtra("isnew", newMessageCount);
			// Opens the message list with the current count, asks the server with clean=1, and
			// hides the badge after one second through handler message 3.
			startActivityForResult(messageIntent, 1005);
			HttpUtils.get(mSchoolmateMessageUrl + 1, new JsonHttpResponseHandler("UTF-8"));
			handler.sendEmptyMessageDelayed(3, 1000);
		} else if (mOtherReturnbtn != null && view.getId() == mOtherReturnbtn.getId()){
			AppManager.getAppManager().finishActivity();
		} else if (mOtherCreatePostsBtn != null && view.getId() == mOtherCreatePostsBtn.getId()){
			ArrayList<String> buttons = new ArrayList<>();
			buttons.add("分享话题");
			buttons.add("参与话题");
			buttons.add("取消");
			FastActionSheet.showSheet(this, new FastActionSheet.OnclickSelected() {
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						String content;
						// The share text depends on whether this tag already has loaded posts.
						if (mPostsList == null || mPostsList.size() == 0){
							content = "还没人参与话题讨论呢，快来做话题主持人吧...";
						}else{
							content = "大家都在参与话题讨论，赶紧来围观吧...";
						}
						ShareWindow.shareLabel(CampusActivity.this, title, content, 12);
					} else if (whichButton == 1) {
						startActivity(CreatePostsActivity.class, "label", title);
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}, buttons);
		} else if (view.getId() == R.id.campus_post_list_left){
            int leftIndex = mHotPeopleGv.getCurrentItem();
            // Arrow taps move the hot-people pager one page, stopping at index 0 on the left and
            // at child count minus one on the right.
            if (leftIndex != 0){
                mHotPeopleGv.setCurrentItem(leftIndex - 1,true);
            }
        }else if (view.getId() == R.id.campus_post_list_right){
            int rightIndex = mHotPeopleGv.getCurrentItem();
            if (rightIndex != mHotPeopleGv.getChildCount() - 1){
                mHotPeopleGv.setCurrentItem(rightIndex + 1,true);
            }
        }else if (view.getId() == R.id.activity_school_out_hot_school_more){
			Intent intent = new Intent(CampusActivity.this, AllSchoolActivity.class);
			intent.putExtra("school", UserUtils.getInstance(this).getSchool());
			startActivity(intent);
		}else if (mOutsideReturnBtn != null && view.getId() == mOutsideReturnBtn.getId()){
			AppManager.getAppManager().finishActivity();
		}else if (view.getId() == R.id.activity_schoolmate_head){//跳转到个人信息界面
			Intent schoolmateIntent = new Intent(CampusActivity.this, TimeLineActivity.class);
			schoolmateIntent.putExtra("school", UserUtils.getInstance(CampusActivity.this).getSchool());
			schoolmateIntent.putExtra("phone", UserUtils.getInstance(CampusActivity.this).getPhone());
			schoolmateIntent.putExtra("icon", UserUtils.getInstance(CampusActivity.this).getIcon());
			startActivity(schoolmateIntent);
		}else if (mUserHeadImg != null && view.getId() == mUserHeadImg.getId()){
            // Tapping the user's avatar posts a ToggleSwift event instead of opening anything
            // here.
            EventBus.getDefault().post(new Event.ToggleSwift());
        }else if (mSearchTv != null && view.getId() == mSearchTv.getId()){
            Intent searchIntent = new Intent(CampusActivity.this, SiteSearchActivity.class);
            startActivity(searchIntent);
        }else if (mCollectReturnBtn != null && view.getId() == mCollectReturnBtn.getId()){
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}


	@Override
	public void onClick(int whichButton) {
		// Handles the picture source sheet: 2 opens the gallery, whose result arrives as request
		// 2, and 0 the camera, whose file is kept here for request 1.
		if (whichButton == 2) {//相册
			PostsUtils.selectPicFromLocal(CampusActivity.this);
		} else if (whichButton == 0) {//相机
			File photo = PostsUtils.selectPicFromCamera(CampusActivity.this, picPath, file);
			if (photo != null) {
				file = photo;
				picPath = photo.getName();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When the last row is in view and at least ten entries are loaded, the next page is
		// requested once; isShowButtom blocks repeats until the bottom leaves view. Fewer than ten
		// entries means a single short page, so nothing more is asked for.
		if ((firstVisibleItem + visibleItemCount == totalItemCount)) {
			if (mPostsList.size() >= 10) {
				if (!isShowButtom) {
					loadMore.setVisibility(View.VISIBLE);
					if (isOther){
						initPostsFromLabel();
					}else{
						getPostsData();
					}
				}
				isShowButtom = true;
			} else {
				isShowButtom = false;
			}
		} else {
			isShowButtom = false;
		}
		//列表在顶部附近时才统计广告展示
		if ((firstVisibleItem == 0) || (firstVisibleItem == 1)) {
			OK = true;
		} else {
			OK = false;
		}
	}

	public View loadMoreView() {
		// Inflated without a parent and hidden; initView adds it as the list footer, and the same
		// view is removed and re-added while paging.
		loadMore = LayoutInflater.from(this).inflate(R.layout.foot_layout, null);
		loadMore.setVisibility(View.GONE);
		return loadMore;
	}

    /**
     * ListView，GridView的item点击事件
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Rows are told apart by the list that sent the click; list positions include header rows,
        // so the header count is subtracted before indexing the data lists.
        if (mTopRecyclerView != null && parent.getId() == mTopRecyclerView.getId()){
            if (mTopSchoolPostsList.size() == 0) return;
            if (position - mTopRecyclerView.getHeaderViewsCount() >= 0){
                Intent intent = new Intent(CampusActivity.this, PostsActivity.class);
                intent.putExtra("posts", mTopSchoolPostsList.get(position - mTopRecyclerView.getHeaderViewsCount()));
                intent.putExtra("id", mTopSchoolPostsList.get(position - mTopRecyclerView.getHeaderViewsCount()).getId());
                startActivity(intent);
            }
        }else if (mPostsListView != null && parent.getId() == mPostsListView.getId()){
            if (mPostsList == null || mPostsList.size() == 0) return;
            if (position - mPostsListView.getHeaderViewsCount() < 0) return;
            // In outside mode a post opens its school's hall as type 3 rather than the post; posts
            // by "admin" open the "office" hall.
            if (mType == SCHOOLTYPE.OUTSIDE){
                if (position - mPostsListView.getHeaderViewsCount() < 0) return;
                Intent intent = new Intent(CampusActivity.this, CampusActivity.class);
                intent.putExtra("type", 3);
                if (mPostsList.get(position - mPostsListView.getHeaderViewsCount()).getNickname().equals("admin")){
                    intent.putExtra("school", "office");
                }else {
                    intent.putExtra("school", mPostsList.get(position - mPostsListView.getHeaderViewsCount()).getSchool());
                }
                startActivity(intent);
            }else{
                if (mPostsList.size() == 0) return;
                if (position - mPostsListView.getHeaderViewsCount() < 0)return;
                Intent intent = new Intent(CampusActivity.this, PostsActivity.class);
                intent.putExtra("id", mPostsList.get(position - mPostsListView.getHeaderViewsCount()).getId());
				intent.putExtra("posts", mPostsList.get(position - mPostsListView.getHeaderViewsCount()));
                startActivity(intent);
            }
        }else if(mScrollGridView != null && parent.getId() == mScrollGridView.getId()){
			// The tag grid has no header, so position indexes mLabelList directly; the sheet
			// either opens a tag feed or starts a new post with that tag.
			ArrayList<String> list = new ArrayList<>();
			list.add("阅读相关内容");
			list.add("参与话题讨论");
			list.add("取消");
			Dialog dialog = FastActionSheet.showSheet(this, new FastActionSheet.OnclickSelected() {
				@Override
				public void onClick(int whichButton) {
					if (whichButton == 0) {
						Intent campusIntent = new Intent(CampusActivity.this, CampusActivity.class);
						campusIntent.putExtra("isother", true);
						campusIntent.putExtra("title", mLabelList.get(position));
						startActivity(campusIntent);
					}else if (whichButton == 1){
						Intent intent = new Intent(CampusActivity.this, CreatePostsActivity.class);
						intent.putExtra("label", mLabelList.get(position));
						startActivity(intent);
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			}, list);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	/*****----------管理员----------******/
	public void getguanli() {
		// Loads the school's administrators; any entry whose phone matches the current user makes
		// isManager true, shows the manage entry and stores the flag in preferences.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(CampusActivity.this).getSchool()
				+ "/admin", new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					if (JsonLoginRegiste.isSuccess(response)) {
						try {
							org.json.JSONArray array = response.getJSONArray("results");
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								PostsForwardsEntity entity = new PostsForwardsEntity();
								entity.setIcon(object.getString("icon"));
								entity.setPhone(object.getString("phone"));
								forwardList.add(entity);
							}
							for (int i = 0; i < forwardList.size(); i++) {
								//有一个是管理员就ok
								if (forwardList.get(i).getPhone().equals(UserUtils.getInstance(CampusActivity.this).getPhone())) {
									school_dialog_guanli.setVisibility(View.VISIBLE);// 管理员显示
									isManager = true;
                                    SPUtils.put(BaseApplication.getInstance(),"ismanager", true);
									break;		// 跳出循环
								}
							}
							// Shows exactly as many avatars as there are administrators, from one
							// to five; zero hides them all and shows a no-administrator note, and
							// more than five matches no branch.
							if (forwardList.size() == 1) {
								guanliyuan1.setVisibility(View.VISIBLE);
								guanliyuan2.setVisibility(View.GONE);
								guanliyuan3.setVisibility(View.GONE);
								guanliyuan4.setVisibility(View.GONE);
								guanliyuan5.setVisibility(View.GONE);
                                // 加载图片
                                ImageLoader.getInstance().displayImage(forwardList.get(0).getIcon(), guanliyuan1, Config.headOptions);
							} else if (forwardList.size() == 2) {
								guanliyuan1.setVisibility(View.VISIBLE);
								guanliyuan2.setVisibility(View.VISIBLE);
								guanliyuan3.setVisibility(View.GONE);
								guanliyuan4.setVisibility(View.GONE);
								guanliyuan5.setVisibility(View.GONE);
								// 加载图片
								ImageLoader.getInstance().displayImage(forwardList.get(0).getIcon(), guanliyuan1, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(1).getIcon(), guanliyuan2, Config.headOptions);
							} else if (forwardList.size() == 3) {
								guanliyuan1.setVisibility(View.VISIBLE);
								guanliyuan2.setVisibility(View.VISIBLE);
								guanliyuan3.setVisibility(View.VISIBLE);
								guanliyuan4.setVisibility(View.GONE);
								guanliyuan5.setVisibility(View.GONE);
								// 加载图片
								ImageLoader.getInstance().displayImage(forwardList.get(0).getIcon(), guanliyuan1, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(1).getIcon(), guanliyuan2, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(2).getIcon(), guanliyuan3, Config.headOptions);
							} else if (forwardList.size() == 4) {
								guanliyuan1.setVisibility(View.VISIBLE);
								guanliyuan2.setVisibility(View.VISIBLE);
								guanliyuan3.setVisibility(View.VISIBLE);
								guanliyuan4.setVisibility(View.VISIBLE);
								guanliyuan5.setVisibility(View.GONE);
								// 加载图片
								ImageLoader.getInstance().displayImage(forwardList.get(0).getIcon(), guanliyuan1, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(1).getIcon(), guanliyuan2, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(2).getIcon(), guanliyuan3, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(3).getIcon(), guanliyuan4, Config.headOptions);
							} else if (forwardList.size() == 5) {
								guanliyuan1.setVisibility(View.VISIBLE);
								guanliyuan2.setVisibility(View.VISIBLE);
								guanliyuan3.setVisibility(View.VISIBLE);
								guanliyuan4.setVisibility(View.VISIBLE);
								guanliyuan5.setVisibility(View.VISIBLE);
								// 加载图片
								ImageLoader.getInstance().displayImage(forwardList.get(0).getIcon(), guanliyuan1, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(1).getIcon(), guanliyuan2, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(2).getIcon(), guanliyuan3, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(3).getIcon(), guanliyuan4, Config.headOptions);
								ImageLoader.getInstance().displayImage(forwardList.get(4).getIcon(), guanliyuan5, Config.headOptions);
							} else if (forwardList.size() == 0) {
								guanliyuan1.setVisibility(View.GONE);
								guanliyuan2.setVisibility(View.GONE);
								guanliyuan3.setVisibility(View.GONE);
								guanliyuan4.setVisibility(View.GONE);
								guanliyuan5.setVisibility(View.GONE);
								school_guanli_textview.setText("暂无管理员");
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
	public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
		// Positions of the type list: 0 opens outside mode (type 1), 1 the schoolmate circle (type
		// 2), 3 the game area and 5 SchoolOutsideActivity; 2 and 4 post ToActivityEvent with 1 and
		// 2.
		switch (position){
			case 0:
				Intent intent1 = new Intent(CampusActivity.this, CampusActivity.class);
                intent1.putExtra("type", 1);
				intent1.putExtra("title", "校外");
                startActivity(intent1);
				break;
			case 1:
				Intent intent2 = new Intent(CampusActivity.this, CampusActivity.class);
                intent2.putExtra("type", 2);
				intent2.putExtra("title", "同学圈");
                startActivity(intent2);
				break;
			case 2:
				EventBus.getDefault().post(new Event.ToActivityEvent(1));
				break;
			case 3:
				//游戏专区
				Intent intent3 = new Intent(CampusActivity.this, GamePrefectureActivity.class);
				startActivity(intent3);
				break;
			case 4:
				EventBus.getDefault().post(new Event.ToActivityEvent(2));
				break;
			case 5:
				Intent intent5 = new Intent(CampusActivity.this, SchoolOutsideActivity.class);
				intent5.putExtra("type", 2);
				startActivity(intent5);
				break;
			default:
				break;
		}
	}
	/**
	 * Time of the last back press on the root screen, for the two-press exit check.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRet = true;
		// While the reply box is open, any key just closes it and is reported as handled.
		if (mReplyLayout.getVisibility() == View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
		}else if (keyCode == KeyEvent.KEYCODE_BACK && getIntent() != null && getIntent().getIntExtra("type", -1) == -1 && !isOther) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				T.showShort(CampusActivity.this, "再按一次退出程序");
				mExitTime = System.currentTimeMillis();
			} else {
				AppManager.getAppManager().finishAllActivity();
			}
		}else{
			supRet = super.onKeyDown(keyCode, event);
		}
		return supRet;
	}

    /**处理回复完成、顶部广告轮播和隐藏新消息提示**/
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_FEE_ITEM_WHAT:
				// Advances the carousel one page, wrapping to 1 past the last view. With 3 ads and
				// 5 views, page 3 goes to 4 (the first ad's wrap copy), which onPageSelected turns
				// into 1, and from 4 the next value 5 is out of range and becomes 1.
				int next = mHackyViewPager.getCurrentItem() + 1;
				next = next >= mTopAdvViewList.size() ? 1 : (mHackyViewPager.getCurrentItem() + 1);
				mHackyViewPager.setCurrentItem(next, true);
				handler.sendEmptyMessageDelayed(CHANGE_FEE_ITEM_WHAT, FEE_DEDLY);
				break;
			case 1:
				// Reply completed: uploads the attached image with the stored file and name, then
				// resets the text, expression panel, keyboard and attach button before clearing
				// file, picPath and imageByte.
				PostsUtils.sendBigImage(file, picPath, manager);
				mReplyContentEt.setText("");
				more.setVisibility(View.GONE);
				expressionContainer.setVisibility(View.GONE);// 表情列表消失
				posts_detail_moji.setVisibility(View.VISIBLE);// 表情图标显示
				posts_detail_moji_check.setVisibility(View.GONE);// 表情图标消失

                KeyBoardUtils.closeKeybord(mReplyContentEt,CampusActivity.this);//关闭软键盘

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
				BitmapDrawable bm = new BitmapDrawable(bitmap);
				posts_detail_commimage.setImageDrawable(bm);
				file = null;
				picPath = null;
				imageByte = null;

				mReplyLayout.setVisibility(View.GONE);
				// Raises the row's shown reply count by one from the value captured when the box
				// opened; mReplysTv must already be set by the ChatPostsEvent handler.
				mReplysTv.setText(String.valueOf(++count));
				T.showShort(CampusActivity.this, "回复完成");
				break;
			case 3:
				// Hides the new-message badge; sent with a one-second delay after the badge is
				// tapped.
				mNewMessage.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
