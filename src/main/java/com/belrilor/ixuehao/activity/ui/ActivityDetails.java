/*
 * Shows one activity's details and handles joining, leaving and promoting it. The activity bean
 * comes either from the launching intent or from a fetch by id. initActivityInfo then fills the
 * header, poster, tab fragments and ad strips from it, and picks the bottom bar from the user's
 * role: starter, listed participant or ambassador, or outsider. Joining goes through the reply
 * box: the text is posted as a comment on the activity's topic when one exists, and the join
 * request is sent after that. Join, exit and comment results are turned into message codes for one
 * shared handler, which rebuilds the page from the returned bean, sends chat notices and follows,
 * and shows error toasts. The bean, status, type and the attached-photo fields are shared across
 * these callbacks, so the order in which they run matters.
 */
package com.belrilor.ixuehao.activity.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.adapter.ShareWindowAdapter;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ExitActivityBean;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.bean.ParticipantsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.fragment.ActivityDetailsHotFragment;
import com.belrilor.ixuehao.activity.fragment.ActivityDetailsInfoFragment;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.ui.PostsActivity;
import com.belrilor.ixuehao.circle.ui.PostsImageActivity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.InviteUserActivity;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.entity.AttentationEntity;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.message.widget.ExpandGridView;
import com.belrilor.ixuehao.netstate.NetWorkUtil;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DialogUtils;
import com.belrilor.ixuehao.utils.ImageUtils;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ActionActivityDetail;
import com.belrilor.ixuehao.widget.ActionActivityImageDetail;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.InvitationWindow;
import com.belrilor.ixuehao.widget.ReboundScrollView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.round.RoundImageView;
import com.belrilor.ixuehao.widget.sliding.SlidingLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ActivityDetails extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
	/**
	 * Sets the field defaults before onCreate runs. STATUS_JOIN and STATUS_PROMT are final
	 * instance fields, so they get their values only here: 0 and 1. status starts at 0, so until a
	 * role is found the join bar is the one the scroll handling hides and restores. isFirst starts
	 * true, but initData overwrites it from the "launcher" extra. mController is the share service
	 * that onItemClick configures and posts through.
	 */
	public ActivityDetails() {
		STATUS_JOIN = 0;
		STATUS_PROMT = 1;
		status = 0;
		isInvite = false;
		isLogin = false;
		isInviteJoin = false;
		type = 0;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		isLauncher = false;
		isFirst = true;
		mActivityDetailsBackBtn = null;
		mActivityDetailsShareBtn = null;
		mActivityDetailsPosterBtn = null;
		mActivityDetailsHeadBtn = null;
		mActivityDetailsNameTv = null;
		mActivityDetailsDateAndSchoolTv = null;
		mActivityDetailsHotLayout = null;
		mActivityDetailsInfoLayout = null;
		mActivityDetailsFragmentLayout = null;
		mHotFragment = null;
		mInfoFragment = null;
		index = 0;
		iBuilder = null;
		mReplyLayout = null;
		mReplyContentEt = null;
		more = null;
		mMiddleImg = null;
		mBottomImg = null;
		middle = false;
		bottom = false;
		showKeybroad = false;
		destroyed = false;
	}

	/**
	 * Screen metrics, filled in initView. widthPixels sizes the poster as full width by a third of
	 * the width, and each ad strip as full width by an eighth of the width.
	 */
	private DisplayMetrics dm;
	/**
	 * Local table of chat groups. The handler's join branch reads it and inserts or renames the
	 * row for the activity's group, and GroupTask later updates that row's type.
	 */
	private GroupDaoImpl groupDao;
	/**
	 * Ad counter store, created in initActivityInfo only when at least one fee entry exists. The
	 * image-load listeners and the ad click listener read and rewrite the display and click counts
	 * through it.
	 */
	private SQLiteDao dao;

	/**
	 * 绘制活动详情页面
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The progress dialog opens before any data is loaded. initActivityInfo dismisses it once
		// the page is filled, and the handler dismisses it on any message. initView must run
		// before initData, because initData attaches listeners to views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitis_details);
		cp = ColaProgress.show(this, "", true, false, null);
		initView();
		initData();
		new SlidingLayout(ActivityDetails.this);
	}

	InputMethodManager managers;
	/**
	 * Activity id from the "id" extra, read in getViewData. On the launcher and invite paths it
	 * keeps its default of 0. exitActivity sends its request only while this differs from -1.
	 */
	private int id;
	private FrameLayout mPromotersLayout;
	private FrameLayout mPromtLayout;
	private LinearLayout mCancelIntentionButton;
	private LinearLayout mEnterChatButton;
	private LinearLayout mInvitationButton;
	private FrameLayout mJoinLayout;
	private Button mInvitationWindowCancel;
	private Button mInviteCancel;
	private InvitationWindow mInvitationWindow;
	/**
	 * Becomes false after the first showInvitationWindow call, so only that first call wires the
	 * grid adapter and the cancel button of the window's content.
	 */
	private boolean isFind = true;
	private ReboundScrollView mDetailsScrollView;
	/**
	 * Last scroll offset seen by the handler's CHANGE polling. The bottom bar comes back once two
	 * polls taken 5 ms apart read the same offset.
	 */
	private int lastY = -1;
	private TextView Title;
	/**
	 * From the "invite_code" extra, -1 when absent. 0 marks an invitation to become ambassador, so
	 * later joins send isAmbassador 1. 1 marks an invitation as participant, so joins send 0.
	 */
	private int InviteCode;
	/**
	 * Positions in mFeeList of the middle and bottom ads, so feeClickListener can find the entry
	 * that belongs to the tapped image.
	 */
	private int mMiddle, mBottom;
	/**
	 * Ad entries parsed from the stored fee JSON in initActivityInfo; null until that method has
	 * found a non-empty string.
	 */
	private List<FeeResponseBean> mFeeList;

	/**
	 * Looks up the views and attaches the listeners for the header, tab strip and reply box.
	 * isLogin is decided once here, from whether a phone number is stored, and nothing else in
	 * this class sets it to true. Logging in while this screen is open therefore leaves it false
	 * until the screen is recreated.
	 */
	private void initView() {
		groupDao = new GroupDaoImpl(this);
		if (UserUtils.getInstance(this).getPhone() == null) {
			isLogin = false;
		} else {
			isLogin = true;
		}
		mInvitationButton = (LinearLayout) findViewById(R.id.activity_details_invitation_friend);
		mCancelIntentionButton = (LinearLayout) findViewById(R.id.activity_details_cancel_intention);
		mEnterChatButton = (LinearLayout) findViewById(R.id.activity_details_enter_chat);
		mPromtLayout = (FrameLayout) findViewById(R.id.activity_details_promt_layout);
		mJoinLayout = (FrameLayout) findViewById(R.id.activity_details_join_layout);
		mDetailsScrollView = (ReboundScrollView) findViewById(R.id.activity_details_scrollview);
		Title = (TextView) findViewById(R.id.activity_details_cancel_activity_title);
		// 活动参与状态
		mDetailsJoinStatus = (TextView) findViewById(R.id.activity_details_join_status);

		// 大使界面布局
		mPromotersLayout = (FrameLayout) findViewById(R.id.activity_promoters_prompt_layout);
		// 大使界面邀请好友button
		mPromotersInviteFriend = (LinearLayout) findViewById(R.id.activity_promoters_prompt_invite_friend);
		// 大使界面变更button
		mPromotersChange = (LinearLayout) findViewById(R.id.activity_promoters_prompt_change);
		// 大使进入聊天
		mPromotersEnterGroup = (LinearLayout) findViewById(R.id.activity_promoters_prompt_enter_group);
		// 中间广告图片
		mMiddleImg = (ImageView) findViewById(R.id.activity_details_fee_middle);
		// 底部广告图片
		mBottomImg = (ImageView) findViewById(R.id.activity_details_fee_bottom);
		
		dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Builds the names ee_1 to ee_35. reslist must exist before the two pages below are built,
		// because getGridChildView slices it: 20 names go to page one and the remaining 15 to page
		// two.
		reslist = getExpressionRes(35);
		bitmapCompressUtil = new BitmapCompressUtil();

		vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);
		expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
		posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);
		posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);

		posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);
		posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);
		mReplyLayout = (FrameLayout) findViewById(R.id.posts_detail_reply);
		mReplyContentEt = (EditText) findViewById(R.id.posts_detail_comm);
		
		more = findViewById(R.id.posts_detail_more);

		// Each page gets a delete key appended to its names, so page one holds 21 cells and page
		// two holds 16. The pager shows them in this order.
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));

		posts_detail_sent.setOnClickListener(this);
		posts_detail_commimage.setOnClickListener(this);
		posts_detail_moji.setOnClickListener(this);
		posts_detail_moji_check.setOnClickListener(this);
		mReplyContentEt.setOnClickListener(this);
		mActivityDetailsBackBtn = (ImageButton) findViewById(R.id.activity_details_back_btn);
		mActivityDetailsShareBtn = (ImageButton) findViewById(R.id.activity_details_share_btn);
		mActivityDetailsPosterBtn = (ImageButton) findViewById(R.id.activity_details_poster_btn);
		mActivityDetailsHeadBtn = (RoundImageView) findViewById(R.id.activity_details_head_btn);
		mActivityDetailsNameTv = (TextView) findViewById(R.id.activity_details_activity_name_tv);
		mActivityDetailsDateAndSchoolTv = (TextView) findViewById(R.id.activity_details_school_and_date_tv);
		mActivityDetailsHotLayout = (RelativeLayout) findViewById(R.id.activity_details_hot_layout);
		mActivityDetailsInfoLayout = (RelativeLayout) findViewById(R.id.activity_details_info_layout);
		mActivityDetailsFragmentLayout = (FrameLayout) findViewById(R.id.activity_details_fragment_layout);

		mActivityDetailsBackBtn.setOnClickListener(this);
		mActivityDetailsShareBtn.setOnClickListener(this);
		mActivityDetailsPosterBtn.setOnClickListener(this);
		mActivityDetailsHeadBtn.setOnClickListener(this);
		mActivityDetailsHotLayout.setOnClickListener(this);
		mActivityDetailsInfoLayout.setOnClickListener(this);
		// The poster is screen width by a third of it, e.g. 1080 by 360 pixels on a 1080-wide
		// screen. CENTER_CROP fills that box by cropping the image instead of leaving bars.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 3);
		mActivityDetailsPosterBtn.setLayoutParams(lp);
		mActivityDetailsPosterBtn.setScaleType(ImageView.ScaleType.CENTER_CROP);

	}

	/**
	 * 数据
	 */
	private void initData() {
		// Decides from the launching intent how the bean is obtained. With "launcher" true it
		// arrives ready-made as the "response" extra. Otherwise an invite passes the
		// "ActivityDetailsBean" extra to initInvite, and a plain open fetches the activity by id
		// through getViewData.
		mInvitationButton.setOnClickListener(this);
		mCancelIntentionButton.setOnClickListener(this);
		mEnterChatButton.setOnClickListener(this);
		mJoinLayout.setOnClickListener(this);
		mPromotersInviteFriend.setOnClickListener(this);
		mPromotersChange.setOnClickListener(this);
		mPromotersEnterGroup.setOnClickListener(this);
		mInvitationWindow = new InvitationWindow(this);

		// imageRes and textRes are parallel arrays, one icon and one label per share target, in
		// the order onItemClick relies on: 0 in-app invite, 1 SMS, 2 WeChat, 3 QQ.
		imageRes = new int[] { R.drawable.ixuehao_invite,
				R.drawable.message_invite, R.drawable.weixin_invite,
				R.drawable.qq_invite };
		textRes = new String[] { "爱学号", "短信", "微信", "QQ" };

		mConnectThread = new ConnectThread();

		if (getIntent() != null) {
			// getExtras() is dereferenced without a check, so any intent that opens this screen
			// must carry an extras bundle. A missing "emGroupID" just leaves groupID null.
			groupID = getIntent().getExtras().getString("emGroupID");
			isFirst = getIntent().getExtras().getBoolean("launcher", false);
			if (isFirst) {

				mActivityDetailsBean = (ActivityDetailsBean) getIntent()
						.getExtras().getSerializable("response");
				if (mActivityDetailsBean != null) {
					initActivityInfo(mActivityDetailsBean);
				}
			} else {
				isInvite = getIntent().getExtras().getBoolean("invite", false);
				if (isInvite) {
					InviteCode = getIntent().getExtras().getInt("invite_code",
							-1);
					initInvite();
				} else {
					getViewData();
				}
			}
		}
	}

	/**
	 * Handles the two invite codes. With code 0 the status label reads as an ambassador
	 * invitation, and the user is checked first against the ambassadors, then against the
	 * participants. An existing ambassador only gets a notice. An existing participant is offered
	 * a dialog whose positive button runs exitActivity with type 1, and the 1004 reply then joins
	 * again as ambassador. Code 1 only fills the page.
	 */
	private void initInvite() {

		if (InviteCode == 0) {
			mDetailsJoinStatus.setText("成为大使");
			mActivityDetailsBean = (ActivityDetailsBean) getIntent().getExtras().getSerializable("ActivityDetailsBean");
			if (mActivityDetailsBean != null) {
				initActivityInfo(mActivityDetailsBean);
				for (int i = 0; i < mActivityDetailsBean.getAmbassadors().length; i++) {
					// Phones are compared by calling equals on each list entry, so every entry
					// must carry a phone. The first ambassador match returns at once and skips the
					// participant check.
					if (mActivityDetailsBean.getAmbassadors()[i].getPhone().equals(UserUtils.getInstance(this).getPhone())) {
						T.showShort(this, "您已经是活动形象大使");
						isInviteJoin = true;
						return;
					}
				}
				// isInviteJoin is still false here, because the only assignment that sets it to
				// true returns straight away.
				if (!isInviteJoin) {
					for (int i = 0; i < mActivityDetailsBean.getParticipants().length; i++) {
						if (mActivityDetailsBean.getParticipants()[i].getPhone().equals(UserUtils.getInstance(this).getPhone())) {
							type = 1;
							iBuilder = new CustomDialog.Builder(ActivityDetails.this);
							iBuilder.setMessage("您对此活动已感兴趣，是否马上成为形象大使");
							iBuilder.setPositiveButton("马上代言", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (NetWorkUtil.isNetworkAvailable(ActivityDetails.this)) {
										if (isLogin) {
											// Leaving and rejoining as ambassador depends on type
											// staying 1 until the 1004 reply arrives. The CHANGES
											// branch later resets it to 0 after the rejoin
											// succeeds.
											if (type == 1) {
												exitActivity();
											}
										} else {
											T.showShort(ActivityDetails.this, "请先登录");
										}
									} else {
										T.showShort(ActivityDetails.this, "请检查您的网络");
									}
								}
							});
							iBuilder.setNegativeButton("以后再说",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
							iBuilder.create().show();
							return;
						}
					}
				}
			}
		} else if (InviteCode == 1) {
			mActivityDetailsBean = (ActivityDetailsBean) getIntent().getExtras().getSerializable("ActivityDetailsBean");
			if (mActivityDetailsBean != null) {
				initActivityInfo(mActivityDetailsBean);
			}
		}
	}

	/**
	 * 根据id获取活动信息
	 */
	public void getViewData() {
		// The default of -1 stands for an absent "id" extra. In that case no request is made and
		// only the failure toast is shown.
		id = getIntent().getIntExtra("id", -1);
		if (id != -1) {
			String url = AppContacts.url("http://203.0.113.10:8888/activity/") + this.id;
			HttpUtils.getJsonObjectFromNet(url,
					new Listener.JsonObjectListenr() {

						@Override
						public void getResponse(org.json.JSONObject response) {
							if (response != null) {
								// A reply counts as an error if it carries an "errno" key.
								// Otherwise the whole object is parsed by fastjson into
								// ActivityDetailsBean, so the JSON field names must match the
								// bean's properties.
								if (!response.has("errno")) {
									mActivityDetailsBean = JSONObject.parseObject(response.toString(), ActivityDetailsBean.class);
									initActivityInfo(mActivityDetailsBean);
								} else {
									T.showShort(ActivityDetails.this, "获取活动详情失败");
								}
							} else {
								T.showShort(ActivityDetails.this, "获取活动详情失败");
							}
						}
					});
		} else {
			T.showShort(this, "获取活动详情失败");
		}
	}

	/**
	 * 初始化活动详情界面
	 */
	private void initActivityInfo(final ActivityDetailsBean mActivityDetailsBean) {

		// Reads the ad configuration saved by Util.getFeeInfo, a JSON array string. A null or
		// empty string skips all ad handling, and both ad images keep whatever visibility the
		// layout gives them.
		String feeInfo = Util.getFeeInfo(this);
		if (feeInfo != null && !feeInfo.isEmpty()) {
			mFeeList = JSONArray.parseArray(feeInfo, FeeResponseBean.class);
			if (mFeeList != null && mFeeList.size() != 0) {
				// The counter store is opened only when the list has at least one entry. It is
				// assigned before any load listener is registered, so dao is set whenever those
				// listeners run.
				dao = new SQLiteDao(this);
				SQLiteDao.getDatabaseConn();
				for (int i = 0; i < mFeeList.size(); i++) {
					// A final copy of i, because the anonymous load listeners run later and must
					// still know which entry they were created for.
					final int index = i;
					
					// Entries are matched on their ad tag. If several entries share a tag, the
					// last one decides mMiddle or mBottom, while each of them still loads into the
					// same image view and counts its own display.
					if (mFeeList.get(i).getAd_tag().equals(Config.ACTIVITY_DETAIL_MIDDLE)) {
						mMiddle = i;
						mMiddleImg.setVisibility(View.VISIBLE);
						mMiddleImg.setOnClickListener(feeClickListener);
						// The strip is screen width by an eighth of it, e.g. 1080 by 135 pixels,
						// and sits below the toggle layout.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 8);
						lp.addRule(RelativeLayout.BELOW, R.id.activity_toggle_layout);
						mMiddleImg.setLayoutParams(lp);
						ImageLoader.getInstance().displayImage( mFeeList.get(i).getUrl(), mMiddleImg, Config.haibaoOptions, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
								
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
								
								// Each completed load counts as one display. The stored record for
								// this ad id is read, its display count is raised by one, and it
								// is written back with its click count unchanged.
								FeeBean fee = dao.getFeeInfo((int) mFeeList.get(index).getAd_id());
								fee.setDisplays(fee.getDisplays() + 1);
								dao.setFeeInfo(mFeeList.get(index).getAd_id(), 1, fee.getClicks(), fee.getDisplays());
								middle = true;
								if (middle) {
								}
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
					} else if (mFeeList.get(i).getAd_tag().equals( Config.ACTIVITY_DETAIL_BOTTOM)) {
						mBottomImg.setVisibility(View.VISIBLE);
						mBottom = i;
						mBottomImg.setOnClickListener(feeClickListener);
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dm.widthPixels, dm.widthPixels / 8);
						// The bottom strip sits below the fragment container instead of below the
						// toggle layout; otherwise it matches the middle strip.
						lp.addRule(RelativeLayout.BELOW, R.id.activity_details_fragment_layout);
						mBottomImg.setLayoutParams(lp);
						ImageLoader.getInstance().displayImage( mFeeList.get(i).getUrl(),
								mBottomImg, Config.haibaoOptions, new ImageLoadingListener() {
									
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										
									}
									
									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										
									}
									
									@Override
									public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
										FeeBean fee = dao.getFeeInfo((int) mFeeList.get(index).getAd_id());
										fee.setDisplays(fee.getDisplays() + 1);
										dao.setFeeInfo(mFeeList.get(index).getAd_id(), 1, fee.getClicks(), fee.getDisplays());
										bottom = true;
										if (middle) {
										}
									}
									
									@Override
									public void onLoadingCancelled(String arg0, View arg1) {
										
									}
								});
					}
				}
			}
		}
		// Both tab fragments are rebuilt from the current bean on every call, and the hot tab's
		// fragment is put into the container. This is how the tabs pick up new data after a join,
		// exit or edit.
		mHotFragment = new ActivityDetailsHotFragment(mActivityDetailsBean);
		mInfoFragment = new ActivityDetailsInfoFragment(mActivityDetailsBean);
		// commitAllowingStateLoss avoids the exception a normal commit throws once the state is
		// saved. The destroyed check skips the transaction entirely after onDestroy, since network
		// replies can arrive late.
		if (!destroyed) {
			getSupportFragmentManager().beginTransaction().replace(mActivityDetailsFragmentLayout.getId(), mHotFragment).commitAllowingStateLoss();
		}
		// A poster URL longer than four characters is treated as ending in a four-character
		// extension, which is replaced by "_big.jpg". For example, a/p.jpg becomes a/p_big.jpg. If
		// that larger image fails to load, the original URL is shown instead. getPoster must not
		// be null here.
		if(!mActivityDetailsBean.getPoster().isEmpty()){
			if(mActivityDetailsBean.getPoster().length()>4){
				String big_url = mActivityDetailsBean.getPoster().substring(0, mActivityDetailsBean.getPoster().length() - 4) + "_big.jpg";
				ImageLoader.getInstance().displayImage(big_url, mActivityDetailsPosterBtn, Config.haibaoOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								ImageLoader.getInstance().displayImage(
								mActivityDetailsBean.getPoster(), mActivityDetailsPosterBtn, Config.haibaoOptions);
							}
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
			}else{
				ImageLoader.getInstance().displayImage(mActivityDetailsBean.getPoster(), mActivityDetailsPosterBtn, Config.haibaoOptions);
			}
		}else{
			ImageLoader.getInstance().displayImage(mActivityDetailsBean.getPoster(), mActivityDetailsPosterBtn, Config.haibaoOptions);
		}
		// If a tag has been set on the head button, its text is passed to ImageUtils.showImage.
		// Otherwise the starter's picture is looked up by the starter's phone.
		if (mActivityDetailsHeadBtn.getTag() == null) {
			ImageUtils.getImageFromPhone(mActivityDetailsBean.getStarter(),mActivityDetailsHeadBtn);
		} else {
			ImageUtils.showImage(mActivityDetailsHeadBtn.getTag().toString(), mActivityDetailsHeadBtn);
		}
		mActivityDetailsNameTv.setText(mActivityDetailsBean.getName());
		// The date must hold at least eight characters in year, month, day order: YYYYMMDD is
		// shown as YYYY-MM-DD after the school and a bullet. A shorter string throws
		// StringIndexOutOfBoundsException.
		mActivityDetailsDateAndSchoolTv.setText((mActivityDetailsBean.getSchool()) + " • "+ mActivityDetailsBean.getDate().substring(0,4) + "-"+ mActivityDetailsBean.getDate().subSequence(4, 6)+ "-"+ mActivityDetailsBean.getDate().substring(6,8));
		// Picture URLs and picture ids are rebuilt in parallel, so position k in mPicsList and in
		// idList describe the same picture. The photo editor result in onActivityResult replaces
		// both lists together.
		idList = new ArrayList<Integer>();
		phone = mActivityDetailsBean.getStarter();
		mPicsList = new ArrayList<String>();
		for (int i = 0; i < mActivityDetailsBean.getPics().length; i++) {
			mPicsList.add(mActivityDetailsBean.getPics()[i].getUrl());
			idList.add(mActivityDetailsBean.getPics()[i].getId());
		}
		mAmbassadorsBeanList = new ArrayList<String>();
		mParticipantsList = new ArrayList<String>();

		// The role decides the bottom bar. The starter gets the promoter bar. A listed participant
		// or ambassador gets the prompt bar, and status becomes STATUS_PROMT. Any other logged-in
		// user, and anyone without a stored phone, gets the join bar.
		if (UserUtils.getInstance(this).getPhone() != null) {
			if ((UserUtils.getInstance(this).getPhone()// 如果是发起人
						.equals(mActivityDetailsBean.getStarter()))) {
				isLauncher = true;
				mPromotersLayout.setVisibility(View.VISIBLE);

			} else {

				String phone = UserUtils.getInstance(this).getPhone();
				if (phone != null && !phone.equals("")) { // 判断登录用户

					boolean isJoin = false;
					// Both loops run even after the first one has matched. Each match sets the
					// same state, so a phone that appears in both lists ends the same way.
					for (int i = 0; i < mActivityDetailsBean.getParticipants().length; i++) {
						
						if ((mActivityDetailsBean.getParticipants()[i]// 如果是参加人
								.getPhone().equals(phone))) {

							mJoinLayout.setVisibility(View.GONE);
							mPromtLayout.setVisibility(View.VISIBLE);
							status = STATUS_PROMT;
							isJoin = true;
							break;

						}
					}

					for (int i = 0; i < mActivityDetailsBean.getAmbassadors().length; i++) {
						
						if ((mActivityDetailsBean.getAmbassadors()[i] // 如果是大使
								.getPhone().equals(phone))) {
							mJoinLayout.setVisibility(View.GONE);
							mPromtLayout.setVisibility(View.VISIBLE);
							status = STATUS_PROMT;
							isJoin = true;
							break;

						}
					}
					// When the user is not in either list, status keeps its previous value. After
					// a successful exit, the 1004 branch sets it back to STATUS_JOIN itself.
					if (!isJoin) {
						mJoinLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			isLauncher = false;
			mJoinLayout.setVisibility(View.VISIBLE);
		}
		// Closes the dialog from onCreate, or the one opened by a request, once the page reflects
		// the new bean.
		if (cp != null && cp.isShowing()) {
			cp.dismiss();
		}
	}

	/**
	 * While a finger is down, the bar that belongs to the current status is hidden. On lift, a
	 * CHANGE message starts the handler's polling, which shows the bar again once scrolling has
	 * stopped. Returning false leaves the touch to the scroll view, so scrolling still works.
	 */
	private void onListenScrollState() {

		mDetailsScrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (status == STATUS_JOIN) {
						mJoinLayout.setVisibility(View.GONE);
					} else if (status == STATUS_PROMT) {
						mPromtLayout.setVisibility(View.GONE);
					}
					break;
				case MotionEvent.ACTION_UP:

					Message message = Message.obtain();
					message.obj = mDetailsScrollView;// 第一的控件滚动view对象
					message.what = CHANGE;
					// A single reading cannot tell whether the view has settled, because the
					// rebound scroll can keep moving after the finger lifts. The handler therefore
					// compares readings taken 5 ms apart.
					handler.sendMessageDelayed(message, 5);// 五毫秒以后进行判断
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Main-thread handler that network callbacks post to by message code. CHANGE polls the scroll
	 * position. CHANGES applies a successful join. 1004 applies a successful exit. 1008 opens the
	 * group chat. 1 continues after a comment is posted. The server error numbers show their own
	 * toasts.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// Any message closes the progress dialog first, so none of the branches below needs
			// to.
			if (cp != null && cp.isShowing()) {
				cp.dismiss();
			}

			if (msg.what == CHANGE) {
				ReboundScrollView scrollView = (ReboundScrollView) msg.obj;// 第一次就是onView
				int scrollY = scrollView.getScrollY();
				// Two equal readings in a row mean the view has stopped. For example, offsets 300
				// then 300 show the bar again, while 300 then 320 store 320 and schedule another
				// poll.
				if (scrollY == lastY) {
					if (status == STATUS_JOIN) {
						mJoinLayout.setVisibility(View.VISIBLE);
					} else if (status == STATUS_PROMT) {
						mPromtLayout.setVisibility(View.VISIBLE);
					}
				} else {
					lastY = scrollY;
					Message message = Message.obtain();
					message.obj = scrollView;
					handler.sendMessageDelayed(message, 5);
				}
			} else if (msg.what == CHANGES) {
				// The update event is posted before the bean is replaced, so it carries the
				// activity id of the bean being shown. true marks a join; the 1004 branch posts
				// false for an exit.
				EventBus.getDefault().post(new Event.UpdateActivityEvent(true, mActivityDetailsBean.getId()));
				// The join reply is the full activity object, so the page is rebuilt from it
				// instead of being patched, and the bar switches to the prompt state.
				mActivityDetailsBean = JSONObject.parseObject((String) msg.obj,ActivityDetailsBean.class);
				initActivityInfo(mActivityDetailsBean);
				mJoinLayout.setVisibility(View.GONE);
				mPromtLayout.setVisibility(View.VISIBLE);
				status = STATUS_PROMT;
				// arg1 carries the isAmbassador value that was passed to onJoinActivity. With 1, a
				// new-ambassador notice and mutual follows are sent. With 0, the starter is told
				// about a new interested user.
				if (msg.arg1 == 1) {
					if (isLogin) {
						if (mActivityDetailsBean.getChat_id() != null
								&& !"".equals(mActivityDetailsBean.getChat_id())) {
							try {
								// The group is fetched from the server so the local group table
								// matches it. An existing row is renamed to the group's current
								// name, and otherwise a new row is inserted.
								EMGroup emGroup = EMGroupManager
										.getInstance()
										.getGroupFromServer(
												mActivityDetailsBean.getChat_id());
								if (emGroup != null) {
									List<GroupSqlEntity> lists = groupDao.find(
											new String[] { "id", "name",
													"groupid", "activityid",
													"groupimage", "grouptype" },
											" groupid = ? ",
											new String[] { emGroup
													.getGroupId() }, null,
											null, null, null);
									if (lists != null && lists.size() > 0) {
										GroupSqlEntity groupEntity = lists
												.get(0);
										groupEntity.setName(emGroup
												.getGroupName());
										groupDao.update(groupEntity);
									} else {
										String url;
										GroupSqlEntity groupAdd = new GroupSqlEntity();
										groupAdd.setName(emGroup.getGroupName());
										groupAdd.setGroupid(emGroup
												.getGroupId());
										groupAdd.setGrouptype("");
										groupAdd.setActivityid("");
										String description = emGroup.getDescription();
										// The description is read as type|activityid. For example,
										// a|42 gives type a and activity id 42. A description
										// without a bar is used as an activity id, and GroupTask
										// fetches that activity for its type. An empty
										// description, or "0000", leaves both fields empty.
										if (description != null && !"".equals(description) && !"0000".equals(description)) {
											if (description.contains("|")) {
												String type = description.substring(0, description.indexOf("|"));
												groupAdd.setGrouptype(type);
												String activityid = description.substring(description.indexOf("|")+ 1,description.length());
												groupAdd.setActivityid(activityid);
											} else {
												url = AppContacts.url("http://203.0.113.10:8888/activity/") + emGroup.getDescription();
												new GroupTask(emGroup).execute(url);
											}
										}
										// The row is inserted at once. GroupTask's onPostExecute
										// runs only after this handler returns, so it finds this
										// row and updates its type.
										groupDao.insert(groupAdd);
									}
								}
							} catch (EaseMobException e1) {
								e1.printStackTrace();
							}
							// If the activity has a group chat, the ambassador notice goes to the
							// group. Otherwise it goes to a one-to-one conversation with the
							// starter, whose chat id is the MD5 of the starter's phone.
							EMConversation conversation = EMChatManager
									.getInstance().getConversation(
											mActivityDetailsBean.getChat_id());
							EMMessage message = EMMessage
									.createSendMessage(EMMessage.Type.TXT);
							message.setChatType(EMMessage.ChatType.GroupChat);
							TextMessageBody txtBody = new TextMessageBody(
									UserUtils.getInstance(ActivityDetails.this)
											.getNickName()
											+ "成为活动“"
											+ mActivityDetailsBean.getName()
											+ "”的形象大使 。");
							message.addBody(txtBody);
							// The attributes carry the sender's icon, nickname, school and phone
							// so the receiving side can show who sent the notice. invitetype and
							// the activity flag have the same values in both branches.
							message.setAttribute("invitetype", 5);
							message.setAttribute("activity", true);
							message.setAttribute(
									"usericon",
									UserUtils.getInstance(ActivityDetails.this)
											.getIcon());
							message.setAttribute(
									"username",
									UserUtils.getInstance(ActivityDetails.this)
											.getNickName());
							message.setAttribute(
									"userschool",
									UserUtils.getInstance(ActivityDetails.this)
											.getSchool());
							message.setAttribute(
									"userphone",
									UserUtils.getInstance(ActivityDetails.this)
											.getPhone());
							message.setReceipt(mActivityDetailsBean
									.getChat_id());
							// The message is added to the local conversation before sending, so it
							// appears in the chat even if sending throws; the exception is only
							// logged.
							conversation.addMessage(message);
							try {
								EMChatManager.getInstance().sendMessage(message);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}

						} else {
							EMConversation conversation = EMChatManager
									.getInstance().getConversation(
											MD5Util.getmd5(mActivityDetailsBean.getStarter()));
							EMMessage message = EMMessage
									.createSendMessage(EMMessage.Type.TXT);
							TextMessageBody txtBody = new TextMessageBody(
									UserUtils.getInstance(ActivityDetails.this)
											.getNickName()
											+ "成为活动“"
											+ mActivityDetailsBean.getName()
											+ "”的形象大使 。");
							message.addBody(txtBody);
							message.setAttribute("activity", true);
							message.setAttribute("invitetype", 5);
							message.setAttribute(
									"usericon",
									UserUtils.getInstance(ActivityDetails.this)
											.getIcon());
							message.setAttribute(
									"username",
									UserUtils.getInstance(ActivityDetails.this)
											.getNickName());
							message.setAttribute(
									"userschool",
									UserUtils.getInstance(ActivityDetails.this)
											.getSchool());
							message.setAttribute(
									"userphone",
									UserUtils.getInstance(ActivityDetails.this)
											.getPhone());
							message.setReceipt(MD5Util.getmd5(mActivityDetailsBean
											.getStarter()));
							conversation.addMessage(message);
							try {
								EMChatManager.getInstance().sendMessage(message);
							} catch (EaseMobException e) {
								e.printStackTrace();
							}
						}
						// Follows are posted both ways, starter to user and user to starter. Their
						// replies are ignored.
						attention(mActivityDetailsBean.getStarter(),UserUtils.getInstance(ActivityDetails.this).getPhone());
						attention(UserUtils.getInstance(ActivityDetails.this).getPhone(),mActivityDetailsBean.getStarter());
					}

				} else if (msg.arg1 == 0) {
					if (isLogin) {
						EMConversation conversation = EMChatManager
								.getInstance().getConversation(
										MD5Util.getmd5(mActivityDetailsBean
												.getStarter()));
						EMMessage message = EMMessage
								.createSendMessage(EMMessage.Type.TXT);
						TextMessageBody txtBody = new TextMessageBody(
								UserUtils.getInstance(ActivityDetails.this)
										.getNickName()
										+ "对您的活动："
										+ "“"
										+mActivityDetailsBean.getName() + "”"
										+ "感兴趣");
						message.addBody(txtBody);
						message.setAttribute("activity", true);
						message.setAttribute("invitetype", 5);
						message.setAttribute("usericon", UserUtils
								.getInstance(ActivityDetails.this).getIcon());
						message.setAttribute("username", UserUtils
								.getInstance(ActivityDetails.this)
								.getNickName());
						message.setAttribute(
								"userschool",
								UserUtils.getInstance(ActivityDetails.this)
										.getSchool());
						message.setAttribute(
								"userphone",
								UserUtils.getInstance(ActivityDetails.this)
										.getPhone());
						message.setReceipt(MD5Util
								.getmd5(mActivityDetailsBean
										.getStarter()));
						conversation.addMessage(message);
						try {
							EMChatManager.getInstance().sendMessage(message);
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
					}
				}
				// type 1 means this join finished the switch from participant to ambassador, so it
				// is reset to 0. type 0 is an ordinary join: JoinGroupService is started with the
				// chat id, and a dialog offers the image invite sheet.
				if (type == 1) {
					Toast.makeText(ActivityDetails.this, "您已成功成为活动形象大使!", Toast.LENGTH_SHORT).show();
					type = 0;
				} else if (type == 0) {
					Intent intent = new Intent(ActivityDetails.this, JoinGroupService.class);
					Bundle bundle = new Bundle();
					bundle.putString("groupId", mActivityDetailsBean.getChat_id());
					intent.putExtras(bundle);
					startService(intent);
					iBuilder = new CustomDialog.Builder(ActivityDetails.this);
					iBuilder.setMessage(getResources().getString(R.string.registration_success_title));

					iBuilder.setPositiveButton(getResources().getString(R.string.registration_success_submit),

							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									dialog.dismiss();
									if (isLogin) {
										ActionActivityImageDetail.showSheet(ActivityDetails.this, ActivityDetails.this,mActivityDetailsBean);
									} else {
										showToast("请先登录");
									}
								}
							});

					iBuilder.setNegativeButton(getResources().getString(R.string.registration_success_cancel),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
					iBuilder.create().show();
				}
			} else if (msg.what == 1003) {
				Toast.makeText(ActivityDetails.this, "报名失败!", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1004) {
				// 1004 answers a successful exit. With type 1 the exit was the first half of
				// becoming ambassador, so the join as ambassador follows at once. With type 0 an
				// update event is posted, the starter is told, and the page returns to the join
				// bar.
				if (type == 1) {
					onJoinActivity(1);
				} else if (type == 0) {
					EventBus.getDefault().post(new Event.UpdateActivityEvent(false, mActivityDetailsBean.getId()));
					EMConversation conversation = EMChatManager.getInstance().getConversation(MD5Util.getmd5(mActivityDetailsBean.getStarter()));
					EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
					TextMessageBody txtBody = new TextMessageBody(UserUtils.getInstance(ActivityDetails.this).getNickName()+ "已取消对您活动:"+ mActivityDetailsBean.getName() + "的关注 。");
					message.addBody(txtBody);
					message.setAttribute("activity", false);
					message.setAttribute("usericon",UserUtils.getInstance(ActivityDetails.this).getIcon());
					message.setAttribute("username", UserUtils.getInstance(ActivityDetails.this).getNickName());
					message.setReceipt(MD5Util.getmd5(mActivityDetailsBean.getStarter()));
					conversation.addMessage(message);
					try {
						EMChatManager.getInstance().sendMessage(message);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					// The exit reply also carries the activity. It is parsed only after the notice
					// is built, so the notice still names the activity from the old bean.
					mActivityDetailsBean = JSONObject.parseObject((String) msg.obj, ActivityDetailsBean.class);
					initActivityInfo(mActivityDetailsBean);
					mJoinLayout.setVisibility(View.VISIBLE);
					mPromtLayout.setVisibility(View.GONE);
					status = STATUS_JOIN;
				}
			} else if (msg.what == 100002) {
				Toast.makeText(ActivityDetails.this, "字段为空，报名失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200007) {
				Toast.makeText(ActivityDetails.this, "活动ID不存在，报名失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200009) {
				Toast.makeText(ActivityDetails.this, "活动进行中或已结束，报名失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200012) {
				Toast.makeText(ActivityDetails.this, "已参加此活动，报名失败！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200013) {

				// 200013 is the one error whose text comes from the server; onJoinActivity passes
				// its "msg" in msg.obj.
				Toast.makeText(ActivityDetails.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200014) {

				Toast.makeText(ActivityDetails.this, "同一天不能参加不同城市的活动，报名失败!",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 200023) {
				Toast.makeText(ActivityDetails.this, "与你之前报名的活动时间段重叠，无法参加此活动，报名失败!",Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1008) {
				// 1008 is sent after the group was found on the server. The chat opens in group
				// mode with msgtypes 1.
				Intent chatintent = new Intent(ActivityDetails.this, ChatActivity.class);
				chatintent.putExtra("groupId", mActivityDetailsBean.getChat_id());
				chatintent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				chatintent.putExtra("msgtypes", 1);
				startActivity(chatintent);

			}else if(msg.what==1){
				// Message 1 means a comment was posted. The original photo is uploaded under the
				// _big name, and the reply box is reset. sendBigImage does nothing when picPath is
				// null, as after a text-only comment, so manager is used only when sendComm
				// created it for a photo.
				sendBigImage(file, picPath);
                mReplyContentEt.setText("");
                more.setVisibility(View.GONE);
                expressionContainer.setVisibility(View.GONE);
    			posts_detail_moji.setVisibility(View.VISIBLE);
    			posts_detail_moji_check.setVisibility(View.GONE);
    			if(showKeybroad){
    				KeyBoardUtils.openKeybord(mReplyContentEt, ActivityDetails.this);
    				showKeybroad=false;
    			}
                
                // The attach button gets back its default camera icon. file, picPath and imageByte
                // are then cleared, so the next comment starts without a photo.
                Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.common_photograph_btn);
                BitmapDrawable bm = new BitmapDrawable(bitmap);  
                posts_detail_commimage.setImageDrawable(bm);
                file = null;
                picPath = null;
                imageByte = null;
                
                mReplyLayout.setVisibility(View.GONE);
				// The join request follows the comment. An invite with code 0 joins as ambassador,
				// code 1 or no invite joins as participant. An activity with status 2 gets the
				// ended toast instead.
				if (isLogin) {
					if(mActivityDetailsBean.getStatus()==2){
						Toast.makeText(ActivityDetails.this, "活动已结束！",Toast.LENGTH_SHORT).show();
					}else{
						if (isInvite) {
							if (InviteCode == 1) {
								onJoinActivity(0);
							} else if (InviteCode == 0) {
								onJoinActivity(1);
							}
						} else {
							onJoinActivity(0);
						}
					}
				} else {
					showToast("请先登录");
				}
            } else {
				showToast("请检查您的网络");
			}	
		};
	};

	/**
	 * 退出活动
	 */
	public void exitActivity() {
		// Removes the user from the participants with a PUT that carries the phone. Success goes
		// to the handler as 1004 with the reply text, and error numbers are forwarded as their own
		// codes. The progress dialog stays open for the handler to close.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			cp = ColaProgress.show(ActivityDetails.this, "请稍后", true, false,
					null);
			if (id != -1) {
				String exitUrl = AppContacts.url("http://203.0.113.10:8888/activity/")
						+ mActivityDetailsBean.getId() + "/participants";
				ExitActivityBean mExitActivityBean = new ExitActivityBean(UserUtils.getInstance(this).getPhone());
				StringEntity entity = null;
				try {
					entity = new StringEntity(JSONObject.toJSON(mExitActivityBean).toString(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HttpUtils.putJsonObjectFromNet(this, exitUrl, initHeader(),"Application/Json", entity, new Listener.JsonObjectListenr() {
					@Override
					public void getResponse(org.json.JSONObject response) {
						try {
							if (response.has("errno")) {
								if (response.getString("errno").equals("100002")) {
									handler.sendEmptyMessage(1100002);
								} else if (response.getString("errno").equals("200007")) {
									handler.sendEmptyMessage(1200007);
								} else if (response.getString("errno").equals("200009")) {
									handler.sendEmptyMessage(1200009);
								} else if (response.getString("errno").equals("200015")) {
									handler.sendEmptyMessage(1200015);
								}
							} else {
								Message message = Message.obtain();
								message.obj = response.toString();
								message.what = 1004;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							showToast("取消报名失败!");
							cp.dismiss();
						}
					}
				});
			}
		} else {
			showToast("请检查您的网络");
		}
	}

	/**
	 * All registered clicks are routed here by view id. Many cases repeat the same guards, each
	 * with its own toast: network, then login, then an activity that is not finished, where status
	 * 2 means finished.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_details_invitation_button:
			if (!isLogin) {
				showToast("请先登录");
			}
			break;
		case R.id.activity_details_success_submit:
			if (isLogin) {
				ActionActivityImageDetail.showSheet(this, this,mActivityDetailsBean);
			} else {
				showToast("请先登录");
			}

			break;
		// The image invite sheet is shown only while the activity has not ended.
		case R.id.activity_details_invitation_friend:
			if (isLogin) {
				if(mActivityDetailsBean.getStatus()==2){
					Toast.makeText(ActivityDetails.this, "活动已结束！",Toast.LENGTH_SHORT).show();
				}else{

					ActionActivityImageDetail.showSheet(this, this,mActivityDetailsBean);
				}
			} else {
				showToast("请先登录");
			}

			break;
		case R.id.activity_details_cancel_intention:
			if (isLogin) {
				if(mActivityDetailsBean.getStatus()==2){
					Toast.makeText(ActivityDetails.this, "活动已结束！",Toast.LENGTH_SHORT).show();
				}else{
					iBuilder = new CustomDialog.Builder(ActivityDetails.this);
					iBuilder.setMessage("你确定不参加活动了么，小伙伴?");
					
					iBuilder.setPositiveButton("必须的",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (isLogin) {
								// type 0 marks a plain exit, so the 1004 reply shows the join bar
								// again instead of rejoining.
								type = 0;
								// The group is left off the UI thread; the event is left afterwards.
								new Thread() {
									@Override
									public void run() {
										try {
											EMGroupManager.getInstance().exitFromGroup(mActivityDetailsBean.getChat_id());
										} catch (EaseMobException e) {
											e.printStackTrace();
										}

										// exitActivity shows a dialog and starts a request, so it
										// is posted back to the main thread. It runs whether or
										// not leaving the group succeeded.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												exitActivity();
											}
										});
									}
								}.start();
							} else {
								showToast("请先登录");
							}
						}
					});
	
					iBuilder.setNegativeButton("点错了",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					iBuilder.create().show();
				}
			} else {
				showToast("请先登录");
			}
			break;
		case R.id.activity_details_enter_chat:
			if (NetWorkUtil.isNetworkAvailable(this)) {

				if (isLogin) {
					// An empty or null chat id means the group has not been created yet.
					if (mActivityDetailsBean.getChat_id() != null && !"".equals(mActivityDetailsBean.getChat_id())) {

						// The group is asked for off the UI thread; 1008 opens the chat.
						new Thread() {
							@Override
							public void run() {
								try {
									// A lookup that throws is reported as a dissolved group. A
									// null result does nothing.
									if (EMGroupManager.getInstance().getGroupFromServer( mActivityDetailsBean.getChat_id()) != null) {
										
										handler.sendEmptyMessage(1008);
									}
								} catch (EaseMobException e1) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											showToast( "活动群聊已解散");
										}
									});
									e1.printStackTrace();					
								}
							}
						}.start();
					} else {
						Toast.makeText(ActivityDetails.this, "活动群聊尚未创建成功", Toast.LENGTH_SHORT).show();
						return;
					}
				} else
					showToast("请先登录");
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_details_join_layout:
			// Tapping join does not join directly. It opens the reply box with a prompt, and the
			// join request is sent only after the send button's flow completes.
			mReplyLayout.setVisibility(View.VISIBLE);
			mReplyContentEt.setHint("说点什么吧");
			mReplyContentEt.requestFocus();
			// showKeybroad tracks whether this screen opened the keyboard, so it is not opened
			// twice and can be closed later by the emoji button, a touch or handler message 1.
			if(!showKeybroad){
				KeyBoardUtils.openKeybord(mReplyContentEt, ActivityDetails.this);			
				showKeybroad=true;}
			break;
		case R.id.activity_details_back:
			AppManager.getAppManager().finishActivity();
			break;

		case R.id.activity_details_poster:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if (TextUtils.isEmpty(mActivityDetailsBean.getPoster())) {
					showToast("当前活动暂无活动海报");
				} else {
					Intent intentPoster = new Intent(this,ImageDetailsActivity.class);
					Bundle b = new Bundle();
					ArrayList<String> list = new ArrayList<String>();
					list.add(mActivityDetailsBean.getPoster());
					b.putStringArrayList("url", list);
					b.putInt("page", 0);
					intentPoster.putExtras(b);
					startActivity(intentPoster);
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_invitation_window_cancel:
			mInvitationWindow.dismiss();
			break;
		// The starter can open the photo editor only after the activity has ended, status 2, and
		// gets the edited lists back under request code 1003. Other logged-in users can only view
		// the pictures, if there are any.
		case R.id.activity_details_photo_layout:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if (isLauncher && isLogin) {
					if (NetWorkUtil.isNetworkAvailable(this)) {
						if(mActivityDetailsBean.getStatus()==2){
							Intent intentPhoto = new Intent(this,PromotersPhotoActivity.class);
							Bundle b = new Bundle();
							b.putInt("id", mActivityDetailsBean.getId());
							b.putString("phone", mActivityDetailsBean.getStarter());
							b.putStringArrayList("pics", mPicsList);
							b.putIntegerArrayList("idList", idList);
							b.putInt("status",mActivityDetailsBean.getStatus());
							intentPhoto.putExtras(b);
							startActivityForResult(intentPhoto, 1003);
						} else {
							showToast("当前活动尚未结束");
						}
					} else {
						showToast("请检查您的网络");
					}
				} else {
					if(isLogin){
						if (mPicsList.size() == 0) {
							Toast.makeText(ActivityDetails.this, "当前活动暂无活动照片！",Toast.LENGTH_SHORT).show();
						} else {
							Intent intent1 = new Intent(ActivityDetails.this,DetailsPhotoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("url", mPicsList);
							intent1.putExtras(bundle);
							startActivity(intent1);
						}
					}else{
						showToast("请先登录");
					}					
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_details_join_number_layout:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if(isLogin){
					Intent intent1 = new Intent(ActivityDetails.this,JoinActivity.class);
					intent1.putStringArrayListExtra("ambassadors",
							mAmbassadorsBeanList);
					intent1.putExtra("phone", phone);
					intent1.putStringArrayListExtra("participants",
							mParticipantsList);
					startActivity(intent1);
				}else{
					showToast( "请先登录");
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_details_start_layout:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if(isLogin){
					Intent intentStart = new Intent(this, AttentionActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("otherPhone", mActivityDetailsBean.getStarter());
					intentStart.putExtras(bundle);
					startActivity(intentStart);
				}else{
					showToast("请先登录");
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		// PostsImageActivity receives code 0 and a one-item list holding the poster URL.
		case R.id.activity_details_poster_btn:
			Intent posterIntent = new Intent(this, PostsImageActivity.class);
			ArrayList<String> posterList = new ArrayList<String>();
			posterList.add(mActivityDetailsBean.getPoster());
			Bundle posterBundle = new Bundle();

			posterBundle.putInt("code", 0);
			posterBundle.putStringArrayList("imagelist", posterList);
			posterIntent.putExtras(posterBundle);
			startActivity(posterIntent);
			break;
		case R.id.activity_details_head_btn:
			Intent headIntent = new Intent(this, AttentionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("otherPhone", mActivityDetailsBean.getStarter());
			headIntent.putExtras(bundle);
			startActivity(headIntent);
			break;
		case R.id.activity_details_back_btn:
			AppManager.getAppManager().finishActivity();
			break;
		case R.id.activity_details_share_btn:
			ActionActivityDetail.showSheet(ActivityDetails.this, this,
					mActivityDetailsBean, 1);
			break;
		// index 0 is the hot tab and 1 the info tab. A tap on the tab that is already selected
		// does nothing.
		case R.id.activity_details_hot_layout:
			if (index == 1) {
				mActivityDetailsHotLayout
						.setBackgroundResource(R.drawable.activity_detail_tab_choose_sign);
				mActivityDetailsInfoLayout
						.setBackgroundResource(R.drawable.activity_detail_tab_no_choose_sign);
				if (!destroyed) {
					getSupportFragmentManager().beginTransaction().replace(mActivityDetailsFragmentLayout.getId(), mHotFragment).commitAllowingStateLoss();
				}
				index = 0;
			}

			break;
		case R.id.activity_details_info_layout:
			if (index == 0) {
				mActivityDetailsInfoLayout
						.setBackgroundResource(R.drawable.activity_detail_tab_choose_sign);
				mActivityDetailsHotLayout
						.setBackgroundResource(R.drawable.activity_detail_tab_no_choose_sign);
				if (!destroyed) {
					getSupportFragmentManager().beginTransaction().replace(mActivityDetailsFragmentLayout.getId(), mInfoFragment).commitAllowingStateLoss();
				}
				index = 1;
			}
			break;
		// The starter's invite dialog. The positive button opens the ambassador invitation with
		// the special invite code and the whole bean. The negative button opens the share sheet in
		// mode 2.
		case R.id.activity_promoters_prompt_invite_friend:
			if(mActivityDetailsBean.getStatus()==2){
				showToast("活动已结束！");
			}else{
				iBuilder = new CustomDialog.Builder(ActivityDetails.this);
				iBuilder.setMessage("马上邀请好友");
				iBuilder.setPositiveButton("成为大使", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isLogin) {
							if(mActivityDetailsBean.getStatus()==2){
								showToast("活动已结束");
							}else{
								Intent ambassadorIntent = new Intent(ActivityDetails.this, InvitationAmbassadorActivity.class);
								ambassadorIntent.putExtra("invite_code", mActivityDetailsBean.getSpecial_invite_code());
								ambassadorIntent.putExtra("name", mActivityDetailsBean.getName());
								ambassadorIntent.putExtra("activitystart", mActivityDetailsBean.getStarter());
								ambassadorIntent.putExtra("poster", mActivityDetailsBean.getPoster());
								ambassadorIntent.putExtra("activityid", mActivityDetailsBean.getId());
								ambassadorIntent.putExtra("activityname", mActivityDetailsBean.getName());
								ambassadorIntent.putExtra("ActivityDetailsBean", mActivityDetailsBean);
								startActivity(ambassadorIntent);
							}
						}
					}
				});
				iBuilder.setNegativeButton("参加活动", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (isLogin) {
							ActionActivityDetail.showSheet(ActivityDetails.this,ActivityDetails.this, mActivityDetailsBean, 2);
						}
					}
				});
				iBuilder.create().show();
			}
			break;
		// The edit screen gets a freshly fetched copy of the activity, not the bean that is on
		// screen.
		case R.id.activity_promoters_prompt_change:
			if(mActivityDetailsBean.getStatus()==2){
				showToast("活动已结束");
			}else{
				if (NetWorkUtil.isNetworkAvailable(this)) {
					getChangeInfo();
				} else {
					showToast("请检查您的网络");
				}
			}
			break;
		case R.id.activity_promoters_prompt_enter_group:
			getChatId();
			break;
		// Opening the emoji panel closes the keyboard if this screen opened it. The two emoji
		// icons swap, so only one of them is visible at a time.
		case R.id.posts_detail_moji:
			more.setVisibility(View.VISIBLE);
			posts_detail_moji.setVisibility(View.GONE);
			posts_detail_moji_check.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.VISIBLE);
			if(showKeybroad){
				KeyBoardUtils.closeKeybord(mReplyContentEt, ActivityDetails.this);			
				showKeybroad=false;
				}
			break;
		case R.id.posts_detail_moji_check:
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);

			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.posts_detail_commimage:
			ActionSheet.showSheet(this, new ActionSheet.OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton) {
					// Button 2 picks from the gallery with request code 2. Button 0 takes a photo
					// with request code 1. Any other button does nothing.
					if (whichButton == 2) {
						selectPicFromLocal();
					} else if (whichButton == 0) {
						selectPicFromCamera();
					}

				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
			ActionSheet.settitle("选择本地图片");
			ActionSheet.setcontent("拍照");

			break;
		case R.id.posts_detail_sent:

			// Sending first looks up the activity's topic in the school forum. A nonzero topic id
			// gets the comment posted there, and the join follows from handler message 1. An id of
			// 0 skips the comment and joins at once.
			commContent = mReplyContentEt.getText().toString();
			// Empty text sends nothing, even when a photo is attached.
			if (!commContent.isEmpty()) {
				String url = AppContacts.url("http://203.0.113.20:8888/school/")
						+ mActivityDetailsBean.getSchool() + "/topics/activity/"
						+ mActivityDetailsBean.getId();
				HttpUtils.get(url, new JsonHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null
								&& !response.has("errno")) {
							try {
								if (response.getInt("id") != 0) {
									// postsId is shared with sendComm, which posts the reply under
									// it.
									postsId = response.getInt("id");
									sendComm("");
								} else {
									mReplyLayout.setVisibility(View.GONE);
									postsId = 0;
									if (NetWorkUtil
											.isNetworkAvailable(ActivityDetails.this)) {
										if (isLogin) {
											if(mActivityDetailsBean.getStatus()==2){
												Toast.makeText(ActivityDetails.this, "活动已结束！",Toast.LENGTH_SHORT).show();
											}else{
											
												if (isInvite) {
													if (InviteCode == 1) {
														onJoinActivity(0);
													} else if (InviteCode == 0) {
														onJoinActivity(1);
													}
												} else {
													onJoinActivity(0);
												}
											}
										} else {
											showToast("请先登录");
										}
									} else {
										showToast("请检查您的网络");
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
			break;
		case R.id.posts_detail_comm:
			more.setVisibility(View.GONE);
            expressionContainer.setVisibility(View.GONE);
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);
			
			break;
		case R.id.activity_details_raking_layout:
			if(NetWorkUtil.isNetworkAvailable(this)){
				
			Intent intent1 = new Intent(this,RakingActivity.class);
			// The ranking screen receives the schedule id and the whole bean under "raking".
			intent1.putExtra("schedule_id", mActivityDetailsBean.getSchedule_id());
			Bundle bundleRaking = new Bundle();
			bundleRaking.putSerializable("raking", mActivityDetailsBean);
			intent1.putExtras(bundleRaking);
			startActivity(intent1);	
			}else {
			    showToast("请检查您的网络");
		      }
			break;
		case R.id.activity_details_starter_head:
		case R.id.activity_details_starter_layout:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if(isLogin){
					Intent intentStart = new Intent(this, AttentionActivity.class);
					Bundle bundle1 = new Bundle();
					if (mActivityDetailsBean != null) {
						
						bundle1.putString("otherPhone",mActivityDetailsBean.getStarter());
						intentStart.putExtras(bundle1);
						startActivity(intentStart);
					} else {
						showToast("获取活动详情失败！");
					}
				}else{
					showToast("请先登录");
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		case R.id.activity_details_common_more_sign:
			if (NetWorkUtil.isNetworkAvailable(this)) {
				if(isLogin){
					Intent intent1 = new Intent(ActivityDetails.this,JoinActivity.class);
					intent1.putStringArrayListExtra("ambassadors",mAmbassadorsBeanList);
					intent1.putExtra("phone", phone);
					intent1.putStringArrayListExtra("participants", mParticipantsList);
					startActivity(intent1);
				}
			} else {
				showToast("请检查您的网络");
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 屏幕点击事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Touches that reach the activity itself, and are not consumed by a view, close the reply
		// box and the keyboard. The event is still passed to the default handling.
		if (mReplyLayout.getVisibility() == View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
			if (showKeybroad) {
				KeyBoardUtils.closeKeybord(mReplyContentEt, ActivityDetails.this);
				showKeybroad = false;
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 显示分享到好友窗口
	 */
	public void showInviteWindow() {
		// A new window is built on each call, so the grid adapter, item listener and cancel button
		// are wired again on every show.
		mInvitationWindow = new InvitationWindow(this);
		mInvitationWindow.showWindow(LayoutInflater.from(this).inflate(R.layout.activity_promoters,null), new InvitationWindow.ContentViewCallBackCircle() {

			@Override
			public void callback(View contentView) {

				mPromotersInvitationGridView = (GridView) contentView.findViewById(R.id.activity_promoters_invitation_friend_gridview);
				mPromotersInvitationGridView.setAdapter(new ShareWindowAdapter(ActivityDetails.this,
				imageRes, textRes));
				mPromotersInvitationGridView.setOnItemClickListener(ActivityDetails.this);
				mInviteCancel = (Button) contentView.findViewById(R.id.activity_invitation_window_cancel);
				mInviteCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						onDismissWindow();
					}
				});
			}
		});
	}

	/**
	 * 取消窗口
	 */
	private void onDismissWindow() {
		if (mInvitationWindow.isShowing()) {
			mInvitationWindow.dismiss();
		}
	}

	/**
	 * 连接Server
	 */
	private void connectToServer() {
		// Runs on ConnectThread. While chat is not connected, it starts another ConnectThread that
		// repeats this check. Once connected, a group that is found sends 1008, and a failed
		// lookup reports the group as dissolved.
		if (!EMChatManager.getInstance().isConnected()) {
			mConnectThread = new ConnectThread();
			mConnectThread.start();
		} else {
			try {
				if (EMGroupManager.getInstance().getGroupFromServer( mActivityDetailsBean.getChat_id()) != null) {
					handler.sendEmptyMessage(1008);
				}
			} catch (EaseMobException e1) {
				showToast( "活动群聊已解散");
				e1.printStackTrace();
				return;
			}
		}
	}

	/**
	 * 加入活动请求
	 * 
	 * @param isAmbassador
	 *            : 判断是否为大使， 大使为1， 参加人为0
	 */

	private void onJoinActivity(final int isAmbassador) {
		// POSTs the user's phone and the isAmbassador flag to the activity's participants. Success
		// goes to the handler as CHANGES, with the reply text in obj and the flag in arg1. Each
		// known errno is sent as the message code with the same number, and an unlisted errno
		// sends nothing.
		if (NetWorkUtil.isNetworkAvailable(this)) {
			if (UserUtils.getInstance(this).getPhone() != null&& !UserUtils.getInstance(this).getPhone().equals("")) {
				cp = ColaProgress.show(ActivityDetails.this, "请稍后", true, false,
						null);
				ParticipantsBean mParticipantsBean = new ParticipantsBean();
				mParticipantsBean
						.setPhone(UserUtils.getInstance(this).getPhone());
				mParticipantsBean.setIsAmbassador(isAmbassador);
				StringEntity entity;
				try {
					entity = new StringEntity(JSONObject.toJSON(
							mParticipantsBean).toString(), "utf-8");
					String url = AppContacts.url("http://203.0.113.10:8888/activity/")
							+ mActivityDetailsBean.getId() + "/participants";
					HttpUtils.postJsonObjectFromNet(this,url, initHeader(),"Application/Json",entity,new Listener.JsonObjectListenr() {
								@Override
								public void getResponse(org.json.JSONObject response) {
									try {
										if (response.has("errno")) {
											if (response.getString("errno").equals("100002")) {
												handler.sendEmptyMessage(100002);
											} else if (response.getString("errno").equals("200007")) {
												handler.sendEmptyMessage(200007);
											} else if (response.getString("errno").equals("200009")) {
												handler.sendEmptyMessage(200009);
											} else if(response.getString("errno").equals("200012")){
												handler.sendEmptyMessage(200012);
											} else if(response.getString("errno").equals("200013")){
												Message message = Message.obtain();
												message.what = 200013;
												message.obj=response.getString("msg");
												handler.sendMessage(message);
											} else if(response.getString("errno").equals("200014")){
												handler.sendEmptyMessage(200014);
											}else if(response.getString("errno").equals("200023")){
												handler.sendEmptyMessage(200023);
											}
										} else {
											Message message = Message.obtain();
											message.what = CHANGES;
											message.obj = response.toString();
											message.arg1 = isAmbassador;
											handler.sendMessage(message);
										}
									} catch (Exception e) {
										return;
									} finally {
										cp.dismiss();
									}
								}
							});
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			} else {				
				// Without a stored phone, the login dialog is shown instead of sending a request.
				DialogUtils.showLoginDialog(this);
			}
		} else {
			showToast("请检查您的网络");
		}
	}
	
	/**
	 * 加入活动群组
	 */
	class ConnectThread extends Thread {
		/**
		 * run calls connectToServer off the main thread, so the group lookup's network call does
		 * not hold up the UI.
		 */
		@Override
		public void run() {
			super.run();
			connectToServer();
		}
	}

	private ConnectThread mConnectThread;

	/**
	 * 分享好友窗口
	 */
	private void showInvitationWindow() {
		// The first call inflates the details layout and wires its grid and cancel button. Later
		// calls show the promoter layout with a callback that does nothing.
		if (isFind) {
			mInvitationWindow.showWindow(LayoutInflater.from(this).inflate(R.layout.activity_details, null),new InvitationWindow.ContentViewCallBackCircle() {
						@Override
						public void callback(View contentView) {
							mPromotersInvitationGridView = (GridView) contentView.findViewById(R.id.activity_promoters_invitation_friend_gridview);
							mInvitationWindowCancel = (Button) contentView.findViewById(R.id.activity_invitation_window_cancel);
							mPromotersInvitationGridView.setAdapter(new ShareWindowAdapter(ActivityDetails.this,imageRes, textRes));
							mPromotersInvitationGridView.setOnItemClickListener(ActivityDetails.this);
							mInvitationWindowCancel.setOnClickListener(ActivityDetails.this);
						}
					});
			isFind = false;
		} else {
			mInvitationWindow.showWindow(LayoutInflater.from(this).inflate(R.layout.activity_promoters, null),new InvitationWindow.ContentViewCallBackCircle() {
						@Override
						public void callback(View contentView) {
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The share service's own toast is turned off, because the postShare listeners below show
		// their own result toasts.
		mController.getConfig().closeToast();
		// Only clicks from the invite grid are handled. Positions follow imageRes and textRes.
		if (parent.getId() == mPromotersInvitationGridView.getId()) {
			if (position == 1) {
				// Position 1 sends a plain-text invite with the activity's invite code to any app
				// that accepts ACTION_SEND. The value from getIxuehao is appended to the download
				// link.
				Intent sms = new Intent(Intent.ACTION_SEND);
				sms.setType("text/plain");
				sms.putExtra(Intent.EXTRA_SUBJECT, "爱学号分享");
				sms.putExtra(Intent.EXTRA_TEXT,"和我一起参加活动吧，邀请码："+mActivityDetailsBean.getInvite_code()+"，下载爱学号：下载链接 http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao"+UserUtils.getInstance(this).getIxuehao());
				startActivity(sms);
			} else {
				if (position == 0) {
					Intent intent1 = new Intent();
					intent1.setClass(this, InviteUserActivity.class);
					intent1.putExtra("activitystart",mActivityDetailsBean.getStarter());
					intent1.putExtra("type", 3);
					List<String> userlist = new ArrayList<String>();
					for(int i=0;i<mActivityDetailsBean.getParticipants().length;i++){
						userlist.add(mActivityDetailsBean.getParticipants()[i].getPhone());
					}
					intent1.putExtra("mActivityDetailsBean", mActivityDetailsBean);
					startActivity(intent1);
					return;

				} else if (position == 2) {
					UMImage mUMImgBitmap;
					// A poster that is empty, or is just two quote marks, falls back to the
					// bundled logo as the share image.
					if(mActivityDetailsBean.getPoster().equals("") || mActivityDetailsBean.getPoster().equals("\"\"") || mActivityDetailsBean.getPoster()==null){
						mUMImgBitmap = new UMImage(this,R.drawable.share_logo);
					} else {
						mUMImgBitmap = new UMImage(this,mActivityDetailsBean.getPoster());
					}
					WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
					weixinContent.setShareContent("和我一起参加活动吧，邀请码："+mActivityDetailsBean.getInvite_code()+"，下载爱学号");
					weixinContent.setTitle("爱学号邀请");
					weixinContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao");
					mController.setShareMedia(weixinContent);
					mController.postShare(this, SHARE_MEDIA.WEIXIN,new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
									// The share service reports success as code 200. Any other
									// code shows the failure toast.
									if (eCode == 200) {
										Toast.makeText(ActivityDetails.this, "分享成功.",Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ActivityDetails.this, "分享失败",Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else if (position == 3) {
					UMImage mUMImgBitmap;
					if(mActivityDetailsBean.getPoster().equals("") || mActivityDetailsBean.getPoster().equals("\"\"") || mActivityDetailsBean.getPoster()==null){
						mUMImgBitmap = new UMImage(this,R.drawable.share_logo);
					} else {
						mUMImgBitmap = new UMImage(this,mActivityDetailsBean.getPoster());
					}
					QQShareContent qqShareContent = new QQShareContent(mUMImgBitmap);
					qqShareContent.setShareContent("和我一起参加活动吧，邀请码："+mActivityDetailsBean.getInvite_code()+"，下载爱学号");
					qqShareContent.setTitle("爱学号邀请");
					qqShareContent.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.belrilor.ixuehao");
					mController.setShareMedia(qqShareContent);
					mController.postShare(this, SHARE_MEDIA.QQ,new SocializeListeners.SnsPostListener() {
								@Override
								public void onStart() {
								}
								@Override
								public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
									if (eCode == 200) {
										Toast.makeText(ActivityDetails.this, "分享成功.",Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(ActivityDetails.this, "分享失败",Toast.LENGTH_SHORT).show();
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Fetches the activity named by a group description and copies its "type" onto the group's
	 * local row. A non-200 status, or a protocol or I/O error, yields null and changes nothing.
	 */
	class GroupTask extends AsyncTask<String, Void, String> {
		EMGroup emGroup;

		public GroupTask(EMGroup emGroup) {
			this.emGroup = emGroup;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				// The request runs in doInBackground. onPostExecute then works with groupDao on
				// the main thread.
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(),
							"utf-8");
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
			if (result != null) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					List<GroupSqlEntity> lists = groupDao.find(new String[] {"id", "name", "groupid","activityid", "groupimage","grouptype" }, " groupid = ? ",new String[] { emGroup.getGroupId() }, null,null, null, null);
					// Only an existing row is updated. The handler inserts that row before
					// starting this task.
					if (lists != null && lists.size() > 0) {
						try {
							GroupSqlEntity groupUpdate = lists.get(0);
							groupUpdate.setName(emGroup.getGroupName());
							groupUpdate.setGrouptype(jsonObject.getString("type"));
							groupDao.update(groupUpdate);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a follow from myPhone to otherPhone. The reply is ignored, and an encoding error is
	 * only logged.
	 */
	private void attention(String myPhone, String otherPhone) {
		String url = AppContacts.url("http://203.0.113.10:8888/user/follow");
		AttentationEntity attentationEntity = new AttentationEntity(myPhone,otherPhone);
		try {
			StringEntity entity = new StringEntity(JSONObject.toJSONString(attentationEntity).toString(), "utf-8");
			HttpUtils.postJsonObjectFromNet(this, url, initHeader(),"application/json", entity, new Listener.JsonObjectListenr() {
						@Override
						public void getResponse(org.json.JSONObject response) {

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles four request codes. CHANGE, from the edit screen, replaces the bean and refills the
	 * page. 1003, from the photo editor, replaces both picture lists. 2 is a gallery pick. 1 is a
	 * camera shot written to file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CHANGE && resultCode == RESULT_OK && data != null) {
			mActivityDetailsBean = (ActivityDetailsBean) data.getExtras().getSerializable("ActivityDetailsBean");
			initActivityInfo(mActivityDetailsBean);
			showToast("更改成功");
		}
		if (requestCode == 1003 && resultCode == RESULT_OK && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ArrayList<String> list = bundle.getStringArrayList("imageList");
				// An empty or missing returned list keeps the old pictures. idList is expected
				// back with the same length and order as imageList.
				if (list != null && list.size() != 0) {
					mPicsList.clear();
					idList.clear();
					mPicsList.addAll(bundle.getStringArrayList("imageList"));
					idList.addAll(bundle.getIntegerArrayList("idList"));
				}
			}
		}
		if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null) {
			sendPicByUri(data.getData());
		}
		// The camera writes to the file chosen in selectPicFromCamera, so an existing file means
		// the shot was taken. The image is downscaled, rotated by its stored orientation so it
		// shows upright, and compressed into imageByte for upload.
		if (requestCode == 1 && resultCode == RESULT_OK && file != null && file.exists()) {
			Bitmap bitmap = bitmapCompressUtil.getimage(file.getAbsolutePath());
			int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);
			imageByte = BitmapUtils.comp(newBitmap);
			posts_detail_commimage.setImageBitmap(newBitmap);
		}
	}

	/**
	 * Fetches the activity again and opens ChangeActivity with it and its chat id, waiting for a
	 * result under CHANGE. The progress dialog is closed on both outcomes.
	 */
	private void getChangeInfo() {
		String groupUrl = AppContacts.url("http://203.0.113.10:8888/activity/")+ mActivityDetailsBean.getId();
		cp = ColaProgress.show(ActivityDetails.this, "正在获取活动数据，请稍后", true, false, null);
		HttpUtils.getJsonObjectFromNet(groupUrl, new Listener.JsonObjectListenr() {
			@Override
			public void getResponse(org.json.JSONObject response) {
				if (response.has("errno")) {
					Toast.makeText(ActivityDetails.this, "获取活动数据失败", Toast.LENGTH_SHORT).show();
				} else {
					ActivityDetailsBean bean = JSONObject.parseObject(
							response.toString(), ActivityDetailsBean.class);
					Intent intentChange = new Intent(ActivityDetails.this,
							ChangeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ActivityDetailsBean",
							bean);
					bundle.putString("groupID", bean.getChat_id());
					intentChange.putExtras(bundle);
					startActivityForResult(intentChange, CHANGE);
				}
				cp.dismiss();
			}
		});
	}

	/**
	 * Fetches the activity for its current chat id instead of using the bean on screen. The group
	 * lookup runs on a new thread, and only starting the chat activity or the dissolved toast is
	 * posted back to the main thread.
	 */
	private void getChatId() {
		String groupUrl = AppContacts.url("http://203.0.113.10:8888/activity/")+ mActivityDetailsBean.getId();
		HttpUtils.getJsonObjectFromNet(groupUrl, new Listener.JsonObjectListenr() {
			@Override
			public void getResponse(org.json.JSONObject response) {
				try {
					if (response.has("errno")) {
						Toast.makeText(ActivityDetails.this, "群聊生成中", Toast.LENGTH_SHORT).show();
					} else {
						final ActivityDetailsBean bean = JSONObject.parseObject(response.toString(), ActivityDetailsBean.class);
						if (bean.getChat_id() != null&& !"".equals(bean.getChat_id())) {
							if (!EMChatManager.getInstance().isConnected()) {
								showToast("聊天服务器正在连接");
							} else {
								// The group is asked for off the UI thread.
								new Thread() {
									@Override
									public void run() {
										try {
											if (EMGroupManager.getInstance().getGroupFromServer(bean.getChat_id()) != null) {
												final Intent chatintent = new Intent();
												chatintent.setClass(ActivityDetails.this,ChatActivity.class);
												chatintent.putExtra("groupId", bean.getChat_id());
												chatintent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														startActivity(chatintent);
													}
												});
											}
										} catch (EaseMobException e1) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToast("活动群聊已解散");
												}
											});
											e1.printStackTrace();
										}
									}
								}.start();
							}
						} else {
							Toast.makeText(ActivityDetails.this,"活动群聊尚未创建成功", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Back first closes an open reply box; only a later press leaves the screen.
	 */
	@Override
    public void onBackPressed() {
		if (mReplyLayout.getVisibility()==View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super, so late network callbacks skip their fragment transactions.
		destroyed = true;
	}

	/**
	 * AsyncTask form of the chat lookup. doInBackground returns the activity JSON for a 200 reply.
	 * onPostExecute opens the group chat when the group is found, then closes the dialog opened in
	 * onPreExecute.
	 */
	class chatTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cp = ColaProgress.show(ActivityDetails.this, "进入中，请稍后", true, false, null);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(),
							"utf-8");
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
			if (result != null) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					if (jsonObject.has("errno")) {
						Toast.makeText(ActivityDetails.this, "群聊生成中", Toast.LENGTH_SHORT).show();
					} else {
						ActivityDetailsBean bean = JSONObject.parseObject(
								result, ActivityDetailsBean.class);
						if (bean.getChat_id() != null
								&& !"".equals(bean.getChat_id())) {
							if (!EMChatManager.getInstance().isConnected()) {
								showToast("聊天服务器正在连接");
								return;
							}
							try {
								if (EMGroupManager.getInstance()
										.getGroupFromServer(bean.getChat_id()) != null) {
									Intent chatintent = new Intent();
									chatintent.setClass(ActivityDetails.this,ChatActivity.class);
									chatintent.putExtra("groupId", bean.getChat_id());
									chatintent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
									startActivity(chatintent);
								}
							} catch (EaseMobException e1) {
								showToast("活动群聊已解散");
								e1.printStackTrace();
							}
						} else {
							Toast.makeText(ActivityDetails.this,
									"活动群聊尚未创建成功", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cp.dismiss();
		}
	}

	/**
	 * AsyncTask form of getChangeInfo. It passes groupID from the launching intent instead of the
	 * fetched chat id.
	 */
	class changeTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			cp = ColaProgress.show(ActivityDetails.this, "正在获取活动数据，请稍后",true, false, null);
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(params[0]);
			get.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity(),
							"utf-8");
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
			if (result != null) {
				try {
					org.json.JSONObject jsonObject = new org.json.JSONObject(result);
					if (jsonObject.has("errno")) {
						Toast.makeText(ActivityDetails.this, "获取活动数据失败", Toast.LENGTH_SHORT)
								.show();
					} else {
						ActivityDetailsBean bean = JSONObject.parseObject(
								result, ActivityDetailsBean.class);
						Intent intentChange = new Intent(ActivityDetails.this,
								ChangeActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("ActivityDetailsBean",
								bean);
						bundle.putString("groupID", groupID);
						intentChange.putExtras(bundle);
						startActivityForResult(intentChange, CHANGE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			cp.dismiss();
		}

	}

	/**
	 * Builds one emoji page: i 1 takes names 0 to 19, i 2 takes the rest, and a delete key follows
	 * each. A tap on a name reads the SmileUtils static field with that name and appends its text,
	 * rendered as an emoji. The delete key removes either one emoji code or one character before
	 * the cursor.
	 */
	public View getGridChildView(int i) {
		View view = View.inflate(this, R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class clz = Class
								.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
						Field field = clz.getField(filename);
						mReplyContentEt.append(SmileUtils.getSmiledText(
								ActivityDetails.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mReplyContentEt.getText())) {

							int selectionStart = mReplyContentEt
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mReplyContentEt.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								// The nearest [ before the cursor starts a candidate code. With a
								// code such as [x] right before the cursor, the slice from [ is
								// checked with SmileUtils.containsKey and deleted whole if known.
								// Otherwise only the single character before the cursor is
								// removed.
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
	 * Names are 1-based, so getSum 35 gives ee_1 to ee_35, in order.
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
	 * Posts the reply text to topic postsId at the school's replys endpoint. With a photo,
	 * imageByte is uploaded first under picPath, and the reply carries the image host URL plus
	 * picPath. A failed upload stops with a toast. Success goes to handler message 1. An empty
	 * replyto means the reply is to the topic itself, which is what this class passes.
	 */
	public void sendComm(final String replyto) {
		cp = ColaProgress.show(ActivityDetails.this, "", true, false, null);
		if (file != null && picPath != null) {
			manager = new UploadManager();
			manager.put(imageByte, picPath, "YOUR_QINIU_UPLOAD_TOKEN",
					new UpCompletionHandler() {
						@Override
						public void complete(String key,
								ResponseInfo info, org.json.JSONObject uploadResponse) {
							if (info.statusCode == 200) {
								PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
								postsDetailCommEntity.setId(postsId);
								if (!commContent.equals("")
										|| commContent != null) {
									postsDetailCommEntity
											.setContent(commContent);
								}
								postsDetailCommEntity
										.setCreator(UserUtils
												.getInstance(ActivityDetails.this)
												.getPhone());
								if (!replyto.equals("") && replyto != null) {
									postsDetailCommEntity
											.setReply_to_phone(replyto);
								}
								// pics is a one-element array holding the uploaded image's full
								// URL.
								String[] pic = { new String() };
								pic[0] = AppContacts.url("http://images.example/") + picPath;
								postsDetailCommEntity.setPics(pic);
								StringEntity stringEntity;
								try {
									stringEntity = new StringEntity(
											JSONObject.toJSON(
													postsDetailCommEntity)
													.toString(), "utf-8");
									HttpUtils
											.post(ActivityDetails.this,
													AppContacts.url("http://203.0.113.20:8888//school/")
															+ mActivityDetailsBean
																	.getSchool()
															+ "/replys",
													initHeader(),
													"application/json",
													stringEntity,
													new JsonHttpResponseHandler() {
														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																org.json.JSONObject response) {
															cp.dismiss();
															if (response != null) {
																if (JsonLoginRegiste
																		.isSuccess(response)) {
																	mReplyLayout.setVisibility(View.VISIBLE);
																	handler.sendEmptyMessage(1);
																} else {
																	try {
																		if(response.getString("errno").equals("200017")){
																			showToast("用户不存在");
																		}else if(response.getString("errno").equals("100017")){
																			showToast("您的回复包含敏感词");
																		}else if(response.getString("errno").equals("400005")){
																			showToast("帖子不存在");
																		}
																	} catch (JSONException e) {
																		e.printStackTrace();
																	}
																}
															}

														}

														@Override
														public void onFailure(
																int statusCode,
																Header[] headers,
																Throwable throwable,
																org.json.JSONObject errorResponse) {
															cp.dismiss();
															showToast("请检查您的网络");
														}
													});

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

							} else {
								cp.dismiss();
								showToast("图片上传失败");
							}

						}
					}, null);

		} else {
			PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
			postsDetailCommEntity.setId(postsId);
			// Without a photo, empty text ends here and closes the dialog.
			if (!commContent.equals("") && commContent != null) {
				postsDetailCommEntity.setContent(commContent);
			} else {
				cp.dismiss();
				return;
			}
			postsDetailCommEntity.setCreator(UserUtils
					.getInstance(ActivityDetails.this).getPhone());
			if (!replyto.equals("") && replyto != null) {
				postsDetailCommEntity.setReply_to_phone(replyto);
			}
			StringEntity stringEntity;
			try {
				stringEntity = new StringEntity(JSONObject
						.toJSON(postsDetailCommEntity).toString(), "utf-8");
				HttpUtils.post(ActivityDetails.this, AppContacts.url("http://203.0.113.20:8888//school/")
						+ mActivityDetailsBean.getSchool() + "/replys",
						initHeader(), "application/json", stringEntity,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, org.json.JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								if (response != null) {
									if (JsonLoginRegiste.isSuccess(response)) {
										handler.sendEmptyMessage(1);
									} else {
										try {
											// Three known error numbers get their own toasts; any
											// other errno shows nothing.
											if(response.getString("errno").equals("200017")){
												showToast("用户不存在");
											}else if(response.getString("errno").equals("100017")){
												showToast("您的回复包含敏感词");
											}else if(response.getString("errno").equals("400005")){
												showToast("帖子不存在");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, org.json.JSONObject errorResponse) {
								cp.dismiss();
								showToast("请检查您的网络");
							}
						});

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Before KitKat the generic content picker is used, from KitKat on the media store picker.
	 * Both report back under request code 2.
	 */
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

	public void selectPicFromCamera() {
		if (!isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The file name is the current time in milliseconds, and it also becomes the upload key.
		// The camera writes its output to that file in the image directory, and the result arrives
		// under request code 1.
		picPath = System.currentTimeMillis() + ".jpg";

		file = new File(PathUtil.getInstance().getImagePath(), picPath);
		file.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)), 1);
	}

	/**
	 * True only when external storage is mounted with read and write access, which is what
	 * MEDIA_MOUNTED means.
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;

	}

	/**
	 * Uploads the original file under the same key with _big inserted. For example, 123.jpg
	 * becomes 123_big.jpg, the same naming initActivityInfo uses for posters. The upload result is
	 * ignored.
	 */
	private void sendBigImage(File file, String picPath) {
		if (picPath != null) {
			String s = picPath.replace(".jpg", "_big.jpg");
			manager.put(file, s, "YOUR_QINIU_UPLOAD_TOKEN",
					new UpCompletionHandler() {
						@Override
						public void complete(String key,
								ResponseInfo info, org.json.JSONObject uploadResponse) {
						}
					}, null);
			
		}
	}

	/**
	 * Resolves a gallery Uri to a file path through the media store's DATA column. If the resolver
	 * returns no cursor, the Uri's path itself is tried as a file. In both cases the image is
	 * downscaled, shown on the attach button, compressed into imageByte, and given a new
	 * time-based picPath.
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String st8 = "找不到图片";
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// A missing column or an empty cursor gives null. The literal text "null" is treated
			// the same way.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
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
				Toast toast = Toast.makeText(this, st8, Toast.LENGTH_SHORT);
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
	public void onCancel(DialogInterface dialog) {
	}

	ImageButton mActivityDetailsBackBtn;
	ImageButton mActivityDetailsShareBtn;
	ImageButton mActivityDetailsPosterBtn;
	RoundImageView mActivityDetailsHeadBtn;
	TextView mActivityDetailsNameTv;
	TextView mActivityDetailsDateAndSchoolTv;
	RelativeLayout mActivityDetailsHotLayout;
	RelativeLayout mActivityDetailsInfoLayout;
	FrameLayout mActivityDetailsFragmentLayout;
	/**
	 * The one progress dialog that all requests share. Each new request replaces the reference,
	 * and closing it falls to the callback that finishes that request.
	 */
	ColaProgress cp;
	ActivityDetailsHotFragment mHotFragment = null;
	ActivityDetailsInfoFragment mInfoFragment = null;
	TextView mDetailsJoinStatus;

	GridView mPromotersInvitationGridView;
	/**
	 * The activity being shown. It is replaced whole by each join, exit, edit or fetch reply, and
	 * most click cases read it and expect it to be filled.
	 */
	ActivityDetailsBean mActivityDetailsBean;

	/**
	 * 大使界面布局
	 */
	LinearLayout mPromotersInviteFriend;
	LinearLayout mPromotersChange;
	LinearLayout mPromotersEnterGroup;
	/**
	 * The starter's phone, set in initActivityInfo and passed to JoinActivity.
	 */
	String phone;

	/**
	 * 常量
	 */
	private final int STATUS_JOIN;
	private final int STATUS_PROMT;
	/**
	 * Holds STATUS_JOIN or STATUS_PROMT. It picks which bottom bar the scroll handling hides and
	 * restores.
	 */
	private int status;
	/**
	 * CHANGE is both the edit screen's request code and the scroll-poll message code. CHANGES is
	 * the join-success message code.
	 */
	private static final int CHANGE = 1001;
	private static final int CHANGES = 1002;
	ArrayList<String> mPicsList;
	ArrayList<String> mAmbassadorsBeanList;
	ArrayList<String> mParticipantsList;
	boolean isInvite;
	private boolean isLogin;
	private boolean isInviteJoin;
	/**
	 * 0 for an ordinary join or exit, 1 while a participant is switching to ambassador. The 1004
	 * and CHANGES branches read it.
	 */
	private int type;

	private int[] imageRes;
	private String[] textRes;

	private final UMSocialService mController;
	private String groupID;
	private boolean isLauncher;
	private boolean isFirst;
	private CustomDialog.Builder iBuilder;

	private List<String> reslist;
	private BitmapCompressUtil bitmapCompressUtil;
	private ViewPager vPager;
	private LinearLayout expressionContainer;
	private ImageView posts_detail_moji, posts_detail_moji_check;
	private YuanImageView posts_detail_commimage;
	private TextView posts_detail_sent;
	private String commContent;
	private int postsId;
	/**
	 * file, picPath and imageByte together describe the attached photo: the source file, the
	 * upload key and the compressed bytes. sendComm uploads a photo only when file and picPath are
	 * both set, and handler message 1 clears all three.
	 */
	private File file;
	private String picPath;
	private byte[] imageByte;
	private FrameLayout mReplyLayout;
	private EditText mReplyContentEt;
	private View more;
	UploadManager manager;
	/**
	 * Selected tab: 0 hot, 1 info.
	 */
	private int index;
	private ArrayList<Integer> idList;
	private ImageView mMiddleImg, mBottomImg;
	private boolean middle, bottom;
	private boolean showKeybroad;

	private boolean destroyed; // 判断activity是否销毁完毕

	/**
	 * Routes an ad tap by its click URL's scheme, the text before the first colon. http and https
	 * open PlaceSearchActivity and count a click. game opens Html5GameActivity. topic opens
	 * PostsActivity. A URL without a colon is ignored.
	 */
	private View.OnClickListener feeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i = v.getId();
			int fee = 0;
			if (i == mMiddleImg.getId()) {  // 判断是点击了广告中部的图片还是底部的图片
				fee = mMiddle;
			} else if (i == mBottomImg.getId()) {
				fee = mBottom;
			}
			
			// Only http and https taps raise the stored click count.
			if (mFeeList.get(fee).getClick_url().indexOf(":") > -1) {
				
				if (mFeeList.get(fee).getClick_url().substring(0,mFeeList.get(fee).getClick_url().indexOf(":")).equals("http")
						|| mFeeList.get(fee).getClick_url().substring(0,mFeeList.get(fee).getClick_url().indexOf(":")).equals("https")) {  //如果是网页类型
					Intent intent = new Intent(ActivityDetails.this, PlaceSearchActivity.class);
					intent.putExtra("place_url", mFeeList.get(fee).getClick_url());
					startActivity(intent);
					FeeBean fees = dao.getFeeInfo((int) mFeeList.get(fee).getAd_id());
					fees.setClicks(fees.getClicks() + 1);
					dao.setFeeInfo(mFeeList.get(fee).getAd_id(), 1,fees.getClicks(), fees.getDisplays());
					
				} else if (mFeeList.get(fee).getClick_url().substring(0,mFeeList.get(fee).getClick_url().indexOf(":")).equals("game")) {  //如果是游戏类型
					
					if (mFeeList.get(fee).getClick_url().substring(mFeeList.get(fee).getClick_url().indexOf(":")+1, mFeeList.get(fee).getClick_url().length()).indexOf(":")>1) {
						Intent intent = new Intent(ActivityDetails.this, Html5GameActivity.class);
						intent.putExtra("name", "愤怒的小红帽");
						intent.putExtra("url", mFeeList.get(fee).getClick_url().substring(5));
						startActivity(intent);
						
					} else {
						final String id = mFeeList.get(fee).getClick_url().substring(mFeeList.get(fee).getClick_url().indexOf(":")+1, mFeeList.get(fee).getClick_url().length());
						HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/common/object/") + id,new JsonHttpResponseHandler("UTF-8") {
							@Override
							public void onSuccess(int statusCode, Header[] headers,org.json.JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								if(response!=null){
									try {
										Intent intent = new Intent(ActivityDetails.this, Html5GameActivity.class);
										intent.putExtra("name", response.getString("title"));
										intent.putExtra("url", response.getString("url"));
										intent.putExtra("pic", response.getString(
										"pic"));
										intent.putExtra("share", response.getString("share"));
										intent.putExtra("id", id);
										startActivity(intent);
									} catch (Exception e) {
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
				} else if (mFeeList.get(fee).getClick_url().substring(0,mFeeList.get(fee).getClick_url().indexOf(":")).equals("topic")) {  //如果是话题类型
					
					Intent intent = new Intent(ActivityDetails.this, PostsActivity.class);
					// substring(6) skips the six characters of topic:, so topic:15 opens topic 15.
					// A non-numeric rest throws NumberFormatException.
					intent.putExtra("id", Integer.parseInt(mFeeList.get(fee).getClick_url().substring(6, mFeeList.get(fee).getClick_url().length())));
					startActivity(intent);
				}
			}
		}
	};
}
