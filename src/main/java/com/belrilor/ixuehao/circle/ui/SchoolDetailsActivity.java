/*
 * Shows the posts of one school, named by the SCHOOL_NAME extra, or the official posts when that
 * name is "office". They appear in a list that loads more on pull-up, with an optional header of
 * pinned posts, and the user can collect, like, forward and reply to them. Loading runs as a
 * chain: initView picks the data URL and calls initHeaderData, whose outcome calls setAdapter,
 * which builds the list and calls initData for the first page; later pages come from
 * onPullUpToRefresh. The adapter receives the listener objects below and calls them to wire each
 * row's buttons; they share optionLayout, id and mReplySchool with the reply bar. A reply may
 * carry one picture from the gallery or camera, kept in file, picPath and imageByte; sendComm
 * uploads it before posting, and the handler clears that state afterwards.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.PostsListAdapter;
import com.belrilor.ixuehao.circle.adapter.SchoolHeaderItemAdapter;
import com.belrilor.ixuehao.circle.entity.LikesRequestEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.StoreRequestEntity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet;
import com.belrilor.ixuehao.message.widget.ExpandGridView;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ScrollListView;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校 列表界面
 */
public class SchoolDetailsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener,ActionSheet.OnActionSheetSelected ,DialogInterface.OnCancelListener{

	/**
	 * 传递学校Tag
	 */
	public static final String SCHOOL_NAME = "SCHOOL_NAME"; 
	/**
	 * Pull-to-refresh wrapper; its inner ListView, mChildListView, holds the pinned-post header
	 * and the post rows.
	 */
	private PullToRefreshListView listView = null;

	private ListView mChildListView = null;

	private Button mPostsDetailsSearchBtn = null;

	private PostsListAdapter mPostsListAdapter = null;

	/**
	 * Posts shown in the main list, created empty by setAdapter and grown only by initData, so
	 * each page is appended after the earlier ones.
	 */
	private List<PostsDetailsEntity> mPostsDetailsList = null;

	/**
	 * Paging cursor appended to mDataUrl; starts at 0 and is replaced by the server's "cursor"
	 * value after each non-empty page, so an empty page leaves it unchanged and the next pull asks
	 * for the same position again.
	 */
	private int cursor = 0;
	/**
	 * Slide-in and slide-out played when a row's option panel opens and closes.
	 */
	private Animation mLayoutInAnimation = null;

	private Animation mLayoutOutAnimation = null;

	/**
	 * Current user's phone, sent as the collector in store requests and compared with a post's
	 * creator in creatorListener.
	 */
	private String phone = null;

	/**
	 * Current user's school; turnPosts posts forwards under this school, not under the forwarded
	 * post's own school.
	 */
	private String school = null;

	/**
	 * Option panel last toggled by the row click listener; the option listener hides this same
	 * panel, so a row's panel must have been opened before any of its options run.
	 */
	private FrameLayout optionLayout = null;

	/**
	 * Tags the adapter passes to the option listener to say which action an option button stands
	 * for; compared with equals.
	 */
	public static String COLLECT = "COLLECT";
	public static String PARISE = "PARISE";
	public static String FORWARD = "FORWARD";
	public static String REPLY = "REPLY";

	/**
	 * Ids, as strings, of posts the user has liked, read from and saved back through Util and
	 * shared with the adapter so it can mark liked rows.
	 */
	private ArrayList<String> likesList = null;
	private ScrollListView mScrollListView = null;
	private SchoolHeaderItemAdapter mSchoolHeaderItemAdapter = null;
	/**
	 * Pinned posts from the header request; the header list's click handler indexes it by the
	 * clicked position.
	 */
	private List<PostsDetailsEntity> mSchoolPostsHeaderList = null;
	/** 置顶的帖子 */
	private boolean hasTop = false;
	private View header = null;

