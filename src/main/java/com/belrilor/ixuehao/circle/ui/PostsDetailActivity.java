/*
 * Shows one campus post with its paged replies, and lets the user like, forward, store, share,
 * delete and reply to it, with an optional photo on a reply. initView builds the list, header and
 * input bar, then starts three requests together: the post itself (PostsTask), its store state and
 * the school's admin list. When the post arrives, handler message 2 creates the reply adapter and
 * asks ReplyThread for the first page. Each page is parsed into replyList and appended to
 * replyLists, the list on screen. The next page is requested with the server-returned cursor.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.FeeBean;
import com.belrilor.ixuehao.activity.bean.FeeResponseBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.activity.ui.Html5GameActivity;
import com.belrilor.ixuehao.activity.ui.NewActivityDetails;
import com.belrilor.ixuehao.activity.ui.PlaceSearchActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.PostsDetailAdapter;
import com.belrilor.ixuehao.circle.adapter.PostsDetailAdapter.ViewHolder;
import com.belrilor.ixuehao.circle.adapter.PostsDetailGridviewAdapter;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.entity.PostsReplysEntity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.circle.utils.QuickReturnType;
import com.belrilor.ixuehao.circle.utils.QuickReturnUtils;
import com.belrilor.ixuehao.circle.utils.Rotate3dAnimation;
import com.belrilor.ixuehao.circle.utils.SpeedyQuickReturnListViewOnScrollListener;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.IxuehaoActivity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ActionSheet.OnActionSheetSelected;
import com.belrilor.ixuehao.message.widget.ExpandGridView;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ActionSheetDetail;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.FastImageActionSheet.OnImageclickSelected;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.belrilor.ixuehao.widget.pulltorefresh.PullToRefreshListView;
import com.belrilor.ixuehao.widget.sliding.SlidingLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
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
import org.json.JSONObject;

public class PostsDetailActivity extends BaseActivity implements OnRefreshListener2<ListView>, OnClickListener,OnActionSheetSelected,OnCancelListener,OnImageclickSelected{
    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a camera shot
     * from a gallery pick, and it handles request code 3 as a separate case.
     */
    public static final int SELECT_PIC_BY_CRA_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	private PullToRefreshListView pullListView;
	private ListView detailListview;
	private View more;
	private ViewPager vPager;
	/**
	 * Paging cursor sent as the cursor query parameter. A value of 0 asks for the first page, and
	 * each successful reply page overwrites it with the value the server returns, so the next
	 * pull-up continues from there.
	 */
	private int cursor =0;
	private LinearLayout detail_posts_foot,posts_detail_reply,turn_posts_two_linear,public_posts_turn_linear;
	private TextView detail_posts_zan,detail_posts_reply,detail_posts_turn,posts_more,posts_detail_delete,
	public_posts_turn,public_posts_comma,public_posts_twoname,public_posts_onename,public_posts_replynume,
	public_posts_zannume,tv_one,detail_posts_zancheck,posts_activity,posts_school;
	private Button public_posts_label;
	private ImageView public_posts_store,public_posts_sex,public_posts_alreadystore;
	private ImageView posts_detail_moji,posts_detail_moji_check,public_posts_flow_image;
	private TextView public_posts_textimage;
	private YuanImageView posts_detail_commimage;
	private EditText posts_detail_comm;
	private TextView posts_detail_sent,posts_detail_share,posts_detail_back,public_posts_time,public_posts_name,public_posts_content,public_posts_from_school;
	private YuanImageView public_posts_heard;
	/**
	 * postsentity holds the fetched post. returnentity holds its "origin" object, the post that
	 * was forwarded; its text, pictures and tags are what the header shows when postsentity is a
	 * forward.
	 */
	private PostsDetailsEntity postsentity,returnentity;
	/**
	 * replyList is a buffer for the page ReplyThread has just parsed. replyLists gathers every
	 * page and backs the adapter, so a page only appears once initListview copies it across and
	 * notifies the adapter.
	 */
	private List<PostsReplysEntity> replyList,replyLists;
	private LinearLayout expressionContainer;
	private LinearLayout public_posts_content_linear;
	private LinearLayout public_posts_content_linearlayout;
	private TextView public_posts_content_return;
	private ReplyThread myTask;
	private PostsDetailAdapter adapter;
	/**
	 * replytophone is the creator of the reply being answered, set by a reply-row tap or by
	 * handler message 3. commContent is the input text captured when send is pressed, and sendComm
	 * reads it.
	 */
	private String replytophone,commContent;
	private ImageView imageView;
	private RelativeLayout posts_detail_relative;
	
	BitmapCompressUtil bitmapCompressUtil;
	List<String> list;
	
	/*快速转发*/
	private FastView fastview;
	/**
	 * Opened in addHerad only when stored ad info parses to a non-empty list. The ad click and
	 * image-load callbacks use it to raise the stored click and display counters.
	 */
	private SQLiteDao dao;
	
	/*
	 * 九宫格
	 */
	private DisplayMetrics dm;
	private ExpandGridView public_posts_gridview;
	
	
	/**
	 * 表情
	 */
	private List<String> reslist;
	/**
	 * Despite its element type, getguanli fills this with the school's admin entries (icon and
	 * phone). It is only used to decide whether the delete button shows.
	 */
	private List<PostsForwardsEntity> forwardList;
	/**拍照路径*/
	private String picPath;
	/**图片路径*/
	private File file;
	/**
	 * imageByte holds the compressed photo that sendComm uploads. picPath (a millisecond timestamp
	 * plus ".jpg") is its upload key, and file is the local photo. A photo counts as attached only
	 * when both file and picPath are non-null.
	 */
	private byte[] imageByte;
	private byte[] bigImagebyte;
	UploadManager manager;
	/**
	 * Post id taken from the launching intent's "id" extra. It is used in the post URL, the reply
	 * URLs and the like, forward, store and delete requests.
	 */
	private int id;
	/**
	 * A static progress dialog that every request reassigns, so each dismiss call closes whichever
	 * dialog was shown most recently.
	 */
	static ColaProgress cp;
	private Animation animation;
	
	/**
	 * Labels for the photo sheet. Their order fixes the index onimageClick receives: 0 picks from
	 * the gallery, 1 opens the camera and 2 does nothing.
	 */
	private List<String> chooseImage;
	/**
	 * likesList holds the ids of posts liked on this device, stored as strings by Util. like
	 * becomes true in initView when this post's id is among them, and that decides which of the
	 * two like buttons shows.
	 */
	private ArrayList<String> likesList = null;
	private boolean like;
	
	/**
	 * Passed to the share sheet. It stays 0 until an OK result with request code 3 arrives, which
	 * sets it to 1.
	 */
	private int toptype=0;
	/**
	 * Set when the post's nickname is "admin". A tap on the avatar then opens IxuehaoActivity
	 * instead of the creator's profile.
	 */
	private boolean admin=false;
	
	/*1:评论成功后刷新，2:帖子加载完成后初始化回复列表，3:回复某条评论*/
	private Handler handler = new Handler(){
		// All three messages run on the main thread. Message 3 carries a row View in obj and an
		// index into replyLists in arg1. The handler is also given to PostsDetailAdapter, so the
		// adapter can post messages back here.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				// Raises the shown reply count by one locally instead of fetching the post again.
				// The text must parse as an integer, which holds once PostsTask has set it from
				// replys_count.
				public_posts_replynume.setText(String.valueOf(Integer.parseInt(public_posts_replynume.getText().toString())+1));
				// Must run before file and picPath are cleared below, because it uses them to
				// upload a full-size PNG copy of the attached photo. With no photo, picPath is
				// null and sendBigImage does nothing.
				sendBigImage(file, picPath);
				posts_detail_comm.setText("");
				more.setVisibility(View.GONE);
				expressionContainer.setVisibility(View.GONE);
				posts_detail_moji.setVisibility(View.VISIBLE);
				posts_detail_moji_check.setVisibility(View.GONE);
				BaseTools.hideKeyboard(PostsDetailActivity.this);
				// Puts the camera icon back on the attach button and drops the photo state, so the
				// next comment starts with no picture.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_camera_btn);
				BitmapDrawable bm = new BitmapDrawable(bitmap);
				posts_detail_commimage.setImageDrawable(bm);
				file = null;
				picPath = null;
				imageByte = null;
				detail_posts_foot.setVisibility(View.VISIBLE);
				posts_detail_reply.setVisibility(View.GONE);
				if(replyList!=null||replyList.size()!=0){
					replyList.clear();
				}
				if(replyLists!=null||replyLists.size()!=0){
					replyLists.clear();
				}
				cursor=0;
				// Reloads the replies from the first page, so the new comment appears in the order
				// the server returns.
				launchThread(cursor);
			}else if(msg.what==2){
				// The adapter is only built once the post has loaded, because it needs the
				// creator's phone. It renders replyLists, which later pages are appended to in
				// place.
				adapter = new PostsDetailAdapter(replyLists, PostsDetailActivity.this, postsentity.getCreator(), handler);
				detailListview.setAdapter(adapter);
				launchThread(cursor);
			}else if(msg.what==3){
				// Unlike the row-click path, arg1 here already indexes replyLists directly, with
				// no header rows subtracted.
				ViewHolder holder = new ViewHolder((View) msg.obj);
				detail_posts_foot.setVisibility(View.GONE);
				posts_detail_reply.setVisibility(View.VISIBLE);
				posts_detail_comm.setHint("回复"+holder.adapter_posts_name.getText().toString()+":");
				posts_detail_comm.requestFocus();
				BaseTools.setKeyboard(PostsDetailActivity.this);
				replytophone = replyLists.get(msg.arg1).getCreator();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_posts_detail);	
		initView();		
		SlidingLayout slidingLayout = new SlidingLayout(this);
	}

	private void initView() {
		// Shown before anything loads and dismissed when PostsTask finishes. Later requests
		// replace the same static field.
		cp = ColaProgress.show(this, "正在加载", true,false,null);
		dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        forwardList = new ArrayList<PostsForwardsEntity>();
        chooseImage = new ArrayList<String>();
        chooseImage.add("选择本地照片");
        chooseImage.add("拍照");
        chooseImage.add("取消");
        animation = AnimationUtils.loadAnimation(this, R.anim.nn);
        manager = new UploadManager();
        managers = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        bitmapCompressUtil = new BitmapCompressUtil();
        // The intent must carry extras. Bundle.getInt returns 0 when the "id" key is absent.
        id = this.getIntent().getExtras().getInt("id");
        likesList = Util.getLikesPosts(this);
        // Compares string forms, for example post id 42 matches a stored "42", and stops at the
        // first match.
        for(int i=0;i<likesList.size();i++){
        	if(String.valueOf(id).equals(likesList.get(i))){
        		like = true;
        		break;
        	}
        }
		replyList = new ArrayList<PostsReplysEntity>();
		replyLists = new ArrayList<PostsReplysEntity>();
		postsentity = new PostsDetailsEntity();
		returnentity = new PostsDetailsEntity();

		posts_detail_share = (TextView) findViewById(R.id.posts_detail_share);
		more = findViewById(R.id.posts_detail_more);
		vPager = (ViewPager) findViewById(R.id.posts_detail_vPager);
		// Produces the 35 names "ee_1" to "ee_35". The two pages built next split them into 20 and
		// 15.
		reslist = getExpressionRes(35);
		List<View> views = new ArrayList<View>();

		View gv1 = getGridChildView(1);
		View gv2 = getGridChildView(2);
		views.add(gv1);
		views.add(gv2);
		vPager.setAdapter(new ExpressionPagerAdapter(views));
		posts_detail_delete = (TextView) findViewById(R.id.posts_detail_delete);
		posts_detail_back = (TextView) findViewById(R.id.posts_detail_back);
		tv_one = (TextView) findViewById(R.id.tv_one);
		detail_posts_zancheck = (TextView) findViewById(R.id.detail_posts_zancheck);
		posts_detail_relative = (RelativeLayout) findViewById(R.id.posts_detail_relative);
		expressionContainer = (LinearLayout) findViewById(R.id.posts_detail_ll_face_container);
		fastview = (FastView) findViewById(R.id.posts_detail_fastview);
		pullListView = (PullToRefreshListView) findViewById(R.id.posts_detail_pulllist);
		detailListview = pullListView.getRefreshableView();
		detail_posts_foot = (LinearLayout) findViewById(R.id.detail_posts_foot);
		detail_posts_zan = (TextView) findViewById(R.id.detail_posts_zan);
		detail_posts_reply = (TextView) findViewById(R.id.detail_posts_reply);
		detail_posts_turn = (TextView) findViewById(R.id.detail_posts_turn);
		posts_detail_reply = (LinearLayout) findViewById(R.id.posts_detail_reply);
		posts_detail_moji = (ImageView) findViewById(R.id.posts_detail_moji);
		posts_detail_moji_check = (ImageView) findViewById(R.id.posts_detail_moji_check);
		posts_detail_commimage = (YuanImageView) findViewById(R.id.posts_detail_commimage);
		posts_detail_sent = (TextView) findViewById(R.id.posts_detail_sent);
		posts_detail_comm = (EditText) findViewById(R.id.posts_detail_comm);

		// The list is registered for a context menu before its scroll and click listeners are set.
		registerForContextMenu(detailListview);

		// Mode.BOTH turns on both gestures: pull-down calls onPullDownToRefresh (restart from
		// cursor 0) and pull-up calls onPullUpToRefresh (next page).
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(this);
		
		// addHerad also fills every header field used further down (grid, single image, store
		// icons, activity and school links, avatar). It must therefore run before those listeners
		// are attached, and before handler message 2 sets the adapter.
		detailListview.addHeaderView(addHerad());

		// The footer bar is tagged with a scroll threshold of 2 and passed, with no header views,
		// to the quick-return scroll listener. The listener also receives the four slide
		// animations loaded below.
		int footerHeight = detail_posts_foot.getHeight();
		int footerTriggerOffset = QuickReturnUtils.dp2px(this, 4);
		int footerOffset = -footerHeight + footerTriggerOffset;

		ArrayList<View> footerViewList = new ArrayList<View>();
		detail_posts_foot.setTag(R.id.scroll_threshold_key, 2);
		footerViewList.add(detail_posts_foot);

		SpeedyQuickReturnListViewOnScrollListener scrollListener = new SpeedyQuickReturnListViewOnScrollListener(this, QuickReturnType.GOOGLE_PLUS, null, footerViewList);
		scrollListener.setSlideHeaderUpAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_header_up));
		scrollListener.setSlideHeaderDownAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_header_down));
		scrollListener.setSlideFooterUpAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_footer_up));
		scrollListener.setSlideFooterDownAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_footer_down));

		detailListview.setOnScrollListener(scrollListener);

		// The stored like state picks which button is visible: the plain one invites a like, the
		// checked one shows it is already liked.
		if(like){//判断点赞按钮
			detail_posts_zan.setVisibility(View.GONE);
			detail_posts_zancheck.setVisibility(View.VISIBLE);
		}else{
			detail_posts_zan.setVisibility(View.VISIBLE);
			detail_posts_zancheck.setVisibility(View.GONE);
		}
		
		// Fetches the post body, with the id appended to the topics path. The result is handled on
		// the main thread in PostsTask.onPostExecute.
		new PostsTask().execute(AppContacts.url("http://203.0.113.10:8888//school/清华大学/topics/")+id);

		// The store-state and admin queries run at the same time as the post fetch. Each one only
		// toggles its own views, so the order they finish in does not matter.
		setStoreImage(id);

		getguanli();
		
		// The grid position is passed as "code" so the image viewer opens at that picture. A
		// forward passes the origin's pictures, because those are what the grid shows for a
		// forward.
		public_posts_gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PostsDetailActivity.this,PostsImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("code", arg2);
				if(postsentity.isForward()){
					bundle.putStringArrayList("imagelist", (ArrayList<String>) returnentity.getPics());
				}else{
					bundle.putStringArrayList("imagelist", (ArrayList<String>) postsentity.getPics());
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// The single-image view always opens the viewer at index 0, choosing between origin and
		// post pictures the same way as the grid.
		imageView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(PostsDetailActivity.this,PostsImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("code", 0);
				if(postsentity.isForward()){
					bundle.putStringArrayList("imagelist", (ArrayList<String>) returnentity.getPics());
				}else{
					bundle.putStringArrayList("imagelist", (ArrayList<String>) postsentity.getPics());
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		// Opens the emoji panel inside the forward overlay and hides the keyboard.
		fastview.turn_posts_moji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fastview.more.setVisibility(View.VISIBLE);
				fastview.turn_posts_moji.setVisibility(View.GONE);
				fastview.turn_posts_mojicheck.setVisibility(View.VISIBLE);
				fastview.expressionContainer.setVisibility(View.VISIBLE);
				BaseTools.hideKeyboard(PostsDetailActivity.this);
			}
		});
		
		// Sends the typed forward note, or an empty string when nothing was typed. Both cases go
		// through turnPosts with this post's id.
		fastview.turn_posts_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//转发
				if(!fastview.turn_content.getText().toString().equals("")&&fastview.turn_content.getText().toString()!=null){
					turnPosts(id, fastview.turn_content.getText().toString());
				}else{
					turnPosts(id, "");
				}
			}
		});
		fastview.turn_posts_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				fastview.dismiss();
			}
		});
		
		// A tap on the page background only hides the keyboard.
		posts_detail_relative.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				BaseTools.hideKeyboard(PostsDetailActivity.this);
			}
		});
		
		/*listview单击事件*/
		detailListview.setOnItemClickListener(new OnItemClickListener() {  
            @Override  
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2,  
                    long arg3) {  
            	// Position 1 is skipped, and a reply sits at list position minus 2 (position 2 is
            	// replyLists index 0). The three listeners below are attached when the row is
            	// clicked, so the row's reply button, body and text answer on taps after that.
            	if(arg2!=1){
            		final ViewHolder holder = new ViewHolder(arg1);
            		holder.adapter_reply.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							detail_posts_foot.setVisibility(View.GONE);
							posts_detail_reply.setVisibility(View.VISIBLE);
							posts_detail_comm.setHint("回复"+holder.adapter_posts_name.getText().toString()+":");
							posts_detail_comm.requestFocus();
							BaseTools.setKeyboard(PostsDetailActivity.this);
							replytophone = replyLists.get(arg2-2).getCreator();
						}
					});
					holder.item_relative.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							detail_posts_foot.setVisibility(View.GONE);
							posts_detail_reply.setVisibility(View.VISIBLE);
							posts_detail_comm.setHint("回复"+holder.adapter_posts_name.getText().toString()+":");
							posts_detail_comm.requestFocus();
							BaseTools.setKeyboard(PostsDetailActivity.this);
							replytophone = replyLists.get(arg2-2).getCreator();
						}
					});
					holder.adapter_reply_content.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							detail_posts_foot.setVisibility(View.GONE);
							posts_detail_reply.setVisibility(View.VISIBLE);
							posts_detail_comm.setHint("回复"+holder.adapter_posts_name.getText().toString()+":");
							posts_detail_comm.requestFocus();
							BaseTools.setKeyboard(PostsDetailActivity.this);
							replytophone = replyLists.get(arg2-2).getCreator();
						}
					});
            	}
            }  
        });  
        // Every other control sends its taps to onClick(View), which switches on the view id.
        detail_posts_zan.setOnClickListener(this);
        detail_posts_reply.setOnClickListener(this);
        detail_posts_turn.setOnClickListener(this);
        public_posts_store.setOnClickListener(this);
        posts_detail_sent.setOnClickListener(this);
        posts_detail_commimage.setOnClickListener(this);
        posts_detail_moji.setOnClickListener(this);
        posts_detail_moji_check.setOnClickListener(this);
        posts_detail_comm.setOnClickListener(this);
        detail_posts_zancheck.setOnClickListener(this);
        public_posts_alreadystore.setOnClickListener(this);
        posts_detail_back.setOnClickListener(this);
        posts_detail_share.setOnClickListener(this);
        posts_activity.setOnClickListener(this);
        posts_school.setOnClickListener(this);
        posts_detail_delete.setOnClickListener(this);
        public_posts_heard.setOnClickListener(this);
	}
	
	/*两个上拉下拉刷新的方法*/
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down empties both the page buffer and the shown list and resets the cursor, so the
		// list is rebuilt from the first page.
		if(replyList!=null||replyList.size()!=0){
			replyList.clear();
		}
		if(replyLists!=null||replyLists.size()!=0){
			replyLists.clear();
		}
		cursor=0;
		launchThread(cursor);
	}

	/**
	 * Pull-up clears only the page buffer, keeping the rows already shown, and asks for the page
	 * after the current cursor.
	 */
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if(replyList!=null){
			replyList.clear();
		}
		launchThread(cursor);
	}

	/*初始化头部*/
	private View addHerad() {
		// Inflates the post header and stores its views in fields. initView, PostsTask and onClick
		// all use these fields after this returns.
		View view = getLayoutInflater().inflate(R.layout.activity_postsdetailheard, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.activity_posts_head);
		public_posts_content_linearlayout = (LinearLayout) view.findViewById(R.id.public_posts_content_linearlayout);
		public_posts_content_return = (TextView) view.findViewById(R.id.public_posts_content_return);
		public_posts_from_school = (TextView) view.findViewById(R.id.public_posts_from_school);
		public_posts_name = (TextView) view.findViewById(R.id.public_posts_name);
		public_posts_heard = (YuanImageView) view.findViewById(R.id.public_posts_heard);				
		public_posts_sex = (ImageView) view.findViewById(R.id.public_posts_sex);		
		public_posts_time = (TextView) view.findViewById(R.id.public_posts_time);		
		public_posts_content = (TextView) view.findViewById(R.id.public_posts_content);
		public_posts_gridview = (ExpandGridView) view.findViewById(R.id.public_posts_gridview);
		imageView = (ImageView) view.findViewById(R.id.activity_posts_item_content_image);
		public_posts_label = (Button) view.findViewById(R.id.public_posts_label);
		public_posts_zannume = (TextView) view.findViewById(R.id.public_posts_zannume);
		public_posts_replynume = (TextView) view.findViewById(R.id.public_posts_replynume);
		public_posts_onename = (TextView) view.findViewById(R.id.public_posts_onename);
		public_posts_turn_linear = (LinearLayout) view.findViewById(R.id.public_posts_turn_linear);
		turn_posts_two_linear = (LinearLayout) view.findViewById(R.id.turn_posts_two_linear);
		public_posts_comma = (TextView) view.findViewById(R.id.public_posts_comma);
		public_posts_twoname = (TextView) view.findViewById(R.id.public_posts_twoname);
		public_posts_turn = (TextView) view.findViewById(R.id.public_posts_turn);
		public_posts_alreadystore = (ImageView) view.findViewById(R.id.public_posts_alreadystore);		
		public_posts_store = (ImageView) view.findViewById(R.id.public_posts_store);
		public_posts_content_linear = (LinearLayout) view.findViewById(R.id.public_posts_content_linear);
		posts_activity = (TextView) view.findViewById(R.id.posts_activity);
		posts_school = (TextView) view.findViewById(R.id.posts_school);
		posts_more = (TextView) view.findViewById(R.id.posts_more);
		
		// Grid width is three quarters of the screen width plus 20 px, for example 1080 / 4 * 3 +
		// 20 = 830 px. The integer division runs first.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(dm.widthPixels / 4 * 3 + 20,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(10, 5, 10, 0);
        public_posts_gridview.setLayoutParams(lp2);
        public_posts_gridview.setHorizontalSpacing(DensityUtil.dip2px((Activity) PostsDetailActivity.this, 10));
        public_posts_gridview.setVerticalSpacing(DensityUtil.dip2px((Activity) PostsDetailActivity.this, 10));
        
        /*广告*/
    	ImageView mFeeImg = (ImageView) view.findViewById(R.id.activity_posts_details_fee_img);
        // Ad data is kept as a JSON array string. When it is null or empty, the ad image is left
        // as the layout defines it.
        String info = Util.getFeeInfo(PostsDetailActivity.this);
        if (!(info == null || info.isEmpty())) {
            List<FeeResponseBean> list = JSONArray.parseArray(info,
                    FeeResponseBean.class);
            if ((list != null) && (list.size() != 0)) {
                dao = new SQLiteDao(PostsDetailActivity.this);
                dao.getDatabaseConn();
                // Only the first entry whose tag equals SCHOOL_DETAIL_BOTTOM is bound. break loop2
                // leaves the loop after wiring it.
                loop2: for (int i = 0; i < list.size(); i++) {
                	// A final copy of i, so the click and image-load callbacks can reach this
                	// entry later.
                	final int index = i;
                    /*显示广告并取得展示次数*/
                    if (list.get(i).getAd_tag()
                            .equals(Config.SCHOOL_DETAIL_BOTTOM)) {
                        mFeeImg.setVisibility(View.VISIBLE);
                        // Full screen width and one eighth of that as height, for example 1080 px
                        // wide gives a 135 px tall banner.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                dm.widthPixels,
                                dm.widthPixels / 8*1);
                        mFeeImg.setLayoutParams(lp);

                        mFeeImg.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// Dispatches on the text before the first colon of the click URL.
								// A URL with no colon, or an unknown scheme, does nothing.
								if (list.get(index).getClick_url().indexOf(":") > -1) {
	                                // For http or https, opens the URL in PlaceSearchActivity. It
	                                // then raises the stored click count by one and writes it back
	                                // with the display count unchanged.
	                                if (list.get(index).getClick_url().substring(0, list.get(index).getClick_url().indexOf(":")).equals("http")
	                                        || list.get(index).getClick_url().substring(0, list.get(index).getClick_url().indexOf(":")).equals("https")) {
	                                    Intent intent = new Intent(
	                                            PostsDetailActivity.this,
	                                            PlaceSearchActivity.class);
	                                    intent.putExtra("place_url",
	                                            list.get(index).getClick_url());
	                                    startActivity(intent);
	                                    /*更改广告点击次数*/
	                                    FeeBean fee = dao
	                                            .getFeeInfo((int) list.get(index)
	                                                    .getAd_id());
	                                    fee.setClicks(fee.getClicks() + 1);
	                                    dao.setFeeInfo(list.get(index).getAd_id(),
	                                            1, fee.getClicks(),
	                                            fee.getDisplays());
	                                } else if (list.get(index).getClick_url().substring(0, list.get(index).getClick_url().indexOf(":")).equals("game")) {
	                                    // For "game", a second colon after index 1 in the rest of
	                                    // the URL means the rest is itself the address, for
	                                    // example "game:ab:c" has rest "ab:c" with its colon at
	                                    // index 2. substring(5) then drops the "game:" prefix and
	                                    // a fixed title is used.
	                                    if (list.get(index).getClick_url().substring(list.get(index).getClick_url().indexOf(":") + 1, list.get(index).getClick_url().length()).indexOf(":") > 1) {
	                                        Intent intent = new Intent(
	                                                PostsDetailActivity.this,
	                                                Html5GameActivity.class);
	                                        intent.putExtra("name", "愤怒的小红帽");
	                                        intent.putExtra("url",
	                                                list.get(index).getClick_url().substring(5));
	                                        startActivity(intent);
	                                    } else {
	                                        // Otherwise the text after "game:" is an object id,
	                                        // for example "game:17" gives "17". It is fetched from
	                                        // the common object endpoint before the game opens.
	                                        // This local id shadows the post id field.
	                                        final String id = list.get(index).getClick_url().substring(list.get(index).getClick_url().indexOf(":") + 1, list.get(index).getClick_url().length());

	                                        HttpUtils.get(
	                                                AppContacts.url("http://203.0.113.20:8888")
	                                                        + "/common/object/"
	                                                        + id,
	                                                new JsonHttpResponseHandler(
	                                                        "UTF-8") {
	                                                    @Override
	                                                    public void onSuccess(
	                                                            int statusCode,
	                                                            Header[] headers,
	                                                            JSONObject response) {
	                                                        super.onSuccess(
	                                                                statusCode,
	                                                                headers,
	                                                                response);
	                                                        // The response must carry title, url, pic and share.
	                                                        // A missing key throws, the exception is printed and
	                                                        // no game opens.
	                                                        if (response != null) {
	                                                            try {
	                                                                Intent intent = new Intent(
	                                                                        PostsDetailActivity.this,
	                                                                        Html5GameActivity.class);
	                                                                intent.putExtra(
	                                                                        "name",
	                                                                        response.getString("title"));
	                                                                intent.putExtra(
	                                                                        "url",
	                                                                        response.getString("url"));
	                                                                intent.putExtra(
	                                                                        "pic",
	                                                                        response.getString("pic"));
	                                                                intent.putExtra(
	                                                                        "share",
	                                                                        response.getString("share"));
	                                                                intent.putExtra(
	                                                                        "id",
	                                                                        id);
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
	                                }else if (list.get(index).getClick_url().substring(0, list.get(index).getClick_url().indexOf(":")).equals("topic")) {
	                                	Intent intent = new Intent(
	                                            PostsDetailActivity.this,
	                                            PostsDetailActivity.class);
	                                    intent.putExtra("id",
	                                    		Integer.parseInt(list.get(index).getClick_url().substring(6, list.get(index).getClick_url().length())));
	                                    startActivity(intent);
	                                }
	                            }
							}
						});

                        // The display counter is raised only in onLoadingComplete, so a failed or
                        // cancelled banner load is not counted.
                        ImageLoader.getInstance().displayImage(list.get(i).getUrl(), mFeeImg, Config.haibaoOptions,
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String arg0,
                                                                 View arg1) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0,
                                                                View arg1, FailReason arg2) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String arg0,
                                                                  View arg1, Bitmap arg2) {
                                        /* 将展现显加一 */
                                        FeeBean feeInfo = dao.getFeeInfo((int) list.get(index).getAd_id());
                                        feeInfo.setDisplays(feeInfo.getDisplays() + 1);
                                        dao.setFeeInfo((int) list.get(index).getAd_id(),
                                                1, feeInfo.getClicks(),
                                                feeInfo.getDisplays());
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0,
                                                                   View arg1) {
                                    }
                                });
                        break loop2;// 跳出循环
                    }
                }
            }
        }
    	
    	/*长按复制内容*/
    	view.setOnLongClickListener(copyListener);
    	public_posts_content_linearlayout.setOnLongClickListener(copyListener);
    	linearLayout.setOnLongClickListener(copyListener);
		return view;
	}	
	
	/*长按复制帖子*/
	private OnLongClickListener copyListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			// Index 0 copies the header content text. For a forward that text is the forward note
			// or its default text, not the origin's content.
			List<String> list=new ArrayList<String>();
			list.add("复制帖子内容");
			list.add("取消");
			FastImageActionSheet.showSheet(PostsDetailActivity.this, new OnImageclickSelected() {
				
				@Override
				public void onimageClick(int whichButton) {
					switch (whichButton) {
					case 0:
						ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(public_posts_content.getText());
						break;

					default:
						break;
					}
				}
			}, null, list);
			return true;
		}
	};
	
	/*初始化listview*/
	public void initListview(){
		// An empty page leaves the adapter alone. Either way the pull indicator is stopped, so the
		// gesture can be used again.
		if(replyList==null||replyList.size()==0){
			
		}else{
			replyLists.addAll(replyList);
			adapter.notifyDataSetChanged();
		}
		pullListView.onRefreshComplete();
	}
	
	/*请求数据*/
	private void launchThread(long cursor){
		myTask = new ReplyThread();
		// Each request asks for 10 replies starting at the given cursor, under this post's replys
		// path.
		String s = AppContacts.url("http://203.0.113.10:8888//school/清华大学/topics/")+id+"/replys?cursor="+cursor+"&page_size=10";
		myTask.execute(s);
		
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.posts_detail_moji://表情
			more.setVisibility(View.VISIBLE);
			posts_detail_moji.setVisibility(View.GONE);
			posts_detail_moji_check.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.VISIBLE);
			BaseTools.hideKeyboard(PostsDetailActivity.this);
			break;
		case R.id.posts_detail_moji_check://表情
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			break;
		case R.id.posts_detail_commimage://选择图片
			FastImageActionSheet.showSheet(this, PostsDetailActivity.this,
					this, chooseImage);
			break;
		// The hint shows which mode the input is in. The plain-comment hint set by the reply
		// button means a top-level comment with an empty replyto. Any other hint was set by a
		// reply tap, so replytophone is sent.
		case R.id.posts_detail_sent://发送评论
			commContent = posts_detail_comm.getText().toString();
			if(posts_detail_comm.getHint().equals("说点什么吧")){
				sendComm("");
			}else{
				sendComm(replytophone);
			}
			break;
		case R.id.posts_detail_comm://转到编辑状态
			more.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);
			posts_detail_moji.setVisibility(View.VISIBLE);
			posts_detail_moji_check.setVisibility(View.GONE);
			break;
		case R.id.posts_detail_back://返回
			AppManager.getAppManager().finishActivity();
			break;
		// Deleting only happens after the dialog's confirm button is pressed, which calls
		// deletePosts.
		case R.id.posts_detail_delete:
			final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
			pDialog.setTitleText("确认删除帖子吗？").setCancelText("取消").setConfirmText("确定").showCancelButton(true)
			.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
				}
			}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sDialog) {
					sDialog.dismiss();
					deletePosts();
				}
			}).show();
			
			break;
		case R.id.posts_detail_share://分享
			// toptype goes to the share sheet along with the loaded post.
			if(postsentity!=null){
				ActionSheetDetail.showSheet(this, PostsDetailActivity.this,
						postsentity,toptype);
			}
			break;
		case R.id.detail_posts_zan:
			// The count view is passed in so that, on success, the increment lands on the
			// displayed like count.
			praisePosts(id,public_posts_zannume);
			break;
		case R.id.detail_posts_reply://评论
			detail_posts_foot.setVisibility(View.GONE);
			posts_detail_reply.setVisibility(View.VISIBLE);
			posts_detail_comm.setHint("说点什么吧");
			posts_detail_comm.requestFocus();
			BaseTools.setKeyboard(this);
			break;
		// The forward preview uses the post's first picture, or the creator's avatar when the post
		// has none.
		case R.id.detail_posts_turn://转发
			fastview.show();
			if(postsentity.getPics().size()==0){
				fastview.setData(postsentity.getIcon(), postsentity.getNickname(), postsentity.getContent());
			}else{
				fastview.setData(postsentity.getPics().get(0), postsentity.getNickname(), postsentity.getContent());
			}
			break;
		case R.id.posts_activity:
			Intent activityIntent = new Intent( PostsDetailActivity.this , NewActivityDetails.class);
			activityIntent.putExtra("id", postsentity.getActivity_id());
			startActivity(activityIntent);
			break;
		// Opens the school screen in type 3 with the post's school name. The "more" link below
		// does the same with "office".
		case R.id.posts_school:{//跳转学校界面
			Intent intent2 = new Intent(
					PostsDetailActivity.this,CampusActivity.class);
			intent2.putExtra("type", 3);
			intent2.putExtra("school",postsentity.getSchool());
			startActivity(intent2);
			break;
		}
		case R.id.posts_more://官方
			Intent intentOffice = new Intent(
					PostsDetailActivity.this,CampusActivity.class);
			intentOffice.putExtra("school","office");
			intentOffice.putExtra("type", 3);
			startActivity(intentOffice);
			break;
		// Admin posts open IxuehaoActivity. Any other post opens the creator's profile, keyed by
		// phone.
		case R.id.public_posts_heard:
			if(admin){
				Intent intent2 = new Intent(
						PostsDetailActivity.this,IxuehaoActivity.class);
				startActivity(intent2);
			}else{
				Intent intent1 = new Intent(
						PostsDetailActivity.this,AttentionActivity.class);
				intent1.putExtra("otherPhone", postsentity.getCreator());
				startActivity(intent1);
			}
			break;
		case R.id.public_posts_store:
			storePosts();
			break;
		case R.id.public_posts_alreadystore:
			cancelCollect();
			break;
		}
	}
	
	/*点赞*/
	public void praisePosts(int id, final TextView textview){
		// The request body carries the post id and the current user's phone as creator.
		cp = ColaProgress.show(this, "", true,false,null);
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("id", id);
			jsonObject.put("creator", UserUtils.getInstance(this).getPhone());
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/清华大学/likes"), initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				cp.dismiss();
			}
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				if (response != null) {
					if(JsonLoginRegiste.isSuccess(response)){
						// On success, a floating label plays its animation and is hidden 1000 ms
						// later, while the like button starts its flip.
						tv_one.setVisibility(View.VISIBLE);
						tv_one.startAnimation(animation);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								tv_one.setVisibility(View.GONE);
							}
						}, 1000);
                        // The flip turns the button 0 to 90 degrees about its centre over 500 ms
                        // at depth 310. TurnToImageView then swaps in the checked button and turns
                        // it 270 to 360, so the swap happens while the button is edge-on.
                        final float centerX = detail_posts_zan.getWidth() / 2.0f;
                        final float centerY = detail_posts_zan.getHeight() / 2.0f;
                        Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, 310.0f, true);
                        rotation.setDuration(500);
                        rotation.setFillAfter(true);
                        rotation.setInterpolator(new AccelerateInterpolator());
                        rotation.setAnimationListener(new TurnToImageView());
                        detail_posts_zan.startAnimation(rotation);
                    	// The shown count goes up by one only when its text is non-empty, for
                    	// example "7" becomes "8".
                    	if(!public_posts_zannume.getText().toString().equals("")){
							textview.setText(String.valueOf(Integer.parseInt(public_posts_zannume.getText().toString())+1));
						}
						
						// Saving the id means initView shows the checked button the next time this
						// post is opened.
						likesList.add(String.valueOf(id));
						Util.saveLikesPosts(PostsDetailActivity.this, likesList);
					}else{
						// Known errno values get a dialog with a matching message, other values
						// show nothing, and a missing errno throws and is only printed.
						try {
							if(response.getString("errno").equals("200017")){
								BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400005")){
								BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/*转发帖子*/
	public void turnPosts(int id,String content){
		// The body carries the user's phone as creator, this post as topic_id, the user's own
		// school and the note, which may be empty.
		cp = ColaProgress.show(this, "", true,false,null);
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("creator", UserUtils.getInstance(this).getPhone());
			jsonObject.put("topic_id", id);
			jsonObject.put("school", UserUtils.getInstance(this).getSchool());
			jsonObject.put("content", content);
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/清华大学/topics/forward"), initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				cp.dismiss();
			}
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				if (response != null) {
					// On success the forward overlay closes and a toast confirms. Error codes map
					// to dialogs as in the like request.
					if(JsonLoginRegiste.isSuccess(response)){
						fastview.dismiss();
						showToast("转发成功");
					}else{
						try {
							if(response.getString("errno").equals("200017")){
								BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400001")){
								BaseTools.setDialog("学校不存在", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400004")){
								BaseTools.setDialog("当前用户不属于该学校", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400005")){
								BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400006")){
								BaseTools.setDialog("转发人和发帖人一样", PostsDetailActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/*返回键*/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the forward overlay first, then the reply bar (bringing the footer back).
		// Only when neither is open does the default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fastview.isShow){
				fastview.dismiss();
			}else{
				if(posts_detail_reply.getVisibility()==View.VISIBLE){
					detail_posts_foot.setVisibility(View.VISIBLE);
					posts_detail_reply.setVisibility(View.GONE);
				}else{
					return super.onKeyDown(keyCode, event);
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/*设置收藏图片*/
	public void setStoreImage(int id){
		// Asks whether the current user has stored this post, with the user's phone and the post
		// id in the path. A true "result" shows the stored icon.
		HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/清华大学/topics/") + UserUtils.getInstance(this).getPhone()+"/store/"+id,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									if(response.getBoolean("result"))
									{										
										public_posts_store.setVisibility(View.GONE);
										public_posts_alreadystore.setVisibility(View.VISIBLE);
									}else{
										public_posts_store.setVisibility(View.VISIBLE);
										public_posts_alreadystore.setVisibility(View.GONE);
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A non-success reply shows the unstored icon, so the user can try
								// storing.
								public_posts_store.setVisibility(View.VISIBLE);
								public_posts_alreadystore.setVisibility(View.GONE);
							}
						}
					}
				});
	}
	
	/*收藏帖子*/
	public void storePosts(){
		// The body carries the user's phone and the post id. On success the icons swap to the
		// stored state.
		cp = ColaProgress.show(this, "", true,false,null);
		JSONObject jsonObject = new JSONObject();
		StringEntity stringEntity = null;
		try {
			jsonObject.put("phone", UserUtils.getInstance(this).getPhone());
			jsonObject.put("id", id);
			stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtils.post(this, AppContacts.url("http://203.0.113.10:8888//school/清华大学/topics/store"), initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler(){
			@Override
			public void onFinish() {
				super.onFinish();
				cp.dismiss();
			}
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				if (response != null) {
					if(JsonLoginRegiste.isSuccess(response)){
						showToast("已经添加到收藏");
						public_posts_store.setVisibility(View.GONE);
						public_posts_alreadystore.setVisibility(View.VISIBLE);
					}else{
						try {
							if(response.getString("errno").equals("200017")){
								BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
							}else if(response.getString("errno").equals("400005")){
								BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/*数据请求线程*/
	class PostsTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			httpGet.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(httpGet);
				if(response.getStatusLine().getStatusCode()==200){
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
			// Dismissed before the null check, so the dialog closes even when the fetch failed.
			cp.dismiss();
			if(result!=null){
				try {
					JSONObject object = new JSONObject(result);
					// Every key read with a get method must be present. A missing one throws
					// JSONException, which is caught at the end. That leaves the header partly
					// filled and skips handler message 2, so no replies load.
					if(JsonLoginRegiste.isSuccess(object)){
						postsentity.setId(object.getInt("id"));
						postsentity.setSchool_id(object.getInt("school_id"));
						postsentity.setCreator(object.getString("creator"));
						postsentity.setSex(object.getInt("sex"));
						postsentity.setIcon(object.getString("icon"));
						postsentity.setSchool(object.getString("school"));
						postsentity.setNickname(object.getString("nickname"));
						postsentity.setContent(object.getString("content"));
						postsentity.setForward_content(object.getString("forward_content"));
						postsentity.setLikes_count(object.getInt("likes_count"));
						postsentity.setReplys_count(object.getInt("replys_count"));
						postsentity.setIsactivity(object.getBoolean("isactivity"));
						// The origin object is read for every post, not only forwards, so the
						// response must always include it.
						JSONObject returnobject = object.getJSONObject("origin");
						returnentity.setId(returnobject.getInt("id"));
						returnentity.setSchool_id(returnobject.getInt("school_id"));
						returnentity.setCreator(returnobject.getString("creator"));
						returnentity.setSex(returnobject.getInt("sex"));
						returnentity.setIcon(returnobject.getString("icon"));
						returnentity.setSchool(returnobject.getString("school"));
						returnentity.setContent(returnobject.getString("content"));
						returnentity.setNickname(returnobject.getString("nickname"));
							
						org.json.JSONArray returnarray = returnobject.getJSONArray("pics");
						List<String> returnpic = new ArrayList<String>();
						for(int i=0;i<returnarray.length();i++){
							returnpic.add((String) returnarray.get(i));
						}
						returnentity.setPics(returnpic);	
						List<String> returntags = new ArrayList<String>();
						org.json.JSONArray returnlabel = returnobject.getJSONArray("tags");
						for(int i = 0;i<returnlabel.length();i++){
							returntags.add((String) returnlabel.get(i));
						}
						returnentity.setTags(returntags);
						
						// activity_id is read only for activity posts.
						if(postsentity.isIsactivity()){
							postsentity.setActivity_id(object.getInt("activity_id"));
						}
						postsentity.setForwards_count(object.getInt("forwards_count"));
						postsentity.setSettop(object.getInt("settop"));
						postsentity.setForward(object.getBoolean("forward"));
						postsentity.setForward_id(object.getInt("forward_id"));
						postsentity.setReason(object.getString("reason"));
						postsentity.setCreated_at(object.getString("created_at"));
						postsentity.setUpdated_at(object.getString("updated_at"));
						org.json.JSONArray array = object.getJSONArray("pics");
						List<String> pic = new ArrayList<String>();
						for(int i=0;i<array.length();i++){
							pic.add((String) array.get(i));
						}
						// The delete button appears when the current user created the post.
						// getguanli can also reveal it for school admins.
						if(postsentity.getCreator().equals(UserUtils.getInstance(PostsDetailActivity.this).getPhone())){
							posts_detail_delete.setVisibility(View.VISIBLE);
						}
						postsentity.setPics(pic);
						org.json.JSONArray jsonarray = object.getJSONArray("tags");
						List<String> tags = new ArrayList<String>();
						for(int i=0;i<jsonarray.length();i++){
							tags.add((String) jsonarray.get(i));
						}
						postsentity.setTags(tags);
						org.json.JSONArray jsonarrays = object.getJSONArray("forwards");
						
						// The array is sized to the forwards list the server returned. The display
						// below indexes it by forwards_count, so it needs at least min(count, 2)
						// entries.
						PostsForwardsEntity[] forwards = new PostsForwardsEntity[jsonarrays.length()];
						for(int i=0;i<jsonarrays.length();i++){
							JSONObject jsonobject = jsonarrays.getJSONObject(i);
							PostsForwardsEntity entity = new PostsForwardsEntity();
							entity.setPhone(jsonobject.getString("phone"));
							entity.setSex(jsonobject.getInt("sex"));
							entity.setNickname(jsonobject.getString("nickname"));
							forwards[i]=entity;
							Log.i("phone", jsonobject.getString("phone")+jsonobject.getInt("sex")+jsonobject.getString("nickname"));
						}
						postsentity.setForwards(forwards);
						// An "office" post shows the official source label and the "more" link,
						// and hides the school and activity links. The "more" listener is attached
						// only here.
						if(postsentity.getSchool().equals("office")){
							public_posts_from_school.setText("爱学号官方");
							posts_more.setVisibility(View.VISIBLE);
							posts_more.setOnClickListener(PostsDetailActivity.this);
							posts_school.setVisibility(View.GONE);
							posts_activity.setVisibility(View.GONE);
						}else{
							public_posts_from_school.setText(postsentity.getSchool());
							if(postsentity.isIsactivity()){
								posts_more.setVisibility(View.GONE);
								posts_school.setVisibility(View.VISIBLE);
								posts_activity.setVisibility(View.VISIBLE);
								
							}else{
								posts_more.setVisibility(View.GONE);
								posts_school.setVisibility(View.VISIBLE);
								posts_activity.setVisibility(View.GONE);
							}
						}
						
						// The "admin" nickname gets the official display name and a fixed avatar
						// and sets admin. Any other nickname shows its own name and icon and
						// clears admin.
						if (postsentity.getNickname().equals("admin")) {
							public_posts_name.setText("爱学号官方");
						} else {
							public_posts_name.setText(postsentity.getNickname());
						}
						if (postsentity.getNickname().equals("admin")) {
							ImageLoader.getInstance().displayImage(
									AppContacts.url("http://media.example/120.png"), public_posts_heard,
									Config.headOptions);
							admin=true;
						} else {
							ImageLoader.getInstance().displayImage(
									postsentity.getIcon(), public_posts_heard,
									Config.headOptions);
							admin=false;
						}
						// Sex 0 gets the female sign and pink name. Any other value gets the male
						// sign and blue name.
						if (postsentity.getSex() ==0) {
							public_posts_sex
									.setBackgroundResource(R.drawable.common_girl_sign);
							public_posts_name.setTextColor(Color
									.parseColor("#ef7ba6"));
						} else {
							public_posts_sex
									.setBackgroundResource(R.drawable.common_boy_sign);
							public_posts_name.setTextColor(Color
									.parseColor("#4cbbff"));
						}
						// created_at must be a millisecond epoch string. Minutes are the elapsed
						// time divided by 60000 and truncated. Up to 1 minute shows "just now",
						// under 60 shows minutes, and under 1440 shows minute / 60 hours (150
						// minutes gives 2). Older posts show a yyyy-MM-dd date with its first two
						// characters dropped.
						long createdTime = Long.parseLong(postsentity.getCreated_at());
						int minute = (int) ((System.currentTimeMillis() - createdTime) / 1000 / 60);
						if (minute <= 1) {
							public_posts_time.setText("刚刚");
						} else if (minute < 60) {
							public_posts_time.setText(String.valueOf(minute)
									+ "分钟前");
						} else if (minute < 1440) {
							public_posts_time
									.setText(String.valueOf(minute / 60) + "小时前");
						} else {
							java.util.Date dat = new java.sql.Date(createdTime);
							GregorianCalendar gc = new GregorianCalendar();
							gc.setTime(dat);

							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd");
							String sb = format.format(gc.getTime());
							sb = sb.substring(2, sb.length());
							public_posts_time.setText(sb);
						}
						if (postsentity.isForward()) {
							// A forward is drawn on a tinted background. Its own note is shown, or
							// a default line when the note is empty, and the origin is shown below
							// it.
							public_posts_content_linearlayout.setBackgroundColor(Color
									.parseColor("#f5f2f0"));
							if (postsentity.getForward_content().equals("")) {
								public_posts_content.setText("转发了一个帖子");
							} else {
								Spannable span = SmileUtils.getSmiledText(
										PostsDetailActivity.this,
										postsentity.getForward_content());
								public_posts_content.setText(span, TextView.BufferType.SPANNABLE);
							}
							// The origin is shown as nickname, colon, content, with the nickname
							// coloured. For example "Ann" and "hi" give "Ann:hi" with a span over
							// 0 to 3. Here sex 1 picks the male colour, whereas the header tests
							// sex 0 for female.
							Spannable span = SmileUtils.getSmiledText(PostsDetailActivity.this, returnentity.getNickname()+":"+returnentity.getContent());
							SpannableStringBuilder style = new SpannableStringBuilder(span);
							if(returnentity.getSex()==1){
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.man)), 0, returnentity.getNickname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}else{
								style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.woman)), 0, returnentity.getNickname().length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							public_posts_content_return.setVisibility(View.VISIBLE);
							public_posts_content_return.setText(style);							
							// A tap on the origin line opens the origin creator's profile.
							public_posts_content_return.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(PostsDetailActivity.this,AttentionActivity.class);
									intent.putExtra("otherPhone", returnentity.getCreator());
									startActivity(intent);
								}
							});
							// No pictures leaves both image views as they are. One picture goes in
							// the single image view, and two or more go in the grid. The same rule
							// is used for non-forwards below.
							if (returnentity.getPics().size() == 0) {
								
							} else { 
								if(returnentity.getPics().size()>1){
									public_posts_gridview.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.GONE);
									public_posts_gridview
									.setAdapter(new PostsDetailGridviewAdapter(
											PostsDetailActivity.this,
											returnentity.getPics()));
								}else{
									public_posts_gridview.setVisibility(View.GONE);
									imageView.setVisibility(View.VISIBLE);
									System.out.println(returnentity.getPics().get(0)+">>>>>>>>");
									ImageLoader.getInstance().displayImage(returnentity.getPics().get(0), imageView,Config.headOptions);
								}
							}
							// Only the first tag is shown on the label, and the label is hidden
							// when there are no tags.
							if (returnentity.getTags().size() != 0) {
								public_posts_label
										.setText(returnentity.getTags().get(0));
								public_posts_label.setVisibility(View.VISIBLE);
							} else {
								public_posts_label.setVisibility(View.GONE);
							}
						} else { 
							Spannable span = SmileUtils.getSmiledText(PostsDetailActivity.this, postsentity.getContent());
							public_posts_content.setText(span, TextView.BufferType.SPANNABLE);
							if (postsentity.getPics().size() == 0) {
					
							} else {
								if(postsentity.getPics().size()>1){
									public_posts_gridview.setVisibility(View.VISIBLE);
									imageView.setVisibility(View.GONE);
									public_posts_gridview
									.setAdapter(new PostsDetailGridviewAdapter(
											PostsDetailActivity.this,
											postsentity.getPics()));
								}else{
									System.out.println(postsentity.getPics().get(0)+">>>>>>>>");
									public_posts_gridview.setVisibility(View.GONE);
									imageView.setVisibility(View.VISIBLE);
									ImageLoader.getInstance().displayImage(postsentity.getPics().get(0), imageView,Config.headOptions);
								}
							}
							if (postsentity.getTags().size() != 0) {
								public_posts_label
										.setText(postsentity.getTags().get(0));
								public_posts_label.setVisibility(View.VISIBLE);
							} else {
								public_posts_label.setVisibility(View.GONE);
							}
						}
						public_posts_zannume.setText(String.valueOf(postsentity
								.getLikes_count()));
						public_posts_replynume.setText(String
								.valueOf(postsentity.getReplys_count()));
						public_posts_turn.setText(String.valueOf(postsentity
								.getForwards_count()));
						// A count of 1 shows one forwarder's name, 2 or more shows the first two
						// names (the comma takes the first forwarder's colour), and 0 hides the
						// forwarders row.
						if (postsentity.getForwards_count() == 1) {
							public_posts_onename
									.setText(postsentity.getForwards()[0]
											.getNickname());
							if (postsentity.getForwards()[0].getSex() == 0) {
								public_posts_onename.setTextColor(Color
										.parseColor("#ef7ba6"));
							} else {
								public_posts_onename.setTextColor(Color
										.parseColor("#4cbbff"));
							}
							turn_posts_two_linear.setVisibility(View.GONE);
						} else if (postsentity.getForwards_count() >= 2) {
							public_posts_onename
									.setText(postsentity.getForwards()[0]
											.getNickname());
							if (postsentity.getForwards()[0].getSex() == 0) {
								public_posts_onename.setTextColor(Color
										.parseColor("#ef7ba6"));
								public_posts_comma.setTextColor(Color
										.parseColor("#ef7ba6"));
							} else {
								public_posts_onename.setTextColor(Color
										.parseColor("#4cbbff"));
								public_posts_comma.setTextColor(Color
										.parseColor("#4cbbff"));
							}
							public_posts_twoname
									.setText(postsentity.getForwards()[1]
											.getNickname());
							if (postsentity.getForwards()[1].getSex() == 0) {
								public_posts_twoname.setTextColor(Color
										.parseColor("#ef7ba6"));
							} else {
								public_posts_twoname.setTextColor(Color
										.parseColor("#4cbbff"));
							}
						} else {
							public_posts_turn_linear.setVisibility(View.GONE);
						}
						// Sent only after the whole post has parsed. Handler message 2 then builds
						// the adapter and starts the first reply page.
						handler.sendEmptyMessage(2);
					}else{
						// A failed fetch shows a toast for the two known errno values and nothing
						// for any other.
						if(object.getString("errno").equals("400005")){
							showToast("帖子不存在");
						}else if(object.getString("errno").equals("100002")){
							showToast("");
						}
					}
					cp.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/*任务回复*/
	class ReplyThread extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(params[0]);
			httpGet.addHeader("Content-Type", "application/json");
			try {
				HttpResponse response = client.execute(httpGet);
				if(response.getStatusLine().getStatusCode()==200){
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
			if(result!=null){
				try {
					JSONObject jsonobject = new JSONObject(result);
					if(JsonLoginRegiste.isSuccess(jsonobject)){
						Log.i("result", result);
						// The cursor is stored before the results are parsed, so the next pull-up
						// asks for the page after this one.
						cursor = jsonobject.getInt("cursor");
						org.json.JSONArray array = jsonobject.getJSONArray("results");
						for(int i=0;i<array.length();i++){
							PostsReplysEntity entity = new PostsReplysEntity();
							JSONObject object = array.getJSONObject(i);
							entity.setId(object.getInt("id"));
							entity.setTopic_id(object.getInt("topic_id"));
							entity.setCreator(object.getString("creator"));
							entity.setSex(object.getInt("sex"));
							entity.setIcon(object.getString("icon"));
							entity.setSchool(object.getString("school"));
							entity.setContent(object.getString("content"));
							entity.setCreated_at(object.getString("created_at"));
							entity.setUpdated_at(object.getString("updated_at"));
							entity.setNickname(object.getString("nickname"));
							org.json.JSONArray jsonarray = object.getJSONArray("pics");
							List<String> pic = new ArrayList<String>();
							for(int j=0;j<jsonarray.length();j++){
								pic.add((String) jsonarray.get(j));
							}
							entity.setPics(pic);
							// Every reply must carry a reply_to object with phone, sex, id and
							// nickname. A missing key aborts the page and initListview is not
							// called.
							JSONObject tojson = object.getJSONObject("reply_to");
							entity.setReplytoPhone(tojson.getString("phone"));
							entity.setReplytoSex(tojson.getInt("sex"));
							entity.setReplytoid(tojson.getInt("id"));
							entity.setReplytoname(tojson.getString("nickname"));
							// Parsed replies go into the page buffer. initListview then appends
							// them to the shown list.
							replyList.add(entity);
						}
						initListview();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	/*
	 * 点赞按钮翻转
	 */
    class TurnToImageView implements AnimationListener {
		@Override
		public void onAnimationStart(Animation arg0) {
		}
		@Override
        public void onAnimationEnd(Animation animation) {
            // Called when the first half of the flip ends. It replaces the plain button with the
            // checked one and plays the second half of the rotation on it.
            final float centerX = detail_posts_zan.getWidth() / 2.0f;
            final float centerY = detail_posts_zan.getHeight() / 2.0f;
            detail_posts_zan.setVisibility(View.GONE);
            detail_posts_zancheck.setVisibility(View.VISIBLE);
            Rotate3dAnimation rotation =
                    new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new AccelerateInterpolator());
            detail_posts_zancheck.startAnimation(rotation);

		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
    }
    
    /*
	 * 表情 adapter 生成表情Gridview items
	 */
	public List<String> getExpressionRes(int getSum) {
		// Builds the names "ee_1" to "ee_N". ExpressionAdapter uses these names to draw each cell.
		List<String> reslist = new ArrayList<String>();
		String filename = "";
		for (int x = 1; x <= getSum; x++) {
			filename = "ee_" + x;

			reslist.add(filename);

		}
		return reslist;

	}
	
	InputMethodManager managers;
	/*
	 * 生成表情Gridview
	 */
	private View getGridChildView(int page) {
		// Page 1 takes names 0 to 19 and page 2 takes the rest (15 of the 35). Each page gets a
		// final "delete_expression" cell, so the pages show 21 and 16 cells.
		View view = LayoutInflater.from(this).inflate(R.layout.expression_gridview, null);
		GridView gv = (GridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (page == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (page == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(
				this, 1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					
					// An emoji cell reads the static String field of SmileUtils named after the
					// cell and appends it to the input as smiley spans. Any exception, such as a
					// missing field, is swallowed.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
						Field field = clz.getField(filename);
						posts_detail_comm.append(SmileUtils.getSmiledText(
								PostsDetailActivity.this,
								(String) field.get(null)));
					} else { // 删除文字或者表情
						// Backspace looks at the text before the cursor. If the part from the last
						// "[" to the cursor is a registered smiley key, the whole key is deleted;
						// otherwise one character is. For example "ab[k]" with "[k]" registered
						// and the cursor at 5 removes "[k]".
						if (!TextUtils.isEmpty(posts_detail_comm.getText())) {

							int selectionStart = posts_detail_comm
									.getSelectionStart();// 获取光标的位置
							if (selectionStart > 0) {
								String body = posts_detail_comm.getText()
										.toString();
								String tempStr = body.substring(0,
										selectionStart);
								int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
								if (i != -1) {
									CharSequence cs = tempStr.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										posts_detail_comm.getEditableText()
												.delete(i, selectionStart);
									else
										posts_detail_comm.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									posts_detail_comm.getEditableText().delete(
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
	 * 发图片，相册、拍照
	 */

	public void onimageClick(int whichButton) {
		// Indices follow chooseImage: 1 opens the camera, 0 the gallery, and the cancel entry
		// falls through with no effect.
		if (whichButton == 1) {
			this.selectPicFromCamera();
		} else if (whichButton == 0) {
			this.selectPicFromLocal();
		}
	}

	public void onCancel(DialogInterface dialog) {
	}
	

	@Override
	public void onClick(int whichButton) {
	}


/**
	 * 从图库获取图片
	 */
	public void selectPicFromLocal() {
		Intent intent;
		// Below KitKat a generic image content request is used; from KitKat on, the picker lists
		// external media images directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		}
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}

	/**
	 * 拍照获取图片
	 */
	public void selectPicFromCamera() {
		// The camera needs mounted external storage for its output file, so without it a toast is
		// shown and nothing starts.
		if (!isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照",
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The timestamp name is both the camera output file name and later the upload key.
		picPath = System.currentTimeMillis() + ".jpg";

		file = new File(PathUtil.getInstance().getImagePath(), picPath);

		// Creates the image directory if needed, so the camera app can write to the file.
		file.getParentFile().mkdirs();

		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
						.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)),
				SELECT_PIC_BY_CRA_PHOTO);
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	public static boolean isExitsSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled. A cancelled pick or shot leaves the current photo state
		// unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
							sendPicByUri(selectedImage);
					}
				}

			} else if (requestCode == SELECT_PIC_BY_CRA_PHOTO) {
				// The shot is decoded from the prepared file, rotated by its EXIF orientation,
				// compressed into imageByte and shown on the attach button.
				if (file != null && file.exists()) {
					Bitmap b = bitmapCompressUtil.getimage(file.getAbsolutePath());
					int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
					Bitmap newbit = BitmapUtils.rotaingImageView(degree, b);
					imageByte = BitmapUtils.comp(newbit);
					posts_detail_commimage.setImageBitmap(newbit);
				}
			} else if(requestCode == 3){
				toptype = 1;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 发送图片
	 * 
	 * @param selectedImage
	 */
	private void sendPicByUri(Uri selectedImage) {

		// Resolves the picked URI to a file path through its DATA column. A missing or "null" path
		// shows a toast and leaves the photo state unchanged.
		Cursor cursor = PostsDetailActivity.this.getContentResolver().query(
				selectedImage, null, null, null, null);
		if (cursor != null) {
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			if (picturePath == null || picturePath.equals("null")) {
				Toast toast = Toast.makeText(
						PostsDetailActivity.this,
						"找不到图片",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			Bitmap bitmap = bitmapCompressUtil.getimage(picturePath);
			imageByte = BitmapUtils.comp(bitmap);
			posts_detail_commimage.setImageBitmap(bitmap);
			file = new File(picturePath);
			// The upload key is a fresh timestamp name, not the gallery file's own name.
			picPath = System.currentTimeMillis() + ".jpg";
		} else {
			// When the provider returns no cursor, the URI path is treated as a file path and must
			// exist.
			file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(
						PostsDetailActivity.this,
						"找不到图片",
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
	
	/*发送评论*/
	public void sendComm(final String replyto){
		// The progress dialog is closed on every exit path: upload failure, empty text, and the
		// response callbacks.
		cp = ColaProgress.show(this, "", true,false,null);
		// A photo is attached only when both file and picPath are set. The compressed bytes are
		// uploaded first, and the reply is posted only after the upload returns status 200.
		if (file != null && picPath!=null) {
			UploadManager manager = new UploadManager();					
			manager.put(
					imageByte,
					picPath,
					"QINIU_UPLOAD_TOKEN",
					new UpCompletionHandler() {
						@Override
						public void complete(String arg0, ResponseInfo arg1,
								JSONObject arg2) {
							if (arg1.statusCode != 200) {
								cp.dismiss();
								showToast("图片上传失败");
							} else {
								PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
								postsDetailCommEntity.setId(id);
								// In the photo branch the content is set even when empty, so a
								// photo reply can go out with no text.
								if(!commContent.equals("")||commContent!=null){
									postsDetailCommEntity.setContent(commContent);
								}
								postsDetailCommEntity.setCreator(UserUtils.getInstance(PostsDetailActivity.this).getPhone());
								if(!replyto.equals("")&&replyto!=null){
									postsDetailCommEntity.setReply_to_phone(replyto);
								}
								// The reply carries one picture: the media base URL plus the
								// upload key, for example "123.jpg".
								String[] pic = new String[1];
								pic[0] = AppContacts.url("http://media.example/") + picPath;
								postsDetailCommEntity.setPics(pic);
								try {
									StringEntity stringEntity = new StringEntity(
											com.alibaba.fastjson.JSONObject
													.toJSON(postsDetailCommEntity)
													.toString(), "utf-8");
									HttpUtils.post(
											PostsDetailActivity.this,
											AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(PostsDetailActivity.this).getSchool() + "/replys",
											initHeader(),
											"application/json",
											stringEntity,
											new JsonHttpResponseHandler() {
												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {
													cp.dismiss();
													if (response != null) {
														if (JsonLoginRegiste
																.isSuccess(response)) {
															// Handler message 1 then resets the input bar,
															// uploads the full-size copy and reloads replies
															// from the first page.
															detail_posts_foot.setVisibility(View.GONE);
															posts_detail_reply.setVisibility(View.VISIBLE);
															handler.sendEmptyMessage(1);
														} else {
															try {
																if(response.getString("errno").equals("200017")){
																	BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
																}else if(response.getString("errno").equals("100017")){
																	BaseTools.setDialog("您的回复包含敏感词", PostsDetailActivity.this);
																}else if(response.getString("errno").equals("400005")){
																	BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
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
							}							
						}
					}, null);
				} else {
					PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
					postsDetailCommEntity.setId(id);
					// A text-only reply needs non-empty text. Otherwise the dialog is closed and
					// nothing is sent.
					if(!commContent.equals("")&&commContent!=null){
						postsDetailCommEntity.setContent(commContent);
					}else{
						cp.dismiss();
						return;
					}
					postsDetailCommEntity.setCreator(UserUtils.getInstance(PostsDetailActivity.this).getPhone());
					if(!replyto.equals("")&&replyto!=null){
						postsDetailCommEntity.setReply_to_phone(replyto);
					}
					try {
						StringEntity stringEntity = new StringEntity(
								com.alibaba.fastjson.JSONObject
										.toJSON(postsDetailCommEntity)
										.toString(), "utf-8");
						HttpUtils.post(
								PostsDetailActivity.this,
								AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(PostsDetailActivity.this).getSchool() + "/replys",
								initHeader(),
								"application/json",
								stringEntity,
								new JsonHttpResponseHandler() {
									@Override
									public void onSuccess(
											int statusCode,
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
													if(response.getString("errno").equals("200017")){
														BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
													}else if(response.getString("errno").equals("100017")){
														BaseTools.setDialog("您的回复包含敏感词", PostsDetailActivity.this);
													}else if(response.getString("errno").equals("400005")){
														BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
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
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
	}
	
	/*发送较大图片*/
	private void sendBigImage(File file,String bigpath) {
		// A null key means no photo was attached, so nothing is sent. Otherwise the photo is
		// re-read from disk, rotated by its EXIF angle and encoded as PNG. PNG encoding ignores
		// the quality value 100.
		if(bigpath!=null){
			Bitmap b = bitmapCompressUtil.getimage(file.getAbsolutePath());
			int degree = BitmapUtils.readPictureDegree(file.getAbsolutePath());
			Bitmap newbit = BitmapUtils.rotaingImageView(degree, b);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newbit.compress(Bitmap.CompressFormat.PNG, 100, baos);
			bigImagebyte = baos.toByteArray();
			// The full-size copy gets the comment key with "_big" inserted, for example "123.jpg"
			// becomes "123_big.jpg". Its completion result is ignored.
			String s = bigpath.replace(".jpg", "_big.jpg");
			manager.put(bigImagebyte, s,
					"QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
						@Override
						public void complete(String arg0, ResponseInfo arg1,
								JSONObject arg2) {

						}
					}, null);
		}
	}
	
	/*取消收藏*/
	private void cancelCollect() {
		cp = ColaProgress.show(this, "", true,false,null);
		// Sends a DELETE to the user's store path under the user's own school, with the post id as
		// a query parameter.
		HttpUtils.delete(this, AppContacts.url("http://203.0.113.10:8888//school/")+UserUtils.getInstance(this).getSchool()+"/topics/" + UserUtils.getInstance(this).getPhone()
				+ "/store?id="+id, initHeader(), new JsonHttpResponseHandler() {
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
				if (JsonLoginRegiste.isSuccess(response)) {
					showToast("收藏已取消");
					public_posts_store.setVisibility(View.VISIBLE);
					public_posts_alreadystore.setVisibility(View.GONE);
				} else {
					try {
						if(response.getString("errno").equals("200017")){
							BaseTools.setDialog("用户不存在", PostsDetailActivity.this);
						}else if(response.getString("errno").equals("400005")){
							BaseTools.setDialog("帖子不存在", PostsDetailActivity.this);
						}else{
							// errno values other than the two known ones show the message
							// JsonLoginRegiste.getError extracts.
							showToast(JsonLoginRegiste.getError(response));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
     * 删除帖子
     */
    public void deletePosts() {
    	cp = ColaProgress.show(this, "", true,false,null);
        // Deletes through the user's school path with the post id and the user's phone. The screen
        // closes only when the reply is a success and also carries "success" true.
        HttpUtils.delete(this, AppContacts.url("http://203.0.113.10:8888//school/")+UserUtils.getInstance(this).getSchool()+"/topics/" + postsentity.getId()+"?phone="+UserUtils.getInstance(this).getPhone(),initHeader(), new JsonHttpResponseHandler() {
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
                    if(JsonLoginRegiste.isSuccess(response)){
                    	try {
							if(response.getBoolean("success")){
								showToast("删除帖子成功");
								AppManager.getAppManager().finishActivity();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
                    }
                }
            }
        });
    }
    
    public void getguanli(){
    	// Fetches the admin list of the user's own school and stores each admin's icon and phone
    	// in forwardList.
    	HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/")+UserUtils.getInstance(this).getSchool()+"/admin",
    			new JsonHttpResponseHandler(){
					public void onSuccess(
							int statusCode,
							org.apache.http.Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							if (JsonLoginRegiste.isSuccess(response)) {
								try {
									org.json.JSONArray array = response.getJSONArray("results");
									for(int i=0;i<array.length();i++){
										JSONObject object = array.getJSONObject(i);
										PostsForwardsEntity entity = new PostsForwardsEntity();
										entity.setIcon(object.getString("icon"));
										entity.setPhone(object.getString("phone"));
										forwardList.add(entity);
									}
									// The delete button is shown when the current user's phone
									// matches any admin, and the scan stops at the first match.
									for(int i=0;i<forwardList.size();i++){
										if(forwardList.get(i).getPhone().equals(UserUtils.getInstance(PostsDetailActivity.this).getPhone())){
											posts_detail_delete.setVisibility(View.VISIBLE);
											break;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} 
							}
						}
					}
				});
    }
}