	/**
	 * Reply bar; its visibility also decides what the back key does first.
	 */
	private FrameLayout mReplyLayout = null;
	private EditText mReplyContentEt = null;
	/**
	 * Progress for a single forward or reply, separate from colaProgress, which covers the first
	 * page load.
	 */
	private ColaProgress cp = null;
	private View more;
	private ViewPager vPager;
	private LinearLayout expressionContainer;
	/**
	 * Expression names "ee_1" to "ee_35", built in onCreate before initView because
	 * getGridChildView slices this list.
	 */
	private List<String> reslist;
	private ImageView posts_detail_moji, posts_detail_moji_check;
	private YuanImageView posts_detail_commimage;
	private TextView posts_detail_sent,school_detail_titlel;
	/**
	 * Id of the post being replied to, set by the REPLY option and sent by sendComm.
	 */
	private int id;
	private String replytophone;
	private String commContent;
	/**
	 * Picture attached to the reply: file is the local image, picPath its upload key, imageByte
	 * the compressed bytes. sendComm uploads only when file and picPath are both set, and the
	 * handler resets all three after a reply succeeds.
	 */
	private File file;
	private byte[] imageByte;
	/**
	 * Upload manager for the full-size picture, created on first use in sendBigImage.
	 */
	UploadManager manager;
	InputMethodManager managers;
	private String picPath;
	BitmapCompressUtil bitmapCompressUtil;
	private String mSchoolName = null;
	/**
	 * School of the post being replied to, set by the REPLY option; replies are posted under it.
	 */
	private String mReplySchool = null;
	private FastView fastView;
	private ColaProgress colaProgress;
	/**
	 * Page URL ending in "cursor=", to which initData appends the current cursor value.
	 */
	private String mDataUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_details);
		mLayoutInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_right_in);
		mLayoutOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.push_left_out);
		phone = UserUtils.getInstance(this).getPhone();

		school = UserUtils.getInstance(this).getSchool();
		
		// Must run before initView, which fills the two expression grid pages from reslist.
		reslist = getExpressionRes(35);

		// May be null or empty; initView then only shows a toast and requests nothing.
		mSchoolName = getIntent().getStringExtra(SCHOOL_NAME);
		initView();

	}

	private void initView() {
		bitmapCompressUtil = new BitmapCompressUtil();
		school_detail_titlel = (TextView) findViewById(R.id.school_detail_title);
		vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);
		expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
		posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);
		posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);
		posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);
		posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);
		more = findViewById(R.id.posts_detail_more);
		mReplyLayout = (FrameLayout) findViewById(R.id.posts_detail_reply);
		mReplyContentEt = (EditText) findViewById(R.id.posts_detail_comm);
		mPostsDetailsSearchBtn = (Button) findViewById(R.id.activity_school_details_search_btn);
		fastView = (FastView) findViewById(R.id.posts_detail_fastview);

		// Two pages for the expression picker: the first holds entries 0 to 19, the second the
		// rest, each with a delete key appended.
		List<View> views = new ArrayList<View>();
		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));

		// Loaded before setAdapter runs, since the adapter receives this same list to mark liked
		// posts.
		likesList = Util.getLikesPosts(this);

		listView = (PullToRefreshListView) findViewById(R.id.activity_school_details_listview);
		// Only pulling from the end is enabled, which drives paging through onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(this);
		mChildListView = listView.getRefreshableView();
		mChildListView.setDividerHeight(20);
		mChildListView.setDivider(null);
		mChildListView.setSelector(R.color.transparent);
	
	
		posts_detail_sent.setOnClickListener(this);
		posts_detail_commimage.setOnClickListener(this);
		posts_detail_moji.setOnClickListener(this);
		posts_detail_moji_check.setOnClickListener(this);
		mReplyContentEt.setOnClickListener(this);
		school_detail_titlel.setOnClickListener(this);
		mPostsDetailsSearchBtn.setOnClickListener(this);
		
		// Without a school name no URL is built and no request is sent, so the list never gets an
		// adapter.
		if (null != mSchoolName && !mSchoolName.isEmpty()) {
			
			// Dismissed in initData's onFinish, reached once the header request has ended and
			// setAdapter has started the first page load.
			colaProgress = ColaProgress.show(this, "", false, false, null);
			
			// "office" selects the official posts endpoint and a fixed title instead of a school's
			// own topics.
			if (mSchoolName.equals("office")) {
				school_detail_titlel.setText("官方帖子");
				mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/office/topics?order=create&cursor=");
			} else {
				school_detail_titlel.setText(mSchoolName.trim());
				mDataUrl = AppContacts.url("http://203.0.113.10:8888/school/") + mSchoolName
						+ "/topics?order=create&cursor=";
			}
			// Header first, list second: setAdapter needs hasTop from this request to know whether
			// to add the header before setting the adapter.
			initHeaderData();
		} else {
			showToast("暂无该学校");
		}

	}

	/**
	 * 设置Adapter
	 */
	private void setAdapter() {
		// Builds a fresh empty list and an adapter over it, then starts the first page load; the
		// adapter gets the listeners and likesList by reference.
		mPostsDetailsList = new ArrayList<PostsDetailsEntity>();
		mPostsListAdapter = new PostsListAdapter(this, "",
				mPostsDetailsList, listener, optionListener,
				creatorListener, likesList, myImageClickListener,myUserInfoClickListener);
		// The header is added before setAdapter is called on the list view; it adds one more
		// leading row, which onItemClick allows for.
		if (hasTop) {
			mChildListView.addHeaderView(headerView());
		} 
			mChildListView.setAdapter(mPostsListAdapter);
		mChildListView.setOnItemClickListener(this);
		initData();
	}
	
	/**
	 * Forwards post id, with content as an optional comment, as the current user under the current
	 * user's school; cp is dismissed in both onSuccess and onFinish.
	 */
	public void turnPosts(int id, String content) {
		// 转发界面
		cp = ColaProgress.show(this, "", true, false, null);

		JSONObject jsonObject = new JSONObject();

		StringEntity stringEntity = null;

		try {
			jsonObject.put("creator", UserUtils.getInstance(this)
					.getPhone());
			jsonObject.put("topic_id", id);
			jsonObject.put("school", UserUtils.getInstance(this)
					.getSchool());
			jsonObject.put("content", content);

			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/") + school
				+ "/topics/forward", initHeader(), "application/json",
				stringEntity, new JsonHttpResponseHandler() {

					@Override
					public void onFinish() {
						super.onFinish();
						cp.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						cp.dismiss();
						if (response != null) {
							// Success closes the forward panel; otherwise a dialog is shown for
							// the five known errno codes, and any other code shows nothing.
							if (JsonLoginRegiste.isSuccess(response)) {

								
								fastView.dismiss();
							
								showToast("转发成功");

							} else {
								try {
									if (response.getString("errno").equals(
											"200017")) {
										BaseTools.setDialog("用户不存在",
												SchoolDetailsActivity.this);
									} else if (response.getString("errno")
											.equals("400001")) {
										BaseTools.setDialog("学校不存在",
												SchoolDetailsActivity.this);
									} else if (response.getString("errno")
											.equals("400004")) {
										BaseTools.setDialog("当前用户不属于该学校",
												SchoolDetailsActivity.this);
									} else if (response.getString("errno")
											.equals("400005")) {
										BaseTools.setDialog("帖子不存在",
												SchoolDetailsActivity.this);
									} else if (response.getString("errno")
											.equals("400006")) {
										BaseTools.setDialog("转发人和发帖人一样",
												SchoolDetailsActivity.this);

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

					}
				});
	}
	

	/**
	 * Passes image taps from a row to PostsListActivity's shared handler, together with the list
	 * of pictures.
	 */
	private PostsListActivity.MyImageClickListener myImageClickListener = new PostsListActivity.MyImageClickListener() {
		@Override
		public void onClick(View view, List<String> list) {
			PostsListActivity.onImageClick(SchoolDetailsActivity.this,view,list);

		}
	};

	/**
	 * Called by the adapter for each row to wire view so that a click toggles that row's option
	 * panel with an animation. It records the panel in optionLayout for the option listener and
	 * stores the new visibility, View.VISIBLE or View.GONE, in show's tag.
	 */
	private PostsListActivity.MyClickListener listener = new PostsListActivity.MyClickListener() {
		@Override
		public void onClick(View view, final PostsDetailsEntity entity,
				final FrameLayout layout, final View show) {

			view.setOnClickListener(new View.OnClickListener() {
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
	 * Called by the adapter for each option button; tag picks the action, and the button's own tag
	 * holds a Boolean saying whether the post is already collected or liked, so the adapter must
	 * set it before any click.
	 */
	private PostsListActivity.MyOptionListener optionListener = new PostsListActivity.MyOptionListener() {
		@Override
		public void onCLick(final View view, final String tag,
				final PostsDetailsEntity entity, final TextView likesTv,
				final TextView replysTv, final View icon) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Every option first closes the open panel.
					optionLayout.startAnimation(mLayoutOutAnimation);
					optionLayout.setVisibility(View.GONE);
					if (tag.equals(COLLECT)) {
						// Already collected, so a delete is sent. This handler acts only in
						// sendResponseMessage, which shows the toast on the UI thread and clears
						// the tag whatever the response contains.
						if ((Boolean) view.getTag()) {
	
							HttpUtils
									.delete(SchoolDetailsActivity.this,
											AppContacts.url("http://203.0.113.10:8888/school/")
													+ entity.getSchool()
											+ "/topics/" + phone + "/store?id="
											+ entity.getId(),
											initHeader(),
											new ResponseHandlerInterface() {

												@Override
												public void setUseSynchronousMode(
														boolean arg0) {

												}

												@Override
												public void setRequestURI(
														URI arg0) {

												}

												@Override
												public void setRequestHeaders(
														Header[] arg0) {

												}

												@Override
												public void sendSuccessMessage(
														int arg0,
														Header[] arg1,
														byte[] arg2) {

												}

												@Override
												public void sendStartMessage() {

												}

												@Override
												public void sendRetryMessage(
														int arg0) {

												}

												@Override
												public void sendResponseMessage(
														HttpResponse arg0)
														throws IOException {
													runOnUiThread(new Runnable() {

														@Override
														public void run() {
															showToast("收藏已取消");

														}
													});
													view.setTag(false);
												}

												@Override
												public void sendProgressMessage(
														int arg0, int arg1) {

												}

												@Override
												public void sendFinishMessage() {

												}

												@Override
												public void sendFailureMessage(
														int arg0,
														Header[] arg1,
														byte[] arg2,
														Throwable arg3) {

												}

												@Override
												public void sendCancelMessage() {

												}

												@Override
												public void onPreProcessResponse(
														ResponseHandlerInterface arg0,
														HttpResponse arg1) {

												}

												@Override
												public void onPostProcessResponse(
														ResponseHandlerInterface arg0,
														HttpResponse arg1) {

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
							// The collected icon is shown before the request; a failed response
							// only clears the tag and leaves the icon as it is.
							icon.setBackgroundResource(R.drawable.campus_post_list_small_collected_btn);

							StoreRequestEntity mStoreRequestEntity = new StoreRequestEntity(
									phone, entity.getId());

							try {
								StringEntity stringEntity = new StringEntity(
										JSON.toJSON(mStoreRequestEntity)
												.toString(), "UTF-8");

								HttpUtils
										.postJsonObjectFromNet(
												SchoolDetailsActivity.this,
												AppContacts.url("http://203.0.113.10:8888/school/")
														+ entity.getSchool()
														+ "/topics/store",
												initHeader(),
												"application/json",
												stringEntity,
												new Listener.JsonObjectListenr() {
													@Override
													public void getResponse(
															JSONObject response) {
														if (response != null
																&& !response
																		.has("errno")) {
															view.setTag(true);
															showToast("收藏成功");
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
						// Liking is one-way: once the tag is true, further taps do nothing.
						if (!(Boolean) view.getTag()) {
							icon.setBackgroundResource(R.drawable.campus_post_list_small_praised_btn);

							LikesRequestEntity mLikesRequestEntity = new LikesRequestEntity(
									entity.getId(), entity.getCreator());
							try {
								StringEntity stringEntity = new StringEntity(
										JSON.toJSON(mLikesRequestEntity)
												.toString(), "UTF-8");

								HttpUtils
										.postJsonObjectFromNet(
												SchoolDetailsActivity.this,
												AppContacts.url("http://203.0.113.10:8888/school/")
														+ entity.getSchool()
														+ "/likes",
												initHeader(),
												"Application/Json",
												stringEntity,
												new Listener.JsonObjectListenr() {
													@Override
													public void getResponse(
															JSONObject response) {
														// On success the id goes into likesList, is saved
														// and handed to the adapter, and the count shown
														// becomes the loaded likes_count plus one, e.g. 7
														// becomes 8.
														if (!response
																.has("errno")) {
															view.setTag(true);

															likesList
																	.add(String
																			.valueOf(entity
																					.getId()));
															Util.saveLikesPosts(
																	SchoolDetailsActivity.this,
																	likesList);
														
															mPostsListAdapter
															.setLikesList(likesList);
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
					
						fastView.show();

						// The preview uses the post's first photo, or the author's icon when the
						// post has no photos.
						if (entity.getPics().size()==0) {
						fastView.setData(entity.getIcon(),entity.getNickname(),entity.getContent());
						} else {
							fastView.setData(entity.getPics().get(0),entity.getNickname(),entity.getContent());
						}
						// These handlers are set again each time forward is chosen, so the
						// complete button forwards the post chosen last.
						fastView.turn_posts_moji.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								fastView.more.setVisibility(View.VISIBLE);
								fastView.turn_posts_moji.setVisibility(View.GONE);
								fastView.turn_posts_mojicheck.setVisibility(View.VISIBLE);
								fastView.expressionContainer.setVisibility(View.VISIBLE);
								BaseTools.hideKeyboard(SchoolDetailsActivity.this);
							}
						});

						fastView.turn_posts_complete.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								// An empty comment is sent as "", so a forward without text is
								// allowed.
								if (fastView.turn_content.getText().toString()
										.equals("")
										|| fastView.turn_content.getText()
												.toString() == null) {
									turnPosts(entity.getId(), "");
								} else {
									
									turnPosts(entity.getId(),
												fastView.turn_content.getText()
														.toString());
								}
							}
						});

					} else if (tag.equals(REPLY)) {
					
						// School and id are kept in fields because sendComm runs later, from the
						// send button, and needs them to build the reply.
						mReplySchool = entity.getSchool();
						id = entity.getId();

						mReplyLayout.setVisibility(View.VISIBLE);
						mReplyContentEt.setHint("说点什么吧");
						mReplyContentEt.requestFocus();
						BaseTools.setKeyboard(SchoolDetailsActivity.this);
					
					}

				}
			});
		}
	};

	/**
	 * Taps on the author: the user's own post is removed from this screen's list only, with no
	 * request sent; another author opens a one-to-one chat whose userId is the MD5 of that
	 * author's phone.
	 */
	private PostsListActivity.MyCreatorListener creatorListener = new PostsListActivity.MyCreatorListener() {

		@Override
		public void onClick(View view, final PostsDetailsEntity entity) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (entity.getCreator().equals(phone)) {
						mPostsDetailsList.remove(entity);
						mPostsListAdapter.notifyDataSetChanged();
					} else {

						Intent intent = new Intent();
						intent.setClass(SchoolDetailsActivity.this,
								ChatActivity.class);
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
	 * Message 1 is sent after a reply is posted; it starts the full-size picture upload, then
	 * resets the text box, expression panel and picture button and hides the reply bar.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// Must run before file and picPath are cleared below, because sendBigImage uploads
				// that file under that key.
				sendBigImage(file, picPath);
				mReplyContentEt.setText("");
				more.setVisibility(View.GONE);
				expressionContainer.setVisibility(View.GONE);
				posts_detail_moji.setVisibility(View.VISIBLE);
				posts_detail_moji_check.setVisibility(View.GONE);
				BaseTools.hideKeyboard(SchoolDetailsActivity.this);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.common_photograph_btn);
				BitmapDrawable bm = new BitmapDrawable(bitmap);
				posts_detail_commimage.setImageDrawable(bm);

				file = null;
				picPath = null;
				imageByte = null;
				mReplyLayout.setVisibility(View.GONE);
			}
		};
	};
	
	private PostsListActivity.MyUserInfoClickListener myUserInfoClickListener = new PostsListActivity.MyUserInfoClickListener() {
		@Override
		public void onClick(View view,String otherPhone) {
				
		}
	};
	
	/**
	 * Posts a reply to post id under mReplySchool, with commContent as its text and replyto as the
	 * reply target when that is not empty. With a picture, imageByte is uploaded first under the
	 * key picPath, and the reply is posted only after a 200 upload status, with the image base URL
	 * plus that key as its single picture. Without a picture, empty text sends nothing and only
	 * closes the progress.
	 */
	public void sendComm(final String replyto) {
		cp = ColaProgress.show(this, "", true, false, null);

		if (null != file && null != picPath) {
			UploadManager manager = new UploadManager();
			
			manager.put(imageByte, picPath,"YOUR_QINIU_UPLOAD_TOKEN",  new UpCompletionHandler() {

				@Override
				public void complete(String arg0, ResponseInfo arg1,
						JSONObject arg2) {

					// A non-200 upload status ends here with a failure toast, and no reply is
					// posted.
					if (arg1.statusCode != 200) {
						cp.dismiss();
						showToast("回复失败");
					}
					if (arg1.statusCode == 200) {

						PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
						postsDetailCommEntity.setId(id);

						// With a picture attached, empty text is still sent, since the picture
						// alone makes up the reply.
						if (!commContent.equals("") || commContent != null) {
							postsDetailCommEntity.setContent(commContent);

						}
						postsDetailCommEntity.setCreator(UserUtils.getInstance(
								SchoolDetailsActivity.this).getPhone());

						if (!replyto.equals("") && replyto != null) {
							postsDetailCommEntity.setReply_to_phone(replyto);
						}
						String[] pic = new String[1];
						pic[0] = AppContacts.url("http://images.example/") + picPath;
						postsDetailCommEntity.setPics(pic);

						StringEntity mStringEntity;
						try {
							mStringEntity = new StringEntity(JSON.toJSON(
									postsDetailCommEntity).toString(),
									"utf-8");

							HttpUtils
									.post(SchoolDetailsActivity.this,
											AppContacts.url("http://203.0.113.10:8888//school/")
													+ mReplySchool + "/replys",
											initHeader(), "application/json",
											mStringEntity,
											new JsonHttpResponseHandler() {
												@Override
												public void onFinish() {
													super.onFinish();
													cp.dismiss();
												}

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {
													cp.dismiss();

													if (response != null) {
														if (JsonLoginRegiste
																.isSuccess(response)) {
															mReplyLayout
																	.setVisibility(View.VISIBLE);

															// The reset in the handler also hides the reply bar
															// again, so the bar shown here closes once message 1
															// is handled.
															handler.sendEmptyMessage(1);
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
											});
						} catch (UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}

					}

				}
			}, null);

		} else {
			
			PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
			postsDetailCommEntity.setId(id);

			// A text-only reply needs non-empty text.
			if (!commContent.equals("") && commContent != null) {
				postsDetailCommEntity.setContent(commContent);
			
				postsDetailCommEntity.setCreator(UserUtils.getInstance(
						SchoolDetailsActivity.this).getPhone());

				if (!replyto.equals("") && replyto != null) {
					postsDetailCommEntity.setReply_to_phone(replyto);
				}

				try {
					StringEntity stringEntity = new StringEntity(JSON.toJSON(
							postsDetailCommEntity).toString(), "utf-8");

					HttpUtils
							.post(SchoolDetailsActivity.this,
									AppContacts.url("http://203.0.113.10:8888//school/") + mReplySchool
											+ "/replys", initHeader(),
									"application/json", stringEntity,
									new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											super.onSuccess(statusCode,
													headers, response);

											cp.dismiss();
											if (response != null) {
												if (JsonLoginRegiste
														.isSuccess(response)) {

													handler.sendEmptyMessage(1);
												} else {
													try {
														if (response.getString(
																"errno").equals(
																"200017")) {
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
														e
																.printStackTrace();
													}
												}
											}
										}
									});
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} else {
				cp.dismiss();
			}
		}
	}
	/**
	 * Builds page i of the expression picker from reslist: page 1 holds the first 20 names, page 2
	 * the names from index 20 to the end (15 of 35), and each page ends with the
	 * "delete_expression" key. A name becomes text by reading the static field of SmileUtils with
	 * that name through reflection; the delete key removes a whole expression code or one
	 * character before the caret. Exceptions from either path are caught and ignored.
	 */
	private View getGridChildView(int i) {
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
						@SuppressWarnings("rawtypes")
						Class clz = Class
								.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
						Field field = clz.getField(filename);
						mReplyContentEt.append(SmileUtils.getSmiledText(SchoolDetailsActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						if (!TextUtils.isEmpty(mReplyContentEt.getText())) {

							int selectionStart = mReplyContentEt.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = mReplyContentEt.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								// Example: with text "ab[xy" and the caret at 5, i is 2 and cs is
								// "[xy"; if SmileUtils has that key, indices 2 to 5 are deleted,
								// otherwise only the character at index 4.
								if (i != -1) {
									CharSequence cs = tempStr
											.substring(i, selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										mReplyContentEt.getEditableText().delete(
												i, selectionStart);
									else
										mReplyContentEt.getEditableText().delete(
												selectionStart - 1,
												selectionStart);
								} else {
									mReplyContentEt.getEditableText().delete(
											selectionStart - 1, selectionStart);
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
	 * Returns "ee_1" through "ee_" plus getSum, in order; a getSum of 0 or less gives an empty
	 * list.
	 */
	public  List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;
	}
	
	/**
	 * Inflates the pinned-post header against the list, hides its fee section and binds the header
	 * adapter, so mSchoolHeaderItemAdapter must already be set by initHeaderData.
	 */
	public View headerView() {
		header = LayoutInflater.from(this).inflate(
				R.layout.activity_school_header, mChildListView, false);
		mScrollListView = (ScrollListView) header
				.findViewById(R.id.activity_school_header_listview);
		// 没有缴费信息
		header.findViewById(R.id.activity_school_fee_layout).setVisibility(
				View.GONE);
		setHeaderAdapter();

		return header;
	}

	/**
	 * A tap on a pinned post opens it in PostsActivity by its id.
	 */
	private void setHeaderAdapter() {
		mScrollListView.setAdapter(mSchoolHeaderItemAdapter);
		mScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SchoolDetailsActivity.this,
						com.belrilor.ixuehao.circle.ui.PostsActivity.class);
				intent.putExtra("id",
						mSchoolPostsHeaderList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches the school's pinned posts and builds the header adapter from them; hasTop becomes
	 * true only when the result list is non-empty. An object response, including one carrying
	 * errno or one that fails to parse, and both failure overloads all go on to setAdapter, so the
	 * main list loads even without pinned posts.
	 */
	private void initHeaderData() {
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/school/") + mSchoolName
				+ "/topics/tops_all", new JsonHttpResponseHandler("UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (null != response && !response.has("errno")) {
						JSONArray arr = response.getJSONArray("results");
						mSchoolPostsHeaderList = JSON.parseArray(
								arr.toString(), PostsDetailsEntity.class);

						mSchoolHeaderItemAdapter = new SchoolHeaderItemAdapter(
								SchoolDetailsActivity.this,
								mSchoolPostsHeaderList);
						if (null != mSchoolPostsHeaderList
								&& mSchoolPostsHeaderList.size() != 0) {
							hasTop = true;
						} else {
							hasTop = false;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try block so an errno response or a parse error still loads the
				// list, with hasTop left false.
				setAdapter();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				setAdapter();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				setAdapter();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			
			}
		});

	}
	/**
	 * Requests the page at the current cursor and appends its results; an empty page only shows a
	 * toast. onFinish ends the pull-up animation and closes the first-load progress if it is still
	 * showing.
	 */
	private void initData() {
		
		HttpUtils.get(mDataUrl + cursor, new JsonHttpResponseHandler(
				"UTF-8") {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (null != response && !response.has("errno")) {
						List<PostsDetailsEntity> tempList = JSON.parseArray(
								response.getJSONArray("results").toString(),
								PostsDetailsEntity.class);
						if (null == tempList || tempList.size() == 0) {
							showToast("暂无更多数据");
						} else {
							mPostsDetailsList.addAll(tempList);
							mPostsListAdapter.notifyDataSetChanged();
							// The server's cursor marks where the next page starts and is used by
							// the next pull-up.
							cursor = response.getInt("cursor");

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				listView.onRefreshComplete();

				// Only the first load shows this progress; on later pages it is already dismissed
				// and the check skips it.
				if (null != colaProgress) {
					if (colaProgress.isShowing()) {
						try {
							colaProgress.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}

		});
	}
	/**
	 * Request 2 is a gallery pick and request 1 the camera. For the camera, the photo was written
	 * to file by selectPicFromCamera; it is compressed, rotated by its EXIF angle so it shows
	 * upright, turned into imageByte for upload and shown on the picture button.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) { // 本地图片
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						sendPicByUri(selectedImage);
					}
				}
			} else if (requestCode == 1) { // 拍照
			
				if (file != null && file.exists()) {
					Bitmap bitmap = bitmapCompressUtil.getimage(file
							.getAbsolutePath());
					int degree = BitmapUtils.readPictureDegree(file
							.getAbsolutePath());

					Bitmap newBitmap = BitmapUtils.rotaingImageView(degree, bitmap);

					imageByte = BitmapUtils.comp(newBitmap);

					posts_detail_commimage.setImageBitmap(newBitmap);
				}

			} 
		}
	}

	/**
	 * Before KitKat a generic image chooser is used; from KitKat on the pick comes from the
	 * external media store. The result returns to onActivityResult with request code 2.
	 */
	public void selectPicFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}

	/**
	 * Needs mounted external storage. picPath becomes the current time in milliseconds plus
	 * ".jpg", e.g. "12345.jpg", and file that name in the image folder, which is created; the
	 * camera writes there and onActivityResult reads it under request code 1.
	 */
	public void selectPicFromCamera() {
		if (!isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}
		picPath = String.valueOf(System.currentTimeMillis()) + ".jpg";
		file = new File(PathUtil.getInstance().getImagePath(), picPath);
		file.getParentFile().mkdirs();

		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)),
				1);

	}

	/**
	 * Uploads the original file under the key with "_big" inserted before ".jpg", e.g. "12345.jpg"
	 * becomes "12345_big.jpg", next to the compressed copy sendComm uploaded as "12345.jpg"; the
	 * upload result is not checked.
	 */
	private void sendBigImage(File file, String bigpath) {
		if (bigpath != null) {
			if (manager == null) {
				manager = new UploadManager();
			}
			String s = bigpath.replace(".jpg", "_big.jpg");
			manager.put(file, s, "YOUR_QINIU_UPLOAD_TOKEN",
					new UpCompletionHandler() {

						@Override
						public void complete(String arg0, ResponseInfo arg1,
								JSONObject arg2) {

						}
					}, null);
		}
	}

	public static boolean isExitsSdcard() {
		// True only when external storage is mounted with read and write access.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Finds the picked image's file path through the content resolver's "_data" column; when the
	 * query returns no cursor, the URI's own path is used as the file. In both cases the image is
	 * compressed into imageByte, shown on the button and given a new time-based upload key in
	 * picPath.
	 */
	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		if (cursor != null) {
			String picturePath = null;
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex("_data");
				if (columnIndex >= 0) {
					picturePath = cursor.getString(columnIndex);
				}
			}
			// Closed before the checks below, so the early return does not leave the cursor open.
			cursor.close();
			// Covers an empty cursor, a missing column and a stored "null" string alike.
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);

			imageByte = BitmapUtils.comp(bitmap);
			posts_detail_commimage.setImageBitmap(bitmap);
			file = new File(picturePath);
			picPath = String.valueOf(System.currentTimeMillis()) + ".jpg";

		} else {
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
			picPath = String.valueOf(System.currentTimeMillis()) + ".jpg";

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * ActionSheet choice: 2 opens the gallery and 0 the camera; any other value does nothing.
	 */
	@Override
	public void onClick(int whichButton) {
		if (whichButton == 2) {
			selectPicFromLocal();
		} else if (whichButton == 0) {
			selectPicFromCamera();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.posts_detail_moji:
			more.setVisibility(View.VISIBLE);
			posts_detail_moji.setVisibility(View.GONE);
			posts_detail_moji_check.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.VISIBLE);
			BaseTools.hideKeyboard(SchoolDetailsActivity.this);
			break;
		case R.id.posts_detail_moji_check:
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.posts_detail_commimage:

			// The sheet's title entry is the gallery choice and its content entry the camera
			// choice, matching the values handled in onClick(int).
			ActionSheet.showSheet(this, this, this);
			ActionSheet.settitle("选择本地图片");
			ActionSheet.setcontent("拍照");

			break;
		case R.id.posts_detail_sent:// 回复

			// Stored in commContent because sendComm and its upload callback read the text from
			// this field.
			commContent = mReplyContentEt.getText().toString();

			// The "说点什么吧" hint set by the REPLY option marks a reply to the post itself, sent with
			// an empty reply target; any other hint sends replytophone instead.
			if (mReplyContentEt.getHint().equals("说点什么吧")) {
				sendComm("");
			} else {
				
				sendComm(replytophone);
			}
			break;
		// Tapping the text box closes the expression panel and brings back the expression button.
		case R.id.posts_detail_comm:
			more.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);
			break;
		case R.id.activity_school_details_search_btn:
			// 跳到全站搜索
			Intent searchIntent = new Intent(SchoolDetailsActivity.this,
					SiteSearchActivity.class);
			startActivity(searchIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Loads the page at the current cursor; initData's onFinish ends the refresh
			// animation.
			initData();
	}

	/**
	 * The code treats the posts as starting after one leading row, or two when the pinned header
	 * was added, e.g. with the header, position 2 opens the first post.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this,
				PostsActivity.class);
		if (hasTop) {
			intent.putExtra("id", mPostsDetailsList.get(position - 2).getId());
		} else {
			intent.putExtra("id", mPostsDetailsList.get(position - 1).getId());
		}
		startActivity(intent);
	}

	/**
	 * Back first closes the reply bar, then the forward panel, and leaves the screen only when
	 * neither is open.
	 */
	@Override
	public void onBackPressed() {
		if (mReplyLayout.getVisibility() == View.VISIBLE) {
			mReplyLayout.setVisibility(View.GONE);
		} else if (fastView.isShow) {
			fastView.dismiss();
		} else {
		super.onBackPressed();
		}
	}

}
